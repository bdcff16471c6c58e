package com.dalterio.module.login;

import com.dalterio.framework.log.LogUtils;

/**
 * The number-auth page could not give a token (no SIM, no data network, ...): the login dialog's
 * main page is shown instead.
 */
class TokenErrorTask implements Runnable {

	final TokenListener tokenListener;
	final String data;

	TokenErrorTask(final TokenListener tokenListener, final String data) {
		this.tokenListener = tokenListener;
		this.data = data;
	}

	@Override
	public void run() {
		LogUtils.log("User", "一键登录失败：" + data);
		tokenListener.manager.showMainLoginDialog(tokenListener.activity);
	}
}
