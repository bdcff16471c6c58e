package com.dalterio.module.login;

/**
 * The number-auth page gave a token (LoginManager.token): the one-click login is sent with it.
 */
class TokenSuccessTask implements Runnable {

	final TokenListener outer;

	TokenSuccessTask(final TokenListener outer) {
		this.outer = outer;
	}

	@Override
	public void run() {
		outer.outer.verifyPassword(outer.outer.token);
	}
}
