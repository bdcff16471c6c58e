package com.dalterio.module.login;

import com.dalterio.module.common.active.ActiveAppHandler;

/**
 * Called once the access-code gate lets the account in (or none is needed): the welcome banner is
 * shown and, when it closes, the game hears of the login. The auto-login flows have already told
 * the game (loggedIn is set), so they get no second banner. Then the login answer's prompts are
 * shown (LoginManager.handleDialogConfig).
 */
class AgreementActiveCallback implements ActiveAppHandler.ActiveCallback {

	final AgreementCallback outer;

	AgreementActiveCallback(final AgreementCallback outer) {
		this.outer = outer;
	}

	@Override
	public void onActive() {
		if (!outer.outer.loggedIn) {
			outer.outer.showLoginDialog(outer.activity, outer.bundle.getString("vname"), outer.isLoginFlow, outer.bundle);
		}
		// The login answer's "dialog" part: the notice after login and the phone-bind prompt.
		outer.outer.handleDialogConfig(outer.activity, outer.object);
	}
}
