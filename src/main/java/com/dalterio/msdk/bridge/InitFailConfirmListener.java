/*
 * Agreement-dialog listener that holds an InitFailRunnable. Agreeing stores the policy-agreed flag
 * on the manager's context and then calls startInit, which resumes the normal init flow.
 */
package com.dalterio.msdk.bridge;

import com.dalterio.framework.config.ActivityUtils;
import com.dalterio.module.common.AgreementDialog;

class InitFailConfirmListener implements AgreementDialog.AgreementListener {

    final InitFailRunnable runnable;

    InitFailConfirmListener(final InitFailRunnable runnable) {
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
