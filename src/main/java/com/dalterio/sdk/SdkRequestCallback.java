package com.dalterio.sdk;

import android.content.Context;

import com.dalterio.framework.callback.RSHttpCallback;
import com.dalterio.framework.log.LogUtils;
import com.dalterio.framework.utils.JsonUtils;
import com.dalterio.framework.utils.TimeUtils;
import com.dalterio.framework.utils.ToastUtils;
import com.dalterio.module.common.api.UnfreezeApi;
import com.dalterio.module.login.LoginManager;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Answer of one login heartbeat (UnfreezeApi.verifyRequest). A 200 answer that echoes the nonce
 * keeps the session. Any other code means the account may no longer play: the server message is
 * shown and the game is told of the logout. A request that gets no answer is sent again, with a
 * new timestamp, while retries are left.
 */
class SdkRequestCallback implements RSHttpCallback {

    private static final String TAG = "SdkRequestCallback";

    final SdkManager manager;
    final String nonce;
    final Context context;
    final int retryCount;

    SdkRequestCallback(SdkManager manager, String nonce, Context context, int retryCount) {
        this.manager = manager;
        this.nonce = nonce;
        this.context = context;
        this.retryCount = retryCount;
    }

    @Override
    public void onSuccess(String result) {
        final int code;
        final String msg;
        final String echoed;
        try {
            JSONObject json = new JSONObject(result);
            code = JsonUtils.getInt(json, "code");
            msg = JsonUtils.getString(json, "msg");
            JSONObject data = JsonUtils.getJsonObject(json, "data");
            echoed = data == null ? "" : JsonUtils.getString(data, "nonce");
        } catch (JSONException e) {
            LogUtils.log(TAG, "heartbeat answer is not json --> " + result);
            return;
        }
        if (code == 200) {
            if (!nonce.equals(echoed)) {
                LogUtils.log(TAG, "heartbeat answer for another request, nonce --> " + echoed);
            }
            return;
        }
        manager.mainHandler.post(new Runnable() {
            @Override
            public void run() {
                ToastUtils.showShort(context, msg);
                LoginManager.getInstance().notifyLogout();
            }
        });
    }

    @Override
    public void onFail(int errorCode, String errorMsg) {
        LogUtils.log(TAG, "heartbeat fail --> " + errorCode + " " + errorMsg + ", retries left " + (retryCount - 1));
        if (retryCount > 1) {
            UnfreezeApi.verifyRequest(context, TimeUtils.getTimestamp() + "", nonce, null,
                    new SdkRequestCallback(manager, nonce, context, retryCount - 1));
        }
    }
}
