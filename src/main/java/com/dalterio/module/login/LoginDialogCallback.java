/*
 * Reacts to the welcome dialog opened by showLoginDialogWithCallback. A false result replays the
 * stored login response through onLoginResult as a login-flow result, and LoginResultCallback
 * finishes it. A true result opens the switch-account dialog.
 */
package com.dalterio.module.login;

import android.app.Activity;

import com.dalterio.framework.config.ApiUrlHolder;

class LoginDialogCallback implements LoginWelcomeDialog.OnDismissCallback {
	
	final LoginManager manager;
	final Activity activity;
	final String responseJson;
	final String fallbackPwd;
	
	LoginDialogCallback(final LoginManager manager, final Activity activity, final String responseJson, final String fallbackPwd) {
		this.manager = manager;
		this.activity = activity;
		this.responseJson = responseJson;
		this.fallbackPwd = fallbackPwd;
	}
	
	@Override
	public void onResult(boolean result) {
		if (!result) {
			// onLoginResult uses fallbackPwd as the account password when the response carries
			// none.
			manager.onLoginResult(activity, ApiUrlHolder.ERROR_LOGIN_FAILED, responseJson, fallbackPwd, true, new LoginResultCallback(this));
			return;
		}
		manager.startSwitchLogin(activity);
	}
}
