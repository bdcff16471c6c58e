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

	final LoginManager outer;

	PhoneBindCallback(final LoginManager outer) {
		this.outer = outer;
	}

	@Override
	public void onDataParsed(ApiResponse response) {
		if (response.code == 600010 && outer.activity != null) {
			new ConfirmDialog2(outer.activity, new PhoneBindConfirm(this, response)).setMessage(response.message).show();
		}
	}

	@Override
	public void onBusinessSuccess(ApiResponse response) {
		outer.onLoginResult(outer.activity, ApiUrlHolder.SMS_LOGIN_URL, response.data, null, !outer.isSwitchFlow(),
				new PhoneBindLoginFlow(this, response));
	}

	@Override
	public void handleFail(int errorCode, String errorMsg) {
		// 600010 is handled in onDataParsed
		if (errorCode == 600010) {
			return;
		}
		ToastUtils.showShort(outer.activity, errorMsg);
		if (outer.isSwitchFlow()) {
			outer.getSwitchCallback().onFailed(errorMsg);
		} else {
			outer.getLoginCallback().onFailed(errorMsg);
		}
		outer.onLoginFailed(outer.activity, errorMsg, !outer.isSwitchFlow());
	}
}
