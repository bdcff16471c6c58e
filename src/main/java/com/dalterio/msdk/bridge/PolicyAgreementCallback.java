/*
 * Last HTTP step of the policy chain. The agreement-fetch result is posted to the manager's main
 * handler as a ServerTimeFailRunnable or ServerTimeSuccessRunnable, and these reach the manager
 * through serverTimeCallback.policyAction.
 */
package com.dalterio.msdk.bridge;

import com.dalterio.framework.callback.RSHttpCallback;

class PolicyAgreementCallback implements RSHttpCallback {

    final PolicyServerTimeCallback serverTimeCallback;

    PolicyAgreementCallback(final PolicyServerTimeCallback serverTimeCallback) {
        this.serverTimeCallback = serverTimeCallback;
    }

    @Override
    public void onFail(int code, String msg) {
        serverTimeCallback.policyAction.manager.mainHandler.post(new ServerTimeFailRunnable(this));
    }

    @Override
    public void onSuccess(String msg) {
        serverTimeCallback.policyAction.manager.mainHandler.post(new ServerTimeSuccessRunnable(this, msg));
    }
}
