package com.dalterio.msdk.bridge;

import com.dalterio.framework.config.ActivityUtils;
import com.dalterio.framework.log.LogUtils;
import com.dalterio.module.trackcore.RastarTrackResult;

/**
 * End of the OAID step that follows the privacy agreement; only logs the OAID it found.
 */
class PolicyTrackResult implements RastarTrackResult {

    final PrivacyPolicyCallback policyCallback;

    PolicyTrackResult(final PrivacyPolicyCallback policyCallback) {
        this.policyCallback = policyCallback;
    }

    @Override
    public void onResult() {
        LogUtils.log("MsdkManager", "oaid after privacy agreement --> " + ActivityUtils.getOaid(policyCallback.initAction.context));
    }
}
