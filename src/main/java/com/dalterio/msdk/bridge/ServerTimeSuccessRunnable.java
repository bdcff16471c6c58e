package com.dalterio.msdk.bridge;

/**
 * Policy-flow counterpart of InitSuccessRunnable: shows the agreement page that the fetch
 * returned, or the built-in text when the answer names none.
 */
class ServerTimeSuccessRunnable implements Runnable {

    final PolicyAgreementCallback httpCallback;
    final String msg;

    ServerTimeSuccessRunnable(final PolicyAgreementCallback httpCallback, final String msg) {
        this.httpCallback = httpCallback;
        this.msg = msg;
    }

    @Override
    public void run() {
        PolicyDomainCallback policyAction = httpCallback.serverTimeCallback.policyAction;
        policyAction.manager.showConfirmDialog(policyAction.context, InitSuccessRunnable.agreementUrl(msg), new ConfirmSuccessListener(this));
    }
}
