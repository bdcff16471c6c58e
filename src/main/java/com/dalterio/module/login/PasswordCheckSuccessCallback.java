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

	final PasswordCheckCallback outer;

	PasswordCheckSuccessCallback(final PasswordCheckCallback outer) {
		this.outer = outer;
	}

	@Override
	public void onSuccess(Bundle data) {
		String captToken = data.getString("capt_token");
		String verifyTicket = data.getString("verify_ticket");
		LoginManager manager = outer.outer;
		if (manager.switchDialog != null && manager.switchDialog.isShowing()) {
			manager.switchDialog.dismiss();
		}
		manager.switchDialog = new LoginWelcomeDialog(outer.activity, true, outer.vname,
				new DialogConfirmCallback(this, verifyTicket, captToken));
		manager.switchDialog.show();
	}

	@Override
	public void onError(int code, String msg) {
		ToastUtils.showShort(outer.activity, msg);
		outer.outer.onLoginFailed(outer.activity, msg, true);
		outer.outer.startSwitchLogin(outer.activity);
	}

	@Override
	public void onCancel() {
		outer.outer.startSwitchLogin(outer.activity);
	}
}
