/*
 * Agreement-dialog listener that holds an InitSuccessRunnable. Agreeing persists policy agreement
 * on the manager's context and then calls the manager's startInit, so the init flow goes on after
 * consent.
 */
package com.dalterio.msdk.bridge;

import com.dalterio.framework.config.ActivityUtils;
import com.dalterio.module.common.AgreementDialog;

class InitSuccessConfirmListener implements AgreementDialog.AgreementListener {

    final InitSuccessRunnable runnable;

    InitSuccessConfirmListener(final InitSuccessRunnable runnable) {
        this.runnable = runnable;
    }

    @Override
    public void onAgree() {
        ActivityUtils.setPolicyAgreed(runnable.callback.manager.context, true);
        runnable.callback.manager.startInit();
    }

    @Override
    public void onRefuse() {

    }
}
