/*
 * Shows which QQ and WeChat accounts are linked to the signed-in account, links a new one through
 * Umeng authorization, and starts the unlink flow. loadData wires the click handlers and asks the
 * presenter for bind info, which arrives in onBindInfo, or in onLoadError on failure. Tapping a
 * linked name stores the platform in RelieveView.loginType and asks the presenter for a password
 * check; its answer in onVerifyResult fills RelieveView's statics and opens an unlink page.
 * Tapping a "go" text starts authorization; authListener stores the union id and name in
 * bindingInfo, sets loginType and calls bindOpenLogin, and refreshBindingView redraws the row that
 * loginType names.
 */
package com.dalterio.module.account.ui2;

import android.graphics.Color;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.orhanobut.logger.Logger;
import com.dalterio.framework.config.ActivityUtils;
import com.dalterio.framework.utils.NameUtils;
import com.dalterio.framework.utils.ResourceUtils;
import com.dalterio.framework.utils.ToastUtils;
import com.dalterio.module.account.bean.AccountBindInfo;
import com.dalterio.module.account.contract.account.IAccountPresenter;
import com.dalterio.module.account.contract.account.IAccountView;
import com.dalterio.module.c.pages.PageRouter;
import com.dalterio.module.account.presenter.AccountPresenter;
import com.dalterio.module.ui.base.BaseView;
import com.dalterio.module.login.config.SdkConfig;
import com.dalterio.module.track.DotConstants;
import com.dalterio.module.track.TrackReporter;
import com.dalterio.msdk.model.MUmengConfig;
import com.umeng.socialize.UMAuthListener;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.bean.SHARE_MEDIA;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class OpenLoginBindView extends BaseView implements IAccountView {

    private RelativeLayout backLayout;
    private TextView titleText;
    private RelativeLayout wechatLayout;
    private TextView wechatNameText;
    private TextView wechatGoText;
    private RelativeLayout qqLayout;
    private TextView qqNameText;
    private TextView qqGoText;

    /**
     * Cleared by each loadData, then set by onBindInfo; authListener.onComplete creates it when
     * nothing has loaded, so refreshBindingView has an object to read after a bind.
     */
    private AccountBindInfo bindingInfo;
    private IAccountPresenter bindingPresenter;
    /**
     * Server platform code, "7" for QQ or "4" for WeChat, assigned only in
     * authListener.onComplete; unlike RelieveView.loginType it is a string.
     */
    private String loginType;

    /**
     * BaseView's constructor has already set activity, so the AccountPresenter built here gets a
     * valid context.
     */
    public OpenLoginBindView(PageRouter presenter) {
        super(presenter);
        setPresenter(new AccountPresenter(activity, this));
    }

    /**
     * Runs from buildView after createContentView has bound every view field, and again from
     * finishLoading, so the listeners are set again and the bind info reloaded each time.
     */
    @Override
    protected void loadData() {
        bindingPresenter.start();
        backLayout.setVisibility(View.VISIBLE);
        if (MUmengConfig.isShowWX) {
            wechatLayout.setVisibility(View.VISIBLE);
        } else {
            wechatLayout.setVisibility(View.GONE);
        }
        if (MUmengConfig.isShowQQ) {
            qqLayout.setVisibility(View.VISIBLE);
        } else {
            qqLayout.setVisibility(View.GONE);
        }
        backLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                presenter.popPage(true);
            }
        });
        titleText.setText(ResourceUtils.getString("rsdk_fw_account_associated", activity));
        // The platform must be in RelieveView.loginType before the password check, because
        // onVerifyResult reads it to choose which id and nickname to copy.
        wechatNameText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                RelieveView.loginType = RelieveView.TYPE_WECHAT;
                bindingPresenter.checkPassword();
            }
        });
        // Both go texts share authListener; the SHARE_MEDIA value passed here is what tells
        // onComplete which platform to bind.
        wechatGoText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                UMShareAPI.get(activity).getPlatformInfo(activity, SHARE_MEDIA.WEIXIN, authListener);
            }
        });
        qqNameText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                RelieveView.loginType = RelieveView.TYPE_QQ;
                bindingPresenter.checkPassword();
            }
        });
        qqGoText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                UMShareAPI.get(activity).getPlatformInfo(activity, SHARE_MEDIA.QQ, authListener);
            }
        });
        // Clearing bindingInfo before the reload lets onLoadError tell that nothing loaded and
        // reset both rows to the unlinked state.
        bindingInfo = null;
        bindingPresenter.loadBindInfo();
        // The overlay stays up until onBindInfo hides it, or until onLoadError does through
        // showErrorToast.
        showLoading();
    }

    @Override
    public void onResult(String key, String msg) {
    }

    /**
     * Redraws only the row for the platform last bound. Example: after a QQ authorization
     * loginType is "7" and qqId holds the unionid; a non-empty id shows the name text and hides
     * the go text, and an empty name shows the placeholder in a transparent colour.
     */
    @Override
    public void refreshBindingView() {
        if ("7".equals(loginType)) {
            TrackReporter.trackSessionNode(activity, ActivityUtils.getTrackId(activity), "sdkDot", "sdkDot", "account_safe_openlogin_qq_done", "", SdkConfig.uid, true, DotConstants.DotConfig.eventMap.get("account_safe_openlogin_qq_done"));
            if (!TextUtils.isEmpty(bindingInfo.qqId)) {
                qqNameText.setVisibility(View.VISIBLE);
                qqGoText.setVisibility(View.GONE);
                if (!TextUtils.isEmpty(bindingInfo.qqName)) {
                    qqNameText.setText(bindingInfo.qqName);
                    qqNameText.setTextColor(Color.parseColor("#ff969696"));
                } else {
                    qqNameText.setText("没有昵称");
                    qqNameText.setTextColor(Color.TRANSPARENT);
                }
            } else {
                qqNameText.setVisibility(View.GONE);
                qqGoText.setVisibility(View.VISIBLE);
            }
        } else if ("4".equals(loginType)) {
            TrackReporter.trackSessionNode(activity, ActivityUtils.getTrackId(activity), "sdkDot", "sdkDot", "account_safe_openlogin_weixin_done", "", SdkConfig.uid, true, DotConstants.DotConfig.eventMap.get("account_safe_openlogin_weixin_done"));
            if (!TextUtils.isEmpty(bindingInfo.wechatId)) {
                wechatNameText.setVisibility(View.VISIBLE);
                wechatGoText.setVisibility(View.GONE);
                if (!TextUtils.isEmpty(bindingInfo.wechatName)) {
                    wechatNameText.setText(bindingInfo.wechatName);
                    wechatNameText.setTextColor(Color.parseColor("#ff969696"));
                } else {
                    wechatNameText.setText("没有昵称");
                    wechatNameText.setTextColor(Color.TRANSPARENT);
                }
            } else {
                wechatNameText.setVisibility(View.GONE);
                wechatGoText.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * The cast holds because the constructor accepts only a PageRouter; the key names the page the
     * router opens next.
     */
    private void notifyPresenter(String key) {
        PageRouter pageRouter = (PageRouter) presenter;
        pageRouter.openPage(key);
    }

    /**
     * An empty message is dropped without calling showErrorToast, so the loading overlay is not
     * hidden in that case.
     */
    @Override
    public void onError(String msg) {
        if (!TextUtils.isEmpty(msg)) {
            showErrorToast(msg);
        }
    }

    @Override
    public void onWarning(String msg) {
        if (!TextUtils.isEmpty(msg)) {
            showErrorToast(msg);
        }
    }

    @Override
    public void onToast(String msg) {
    }

    @Override
    public void onHint(String msg) {
    }

    @Override
    public void onNotice(String msg) {
    }

    @Override
    public void onSuccess() {
    }

    /**
     * With a password, the chosen platform's id and name are copied into RelieveView's statics
     * before that page opens; if no bind info has loaded, they keep earlier values. Without one,
     * the server's pwd is handed to RelieveNotSetPwdPage instead.
     */
    @Override
    public void onVerifyResult(boolean isPwdEmpty, String pwd) {
        if (!isPwdEmpty) {
            if (bindingInfo != null) {
                RelieveView.accountName = SdkConfig.userName;
                // Any loginType other than TYPE_QQ is treated as WeChat.
                if (RelieveView.TYPE_QQ == RelieveView.loginType) {
                    RelieveView.openId = bindingInfo.qqId;
                    RelieveView.nickname = bindingInfo.qqName;
                } else {
                    RelieveView.openId = bindingInfo.wechatId;
                    RelieveView.nickname = bindingInfo.wechatName;
                }
            }
            // Page key for the unlink confirmation; the router opens it, and RelieveView reads the
            // statics set just above.
            notifyPresenter("account_relieve_has_set_pwd");
        } else {
            RelieveNotSetPwdPage.pwd = pwd;
            notifyPresenter("account_relieve_not_set_pwd");
        }
    }

    /**
     * This one server message means the account has no links; passing null to showErrorToast hides
     * the overlay without a toast. If no bind info had loaded, both rows show their go texts so
     * the user can link either platform.
     */
    @Override
    public void onLoadError(String error) {
        if ("该用户暂无绑定信息".equals(error)) {
            showErrorToast(null);
        } else {
            showErrorToast(error);
        }
        if (bindingInfo == null) {
            qqNameText.setVisibility(View.GONE);
            qqGoText.setVisibility(View.VISIBLE);
            wechatNameText.setVisibility(View.GONE);
            wechatGoText.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onReset(AccountBindInfo info) {
    }

    /**
     * Every branch hides the overlay that onStart shows, so a finished, failed or cancelled
     * authorization always unblocks the page.
     */
    private UMAuthListener authListener = new UMAuthListener() {
        @Override
        public void onStart(SHARE_MEDIA share_media) {
            Logger.i(share_media.toString() + "授权开始");
            showLoading();
        }

        @Override
        public void onComplete(SHARE_MEDIA platform, int action, Map<String, String> data) {
            hideLoading();
            // With null data the overlay is hidden and nothing is bound.
            if (data != null) {
                String openId = data.get("openid");
                String unionId = data.get("unionid");
                String uid = data.get("uid");
                String name = data.get("name");
                String gender = data.get("gender");
                String iconUrl = data.get("iconurl");
                Logger.i(platform.toString() + "授权成功: openid:" + openId);
                Logger.i(platform.toString() + "授权成功: unionid:" + unionId);
                Logger.i(platform.toString() + "授权成功: uid:" + uid);
                Logger.i(platform.toString() + "授权成功: name:" + name);
                Logger.i(platform.toString() + "授权成功: gender:" + gender);
                Logger.i(platform.toString() + "授权成功: iconUrl:" + iconUrl);
                // The payload holds six fields, with the name passed through NameUtils.format;
                // org.json drops a key whose value is null, so a field the platform did not return
                // is left out.
                JSONObject object = new JSONObject();
                try {
                    object.put("openid", openId);
                    object.put("unionid", unionId);
                    object.put("uid", uid);
                    object.put("name", NameUtils.format(name));
                    object.put("gender", gender);
                    object.put("iconurl", iconUrl);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // The unionid, not the openid, is what is stored locally and sent as the bind id;
                // the assignment inside the call both records loginType for refreshBindingView and
                // passes the code.
                if (SHARE_MEDIA.QQ == platform) {
                    if (bindingInfo == null) {
                        bindingInfo = new AccountBindInfo();
                    }
                    bindingInfo.qqId = unionId;
                    bindingInfo.qqName = NameUtils.format(name);
                    bindingPresenter.bindOpenLogin(unionId, object.toString(), loginType = "7");
                } else if (SHARE_MEDIA.WEIXIN == platform) {
                    if (bindingInfo == null) {
                        bindingInfo = new AccountBindInfo();
                    }
                    bindingInfo.wechatId = unionId;
                    bindingInfo.wechatName = NameUtils.format(name);
                    bindingPresenter.bindOpenLogin(unionId, object.toString(), loginType = "4");
                }
            }
        }

        @Override
        public void onError(SHARE_MEDIA platform, int action, Throwable t) {
            Logger.i("授权失败：" + t.getMessage());
            hideLoading();
            // Only this exact message text selects the not-installed toast; any other error shows
            // a generic failure toast with the message appended.
            if ("错误码：2008 错误信息：没有安装应用".equals(t.getMessage())) {
                ToastUtils.showShort(activity.getApplicationContext(), "未安装该应用，请注册登录!");
            } else {
                ToastUtils.showShort(activity.getApplicationContext(), "授权失败：" + t.getMessage());
            }
        }

        @Override
        public void onCancel(SHARE_MEDIA share_media, int i) {
            Logger.i(share_media.toString() + "授权取消");
            hideLoading();
        }
    };

    /**
     * A stored id may be a JSON string; when it parses, its unionid and name replace the id and
     * nickname. A missing name key leaves the text unchanged. A null info only hides the overlay.
     */
    @Override
    public void onBindInfo(AccountBindInfo info) {
        if (info != null) {
            bindingInfo = info;
            if (!TextUtils.isEmpty(bindingInfo.qqId)) { //qq
                qqNameText.setVisibility(View.VISIBLE);
                qqGoText.setVisibility(View.GONE);
                try {
                    JSONObject jsonObject = new JSONObject(bindingInfo.qqId);
                    if (jsonObject.has("unionid")) {
                        bindingInfo.qqId = jsonObject.getString("unionid");
                    }
                    if (jsonObject.has("name")) {
                        bindingInfo.qqName = jsonObject.getString("name");
                        if (!TextUtils.isEmpty(jsonObject.getString("name"))) {
                            qqNameText.setText(jsonObject.getString("name"));
                            qqNameText.setTextColor(Color.parseColor("#ff969696"));
                        } else {
                            qqNameText.setText("没有昵称");
                            qqNameText.setTextColor(Color.TRANSPARENT);
                        }
                    }
                } catch (JSONException e) {
                    // On a parse failure the raw qqId is kept and the placeholder nickname is
                    // shown.
                    e.printStackTrace();
                    qqNameText.setText("没有昵称");
                    qqNameText.setTextColor(Color.TRANSPARENT);
                }
            } else {
                qqNameText.setVisibility(View.GONE);
                qqGoText.setVisibility(View.VISIBLE);
            }
            // WeChat tests only for null, so an empty id also takes the linked branch; parsing the
            // empty string throws, and the catch then sets the id to the fixed value 999999.
            if (bindingInfo.wechatId != null) { //wechat
                wechatNameText.setVisibility(View.VISIBLE);
                wechatGoText.setVisibility(View.GONE);
                try {
                    JSONObject jsonObject = new JSONObject(bindingInfo.wechatId);
                    if (jsonObject.has("unionid")) {
                        bindingInfo.wechatId = jsonObject.getString("unionid");
                    }
                    if (jsonObject.has("name")) {
                        bindingInfo.wechatName = jsonObject.getString("name");
                        if (!TextUtils.isEmpty(jsonObject.getString("name"))) {
                            wechatNameText.setText(jsonObject.getString("name"));
                            wechatNameText.setTextColor(Color.parseColor("#ff969696"));
                        } else {
                            wechatNameText.setText("没有昵称");
                            wechatNameText.setTextColor(Color.TRANSPARENT);
                        }
                    }
                } catch (JSONException e) {
                    wechatNameText.setText("没有昵称");
                    wechatNameText.setTextColor(Color.TRANSPARENT);
                    if (TextUtils.isEmpty(bindingInfo.wechatId)) {
                        bindingInfo.wechatId = "999999";
                    }
                }
            } else {
                wechatNameText.setVisibility(View.GONE);
                wechatGoText.setVisibility(View.VISIBLE);
            }
        }
        hideLoading();
    }

    /**
     * Releases the presenter that this view created in its constructor.
     */
    @Override
    public void onDestroy() {
        bindingPresenter.destroy();
    }

    @Override
    public void setPresenter(IAccountPresenter presenter) {
        bindingPresenter = presenter;
    }

    /**
     * Layout and ids are looked up by resource name through ResourceUtils; buildView adds the
     * returned view to its content container.
     */
    @Override
    protected View createContentView() {
        View contentView = LayoutInflater.from(activity).inflate(ResourceUtils.getLayoutId("rsdk_fw_account_associated", activity), null);
        backLayout = (RelativeLayout) contentView.findViewById(ResourceUtils.getId("rsdk_fw_header_back_rl", activity));
        titleText = (TextView) contentView.findViewById(ResourceUtils.getId("rsdk_fw_header_title_tv", activity));
        wechatLayout = (RelativeLayout) contentView.findViewById(ResourceUtils.getId("rsdk_fw_as_ml_associated_rl_wx", activity));
        wechatNameText = (TextView) contentView.findViewById(ResourceUtils.getId("rsdk_fw_associated_wechat_name", activity));
        wechatGoText = (TextView) contentView.findViewById(ResourceUtils.getId("rsdk_fw_associated_wechat_go", activity));
        qqLayout = (RelativeLayout) contentView.findViewById(ResourceUtils.getId("rsdk_fw_as_ml_associated_rl_qq", activity));
        qqNameText = (TextView) contentView.findViewById(ResourceUtils.getId("rsdk_fw_associated_qq_name", activity));
        qqGoText = (TextView) contentView.findViewById(ResourceUtils.getId("rsdk_fw_associated_qq_go", activity));
        return contentView;
    }

}
