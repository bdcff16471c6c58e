/*
 * Handles the welcome dialog's result on the password-check path. A false result sends a silent
 * login request built from the encrypted request JSON held by the password check. A true result
 * opens the account-switch dialog instead. The manager, activity and request data are all reached
 * through successCallback.check.
 */
package com.dalterio.module.login;

import android.text.TextUtils;

import com.dalterio.framework.info.AppKeyProvider;
import com.dalterio.framework.utils.ConfigDecryptor;
import com.dalterio.module.datacollect.config.DataCollectConfig;
import com.dalterio.module.login.api.AccountApi;

class DialogConfirmCallback implements LoginWelcomeDialog.OnDismissCallback {
	
	final PasswordCheckSuccessCallback successCallback;
	final String suffix;
	final String baseName;
	
	DialogConfirmCallback(final PasswordCheckSuccessCallback successCallback, final String suffix, final String baseName) {
		this.successCallback = successCallback;
		this.suffix = suffix;
		this.baseName = baseName;
	}
	
	@Override
	public void onResult(boolean result) {
		if (!result) {
			DataCollectConfig.collectType = "slient";
			DataCollectConfig.collectEvent = "login-slient-request";
			// The tag argument is baseName alone when suffix is empty, else baseName + '.' +
			// suffix; for example "a" and "b" give "a.b". DialogConfirmLoginCallback receives the
			// server reply.
			AccountApi.loginRequest(successCallback.check.activity, ConfigDecryptor.encrypt(successCallback.check.requestJson, AppKeyProvider.getInstance().getKey(successCallback.check.activity)), successCallback.check.loginType,
					1, 12000, TextUtils.isEmpty(suffix) ? baseName : (baseName + '.' + suffix), new DialogConfirmLoginCallback(this));
			return;
		}
		successCallback.check.manager.startSwitchLogin(successCallback.check.activity);
	}
}
