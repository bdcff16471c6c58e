/*
 * Agreement-dialog listener that holds a ServerTimeSuccessRunnable. Agreeing follows the
 * runnable's chain back to the policy context and stores the agreed flag there, so later
 * isPolicyAgreed checks pass. It then reports result 0 to the caller's RSPolicyResult.
 */
package com.dalterio.msdk.bridge;

import com.dalterio.framework.config.ActivityUtils;
import com.dalterio.module.common.AgreementDialog;

class ConfirmSuccessListener implements AgreementDialog.AgreementListener {

    final ServerTimeSuccessRunnable runnable;

    ConfirmSuccessListener(final ServerTimeSuccessRunnable runnable) {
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
