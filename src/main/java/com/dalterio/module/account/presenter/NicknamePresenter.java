/*
 * Submits a new nickname through AccountApi.updateNickname and reports the result to
 * NicknameEditView.
 */
package com.dalterio.module.account.presenter;

import android.app.Activity;

import com.dalterio.framework.http.ApiResponse;
import com.dalterio.framework.http.JsonCallback;
import com.dalterio.module.account.contract.nickname.NicknameContract;
import com.dalterio.module.account.contract.nickname.NicknameEditView;
import com.dalterio.module.login.api.AccountApi;

import org.json.JSONException;

public class NicknamePresenter implements NicknameContract {
    private Activity activity;
    private NicknameEditView view;

    public NicknamePresenter(Activity activity, NicknameEditView view) {
        this.activity = activity;
        this.view = view;
    }

    @Override
    public void attach() {
    }

    @Override
    public void detach() {
    }

    @Override
    public void updateNickname(String nickname) {
        try {
            AccountApi.updateNickname(this.activity, nickname, new JsonCallback() {
                @Override
                public void handleFail(int code, String msg) {
                    view.onNicknameError(msg);
                }

                @Override
                public void onBusinessSuccess(ApiResponse ap) {
                    // Only code 200 counts as an update. The nickname argument is returned to the
                    // view with the server message, and any other code produces no view callback.
                    if (ap.code == 200) {
                        view.onNicknameUpdated(ap.message, nickname);
                    }
                }
            });
        } catch (JSONException e1) {
            // Reached when the request cannot be built, before any network callback; the view gets
            // a fixed error message.
            e1.printStackTrace();
            view.onNicknameError("昵称数据组装异常！");
        }
    }
}
