/*
 * Posted one second after an 11000 reply. It calls sendSdkDot with the budget lowered by one while
 * above zero, otherwise it saves the record.
 */
package com.dalterio.module.trackcore;

class SdkDotRetry implements Runnable {
    final SdkDotCallback callback;

    SdkDotRetry(SdkDotCallback sdkDotCallback) {
        this.callback = sdkDotCallback;
    }

    @Override
    public void run() {
        final int next = callback.retryTime - 1;
        if (next > 0) {
            TrackReporter.sendSdkDot(callback.context, callback.infos, callback.reporter, false, next);
        } else {
            callback.reporter.addInfo(callback.infos);
        }
    }
}
