/*
 * Posted one second after an 11000 reply. It resends through sendNetworkSonar with the budget
 * lowered by one while that stays above zero, and otherwise saves the record.
 */
package com.dalterio.module.trackcore;

class NetworkSonarRetry implements Runnable {
    final NetworkSonarCallback callback;

    NetworkSonarRetry(NetworkSonarCallback networkSonarCallback) {
        this.callback = networkSonarCallback;
    }

    @Override
    public void run() {
        final int next = callback.retryTime - 1;
        if (next > 0) {
            TrackReporter.sendNetworkSonar(callback.context, callback.infos, callback.reporter, false, next);
        } else {
            callback.reporter.addInfo(callback.infos);
        }
    }
}
