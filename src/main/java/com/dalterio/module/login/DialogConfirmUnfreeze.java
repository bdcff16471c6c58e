package com.dalterio.module.login;

import com.dalterio.module.common.ConfirmDialog2;
import com.dalterio.module.common.api.UnfreezeApi;

class DialogConfirmUnfreeze implements ConfirmDialog2.ConfirmCallback {
	
	final DialogConfirmLoginCallback outer;
	final String message;
	
	DialogConfirmUnfreeze(final DialogConfirmLoginCallback outer, final String message) {
		this.outer = outer;
		this.message = message;
	}
	
	@Override
	public void onConfirm() {
		UnfreezeApi.checkUnfreeze(outer.outer.outer.outer.outer.activity, outer.outer.outer.outer.vname, new DialogConfirmUnfreezeResult(this));
	}
	
	@Override
	public void onCancel() {
		if (null != outer.outer.outer.outer.outer.loginCallback) {
			outer.outer.outer.outer.outer.loginCallback.onFailed("用户退出登录");
		}
		LoginManager.getInstance().onLoginFailed(outer.outer.outer.outer.outer.activity, message, true);
	}
}
