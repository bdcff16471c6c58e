package com.dalterio.msdk.bridge;

import android.content.Context;

import com.dalterio.framework.callback.RSPolicyResult;
import com.dalterio.framework.config.ActivityUtils;
import com.dalterio.framework.http.ServerApi;
import com.dalterio.module.track.TrackReporter;

/**
 * Runs once the device is online in the privacy-policy entry (initWithPolicy). An agreement
 * accepted earlier reports 0 at once. Otherwise the domain check, the server time and the
 * agreement dialog follow, and agreeing reports through PrivacyPolicyCallback.
 */
class PolicyInitAction implements RSPolicyResult {

    final MsdkManager manager;
    final Context context;
    final RSPolicyResult result;

    PolicyInitAction(final MsdkManager manager, final Context context, final RSPolicyResult result) {
        this.manager = manager;
        this.context = context;
        this.result = result;
    }

    @Override
    public void onResult(int code) {
        if (ActivityUtils.isPolicyAgreed(context)) {
            result.onResult(0);
            return;
        }
        TrackReporter.trackSessionNode(context, ActivityUtils.getLogSessionId(context), "init", "init", "init-domain", "", "", false, "");
        ServerApi.getInstance().checkServerAvailable(context, 1, new PolicyDomainCallback(manager, context, new PrivacyPolicyCallback(this)));
    }
}
