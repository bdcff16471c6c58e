package com.dalterio.module.login;

import com.dalterio.framework.config.ApiUrlHolder;
import com.dalterio.framework.http.ApiResponse;
import com.dalterio.framework.http.JsonCallback;
import com.dalterio.framework.utils.ToastUtils;
import com.dalterio.module.common.ConfirmDialog2;

/**
 * Answer to the auto-login sent again after its captcha. Success completes the login
 * (DialogConfirmLoginFlow); a frozen account asks to unfreeze; any other failure opens the switch
 * page.
 */
class DialogConfirmLoginCallback extends JsonCallback {

	final DialogConfirmCallback confirmCallback;

	DialogConfirmLoginCallback(final DialogConfirmCallback confirmCallback) {
		this.confirmCallback = confirmCallback;
	}

	@Override
	public void onBusinessSuccess(ApiResponse response) {
		PasswordCheckCallback check = confirmCallback.successCallback.check;
		check.manager.onLoginResult(check.activity, ApiUrlHolder.ACCOUNT_LOGIN_URL, response.data, check.pwd, true,
				new DialogConfirmLoginFlow(this));
	}

	@Override
	public void handleFail(int errorCode, String errorMsg) {
		PasswordCheckCallback check = confirmCallback.successCallback.check;
		if (errorCode == 600010) {
			new ConfirmDialog2(check.activity, new DialogConfirmUnfreeze(this, errorMsg)).setMessage(errorMsg).show();
			return;
		}
		ToastUtils.showShort(check.activity, errorMsg);
		check.manager.onLoginFailed(check.activity, errorMsg, true);
		check.manager.startSwitchLogin(check.activity);
	}
}
