/*
 * Sends phone-bind login tracking once the login state has been saved. It decrypts u_info from the
 * server reply with the app key and reads "is_reg". The event sent is a registration-done event
 * when is_reg is "true" and a login-done event otherwise. Any parse or decrypt error is only
 * printed.
 */
package com.dalterio.module.login;

import android.text.TextUtils;

import com.dalterio.framework.config.ActivityUtils;
import com.dalterio.framework.http.ApiResponse;
import com.dalterio.framework.info.AppKeyProvider;
import com.dalterio.framework.utils.ConfigDecryptor;
import com.dalterio.module.track.DotConstants;
import com.dalterio.module.track.TrackReporter;

import org.json.JSONObject;

class PhoneBindLoginFlow implements LoginManager.LoginFlowCallback {
	
	final PhoneBindCallback bindCallback;
	final ApiResponse response;
	
	PhoneBindLoginFlow(final PhoneBindCallback bindCallback, final ApiResponse response) {
		this.bindCallback = bindCallback;
		this.response = response;
	}
	
	@Override
	public void onSuccess() {
		try {
			JSONObject object = new JSONObject(response.data);
			JSONObject info = null;
			// info is built only when the reply has "u_info".
			if (object.has("u_info")) {
				String infoData = object.getString("u_info");
				infoData = ConfigDecryptor.decrypt(infoData, AppKeyProvider.getInstance().getKey(bindCallback.manager.activity));
				info = new JSONObject(infoData);
			}
			if (info.has("is_reg")) {
				// is_reg is compared as the string "true", so a missing or other value counts as a
				// plain login.
				boolean isRegister = TextUtils.equals("true", info.getString("is_reg"));
				if (isRegister) {
					//注册成功
					TrackReporter.trackSessionNode(bindCallback.manager.activity, ActivityUtils.getAppId(bindCallback.manager.activity), "sdkDot", "sdkDot", "login_button_localnumber_reg_done_new", "", "", true, DotConstants.DotMap.events.get("login_button_localnumber_reg_done_new"));
				} else {
					//登录成功
					TrackReporter.trackSessionNode(bindCallback.manager.activity, ActivityUtils.getAppId(bindCallback.manager.activity), "sdkDot", "sdkDot", "login_button_localnumber_done_new", "", "", true, DotConstants.DotMap.events.get("login_button_localnumber_done_new"));
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	@Override
	public void onFailed(String message) {
		
	}
}
