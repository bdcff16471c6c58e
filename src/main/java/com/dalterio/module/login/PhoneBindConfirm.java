/*
 * Confirm dialog callback on the phone-bind path. Confirming takes the account name from the
 * encrypted u_info in the server reply and asks UnfreezeApi whether that account can be unfrozen;
 * PhoneBindUnfreezeCallback receives the answer. Cancelling, or a reply without a usable name,
 * ends the login as failed.
 */
package com.dalterio.module.login;

import android.text.TextUtils;

import com.dalterio.framework.http.ApiResponse;
import com.dalterio.framework.info.AppKeyProvider;
import com.dalterio.framework.utils.ConfigDecryptor;
import com.dalterio.framework.utils.JsonUtils;
import com.dalterio.module.common.ConfirmDialog2;
import com.dalterio.module.common.api.UnfreezeApi;

import org.json.JSONException;
import org.json.JSONObject;

class PhoneBindConfirm implements ConfirmDialog2.ConfirmCallback {
	
	final PhoneBindCallback bindCallback;
	final ApiResponse response;
	
	PhoneBindConfirm(final PhoneBindCallback bindCallback, final ApiResponse response) {
		this.bindCallback = bindCallback;
		this.response = response;
	}
	
	@Override
	public void onConfirm() {
		// 发起校验
		String vname = null;
		// The reply's u_info is decrypted with the app key and parsed again to read "vname". A
		// parse failure leaves vname null.
		if (!TextUtils.isEmpty(response.data)) {
			try {
				JSONObject object = new JSONObject(response.data);
				String info = JsonUtils.getString(object, "u_info");
				info = ConfigDecryptor.decrypt(info, AppKeyProvider.getInstance().getKey(bindCallback.manager.activity));
				object = new JSONObject(info);
				vname = JsonUtils.getString(object, "vname");
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		// An empty or missing vname sends the server's own message to loginCallback instead of
		// starting the unfreeze check.
		if (!TextUtils.isEmpty(vname)) {
			UnfreezeApi.checkUnfreeze(bindCallback.manager.activity, vname, new PhoneBindUnfreezeCallback(this));
		} else {
			if (null != bindCallback.manager.loginCallback) {
				bindCallback.manager.loginCallback.onFailed(response.message);
			}
			LoginManager.getInstance().onLoginFailed(bindCallback.manager.activity, response.message, true);
		}
	}
	
	@Override
	public void onCancel() {
		if (null != bindCallback.manager.loginCallback) {
			bindCallback.manager.loginCallback.onFailed("用户退出登录");
		}
		// The server message is logged through onLoginFailed, while the caller gets the user-exit
		// text.
		LoginManager.getInstance().onLoginFailed(bindCallback.manager.activity, response.message, true);
	}
}
