package com.dalterio.module.login;

import android.os.Bundle;

import com.dalterio.framework.utils.ToastUtils;
import com.dalterio.module.captcha.CaptchaCallback;

/**
 * Captcha for an auto-login the server refused without one. Once it passes, the welcome banner is
 * shown and the login is sent again with the captcha's token (DialogConfirmCallback). A failed or
 * cancelled captcha opens the switch page instead.
 */
class PasswordCheckSuccessCallback implements CaptchaCallback {

	final PasswordCheckCallback check;

	PasswordCheckSuccessCallback(final PasswordCheckCallback check) {
		this.check = check;
	}

	@Override
	public void onSuccess(Bundle data) {
		String captToken = data.getString("capt_token");
		String verifyTicket = data.getString("verify_ticket");
		LoginManager manager = check.manager;
		if (manager.switchDialog != null && manager.switchDialog.isShowing()) {
			manager.switchDialog.dismiss();
		}
		manager.switchDialog = new LoginWelcomeDialog(check.activity, true, check.vname,
				new DialogConfirmCallback(this, verifyTicket, captToken));
		manager.switchDialog.show();
	}

	@Override
	public void onError(int code, String msg) {
		ToastUtils.showShort(check.activity, msg);
		check.manager.onLoginFailed(check.activity, msg, true);
		check.manager.startSwitchLogin(check.activity);
	}

	@Override
	public void onCancel() {
		check.manager.startSwitchLogin(check.activity);
	}
}
