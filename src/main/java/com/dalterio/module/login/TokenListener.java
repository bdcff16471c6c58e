/*
 * Receives token results from the phone-number auth helper registered by LoginManager. The success
 * code stores the token on the manager and runs TokenSuccessTask on the UI thread, and the
 * page-raised code is only tracked. On failure, "700001" quits the page and runs TokenQuitTask,
 * "700000" reports a cancel to loginCallback, and other codes run TokenErrorTask.
 */
package com.dalterio.module.login;

import android.app.Activity;

import com.mobile.auth.gatewayauth.TokenResultListener;
import com.mobile.auth.gatewayauth.model.TokenRet;
import com.dalterio.framework.config.ActivityUtils;
import com.dalterio.framework.log.LogUtils;
import com.dalterio.module.track.DotConstants;
import com.dalterio.module.track.TrackReporter;

class TokenListener implements TokenResultListener {
	
	final LoginManager manager;
	final Activity activity;
	
	TokenListener(final LoginManager manager, final Activity activity) {
		this.manager = manager;
		this.activity = activity;
	}
	
	@Override
	public void onTokenFailed(String data) {
		LogUtils.log("User", "不支持认证：" + data);
		try {
			TokenRet ret = TokenRet.fromJson(data);
			// Quits the page and detaches the listener before returning, because the early return
			// skips the cleanup at the end.
			if ("700001".equals(ret.getCode())) {
				manager.authHelper.quitLoginPage();
				manager.authHelper.setAuthListener(null);
				activity.runOnUiThread(new TokenQuitTask(this));
				return;
			}
			// Codes other than "700000" go to TokenErrorTask with the raw result data; "700000"
			// goes to loginCallback as a user cancel.
			if (!"700000".equals(ret.getCode())) {
				activity.runOnUiThread(new TokenErrorTask(this, data));
			}
			if ("700000".equals(ret.getCode())) {
				manager.loginCallback.onCancel("用户取消操作");
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Runs after every outcome except "700001", including parse errors, so the page closes and
		// no further results arrive.
		manager.authHelper.quitLoginPage();
		manager.authHelper.setAuthListener(null);
	}
	
	@Override
	public void onTokenSuccess(String data) {
		try {
			TokenRet ret = TokenRet.fromJson(data);
			// The page-raised code is only logged and tracked; the page stays open and the
			// listener stays attached.
			if ("600001".equals(ret.getCode())) {
				LogUtils.log("User", "唤起授权页成功：" + data);
				TrackReporter.trackSessionNode(manager.activity, ActivityUtils.getAppId(manager.activity), "sdkDot", "sdkDot", "success_login_home_takeano", "", "", true, DotConstants.DotMap.events.get("success_login_home_takeano"));
			}
			if ("600000".equals(ret.getCode())) {
				LogUtils.log("User", "获取token成功");
				// The token is stored on the manager before TokenSuccessTask is posted, and the
				// page is then closed and the listener detached.
				manager.token = ret.getToken();
				activity.runOnUiThread(new TokenSuccessTask(this));
				manager.authHelper.quitLoginPage();
				manager.authHelper.setAuthListener(null);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
