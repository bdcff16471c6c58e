/*
 * Runs one delayed retry after an 11000 reply. It lowers the budget by one and resends with device
 * refresh off while the result is above zero, otherwise it saves the record.
 */
package com.dalterio.module.trackcore;

class ChannelDotRetry implements Runnable {
    final ChannelDotCallback callback;

    ChannelDotRetry(ChannelDotCallback channelDotCallback) {
        this.callback = channelDotCallback;
    }

    @Override
    public void run() {
        final int next = callback.retryTime - 1;
        if (next > 0) {
            TrackReporter.sendChannelSdkDot(callback.context, callback.infos, callback.reporter, false, next);
        } else {
            callback.reporter.addInfo(callback.infos);
        }
    }
}
