package com.dalterio.module.login;

import com.dalterio.module.common.ConfirmDialog2;
import com.dalterio.module.common.api.UnfreezeApi;

class PasswordCheckAccountCallback implements ConfirmDialog2.ConfirmCallback {
	
	final PasswordCheckCallback outer;
	final String message;
	
	PasswordCheckAccountCallback(final PasswordCheckCallback outer, final String message) {
		this.outer = outer;
		this.message = message;
	}
	
	@Override
	public void onConfirm() {
		UnfreezeApi.checkUnfreeze(outer.outer.activity, outer.vname, new UserFreezeResultCallback(this));
	}
	
	@Override
	public void onCancel() {
		if (null != outer.outer.loginCallback) {
			outer.outer.loginCallback.onFailed("用户退出登录");
		}
		LoginManager.getInstance().onLoginFailed(outer.outer.activity, message, true);
	}
}
