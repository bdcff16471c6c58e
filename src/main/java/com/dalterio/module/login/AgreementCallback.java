/*
 * Runs after the agreement or ID-verification dialog closes. It reads the optional "app_active"
 * string from the raw login response and passes it, with the activity, to ActiveAppHandler. An
 * AgreementActiveCallback that holds this object receives the result, so the manager, flow flag
 * and result bundle stored here reach the next step.
 */
package com.dalterio.module.login;

import android.app.Activity;
import android.os.Bundle;

import com.dalterio.module.common.IdVerifyDialog;
import com.dalterio.module.common.active.ActiveAppHandler;

import org.json.JSONException;
import org.json.JSONObject;

class AgreementCallback implements IdVerifyDialog.VerifyCallback {

	final LoginManager manager;
	final JSONObject object;
	final Activity activity;
	final boolean isLoginFlow;
	final Bundle bundle;

	AgreementCallback(final LoginManager manager, JSONObject object, Activity activity, boolean isLoginFlow, Bundle bundle) {
		this.manager = manager;
		this.object = object;
		this.activity = activity;
		this.isLoginFlow = isLoginFlow;
		this.bundle = bundle;
	}

	@Override
	public void onClosed() {
		String appId;
		try {
			// A missing key and a read failure both give an empty id, so ActiveAppHandler.handle
			// runs either way.
			appId = object.has("app_active") ? object.getString("app_active") : "";
		} catch (JSONException e) {
			e.printStackTrace();
			appId = "";
		}

		ActiveAppHandler.handle(activity, appId, new AgreementActiveCallback(this));
	}
}
