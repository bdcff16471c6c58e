package com.dalterio.module.login;

/**
 * The number-auth page gave a token (LoginManager.token): the one-click login is sent with it.
 */
class TokenSuccessTask implements Runnable {

	final TokenListener tokenListener;

	TokenSuccessTask(final TokenListener tokenListener) {
		this.tokenListener = tokenListener;
	}

	@Override
	public void run() {
		tokenListener.manager.verifyPassword(tokenListener.manager.token);
	}
}
