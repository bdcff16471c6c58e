/* Stand-in server: the list of its parts, one a part of the SDK. A new part is one more entry. */
package com.dalterio.stubserver;

class Parts {

    static final StubServer.Part[] ALL = {
        new BootstrapPart(),
        new InitPart(),
        new TrackPart(),
        new CollectPart(),
        new CaptchaPart(),
        new UpdatePart(),
        new PayPart(),
        new OnlinePart(),
        new AccountCentrePart(),
        new AccountPart(),
    };
}
