/*
 * Moves the agreement-fetch result onto the manager's main-thread handler: failure posts an
 * InitFailRunnable, success posts an InitSuccessRunnable carrying the response message.
 */
package com.dalterio.msdk.bridge;

import com.dalterio.framework.callback.RSHttpCallback;

class AgreementCallback implements RSHttpCallback {

    final MsdkManager manager;

    AgreementCallback(final MsdkManager manager) {
        this.manager = manager;
    }

    @Override
    public void onFail(int code, String msg) {
        manager.mainHandler.post(new InitFailRunnable(this));
    }

    @Override
    public void onSuccess(String msg) {
        manager.mainHandler.post(new InitSuccessRunnable(this, msg));
    }
}
