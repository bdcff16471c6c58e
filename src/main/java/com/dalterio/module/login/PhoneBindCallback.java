package com.dalterio.module.login;

import com.dalterio.framework.config.ApiUrlHolder;
import com.dalterio.framework.http.ApiResponse;
import com.dalterio.framework.http.JsonCallback;
import com.dalterio.framework.utils.ToastUtils;
import com.dalterio.module.common.ConfirmDialog2;

/**
 * Answer to the one-click login (LoginManager.verifyPassword with the number-auth token). Success
 * completes the login (PhoneBindLoginFlow); a frozen account (600010) asks to unfreeze
 * (PhoneBindConfirm); any other failure is reported to the game's callback.
 */
class PhoneBindCallback extends JsonCallback {

	final LoginManager manager;

	PhoneBindCallback(final LoginManager manager) {
		this.manager = manager;
	}

	@Override
	public void onDataParsed(ApiResponse response) {
		if (response.code == 600010 && manager.activity != null) {
			new ConfirmDialog2(manager.activity, new PhoneBindConfirm(this, response)).setMessage(response.message).show();
		}
	}

	@Override
	public void onBusinessSuccess(ApiResponse response) {
		manager.onLoginResult(manager.activity, ApiUrlHolder.SMS_LOGIN_URL, response.data, null, !manager.isSwitchFlow(),
				new PhoneBindLoginFlow(this, response));
	}

	@Override
	public void handleFail(int errorCode, String errorMsg) {
		// 600010 is handled in onDataParsed
		if (errorCode == 600010) {
			return;
		}
		ToastUtils.showShort(manager.activity, errorMsg);
		if (manager.isSwitchFlow()) {
			manager.getSwitchCallback().onFailed(errorMsg);
		} else {
			manager.getLoginCallback().onFailed(errorMsg);
		}
		manager.onLoginFailed(manager.activity, errorMsg, !manager.isSwitchFlow());
	}
}
