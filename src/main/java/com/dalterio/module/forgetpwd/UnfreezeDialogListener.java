/*
 * Handles the two buttons of the confirm dialog that RastarLoginView.onError opens. Confirming
 * asks UnfreezeApi to unfreeze the static lastUserName, and UnfreezeCallback retries the login.
 * Cancelling reports a failed login to the login or switch callback, chosen by loginMode, then
 * dismisses the page.
 */
package com.dalterio.module.forgetpwd;

import com.dalterio.module.common.ConfirmDialog2;
import com.dalterio.module.common.api.UnfreezeApi;
import com.dalterio.module.login.LoginManager;

class UnfreezeDialogListener implements ConfirmDialog2.ConfirmCallback {
    final RastarLoginView view;

    UnfreezeDialogListener(final RastarLoginView view) {
        this.view = view;
    }

    @Override
    public void onConfirm() {
        UnfreezeApi.unfreezeAccount(
                view.getActivity(), RastarLoginView.lastUserName, new UnfreezeCallback(this));
    }

    @Override
    public void onCancel() {
        if (view.dialog.getCallback().loginMode) {
            LoginManager.getInstance().getLoginCallback().onFailed("用户退出登录");
        } else {
            LoginManager.getInstance().getSwitchCallback().onFailed("用户退出登录");
        }
        if(view.dialog != null){
            view.dialog.getCallback().dismiss();
        }
    }
}
