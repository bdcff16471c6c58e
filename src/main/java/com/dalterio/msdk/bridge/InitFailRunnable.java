package com.dalterio.msdk.bridge;

/**
 * Runs on the main thread after the agreement fetch of the doInit path failed: the built-in
 * agreement text is shown instead of the server's page.
 */
class InitFailRunnable implements Runnable {

    final AgreementCallback callback;

    InitFailRunnable(final AgreementCallback callback) {
        this.callback = callback;
    }

    @Override
    public void run() {
        callback.manager.showConfirmDialog(callback.manager.context, "", new InitFailConfirmListener(this));
    }
}
