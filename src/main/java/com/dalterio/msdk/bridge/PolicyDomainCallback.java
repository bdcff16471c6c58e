/*
 * Runs when the server check started by initDomainWithPolicy reports ready. It marks the manager's
 * domain as checked, tracks the server-time step, and requests server time with a
 * PolicyServerTimeCallback. That callback keeps this object so later steps can reach the manager,
 * the context and the caller's policy result.
 */
package com.dalterio.msdk.bridge;

import android.content.Context;

import com.dalterio.framework.callback.RSPolicyResult;
import com.dalterio.framework.config.ActivityUtils;
import com.dalterio.framework.http.ServerApi;
import com.dalterio.module.track.TrackReporter;

class PolicyDomainCallback implements MsdkManager.InitCallback {

    final MsdkManager manager;
    final Context context;
    final RSPolicyResult result;

    PolicyDomainCallback(final MsdkManager manager, final Context context, final RSPolicyResult result) {
        this.manager = manager;
        this.context = context;
        this.result = result;
    }

    @Override
    public void onInitReady() {
        manager.domainReady = true;
        TrackReporter.trackSessionNode(context, ActivityUtils.getLogSessionId(context), "init", "init", "init-getServerTime", "", "", false, "");
        ServerApi.getInstance().fetchServerTime(context, 1, 1, 12000, new PolicyServerTimeCallback(this));
    }
}
