package com.dalterio.module.trackcore.report;

/**
 * Answer to the resend made after a code 11000 for a stored event. 200 and 202 remove the entry;
 * any other code or a failure keeps it for the next reportStored.
 */
class TomorrowLoginRetryCallback extends StoredRetryCallback {

    TomorrowLoginRetryCallback(TomorrowLoginCallback callback) {
        super(callback.reporter, callback.infos, "Tomorrow login");
    }
}
