package com.dalterio.msdk.bridge;

/**
 * Policy-flow counterpart of InitFailRunnable: the agreement fetch failed, so the built-in
 * agreement text is shown.
 */
class ServerTimeFailRunnable implements Runnable {

    final PolicyAgreementCallback httpCallback;

    ServerTimeFailRunnable(final PolicyAgreementCallback httpCallback) {
        this.httpCallback = httpCallback;
    }

    @Override
    public void run() {
        PolicyDomainCallback policyAction = httpCallback.serverTimeCallback.policyAction;
        policyAction.manager.showConfirmDialog(policyAction.context, "", new ConfirmFailListener(this));
    }
}
