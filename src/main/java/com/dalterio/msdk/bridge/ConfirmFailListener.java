/*
 * Agreement-dialog listener that holds a ServerTimeFailRunnable. Agreeing walks back through the
 * runnable's callback chain to the original context, stores the policy-agreed flag there, and then
 * reports result 0 to the caller's RSPolicyResult.
 */
package com.dalterio.msdk.bridge;

import com.dalterio.framework.config.ActivityUtils;
import com.dalterio.module.common.AgreementDialog;

class ConfirmFailListener implements AgreementDialog.AgreementListener {

    final ServerTimeFailRunnable runnable;

    ConfirmFailListener(final ServerTimeFailRunnable runnable) {
        this.runnable = runnable;
    }

    @Override
    public void onAgree() {
        ActivityUtils.setPolicyAgreed(runnable.httpCallback.serverTimeCallback.policyAction.context, true);
        runnable.httpCallback.serverTimeCallback.policyAction.result.onResult(0);
    }

    @Override
    public void onRefuse() {

    }
}
