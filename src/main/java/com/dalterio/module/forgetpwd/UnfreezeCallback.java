package com.dalterio.module.forgetpwd;

import com.dalterio.framework.http.ApiResponse;
import com.dalterio.framework.http.JsonCallback;
import com.dalterio.framework.utils.ResourceUtils;
import com.dalterio.framework.utils.ToastUtils;

import java.io.UnsupportedEncodingException;

import org.json.JSONException;

/**
 * After a successful unfreeze, shows a toast and retries the login. A failure is shown like a
 * failed login.
 */
class UnfreezeCallback extends JsonCallback {

    final UnfreezeDialogListener listener;

    UnfreezeCallback(final UnfreezeDialogListener listener) {
        this.listener = listener;
    }

    @Override
    public void onBusinessSuccess(ApiResponse r) throws JSONException, UnsupportedEncodingException {
        if (listener.view.getActivity() == null) {
            // released while the request was out: nothing to log in to
            return;
        }
        ToastUtils.showShort(listener.view.getActivity(), listener.view.getActivity().getString(ResourceUtils.getStringId("rsdk_unfreeze_account_tips_success", listener.view.getActivity())));
        // This repeats the login button's rule: the name is lowercased, and a saved password over
        // 20 characters wins over the trimmed field text.
        listener.view.presenter.login(RastarLoginView.lastUserName.toLowerCase(),listener.view.savedPassword.length() > 20 ? listener.view.savedPassword : listener.view.pwdEdit.getText().toString().trim());
    }

    @Override
    public void handleFail(int code, String msg) {
        listener.view.onError(code, msg);
    }

}
