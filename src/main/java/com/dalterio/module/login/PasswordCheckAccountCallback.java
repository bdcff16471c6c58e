/*
 * Confirm dialog callback for a frozen account found during the password check. Confirming asks
 * UnfreezeApi about check.vname, and UserFreezeResultCallback receives the answer. Cancelling
 * sends the user-exit message to loginCallback, if one is set, and clears the manager's
 * in-progress flag.
 */
package com.dalterio.module.login;

import com.dalterio.module.common.ConfirmDialog2;
import com.dalterio.module.common.api.UnfreezeApi;

class PasswordCheckAccountCallback implements ConfirmDialog2.ConfirmCallback {
	
	final PasswordCheckCallback check;
	final String message;
	
	PasswordCheckAccountCallback(final PasswordCheckCallback check, final String message) {
		this.check = check;
		this.message = message;
	}
	
	@Override
	public void onConfirm() {
		UnfreezeApi.checkUnfreeze(check.manager.activity, check.vname, new UserFreezeResultCallback(this));
	}
	
	@Override
	public void onCancel() {
		if (null != check.manager.loginCallback) {
			check.manager.loginCallback.onFailed("用户退出登录");
		}
		LoginManager.getInstance().onLoginFailed(check.manager.activity, message, true);
	}
}
