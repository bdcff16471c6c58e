package com.dalterio.module.login.presenter;

import android.app.Activity;

import com.dalterio.module.captcha.RequestHelper;
import com.dalterio.module.forgetpwd.SwitchAccountView;
import com.dalterio.module.login.AccountStorage;
import com.dalterio.module.login.LoginManager;
import com.dalterio.module.login.contract.switchaccount.SwitchPresenter;

import org.json.JSONException;

/**
 * Switch page: logs in with a saved account and its stored password. Like account login, the
 * attempt passes through the "account_login" captcha first; SwitchLoginCaptchaCallback sends the
 * request once it passes.
 */
public class SwitchPresenterImpl implements SwitchPresenter {

    SwitchAccountView view;

    public SwitchPresenterImpl(SwitchAccountView view) {
        this.view = view;
    }

    @Override
    public void start() {

    }

    @Override
    public void stop() {

    }

    @Override
    public void switchAccount(String account, String password) {
        Activity activity = view.getActivity();
        String request;
        try {
            request = AccountStorage.buildLoginRequest(activity, account, password);
        } catch (JSONException e) {
            e.printStackTrace();
            LoginManager.getInstance().onLoginFailed(activity, "make request error.", view.dialog.getCallback().loginMode);
            view.onError(0, "make request error.");
            return;
        }
        RequestHelper.showCaptcha(activity, "account_login", request, new SwitchLoginCaptchaCallback(this, account, password));
    }
}
