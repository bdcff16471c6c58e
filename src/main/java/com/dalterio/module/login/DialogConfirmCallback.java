package com.dalterio.module.login;

import android.text.TextUtils;

import com.dalterio.framework.info.AppKeyProvider;
import com.dalterio.framework.utils.ConfigDecryptor;
import com.dalterio.module.datacollect.config.DataCollectConfig;
import com.dalterio.module.login.api.AccountApi;

class DialogConfirmCallback implements LoginWelcomeDialog.OnDismissCallback {
	
	final PasswordCheckSuccessCallback outer;
	final String suffix;
	final String baseName;
	
	DialogConfirmCallback(final PasswordCheckSuccessCallback outer, final String suffix, final String baseName) {
		this.outer = outer;
		this.suffix = suffix;
		this.baseName = baseName;
	}
	
	@Override
	public void onResult(boolean result) {
		if (!result) {
			DataCollectConfig.collectType = "slient";
			DataCollectConfig.collectEvent = "login-slient-request";
			AccountApi.loginRequest(outer.outer.activity, ConfigDecryptor.encrypt(outer.outer.requestJson, AppKeyProvider.getInstance().getKey(outer.outer.activity)), outer.outer.loginType,
					1, 12000, TextUtils.isEmpty(suffix) ? baseName : (baseName + '.' + suffix), new DialogConfirmLoginCallback(this));
			return;
		}
		outer.outer.outer.startSwitchLogin(outer.outer.activity);
	}
}
