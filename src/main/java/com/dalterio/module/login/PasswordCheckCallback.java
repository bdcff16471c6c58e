package com.dalterio.module.login;

import android.app.Activity;

import com.dalterio.framework.http.ApiResponse;
import com.dalterio.framework.http.JsonCallback;
import com.dalterio.framework.utils.ToastUtils;
import com.dalterio.module.captcha.RequestHelper;
import com.dalterio.module.common.ConfirmDialog2;

/**
 * Answer to the auto-login request (LoginManager.autoLogin). Success shows the welcome banner,
 * which still lets the player switch account before the login completes. A frozen account asks to
 * unfreeze, a login that needs a captcha goes through one and is sent again, and any other failure
 * opens the switch page so the player logs in by hand.
 */
class PasswordCheckCallback extends JsonCallback {

	/** The server wants a captcha before it accepts this login. */
	static final int CODE_NEED_CAPTCHA = 600020;

	final LoginManager manager;
	final Activity activity;
	final String vname;
	final String pwd;
	final String requestJson;
	final String loginType;

	PasswordCheckCallback(final LoginManager manager, final Activity activity, final String vname, final String pwd,
			final String requestJson, final String loginType) {
		this.manager = manager;
		this.activity = activity;
		this.vname = vname;
		this.pwd = pwd;
		this.requestJson = requestJson;
		this.loginType = loginType;
	}

	@Override
	public void onBusinessSuccess(ApiResponse response) {
		manager.showLoginDialogWithCallback(activity, vname, response.data, pwd);
	}

	@Override
	public void handleFail(int errorCode, String errorMsg) {
		if (errorCode == 600010) {
			new ConfirmDialog2(activity, new PasswordCheckAccountCallback(this, errorMsg)).setMessage(errorMsg).show();
			return;
		}
		if (errorCode == CODE_NEED_CAPTCHA) {
			RequestHelper.showCaptcha(activity, "auto_login", "", new PasswordCheckSuccessCallback(this));
			return;
		}
		ToastUtils.showShort(activity, errorMsg);
		manager.onLoginFailed(activity, errorMsg, true);
		manager.startSwitchLogin(activity);
	}
}
