package com.dalterio.module.login;

/**
 * The player left the number-auth page for another login method (700001): the login dialog's main
 * page is shown.
 */
class TokenQuitTask implements Runnable {

	final TokenListener outer;

	TokenQuitTask(final TokenListener outer) {
		this.outer = outer;
	}

	@Override
	public void run() {
		outer.outer.showMainLoginDialog(outer.activity);
	}
}
