/*
 * Posted one second after an 11000 reply. It resends through sendRunLog with one less attempt
 * while above zero, else it saves the record.
 */
package com.dalterio.module.trackcore;

class RunLogRetry implements Runnable {
    final RunLogCallback callback;

    RunLogRetry(RunLogCallback runLogCallback) {
        this.callback = runLogCallback;
    }

    @Override
    public void run() {
        final int next = callback.retryTime - 1;
        if (next > 0) {
            TrackReporter.sendRunLog(callback.context, callback.infos, callback.reporter, false, next);
        } else {
            callback.reporter.addInfo(callback.infos);
        }
    }
}
