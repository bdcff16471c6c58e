/*
 * Loads the list of avatars to choose from and submits the chosen one through AccountApi, passing
 * results to IAvatarView. Both requests act on success only when ap.code is 200; any other code
 * reaches neither view callback.
 */
package com.dalterio.module.account.presenter;

import android.app.Activity;

import com.dalterio.framework.config.ApiUrlHolder;
import com.dalterio.framework.http.ApiResponse;
import com.dalterio.framework.http.JsonCallback;
import com.dalterio.module.account.contract.avatar.IAvatarPresenter;
import com.dalterio.module.account.contract.avatar.IAvatarView;
import com.dalterio.module.login.api.AccountApi;
import com.dalterio.module.account.model.AvatarInfo;
import com.dalterio.module.track.TrackReporter;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;

public class AvatarPresenter implements IAvatarPresenter {
    private Activity activity;
    private IAvatarView view;

    public AvatarPresenter(Activity activity, IAvatarView view) {
        this.activity = activity;
        this.view = view;
    }

    @Override
    public void attach() {
    }

    @Override
    public void loadAvatars() {
        AccountApi.loadAvatars(this.activity, new JsonCallback() {
            @Override
            public void handleFail(int code, String msg) {
                view.onAvatarError(msg);
            }

            @Override
            public void onBusinessSuccess(ApiResponse ap) {
                // An empty array gives an empty list to onAvatarsLoaded; otherwise the avatars
                // keep their server order.
                if (ap.code == 200) {
                    try {
                        JSONArray array = new JSONArray(ap.data);
                        ArrayList<AvatarInfo> avatars = new ArrayList();
                        // Each element must have string "type" and "url" keys. A single missing
                        // key throws, ends the loop and discards the avatars built so far, so the
                        // view gets an error instead of a partial list.
                        for (int i = 0; i < array.length(); ++i) {
                            AvatarInfo avatar = new AvatarInfo();
                            avatar.type = array.getJSONObject(i).getString("type");
                            avatar.url = array.getJSONObject(i).getString("url");
                            avatars.add(avatar);
                        }
                        view.onAvatarsLoaded(avatars);
                    } catch (JSONException e) {
                        e.printStackTrace();
                        TrackReporter.reportResponseFormatError(activity, ApiUrlHolder.AVATAR_LIST_URL);
                        view.onAvatarError("头像数据解析异常！");
                    }
                }
            }
        });
    }

    @Override
    public void detach() {
    }

    @Override
    public void updateAvatar(String url) {
        try {
            // The url argument is captured by the callback and returned to onAvatarUpdated
            // together with the server message.
            AccountApi.updateAvatar(this.activity, url, new JsonCallback() {
                @Override
                public void handleFail(int code, String msg) {
                    view.onAvatarError(msg);
                }

                @Override
                public void onBusinessSuccess(ApiResponse ap) {
                    if (ap.code == 200) {
                        view.onAvatarUpdated(ap.message, url);
                    }
                }
            });
        } catch (JSONException e1) {
            e1.printStackTrace();
            view.onAvatarError("头像数据组装异常!");
        }
    }
}
