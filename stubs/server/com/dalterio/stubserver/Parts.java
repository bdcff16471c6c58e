/* Stand-in server: the list of its parts, one a part of the SDK. */
package com.dalterio.stubserver;

class Parts {

    static final StubServer.Part[] ALL = {
    };
}
