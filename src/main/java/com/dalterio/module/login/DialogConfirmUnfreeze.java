/*
 * Backs the confirm dialog shown for a frozen account. Confirming asks UnfreezeApi to check the
 * account named by the password check's vname, and DialogConfirmUnfreezeResult receives the
 * answer. Cancelling ends the login as a user exit.
 */
package com.dalterio.module.login;

import com.dalterio.module.common.ConfirmDialog2;
import com.dalterio.module.common.api.UnfreezeApi;

class DialogConfirmUnfreeze implements ConfirmDialog2.ConfirmCallback {
	
	final DialogConfirmLoginCallback confirmLoginCallback;
	final String message;
	
	DialogConfirmUnfreeze(final DialogConfirmLoginCallback confirmLoginCallback, final String message) {
		this.confirmLoginCallback = confirmLoginCallback;
		this.message = message;
	}
	
	@Override
	public void onConfirm() {
		UnfreezeApi.checkUnfreeze(confirmLoginCallback.confirmCallback.successCallback.check.manager.activity, confirmLoginCallback.confirmCallback.successCallback.check.vname, new DialogConfirmUnfreezeResult(this));
	}
	
	@Override
	public void onCancel() {
		// loginCallback can be unset, so it is checked before the user-exit message is sent.
		// onLoginFailed then clears the manager's in-progress flag.
		if (null != confirmLoginCallback.confirmCallback.successCallback.check.manager.loginCallback) {
			confirmLoginCallback.confirmCallback.successCallback.check.manager.loginCallback.onFailed("用户退出登录");
		}
		LoginManager.getInstance().onLoginFailed(confirmLoginCallback.confirmCallback.successCallback.check.manager.activity, message, true);
	}
}
