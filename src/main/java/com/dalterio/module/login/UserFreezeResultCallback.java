package com.dalterio.module.login;

import android.app.Activity;

import com.dalterio.framework.http.ApiResponse;
import com.dalterio.framework.http.JsonCallback;
import com.dalterio.framework.utils.ResourceUtils;
import com.dalterio.framework.utils.ToastUtils;

/**
 * Answer to the unfreeze asked for when the auto-login found the account frozen. Once unfrozen the
 * auto-login starts again; a failed unfreeze ends the login as failed.
 */
class UserFreezeResultCallback extends JsonCallback {

	final PasswordCheckAccountCallback unfreezeConfirm;

	UserFreezeResultCallback(final PasswordCheckAccountCallback unfreezeConfirm) {
		this.unfreezeConfirm = unfreezeConfirm;
	}

	@Override
	public void onBusinessSuccess(ApiResponse response) {
		Activity activity = unfreezeConfirm.check.activity;
		ToastUtils.showShort(activity, activity.getString(ResourceUtils.getStringId("rsdk_unfreeze_account_tips_success", activity)));
		unfreezeConfirm.check.manager.autoLogin(activity);
	}

	@Override
	public void handleFail(int errorCode, String errorMsg) {
		LoginManager manager = unfreezeConfirm.check.manager;
		ToastUtils.showShort(unfreezeConfirm.check.activity, errorMsg);
		if (null != manager.loginCallback) {
			manager.loginCallback.onFailed(errorMsg);
		}
		manager.onLoginFailed(unfreezeConfirm.check.activity, errorMsg, true);
	}
}
