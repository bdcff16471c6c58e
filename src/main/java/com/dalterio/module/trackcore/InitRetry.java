/*
 * Posted one second after an 11000 reply. It lowers the budget by one and calls sendInit with
 * device refresh off while the result is above zero, otherwise it saves the record.
 */
package com.dalterio.module.trackcore;

class InitRetry implements Runnable {
    final InitCallback callback;

    InitRetry(InitCallback initCallback) {
        this.callback = initCallback;
    }

    @Override
    public void run() {
        final int next = callback.retryTime - 1;
        if (next > 0) {
            TrackReporter.sendInit(callback.context, callback.infos, callback.reporter, false, next);
        } else {
            callback.reporter.addInfo(callback.infos);
        }
    }
}
