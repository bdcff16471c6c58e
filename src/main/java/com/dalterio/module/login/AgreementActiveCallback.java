package com.dalterio.module.login;

import com.dalterio.module.common.active.ActiveAppHandler;

/**
 * Called once the access-code gate lets the account in (or none is needed): the welcome banner is
 * shown and, when it closes, the game hears of the login. The auto-login flows have already told
 * the game (loggedIn is set), so they get no second banner. Then the login answer's prompts are
 * shown (LoginManager.handleDialogConfig).
 */
class AgreementActiveCallback implements ActiveAppHandler.ActiveCallback {

	final AgreementCallback agreementCallback;

	AgreementActiveCallback(final AgreementCallback agreementCallback) {
		this.agreementCallback = agreementCallback;
	}

	@Override
	public void onActive() {
		if (!agreementCallback.manager.loggedIn) {
			agreementCallback.manager.showLoginDialog(agreementCallback.activity, agreementCallback.bundle.getString("vname"), agreementCallback.isLoginFlow, agreementCallback.bundle);
		}
		// The login answer's "dialog" part: the notice after login and the phone-bind prompt.
		agreementCallback.manager.handleDialogConfig(agreementCallback.activity, agreementCallback.object);
	}
}
