package com.dalterio.module.login;

import android.os.Bundle;
import android.text.TextUtils;

import com.dalterio.framework.config.ActivityUtils;
import com.dalterio.module.floatwindow.FloatWindowManager;
import com.dalterio.module.login.config.SdkConfig;

class LoginResultCallback implements LoginManager.LoginFlowCallback {
	
	final LoginDialogCallback outer;
	
	LoginResultCallback(final LoginDialogCallback outer) {
		this.outer = outer;
	}
	
	@Override
	public void onSuccess() {
		outer.outer.loggedIn = true;
		ActivityUtils.setLoginSuccess(outer.activity, true);
		outer.outer.loginInProgress = false;
		Bundle bundle = new Bundle();
		bundle.putString("uid", !TextUtils.isEmpty(SdkConfig.uid) ? SdkConfig.uid : SdkConfig.userId);
		bundle.putString("uname", SdkConfig.uname);
		bundle.putString("vname", SdkConfig.vname);
		bundle.putString("token", SdkConfig.token);
		outer.outer.loginCallback.onSuccess(bundle);
		FloatWindowManager.dismissDialog();
	}
	
	@Override
	public void onFailed(String message) {
		outer.outer.loginCallback.onFailed("data parse error.");
	}
}
