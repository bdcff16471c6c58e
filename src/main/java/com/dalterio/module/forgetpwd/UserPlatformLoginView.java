/*
 * Shows a third-party sign-in panel with WeChat and QQ buttons behind a user-agreement checkbox,
 * and drives sign-in through the Umeng share API and a platform-login presenter. createContentView
 * binds the views, and initContent wires the checkbox toggles, the agreement and privacy links,
 * and the platform buttons chosen by the MUmengConfig flags. A button press without agreement
 * opens a privacy dialog; accepting it ticks the checkbox and starts authorization, while a press
 * with agreement authorizes directly. The shared auth listener turns the platform's user fields
 * into a JSON string and hands it, with the union id and a platform code, to the presenter, which
 * reports back through onLoginResult. A frozen-account result offers an unfreeze request that, on
 * success, repeats authorization for the platform recorded in the static loginPlatform.
 */
package com.dalterio.module.forgetpwd;

import android.app.Activity;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

import com.orhanobut.logger.Logger;
import com.dalterio.framework.info.AppKeyProvider;
import com.dalterio.framework.config.ActivityUtils;
import com.dalterio.framework.config.ApiConfig;
import com.dalterio.framework.http.ApiResponse;
import com.dalterio.framework.http.JsonCallback;
import com.dalterio.framework.utils.ConfigDecryptor;
import com.dalterio.framework.utils.InputUtils;
import com.dalterio.framework.utils.JsonHelper;
import com.dalterio.framework.utils.JsonUtils;
import com.dalterio.framework.utils.ResourceUtils;
import com.dalterio.framework.utils.ToastUtils;
import com.dalterio.module.common.ConfirmDialog2;
import com.dalterio.module.common.PrivacyDialog;
import com.dalterio.module.common.api.UnfreezeApi;
import com.dalterio.module.login.LoginDialog;
import com.dalterio.module.login.LoginManager;
import com.dalterio.module.login.LoginPageManager;
import com.dalterio.module.login.contract.platform.PlatformLoginContract;
import com.dalterio.module.login.contract.platform.PlatformLoginPresenter;
import com.dalterio.module.login.presenter.ThirdPartyLoginPresenter;
import com.dalterio.module.forgetpwd.base.BaseView;
import com.dalterio.module.track.DotConstants;
import com.dalterio.module.track.TrackReporter;
import com.dalterio.msdk.model.MUmengConfig;
import com.umeng.socialize.UMAuthListener;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.bean.SHARE_MEDIA;

import java.io.UnsupportedEncodingException;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Description: 第三方登录弹窗
 */
public class UserPlatformLoginView extends BaseView<UserPlatformLoginView> implements PlatformLoginContract {

    /**
     * First platform button; it carries the WeChat login when WeChat is enabled, but is reused for
     * QQ when only QQ is enabled.
     */
    private Button wechatButton;
    /**
     * Second platform button, given a listener only when both platforms are enabled and hidden
     * when just one is.
     */
    private Button qqButton;
    private TextView privacyPolicyButton;
    private TextView userAgreementButton;
    private TextView agreeText;
    /**
     * Hint that is visible while the agreement is not accepted and hidden once agreed becomes
     * true.
     */
    private TextView bubbleTips;
    private ImageButton agreeButton;
    /**
     * Whether the user accepted the agreement. It gates every platform button, is reset to false
     * on each initContent, and is flipped by the checkbox, by its label, or by accepting the
     * privacy dialog.
     */
    private boolean agreed = false;
    private PlatformLoginPresenter presenter;
    private LoginDialog pendingResult;

    private final String tag = "UserPlatformLoginView";
    /**
     * Static, so shared by every instance. It holds the platform code of the last completed
     * authorization ("7" for QQ, "4" for WeChat) and is read after an unfreeze to repeat that same
     * authorization. release sets it to null.
     */
    public static String loginPlatform = "";

    /**
     * Installs a ThirdPartyLoginPresenter bound to this view through setPresenter, so presenter is
     * set before initContent calls presenter.init.
     */
    public UserPlatformLoginView(Activity activity, LoginPageManager dialog) {
        super(activity, dialog);
        setPresenter(new ThirdPartyLoginPresenter(this));
    }

    @Override
    protected View createContentView() {
        // Resolves the layout and each child view by resource name at runtime through
        // ResourceUtils. initContent dereferences every one of these fields, so they must be bound
        // before it runs.
        View v = LayoutInflater.from(activity).inflate(ResourceUtils.getLayoutId("rsdk_user_login_platform_layout", activity), null);
        wechatButton = (Button) v.findViewById(ResourceUtils.getId("rsdk_user_login_platform_btn1", activity));
        qqButton = (Button) v.findViewById(ResourceUtils.getId("rsdk_user_login_platform_btn2", activity));
        agreeButton = (ImageButton) v.findViewById(ResourceUtils.getId("rsdk_user_login_platform_ra_agree_ibtn", activity));
        bubbleTips = (TextView) v.findViewById(ResourceUtils.getId("rsdk_user_login_platform_ra_bubble_tips", activity));
        agreeText = (TextView) v.findViewById(ResourceUtils.getId("rsdk_user_login_platform_ra_agree_tv", activity));
        userAgreementButton = (TextView) v.findViewById(ResourceUtils.getId("rsdk_user_login_platform_ra_agree_btn", activity));
        privacyPolicyButton = (TextView) v.findViewById(ResourceUtils.getId("rsdk_user_login_platform_ra_agree_privacy_policy_btn", activity));
        return v;
    }

    @Override
    protected void initContent() {
        presenter.init();

        // Reset on each call so the panel starts unticked, matching the unticked image and the
        // visible hint set just below.
        agreed = false;

        bubbleTips.setVisibility(View.VISIBLE);
        agreeButton.setImageResource(ResourceUtils.getDrawableId("rsdk_user_no_agree_status", activity));

        // Tapping the checkbox reports a click event, then toggles agreed. The ticked state hides
        // the hint; the unticked state shows it again.
        agreeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                TrackReporter.trackSessionNode(activity, ActivityUtils.getPageName(activity), "sdkDot", "sdkDot",
                        "click_login_home_user_agreement",
                        "", "", true, DotConstants.DotConfig.eventMap.get("click_login_home_user_agreement"));
                if (agreed) {
                    agreed = false;
                    agreeButton.setImageResource(ResourceUtils.getDrawableId("rsdk_user_no_agree_status", activity));
                    bubbleTips.setVisibility(View.VISIBLE);
                } else {
                    agreed = true;
                    agreeButton.setImageResource(ResourceUtils.getDrawableId("rsdk_user_agree_confirm_status", activity));
                    bubbleTips.setVisibility(View.GONE);
                }
            }
        });
        // The label toggles exactly as the checkbox does and reports the same event, so either
        // view changes the shared state.
        agreeText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                TrackReporter.trackSessionNode(activity, ActivityUtils.getPageName(activity), "sdkDot", "sdkDot",
                        "click_login_home_user_agreement",
                        "", "", true, DotConstants.DotConfig.eventMap.get("click_login_home_user_agreement"));
                if (agreed) {
                    agreed = false;
                    agreeButton.setImageResource(ResourceUtils.getDrawableId("rsdk_user_no_agree_status", activity));
                    bubbleTips.setVisibility(View.VISIBLE);
                } else {
                    agreed = true;
                    agreeButton.setImageResource(ResourceUtils.getDrawableId("rsdk_user_agree_confirm_status", activity));
                    bubbleTips.setVisibility(View.GONE);
                }
            }
        });
        // Both links only open a page; neither changes agreed.
        userAgreementButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                InputUtils.openUrl(activity, ApiConfig.USER_AGREEMENT_URL);
            }
        });
        privacyPolicyButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                InputUtils.openUrl(activity, ApiConfig.PRIVACY_POLICY_URL);
            }
        });

        // The three flag checks are mutually exclusive. Both flags show two buttons; one flag
        // shows only the first button, configured for that platform; with neither flag set, this
        // method leaves both buttons' visibility as the layout defines it.
        if (MUmengConfig.isShowWX && MUmengConfig.isShowQQ) {
            wechatButton.setVisibility(View.VISIBLE);
            wechatButton.setBackgroundResource(ResourceUtils.getDrawableId("rsdk_user_login_wechat", activity));
            wechatButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Without agreement the click is diverted: a privacy dialog is shown and the
                    // method returns, so authorization starts only from onAgree.
                    if (!agreed) {
                        TrackReporter.trackSessionNode(activity, ActivityUtils.getPageName(activity), "sdkDot", "sdkDot",
                                "show_polymerization_weixin_index",
                                "", "", true, DotConstants.DotConfig.eventMap.get("show_polymerization_weixin_index"));

                        PrivacyDialog privacyDialog = new PrivacyDialog(activity, new PrivacyDialog.OnPrivacyActionListener() {
                            @Override
                            public void onAgree() {
                                // Accepting the dialog mirrors a checkbox tick, then starts WeChat
                                // authorization at once. The login_login_home_weixin event is not
                                // reported on this path, only on the direct one below.
                                agreed = true;
                                //同意隐私弹层
                                agreeButton.setImageResource(ResourceUtils.getDrawableId("rsdk_user_agree_confirm_status", activity));
                                bubbleTips.setVisibility(View.GONE);

                                UMShareAPI.get(activity).getPlatformInfo(activity, SHARE_MEDIA.WEIXIN, getAuthListener());
                            }
                        });
                        privacyDialog.setLoginTag("weixin_login_tag")
                                .setRegister(false)
                                .show();
                        return;
                    }

                    // Direct path when already agreed: authorization is requested first, then the
                    // click is tracked.
                    UMShareAPI.get(activity).getPlatformInfo(activity, SHARE_MEDIA.WEIXIN, getAuthListener());
                    TrackReporter.trackSessionNode(activity, ActivityUtils.getPageName(activity), "sdkDot", "sdkDot",
                            "login_login_home_weixin",
                            "", "", true, DotConstants.DotConfig.eventMap.get("login_login_home_weixin"));
                }
            });

            qqButton.setVisibility(View.VISIBLE);
            qqButton.setBackgroundResource(ResourceUtils.getDrawableId("rsdk_user_login_qq", activity));
            qqButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Same agreement gate as the WeChat button, with QQ tracking names and the QQ
                    // login tag.
                    if (!agreed) {
                        TrackReporter.trackSessionNode(activity, ActivityUtils.getPageName(activity), "sdkDot", "sdkDot",
                                "show_polymerization_qq_index",
                                "", "", true, DotConstants.DotConfig.eventMap.get("show_polymerization_qq_index"));

                        PrivacyDialog privacyDialog = new PrivacyDialog(activity, new PrivacyDialog.OnPrivacyActionListener() {
                            @Override
                            public void onAgree() {
                                agreed = true;
                                //同意隐私弹层
                                agreeButton.setImageResource(ResourceUtils.getDrawableId("rsdk_user_agree_confirm_status", activity));
                                bubbleTips.setVisibility(View.GONE);

                                UMShareAPI.get(activity).getPlatformInfo(activity, SHARE_MEDIA.QQ, getAuthListener());
                            }
                        });
                        privacyDialog.setLoginTag("qq_login_tag")
                                .setRegister(false)
                                .show();
                        return;
                    }
                    UMShareAPI.get(activity).getPlatformInfo(activity, SHARE_MEDIA.QQ, getAuthListener());
                    TrackReporter.trackSessionNode(activity, ActivityUtils.getPageName(activity), "sdkDot", "sdkDot",
                            "login_login_home_qq",
                            "", "", true, DotConstants.DotConfig.eventMap.get("login_login_home_qq"));
                }
            });
        }
        // Only WeChat enabled: the QQ button is hidden, and the first button keeps WeChat with the
        // same agreement gate as above.
        if (MUmengConfig.isShowWX && (!MUmengConfig.isShowQQ)) {
            qqButton.setVisibility(View.GONE);
            wechatButton.setVisibility(View.VISIBLE);
            wechatButton.setBackgroundResource(ResourceUtils.getDrawableId("rsdk_user_login_wechat", activity));
            wechatButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (!agreed) {
                        TrackReporter.trackSessionNode(activity, ActivityUtils.getPageName(activity), "sdkDot", "sdkDot",
                                "show_polymerization_weixin_index",
                                "", "", true, DotConstants.DotConfig.eventMap.get("show_polymerization_weixin_index"));

                        PrivacyDialog privacyDialog = new PrivacyDialog(activity, new PrivacyDialog.OnPrivacyActionListener() {
                            @Override
                            public void onAgree() {
                                agreed = true;
                                //同意隐私弹层
                                agreeButton.setImageResource(ResourceUtils.getDrawableId("rsdk_user_agree_confirm_status", activity));
                                bubbleTips.setVisibility(View.GONE);

                                UMShareAPI.get(activity).getPlatformInfo(activity, SHARE_MEDIA.WEIXIN, getAuthListener());
                            }
                        });
                        privacyDialog.setLoginTag("weixin_login_tag")
                                .setRegister(false)
                                .show();

                        return;
                    }
                    UMShareAPI.get(activity).getPlatformInfo(activity, SHARE_MEDIA.WEIXIN, getAuthListener());
                    TrackReporter.trackSessionNode(activity, ActivityUtils.getPageName(activity), "sdkDot", "sdkDot",
                            "login_login_home_weixin",
                            "", "", true, DotConstants.DotConfig.eventMap.get("login_login_home_weixin"));
                }
            });
        }
        // Only QQ enabled: the first button is reused for QQ, getting the QQ background and a
        // listener that requests SHARE_MEDIA.QQ, while the second button is hidden.
        if ((!MUmengConfig.isShowWX) && MUmengConfig.isShowQQ) {
            qqButton.setVisibility(View.GONE);
            wechatButton.setVisibility(View.VISIBLE);
            wechatButton.setBackgroundResource(ResourceUtils.getDrawableId("rsdk_user_login_qq", activity));
            wechatButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (!agreed) {
                        TrackReporter.trackSessionNode(activity, ActivityUtils.getPageName(activity), "sdkDot", "sdkDot",
                                "show_polymerization_qq_index",
                                "", "", true, DotConstants.DotConfig.eventMap.get("show_polymerization_qq_index"));

                        PrivacyDialog privacyDialog = new PrivacyDialog(activity, new PrivacyDialog.OnPrivacyActionListener() {
                            @Override
                            public void onAgree() {
                                agreed = true;
                                //同意隐私弹层
                                agreeButton.setImageResource(ResourceUtils.getDrawableId("rsdk_user_agree_confirm_status", activity));
                                bubbleTips.setVisibility(View.GONE);

                                UMShareAPI.get(activity).getPlatformInfo(activity, SHARE_MEDIA.QQ, getAuthListener());
                            }
                        });
                        privacyDialog.setLoginTag("qq_login_tag")
                                .setRegister(false)
                                .show();
                        return;
                    }
                    UMShareAPI.get(activity).getPlatformInfo(activity, SHARE_MEDIA.QQ, getAuthListener());
                    TrackReporter.trackSessionNode(activity, ActivityUtils.getPageName(activity), "sdkDot", "sdkDot",
                            "login_login_home_qq",
                            "", "", true, DotConstants.DotConfig.eventMap.get("login_login_home_qq"));
                }
            });
        }
    }

    @Override
    public UserPlatformLoginView release() {
        // Clears the shared platform code, then releases the presenter and then the base view.
        // Because the field is static, clearing it affects every instance.
        loginPlatform = null;
        presenter.release();
        return super.release();
    }

    /**
     * 关闭弹层
     */
    @Override
    public void closeDialog() {
        super.closeDialog();
    }

    /**
     * 错误提示
     */
    @Override
    public void onError(int errorCode, String message) {
        super.onError(errorCode, message);
    }

    /**
     * 设置Presenter
     */
    @Override
    public void setPresenter(PlatformLoginPresenter presenter) {
        this.presenter = presenter;
    }

    @Override
    public void resetState() {
        super.resetState();
    }

    @Override
    public void checkAccount(String account) {
        // Sends a report only when an activity is attached; neither callback outcome changes this
        // view's state.
        if (activity != null) {
            TrackReporter.trackReportError(activity, new JsonCallback() {
                @Override
                public void onBusinessSuccess(ApiResponse response) {
                    int code = response.code;
                }

                @Override
                public void handleFail(int errorCode, String message) {

                }
            });
        }
    }

    /**
     * 第三方登录结果
     */
    @Override
    public void onLoginResult(final ApiResponse response) {

        // 600010: 账号被冻结，提示解冻后重新授权
        if (response.code == 600010 && activity != null) {
            // Result codes other than the frozen one get no handling here. The dialog shows the
            // server message; confirming runs the unfreeze flow, and cancelling fails the pending
            // login.
            new ConfirmDialog2(activity, new ConfirmDialog2.ConfirmCallback() {
                @Override
                public void onConfirm() {
                    // data must be a JSON object with a u_info string. That string is decrypted
                    // with the app key and parsed again to read vname. A JSONException at any step
                    // leaves vname null, so no unfreeze request is sent; an empty data string
                    // skips the attempt too.
                    String data = response.data;
                    String vname = null;
                    if (!TextUtils.isEmpty(data)) {

                        try {
                            String uInfoStr = JsonHelper.getString(new JSONObject(data), "u_info");
                            uInfoStr = ConfigDecryptor.decrypt(uInfoStr, AppKeyProvider.getInstance().getAppKey(activity));
                            vname = JsonHelper.getString(new JSONObject(uInfoStr), "vname");
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        if (!TextUtils.isEmpty(vname)) {
                            // Unfreezes by vname. On success it repeats authorization for the last
                            // platform, so the user signs in again without another button press.
                            UnfreezeApi.unfreeze(activity, vname, new JsonCallback() {
                                @Override
                                public void onBusinessSuccess(ApiResponse response) throws JSONException, UnsupportedEncodingException {
                                    if (activity == null) {
                                        // released while the request was out: nothing to log in to
                                        return;
                                    }
                                    ToastUtils.showShort(activity, activity.getString(ResourceUtils.getStringId("rsdk_unfreeze_account_tips_platform_success", activity)));
                                    // "7" maps back to QQ and "4" to WeChat, the same codes set in
                                    // onComplete; any other value starts no authorization.
                                    if (loginPlatform.equals("7")) {
                                        UMShareAPI.get(activity).getPlatformInfo(activity, SHARE_MEDIA.QQ, getAuthListener());
                                    } else if (loginPlatform.equals("4")) {
                                        UMShareAPI.get(activity).getPlatformInfo(activity, SHARE_MEDIA.WEIXIN, getAuthListener());
                                    }
                                }

                                @Override
                                public void handleFail(int errorCode, String message) {
                                    // A failed unfreeze shows the server message and leaves the
                                    // panel open.
                                    showError(message);
                                }
                            });
                        }
                    }
                }

                @Override
                public void onCancel() {
                    // loginMode selects which LoginManager callback receives the failure: the
                    // login callback in login mode, otherwise the switch-account callback. The
                    // panel is dismissed afterwards.
                    if (dialog.getCallback().loginMode) {
                        LoginManager.getInstance().getLoginCallback().onFailed("用户退出登录");
                    } else {
                        LoginManager.getInstance().getSwitchCallback().onFailed("用户退出登录");
                    }

                    if (dialog != null) {
                        dialog.getCallback().dismiss();
                    }
                }
            }).setMessage(response.message).show();
        }
    }

    /**
     * Builds a fresh listener for each request; all of them share this view's presenter and the
     * static loginPlatform. Loading is shown on start and hidden on completion, error and cancel.
     */
    private UMAuthListener getAuthListener() {
        return new UMAuthListener() {
            @Override
            public void onStart(SHARE_MEDIA platform) {
                Logger.i(platform.toString() + "授权开始");
                showLoadingState();
            }

            @Override
            public void onComplete(SHARE_MEDIA platform, int action, Map<String, String> data) {
                hideLoading();
                // A null map ends the flow after hiding loading, with no login call and no
                // message.
                if (data != null) {
                    String openId = data.get("openid");
                    String unionId = data.get("unionid");
                    String uid = data.get("uid");
                    String name = data.get("name");
                    String gender = data.get("gender");
                    String iconurl = data.get("iconurl");
                    Logger.i(platform.toString() + "授权成功: openid:" + openId);
                    Logger.i(platform.toString() + "授权成功: unionid:" + unionId);
                    Logger.i(platform.toString() + "授权成功: uid:" + uid);
                    Logger.i(platform.toString() + "授权成功: name:" + name);
                    Logger.i(platform.toString() + "授权成功: gender:" + gender);
                    Logger.i(platform.toString() + "授权成功: iconUrl:" + iconurl);
                    // Packs the six platform fields into JSON; only name goes through
                    // JsonUtils.encode. If a put throws, the partly filled object is still sent.
                    JSONObject jsonObject = new JSONObject();
                    try {
                        jsonObject.put("openid", openId);
                        jsonObject.put("unionid", unionId);
                        jsonObject.put("uid", uid);
                        jsonObject.put("name", JsonUtils.encode(name));
                        jsonObject.put("gender", gender);
                        jsonObject.put("iconurl", iconurl);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    // Records the platform code before calling the presenter so an unfreeze retry
                    // can recover it: QQ becomes "7" and WeChat "4". The union id is the first
                    // login argument. Platforms other than these two are never logged in.
                    if (SHARE_MEDIA.QQ == platform) {
                        loginPlatform = "7";
                        presenter.login(unionId, jsonObject.toString(), "7");
                    } else if (SHARE_MEDIA.WEIXIN == platform) {
                        loginPlatform = "4";
                        presenter.login(unionId, jsonObject.toString(), "4");
                    }
                }
            }

            @Override
            public void onError(SHARE_MEDIA platform, int action, Throwable t) {
                Logger.i("授权失败：" + t.getMessage());
                hideLoading();
                // The failure is tracked under platform-specific keys with the throwable's
                // message; other platforms are not tracked.
                if (SHARE_MEDIA.QQ == platform) {
                    TrackReporter.trackTrackingError(activity, ActivityUtils.getPageName(activity), "login", "qq",
                            "login-qq-authorize", "respdata-platform-error", null, "", "",
                            null, true, t.getMessage());
                } else if (SHARE_MEDIA.WEIXIN == platform) {
                    TrackReporter.trackTrackingError(activity, ActivityUtils.getPageName(activity), "login", "wechat",
                            "login-wechat-authorize", "respdata-platform-error", null, "", "",
                            null, true, t.getMessage());
                }

                // Only an exact match of this message text gets the not-installed toast; every
                // other failure, including differently worded messages, gets the generic failure
                // toast.
                if ("错误码：2008 错误信息：没有安装应用".equals(t.getMessage())) {
                    ToastUtils.showShort(activity.getApplicationContext(), "未安装该应用，请注册登录!");
                } else {
                    ToastUtils.showShort(activity.getApplicationContext(), "第三方登录授权失败");
                }
            }

            @Override
            public void onCancel(SHARE_MEDIA platform, int action) {
                Logger.i(platform.toString() + "授权取消");
                // A user-cancelled authorization shows a toast and clears loading, without
                // tracking or a login call.
                ToastUtils.showShort(activity.getApplicationContext(), "已取消授权");
                hideLoading();
            }
        };
    }
}
