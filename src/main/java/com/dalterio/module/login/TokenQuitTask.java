package com.dalterio.module.login;

/**
 * The player left the number-auth page for another login method (700001): the login dialog's main
 * page is shown.
 */
class TokenQuitTask implements Runnable {

	final TokenListener tokenListener;

	TokenQuitTask(final TokenListener tokenListener) {
		this.tokenListener = tokenListener;
	}

	@Override
	public void run() {
		tokenListener.manager.showMainLoginDialog(tokenListener.activity);
	}
}
