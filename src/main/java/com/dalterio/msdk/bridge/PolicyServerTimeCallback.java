/*
 * Handles the server-time response in the policy chain. On success it parses service_time_ms from
 * the response data, stores it in both time utilities, and then fetches the agreement with a
 * PolicyAgreementCallback that keeps this object.
 */
package com.dalterio.msdk.bridge;

import com.dalterio.framework.http.ApiResponse;
import com.dalterio.framework.http.JsonCallback;
import com.dalterio.framework.http.ServerApi;
import com.dalterio.framework.utils.JsonUtils;
import com.dalterio.framework.utils.ServiceTimeUtils;
import com.dalterio.framework.utils.ToastUtils;
import com.dalterio.open.common.TimeUtil;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.UnsupportedEncodingException;

class PolicyServerTimeCallback extends JsonCallback {

    final PolicyDomainCallback policyAction;

    PolicyServerTimeCallback(final PolicyDomainCallback policyAction) {
        this.policyAction = policyAction;
    }

    @Override
    public void handleFail(int errorCode, String msg) {
        // On failure only a toast with the message is shown; the chain stops here without calling
        // the caller's policy result.
        ToastUtils.showShort(policyAction.context, msg);
    }

    @Override
    public void onBusinessSuccess(ApiResponse apiResponse) throws JSONException, UnsupportedEncodingException {
        // The response data must be JSON containing service_time_ms. A parse failure throws
        // JSONException before the agreement fetch starts.
        Long serviceTime = JsonUtils.getLong(new JSONObject(apiResponse.data), "service_time_ms");
        ServiceTimeUtils.setServiceTime(serviceTime);
        TimeUtil.initServiceTime(serviceTime);
        ServerApi.getInstance().fetchAgreement(policyAction.context, 1, 1, 12000, new PolicyAgreementCallback(this));
    }
}
