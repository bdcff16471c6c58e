/*
 * Posted one second after an 11000 reply. It calls sendRunError with the budget lowered by one
 * while above zero, otherwise it saves the record.
 */
package com.dalterio.module.trackcore;

class RunErrRetry implements Runnable {
    final RunErrCallback callback;

    RunErrRetry(RunErrCallback runErrCallback) {
        this.callback = runErrCallback;
    }

    @Override
    public void run() {
        final int next = callback.retryTime - 1;
        if (next > 0) {
            TrackReporter.sendRunError(callback.context, callback.infos, callback.reporter, false, next);
        } else {
            callback.reporter.addInfo(callback.infos);
        }
    }
}
