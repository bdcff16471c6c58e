/*
 * Posted one second after an 11000 reply. It calls sendTomorrowLogin with the budget lowered by
 * one while that stays above zero, otherwise it hands the record to the ReportCache.
 */
package com.dalterio.module.trackcore;

class TomorrowLoginRetry implements Runnable {
    final TomorrowLoginCallback callback;

    TomorrowLoginRetry(TomorrowLoginCallback tomorrowLoginCallback) {
        this.callback = tomorrowLoginCallback;
    }

    @Override
    public void run() {
        final int next = callback.retryTime - 1;
        if (next > 0) {
            TrackReporter.sendTomorrowLogin(callback.context, callback.infos, callback.reporter, false, next);
        } else {
            callback.reporter.addInfo(callback.infos);
        }
    }
}
