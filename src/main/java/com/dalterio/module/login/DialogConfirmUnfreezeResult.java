/*
 * Handles the server's answer to an unfreeze requested after a captcha-confirmed auto-login. It
 * reaches the LoginManager by walking back through the stored callback chain.
 */
package com.dalterio.module.login;

import android.app.Activity;

import com.dalterio.framework.http.ApiResponse;
import com.dalterio.framework.http.JsonCallback;
import com.dalterio.framework.utils.ResourceUtils;
import com.dalterio.framework.utils.ToastUtils;

/**
 * Answer to the unfreeze asked for after the captcha-confirmed auto-login. Once unfrozen the
 * auto-login starts again; a failed unfreeze ends the login as failed.
 */
class DialogConfirmUnfreezeResult extends JsonCallback {

	final DialogConfirmUnfreeze unfreezeConfirm;

	DialogConfirmUnfreezeResult(final DialogConfirmUnfreeze unfreezeConfirm) {
		this.unfreezeConfirm = unfreezeConfirm;
	}

	@Override
	public void onBusinessSuccess(ApiResponse response) {
		// The path runs unfreeze, confirm-login, confirm, captcha, then the auto-login check that
		// holds the manager.
		LoginManager manager = unfreezeConfirm.confirmLoginCallback.confirmCallback.successCallback.check.manager;
		// This is the manager's current activity, not one stored in the chain, so it must be
		// non-null or getString throws.
		Activity activity = manager.activity;
		ToastUtils.showShort(activity, activity.getString(ResourceUtils.getStringId("rsdk_unfreeze_account_tips_success", activity)));
		// Restarts the whole auto-login, which can again hit the freeze or captcha paths.
		manager.autoLogin(activity);
	}

	@Override
	public void handleFail(int errorCode, String errorMsg) {
		LoginManager manager = unfreezeConfirm.confirmLoginCallback.confirmCallback.successCallback.check.manager;
		ToastUtils.showShort(manager.activity, errorMsg);
		// The game's login callback may be unset, so it is told only when present. onLoginFailed
		// runs in either case.
		if (null != manager.loginCallback) {
			manager.loginCallback.onFailed(errorMsg);
		}
		manager.onLoginFailed(manager.activity, errorMsg, true);
	}
}
