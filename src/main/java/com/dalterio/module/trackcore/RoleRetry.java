/*
 * Posted one second after an 11000 reply. It calls the context-taking sendRole with the budget
 * lowered by one while above zero, otherwise it saves the record.
 */
package com.dalterio.module.trackcore;

class RoleRetry implements Runnable {
    final RoleCallback callback;

    RoleRetry(RoleCallback roleCallback) {
        this.callback = roleCallback;
    }

    @Override
    public void run() {
        final int next = callback.retryTime - 1;
        if (next > 0) {
            TrackReporter.sendRole(callback.context, callback.infos, callback.reporter, false, next);
        } else {
            callback.reporter.addInfo(callback.infos);
        }
    }
}
