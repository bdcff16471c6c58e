/*
 * Completes a login that came through the welcome dialog's confirm path. On success it marks the
 * shared LoginManager as logged in, records the success flag, clears the in-progress flag, and
 * builds the result bundle from SdkConfig. It hands that bundle to the manager's loginCallback and
 * then dismisses the float window dialog.
 */
package com.dalterio.module.login;

import android.os.Bundle;
import android.text.TextUtils;

import com.dalterio.framework.config.ActivityUtils;
import com.dalterio.module.floatwindow.FloatWindowManager;
import com.dalterio.module.login.config.SdkConfig;

class DialogConfirmLoginFlow implements LoginManager.LoginFlowCallback {
	
	final DialogConfirmLoginCallback confirmLoginCallback;
	
	DialogConfirmLoginFlow(final DialogConfirmLoginCallback confirmLoginCallback) {
		this.confirmLoginCallback = confirmLoginCallback;
	}
	
	@Override
	public void onSuccess() {
		confirmLoginCallback.confirmCallback.successCallback.check.manager.loggedIn = true;
		ActivityUtils.setLoginSuccess(confirmLoginCallback.confirmCallback.successCallback.check.activity, true);
		confirmLoginCallback.confirmCallback.successCallback.check.manager.loginInProgress = false;
		Bundle bundle = new Bundle();
		// uid falls back to userId when SdkConfig.uid is empty.
		bundle.putString("uid", !TextUtils.isEmpty(SdkConfig.uid) ? SdkConfig.uid : SdkConfig.userId);
		bundle.putString("uname", SdkConfig.uname);
		bundle.putString("vname", SdkConfig.vname);
		bundle.putString("token", SdkConfig.token);
		confirmLoginCallback.confirmCallback.successCallback.check.manager.loginCallback.onSuccess(bundle);
		FloatWindowManager.dismissDialog();
	}
	
	@Override
	public void onFailed(String message) {
		// The incoming message is not passed on; the caller always receives "data parse error.".
		confirmLoginCallback.confirmCallback.successCallback.check.manager.loginCallback.onFailed("data parse error.");
	}
}
