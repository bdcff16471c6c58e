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

	final PhoneBindConfirm unfreezeConfirm;

	PhoneBindUnfreezeCallback(final PhoneBindConfirm unfreezeConfirm) {
		this.unfreezeConfirm = unfreezeConfirm;
	}

	@Override
	public void onBusinessSuccess(ApiResponse response) {
		Activity activity = unfreezeConfirm.bindCallback.manager.activity;
		ToastUtils.showShort(activity, activity.getString(ResourceUtils.getStringId("rsdk_unfreeze_account_tips_platform_success", activity)));
		unfreezeConfirm.bindCallback.manager.startOneClickLogin(activity);
	}

	@Override
	public void handleFail(int errorCode, String errorMsg) {
		LoginManager manager = unfreezeConfirm.bindCallback.manager;
		ToastUtils.showShort(manager.activity, errorMsg);
		if (null != manager.loginCallback) {
			manager.loginCallback.onFailed(errorMsg);
		}
		manager.onLoginFailed(manager.activity, errorMsg, true);
	}
}
