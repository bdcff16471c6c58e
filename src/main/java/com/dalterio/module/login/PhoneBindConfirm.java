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
	
	final PhoneBindCallback outer;
	final ApiResponse response;
	
	PhoneBindConfirm(final PhoneBindCallback outer, final ApiResponse response) {
		this.outer = outer;
		this.response = response;
	}
	
	@Override
	public void onConfirm() {
		// 发起校验
		String vname = null;
		if (!TextUtils.isEmpty(response.data)) {
			try {
				JSONObject object = new JSONObject(response.data);
				String info = JsonUtils.getString(object, "u_info");
				info = ConfigDecryptor.decrypt(info, AppKeyProvider.getInstance().getKey(outer.outer.activity));
				object = new JSONObject(info);
				vname = JsonUtils.getString(object, "vname");
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		if (!TextUtils.isEmpty(vname)) {
			UnfreezeApi.checkUnfreeze(outer.outer.activity, vname, new PhoneBindUnfreezeCallback(this));
		} else {
			if (null != outer.outer.loginCallback) {
				outer.outer.loginCallback.onFailed(response.message);
			}
			LoginManager.getInstance().onLoginFailed(outer.outer.activity, response.message, true);
		}
	}
	
	@Override
	public void onCancel() {
		if (null != outer.outer.loginCallback) {
			outer.outer.loginCallback.onFailed("用户退出登录");
		}
		LoginManager.getInstance().onLoginFailed(outer.outer.activity, response.message, true);
	}
}
