package com.dalterio.msdk.bridge;

import android.content.Context;

import com.dalterio.framework.callback.RSPolicyResult;
import com.dalterio.module.track.TrackReporter;

/**
 * Policy-result step that tracks the privacy-agreement node under the manager's session id. It
 * reports 0 to the caller's RSPolicyResult whatever value arrives, then starts OAID collection on
 * the application context with a PolicyTrackResult.
 */
class PrivacyPolicyCallback implements RSPolicyResult {

    final PolicyInitAction initAction;

    PrivacyPolicyCallback(final PolicyInitAction initAction) {
        this.initAction = initAction;
    }

    @Override
    public void onResult(int result) {
        Context appContext = initAction.context.getApplicationContext();
        TrackReporter.trackSessionNode(appContext, initAction.manager.getSessionId(initAction.context), "init", "init", "init-privacy-agreement", "", "", false, "");
        initAction.result.onResult(0);
        TrackReporter.initOaid(initAction.context.getApplicationContext(), new PolicyTrackResult(this));
    }
}
