/*
 * Turns the raw login response into either a success Bundle or a failure message on the
 * RSCLoginCallback. A non-200 code fails at once, except that code 1900023 first shows a dialog
 * and fails only once it is confirmed. On success the encrypted uinfo is decrypted, uid and token
 * are checked, and the user fields are saved through ActivityUtils and into the static SdkConfig.
 * Optional device and dialog sections may trigger a platform switch or a post-login dialog, and
 * onSuccess fires only from the ActiveAppHandler callback.
 */
package com.dalterio.msdk.init;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;

import com.dalterio.framework.callback.RSCLoginCallback;
import com.dalterio.framework.config.ActivityUtils;
import com.dalterio.framework.config.ApiUrlHolder;
import com.dalterio.framework.utils.ConfigDecryptor;
import com.dalterio.framework.utils.InputUtils;
import com.dalterio.framework.utils.JsonUtils;
import com.dalterio.module.common.CommonCallbacks;
import com.dalterio.module.common.CommonDialogs;
import com.dalterio.module.common.active.ActiveAppHandler;
import com.dalterio.module.login.config.SdkConfig;
import com.dalterio.module.track.TrackReporter;
import com.dalterio.msdk.SJoyMSDK;

import org.json.JSONObject;

public class LoginResponseHandler {

    public static void handleLoginResult(Context context, String result, RSCLoginCallback callback) {
        // TextUtils.isEmpty treats null as empty too, so a null response fails here without
        // reaching the parser.
        if (TextUtils.isEmpty(result)) {
            callback.onFail("server data is null.");
            return;
        }

        try {
            JSONObject jsonObject = new JSONObject(result);
            // getInt and getString throw if code or msg is absent; the outer catch then reports a
            // format error and fails.
            int code = jsonObject.getInt("code");
            String msg = jsonObject.getString("msg");

            if (code != 200) {
                if (code == 1900023) {
                    // For this code onFail waits until the user confirms the dialog instead of
                    // firing at once.
                    InputUtils.showDialog((Activity)context, code, msg, new CommonDialogs.DialogCallback() {
                        @Override
                        public void onConfirm() {
                            callback.onFail(msg);
                        }
                    });
                } else {
                    callback.onFail(msg);
                }
                return;
            }

            String data = jsonObject.getString("data");
            JSONObject object = new JSONObject(data);
            String accessToken = object.getString("access_token");
            String uinfo = object.getString("uinfo");
            // These four keys are optional and default to an empty string, which later skips their
            // sections.
            String cchData = object.has("cch_data") ? object.getString("cch_data") : "";
            String device = object.has("device") ? object.getString("device") : "";
            String dialog = object.has("dialog") ? object.getString("dialog") : "";
            String app_active = object.has("app_active") ? object.getString("app_active") : "";

            // uinfo arrives encrypted and is decrypted with the context; a decryption or parse
            // failure, or a missing uid, uname or vname, lands in the outer catch.
            String userJson = ConfigDecryptor.decrypt(context, uinfo);
            JSONObject userJO = new JSONObject(userJson);

            String uid = userJO.getString("uid");
            String openId = "";
            String uname = userJO.getString("uname");
            String vname = userJO.getString("vname");
            // openId stays empty unless uinfo carries a non-empty openid.
            if (userJO.has("openid")) {
                String openid = userJO.getString("openid");
                if (!TextUtils.isEmpty(openid)) {
                    openId = openid;
                }
            }

            // Checked only after decryption, so an empty uid or token fails before anything is
            // saved.
            if (TextUtils.isEmpty(uid) || TextUtils.isEmpty(accessToken)) {
                callback.onFail("服务端返回登录数据异常！");
                return;
            }

            ActivityUtils.saveUid(context, uid);
            ActivityUtils.saveUname(context, uname);
            ActivityUtils.saveVname(context, vname);
            ActivityUtils.saveToken(context, accessToken);

            // Cleared first so fields from a previous login do not survive; the same token is then
            // copied into token, accessToken and userToken.
            SdkConfig.clear();
            SdkConfig.uid = uid;
            SdkConfig.uname = uname;
            SdkConfig.vname = vname;
            SdkConfig.token = SdkConfig.accessToken = SdkConfig.userToken = accessToken;
            SdkConfig.uinfo = uinfo;
            SdkConfig.openId = openId;

            // switch platform
            if (!TextUtils.isEmpty(device)) {
                // Errors here are swallowed so a bad device section does not block the login; the
                // saved switch flag is then left as it was.
                try {
                    String devJson = ConfigDecryptor.decrypt(context, device);
                    JSONObject devStr = new JSONObject(devJson);

                    String id = JsonUtils.getString(devStr, "id");
                    // A matching id saves the switch flag, starts a new login through the SJoyMSDK
                    // singleton and reports onSwitchPlatform, returning without onSuccess.
                    if ("JkRxRKO1".equals(id)) {
                        ActivityUtils.saveSwitch(context, true);
                        SJoyMSDK.getInstance().userLogin(context);
                        callback.onSwitchPlatform();
                        return;
                    } else {
                        // Any other id clears the switch flag.
                        ActivityUtils.saveSwitch(context, false);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            // "logined" dialog
            if (!TextUtils.isEmpty(dialog)) {
                try {
                    JSONObject dialogObj = new JSONObject(dialog);
                    // Shown only when a logined object exists; state "1" sets the dialog's boolean
                    // argument, and the action callback is empty, so nothing in this flow depends
                    // on it.
                    if (dialogObj.has("logined")) {
                        JSONObject logined = dialogObj.getJSONObject("logined");
                        if (logined != null) {
                            String url = JsonUtils.getString(logined, "url");
                            InputUtils.showDialog(context, "1".equals(JsonUtils.getString(logined, "state")), url, new CommonCallbacks.CallbackAction() {
                                @Override
                                public void onAction() {

                                }
                            });
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            Bundle outBundle = new Bundle();
            // The token is read back from the storage written above rather than taken from the
            // local accessToken.
            outBundle.putString("token", ActivityUtils.getToken(context));
            // The uid given to the game prefers openId and falls back to the uid from uinfo; the
            // raw data string is passed on whole.
            outBundle.putString("uid", TextUtils.isEmpty(SdkConfig.openId) ? SdkConfig.uid : SdkConfig.openId);
            outBundle.putString("data", data);
            if (!TextUtils.isEmpty(cchData)) {
                outBundle.putString("cch_data", cchData);
            }

            // onSuccess runs only when ActiveAppHandler calls onActive; if it never does, this
            // callback gets neither success nor failure.
            ActiveAppHandler.handleActive(context, app_active, new ActiveAppHandler.ActiveCallback() {
                @Override
                public void onActive() {
                    callback.onSuccess(outBundle);
                }
            });

        } catch (Exception e) {
            e.printStackTrace();
            // Any exception above is reported against the login URL before onFail receives the
            // exception text.
            TrackReporter.reportResponseFormatError(context, ApiUrlHolder.loginUrl);
            callback.onFail("login exception --> " + e.toString());
        }
    }
}
