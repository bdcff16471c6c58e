/*
 * Finishes a login replayed from the welcome dialog by LoginDialogCallback. On success it marks
 * the shared manager as logged in, records the success flag, clears the in-progress flag, and
 * sends the SdkConfig-based bundle to loginCallback before dismissing the float window dialog. Any
 * failure reaches the caller as "data parse error.".
 */
package com.dalterio.module.login;

import android.os.Bundle;
import android.text.TextUtils;

import com.dalterio.framework.config.ActivityUtils;
import com.dalterio.module.floatwindow.FloatWindowManager;
import com.dalterio.module.login.config.SdkConfig;

class LoginResultCallback implements LoginManager.LoginFlowCallback {
	
	final LoginDialogCallback dialogCallback;
	
	LoginResultCallback(final LoginDialogCallback dialogCallback) {
		this.dialogCallback = dialogCallback;
	}
	
	@Override
	public void onSuccess() {
		dialogCallback.manager.loggedIn = true;
		ActivityUtils.setLoginSuccess(dialogCallback.activity, true);
		dialogCallback.manager.loginInProgress = false;
		Bundle bundle = new Bundle();
		// uid falls back to userId when SdkConfig.uid is empty.
		bundle.putString("uid", !TextUtils.isEmpty(SdkConfig.uid) ? SdkConfig.uid : SdkConfig.userId);
		bundle.putString("uname", SdkConfig.uname);
		bundle.putString("vname", SdkConfig.vname);
		bundle.putString("token", SdkConfig.token);
		dialogCallback.manager.loginCallback.onSuccess(bundle);
		FloatWindowManager.dismissDialog();
	}
	
	@Override
	public void onFailed(String message) {
		dialogCallback.manager.loginCallback.onFailed("data parse error.");
	}
}
