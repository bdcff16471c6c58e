package com.dalterio.module.login;

import android.app.Activity;

import com.dalterio.framework.http.ApiResponse;
import com.dalterio.framework.http.JsonCallback;
import com.dalterio.framework.utils.ResourceUtils;
import com.dalterio.framework.utils.ToastUtils;

/**
 * Answer to the unfreeze asked for when the one-click login found the account frozen. Once
 * unfrozen the one-click login starts again; a failed unfreeze ends the login as failed.
 */
class PhoneBindUnfreezeCallback extends JsonCallback {

	final PhoneBindConfirm outer;

	PhoneBindUnfreezeCallback(final PhoneBindConfirm outer) {
		this.outer = outer;
	}

	@Override
	public void onBusinessSuccess(ApiResponse response) {
		Activity activity = outer.outer.outer.activity;
		ToastUtils.showShort(activity, activity.getString(ResourceUtils.getStringId("rsdk_unfreeze_account_tips_platform_success", activity)));
		outer.outer.outer.startOneClickLogin(activity);
	}

	@Override
	public void handleFail(int errorCode, String errorMsg) {
		LoginManager manager = outer.outer.outer;
		ToastUtils.showShort(manager.activity, errorMsg);
		if (null != manager.loginCallback) {
			manager.loginCallback.onFailed(errorMsg);
		}
		manager.onLoginFailed(manager.activity, errorMsg, true);
	}
}
