/*
 * Posted one second after an 11000 reply. It resends through sendRoleTask with one less attempt
 * while that stays above zero, else it saves the record.
 */
package com.dalterio.module.trackcore;

class RoleTaskRetry implements Runnable {
    final RoleTaskCallback callback;

    RoleTaskRetry(RoleTaskCallback callback) {
        this.callback = callback;
    }

    @Override
    public void run() {
        final int next = callback.retryTime - 1;
        if (next > 0) {
            TrackReporter.sendRoleTask(callback.context, callback.infos, callback.reporter, false, next);
        } else {
            callback.reporter.addInfo(callback.infos);
        }
    }
}
