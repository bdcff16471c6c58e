/*
 * Builds the account home panel of the floating menu. createContentView inflates the layout and
 * binds every view field, and loadData then attaches the info presenter, wires the click
 * listeners, switches the panel between visitor and registered mode, and requests the account
 * data. The presenter answers through the AccountInfoView callbacks below, which fill in the name,
 * VIP, balance and sign-in views, toggle the two red dots and route to other pages. Dot state is
 * shared through AccountSafeState statics, login data through MenuConfig statics, and
 * password-change input through AccountPasswordChangePage statics. loadData relies on
 * createContentView having run, since it dereferences the view fields unchecked.
 */
package com.dalterio.module.account.ui2;

import android.graphics.Color;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dalterio.framework.config.ActivityUtils;
import com.dalterio.framework.config.ApiConfig;
import com.dalterio.framework.utils.ResourceUtils;
import com.dalterio.module.account.bean.AccountBindInfo;
import com.dalterio.module.account.bean.BaseInfo;
import com.dalterio.module.account.bean.BindInfo;
import com.dalterio.module.account.bean.UserInfo;
import com.dalterio.module.account.contract.info.AccountInfoPresenter;
import com.dalterio.module.account.contract.info.AccountInfoView;
import com.dalterio.module.account.presenter.AccountInfoPresenterImpl;
import com.dalterio.module.c.pages.PageRouter;
import com.dalterio.module.floating.AccountSafeState;
import com.dalterio.module.floating.MenuConfig;
import com.dalterio.module.ui.base.BaseView;
import com.dalterio.module.login.config.SdkConfig;
import com.dalterio.module.track.TrackReporter;
import com.dalterio.module.track.DotConstants.DotConfig;

/**
 * 账户首页
 */
public class AccountContentPage extends BaseView implements AccountInfoView {

    // 姓名
    private TextView nameText;
    // vip标签
    private ImageView vipImage;
    // vip积分
    private TextView vipPointsText;
    // 资产余额
    private TextView balanceText;
    // 签到或绑定手机
    private Button signInButton;
    // vip板块
    private LinearLayout vipLayout;
    // 个人资料板块
    private RelativeLayout personDataLayout;
    // 修改密码板块
    private RelativeLayout modifyPwdLayout;
    // 账户与安全板块
    private RelativeLayout accountSafeLayout;
    // 支付入口
    private RelativeLayout rastarPayLayout;
    // 账号安全小红点
    private View safePointsView;
    // 个人信息小红点
    private View selfMessagePointsView;
    /**
     * Data presenter for this page, assigned through setPresenter from the constructor. It is
     * separate from the base class presenter field, which navigateTo casts for routing and which
     * also supplies host.
     */
    private AccountInfoPresenter infoPresenter;

    public AccountContentPage(PageRouter pageRouter) {
        super(pageRouter);
        // The presenter receives this page as its view, so all its results arrive in the callbacks
        // below. It must be set here because loadData dereferences infoPresenter without a null
        // check.
        setPresenter(new AccountInfoPresenterImpl(activity, this));
    }

    @Override
    protected void loadData() {
        // Attached before any load request in this method is issued; onDetach performs the
        // matching detach.
        infoPresenter.attach();

        // The VIP badge stays hidden until showUserInfo receives a non-empty VIP level, and the
        // name starts as the SDK default.
        vipImage.setVisibility(View.GONE);
        nameText.setText(SdkConfig.defaultName);
        personDataLayout.setVisibility(View.VISIBLE);

        vipImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                TrackReporter.trackSessionNode(activity, ActivityUtils.getSessionId(activity), "sdkDot", "sdkDot", "account_button_vip", "", SdkConfig.appId, true, DotConfig.buttonDots.get("account_button_vip"));
                // The tap is always reported to tracking, but navigation happens only when a VIP
                // URL is configured. A null or empty URL leaves the tap with no visible effect.
                if (!TextUtils.isEmpty(ApiConfig.vipUrl)) {
                    navigateTo("user_vip_level");
                }
            }
        });

        // 个人资料
        personDataLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Set before navigating so that the next loadData hides the profile red dot. The
                // host panel opens only when both presenter and host are non-null, but navigation
                // runs either way.
                AccountSafeState.profileVisited = true;
                if (presenter != null && presenter.host != null) {
                    presenter.host.showPanel("user", "user", null);
                }

                TrackReporter.trackSessionNode(activity, ActivityUtils.getSessionId(activity), "sdkDot", "sdkDot", "account_button_profile", "", SdkConfig.appId, true, DotConfig.buttonDots.get("account_button_profile"));

                navigateTo("user_detail");
            }
        });

        // Hidden here, so the listener below only takes effect if the entry is made visible.
        rastarPayLayout.setVisibility(View.GONE);
        rastarPayLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                navigateTo("pay");
            }
        });

        modifyPwdLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                TrackReporter.trackSessionNode(activity, ActivityUtils.getSessionId(activity), "sdkDot", "sdkDot", "account_button_password", "", SdkConfig.appId, true, DotConfig.buttonDots.get("account_button_password"));
                // The tap does not navigate directly. It asks the presenter for the password
                // state, and the answer comes back through onVerifyResult, which picks the next
                // step.
                infoPresenter.loadPasswordState();
            }
        });

        accountSafeLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                TrackReporter.trackSessionNode(activity, ActivityUtils.getSessionId(activity), "sdkDot", "sdkDot", "account_button_safe", "", SdkConfig.appId, true, DotConfig.buttonDots.get("account_button_safe"));
                navigateTo("account_safe");
            }
        });

        // Registered-account branch: it shows the VIP block and asks for VIP data and sign-in
        // state, with the latter answered by setSignInState. The red dots are only hidden here,
        // never shown, and the update callbacks show them later.
        if (!SdkConfig.visitorMode) {
            vipLayout.setVisibility(View.VISIBLE);
            infoPresenter.loadVip();
            infoPresenter.checkSignIn();
            modifyPwdLayout.setVisibility(View.VISIBLE);
            accountSafeLayout.setVisibility(View.VISIBLE);
            if(!AccountSafeState.isSafeEnabled()){
                safePointsView.setVisibility(View.GONE);
            }
            if(AccountSafeState.profileVisited){
                selfMessagePointsView.setVisibility(View.GONE);
            }

            // Loading is hidden again by showUserInfo, setSignInState or onLoginSuccess, whichever
            // answers.
            showLoading();

        } else {
            // Visitor branch: the balance text is the localized balance label followed by a
            // literal 0, and the sign-in button is repurposed as a bind-phone button.
            vipLayout.setVisibility(View.GONE);
            balanceText.setText(String.format("%s0",
                    activity.getString(ResourceUtils.getStringId("rsdk_fw_balance", activity))));

            //绑定手机
            signInButton.setText(activity.getString(ResourceUtils.getStringId("rsdk_fw_bind", activity)));
            signInButton.setTextColor(Color.parseColor("#D61318"));
            signInButton.setBackgroundResource(ResourceUtils.getDrawableId("rsdk_fw_sign_in_or_bind_bg", activity));


            //隐藏修改密码选项、账号安全选项
            modifyPwdLayout.setVisibility(View.GONE);
            accountSafeLayout.setVisibility(View.GONE);

            // In visitor mode the button routes to the bind-phone page; in registered mode its
            // listener comes from setSignInState instead.
            signInButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    navigateTo("visitor_bind_phone");
                }
            });

        }
        //请求基本信息
        infoPresenter.loadBaseInfo();

        //请求扩展信息
        //请求绑定信息
        infoPresenter.loadExtraInfo();
        // These three requests are sent in both modes, after the mode-specific setup.
        infoPresenter.loadBindInfo();

        showLoading();
    }

    @Override
    protected View createContentView() {
        // Inflated with no parent, and each view id is looked up by resource name at runtime
        // through ResourceUtils.
        View v = LayoutInflater.from(activity).inflate(ResourceUtils.getLayoutId("rsdk_fw_account_content_layout", activity), null);
        nameText = (TextView) v.findViewById(ResourceUtils.getViewId("rsdk_fw_acl_name_tv", activity));
        vipLayout = (LinearLayout) v.findViewById(ResourceUtils.getViewId("rsdk_fw_ll_vip_layout", activity));
        vipPointsText = (TextView) v.findViewById(ResourceUtils.getViewId("rsdk_fw_acl_vip_points_tv", activity));
        balanceText = (TextView) v.findViewById(ResourceUtils.getViewId("rsdk_fw_acl_balance_tv", activity));
        vipImage = (ImageView) v.findViewById(ResourceUtils.getViewId("rsdk_fw_acl_vip_img", activity));
        signInButton = (Button) v.findViewById(ResourceUtils.getViewId("rsdk_fw_acl_sign_in_btn", activity));
        personDataLayout = (RelativeLayout) v.findViewById(ResourceUtils.getViewId("rsdk_fw_acl_person_data_ll", activity));
        modifyPwdLayout = (RelativeLayout) v.findViewById(ResourceUtils.getViewId("rsdk_fw_acl_modify_pwd_ll", activity));
        accountSafeLayout = (RelativeLayout) v.findViewById(ResourceUtils.getViewId("rsdk_fw_acl_account_safe_ll", activity));
        rastarPayLayout = (RelativeLayout) v.findViewById(ResourceUtils.getViewId("rsdk_fw_acl_rastar_pay_ll", activity));
        safePointsView = v.findViewById(ResourceUtils.getViewId("rsdk_fw_acl_account_safe_points_v", activity));
        selfMessagePointsView = v.findViewById(ResourceUtils.getViewId("rsdk_fw_acl_account_selfMessage_points_v", activity));
        return v;
    }

    /**
     * Every navigation on this page goes through here, addressed by a page tag string.
     */
    private void navigateTo(String pageTag) {
        // The base `presenter` field must be a PageRouter, or this cast throws
        // ClassCastException.
        PageRouter pr = (PageRouter) presenter;
        pr.navigate(pageTag);
    }

    @Override
    public void onCodeVerified(String verifyCode) {
        // A verified code leads straight to the password change page.
        navigateTo("change_pwd");
    }

    @Override
    public void onThirdPartyLogin(String token, String message) {
        // The token and the source marker are written to AccountPasswordChangePage statics before
        // navigating, so the change page is opened with them already set.
        AccountPasswordChangePage.verifyCode = token;
        AccountPasswordChangePage.sourceFlag = "Third";
        navigateTo("change_pwd");
    }

    @Override
    public void onOldPasswordVerified(String oldPwd) {
        navigateTo("change_pwd");
    }

    @Override
    public void setPresenter(AccountInfoPresenter p) {
        infoPresenter = p;
    }

    @Override
    public void updateBindInfo(String name, String message) {
        // The profile dot shows when self-message checks are enabled or the failed request is
        // named EXTRA_INFO. Otherwise it is hidden. The name must be non-null because equals is
        // called on it.
        if (AccountSafeState.isSelfMessageEnabled() || name.equals("EXTRA_INFO")) {
            selfMessagePointsView.setVisibility(View.VISIBLE);
        } else {
            selfMessagePointsView.setVisibility(View.GONE);
        }
        //更新账户安全小红点
        if(!AccountSafeState.isSafeEnabled()){
            this.safePointsView.setVisibility(View.GONE);
        }else if(name.equals("BIND_INFO")){
            this.safePointsView.setVisibility(View.VISIBLE);
        }
        // The message is toasted whatever the dots did.
        showErrorToast(message);
    }

    @Override
    public void showUserInfo(UserInfo userInfo) {
        try {
            // The badge drawable name is built from the level, so level "3" resolves
            // "rsdk_fw_vip_3". An empty level leaves the badge as it was.
            if (!TextUtils.isEmpty(userInfo.vipLevel)) {
                vipImage.setVisibility(View.VISIBLE);
                vipImage.setImageResource(ResourceUtils.getDrawableId("rsdk_fw_vip_" + userInfo.vipLevel, activity));
            }
        } catch (Exception e) {
            // Any exception while resolving or setting the badge hides it, and the rest of the
            // method still runs.
            vipImage.setVisibility(View.GONE);
            e.printStackTrace();
        }

        vipPointsText.setText(userInfo.balanceScore);
        // The balance label is joined directly with the value, so a label L and a balance of 12.5
        // display as "L12.5".
        balanceText.setText(String.format("%s%s", activity.getString(ResourceUtils.getStringId("rsdk_fw_balance", activity)), userInfo.balance));

        hideLoading();
    }

    // 各项资料均已填写（"未设置"视为未填写）
    private boolean isInfoComplete(BindInfo bindInfo) {
        // Returns false for null. Otherwise all five fields must be non-empty, the phone must not
        // be "0", and each of the other four must differ from the placeholder value.
        return bindInfo != null && !TextUtils.isEmpty(bindInfo.phone) && !bindInfo.phone.equals("0")
                && !TextUtils.isEmpty(bindInfo.email) && !bindInfo.email.equals("\u672a\u8bbe\u7f6e")
                && !TextUtils.isEmpty(bindInfo.idCard) && !bindInfo.idCard.equals("\u672a\u8bbe\u7f6e")
                && !TextUtils.isEmpty(bindInfo.realName) && !bindInfo.realName.equals("\u672a\u8bbe\u7f6e")
                && !TextUtils.isEmpty(bindInfo.nickname) && !bindInfo.nickname.equals("\u672a\u8bbe\u7f6e");
    }

    @Override
    public void updateSelfMessageState(BindInfo bindInfo) {
        if (isInfoComplete(bindInfo)) {
            // The completion flag is only ever set to true in this class, never cleared.
            AccountSafeState.bindInfoComplete = true;
            selfMessagePointsView.setVisibility(View.GONE);
        } else {
            // With incomplete data, the dot simply follows whether self-message checks are
            // enabled.
            if (AccountSafeState.isSelfMessageEnabled()) {
                selfMessagePointsView.setVisibility(View.VISIBLE);
            } else {
                selfMessagePointsView.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public void updateSafePointState(AccountBindInfo bindInfo) {
        // Binding counts as complete only when both the account name and the account phone are
        // non-empty.
        if (bindInfo != null && !TextUtils.isEmpty(bindInfo.accountName) && !TextUtils.isEmpty(bindInfo.accountPhone)) {
            safePointsView.setVisibility(View.GONE);
            AccountSafeState.accountBindComplete = true;
        } else {
            if (AccountSafeState.isSafeEnabled()) {
                safePointsView.setVisibility(View.VISIBLE);
            } else {
                safePointsView.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public void setSignInState(boolean hasSignedIn) {
        if (hasSignedIn) {
            // Uses the setText(int) overload, so the text comes from the string resource with that
            // id.
            signInButton.setText(ResourceUtils.getStringId("rsdk_fw_had_sign_in", activity));
            signInButton.setTextColor(Color.parseColor("#CCCCCC"));
            signInButton.setBackgroundResource(ResourceUtils.getDrawableId("rsdk_fw_had_sign_in_bg", activity));
            signInButton.setClickable(false);
        } else {
            signInButton.setText(ResourceUtils.getStringId("rsdk_fw_no_sign_in", activity));
            signInButton.setTextColor(Color.parseColor("#D61318"));
            signInButton.setBackgroundResource(ResourceUtils.getDrawableId("rsdk_fw_sign_in_or_bind_bg", activity));
            // Only the not-signed-in state registers a click handler, and a new one is created on
            // each such call.
            signInButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    TrackReporter.trackSessionNode(activity, ActivityUtils.getSessionId(activity), "sdkDot", "sdkDot", "account_button_mark", "", SdkConfig.appId, true, DotConfig.buttonDots.get("account_button_mark"));
                    infoPresenter.loadSignIn();
                }
            });
        }
        // Sign-in state is one of the requests loadData waits on with the loading indicator.
        hideLoading();
    }

    @Override
    public void onSignedIn(String message) {
        // Puts the button in the same signed-in look as setSignInState(true), toasts the server
        // message and then requests VIP data again.
        signInButton.setText(ResourceUtils.getStringId("rsdk_fw_had_sign_in", activity));
        signInButton.setTextColor(Color.parseColor("#CCCCCC"));
        signInButton.setBackgroundResource(ResourceUtils.getDrawableId("rsdk_fw_had_sign_in_bg", activity));
        signInButton.setClickable(false);
        showErrorToast(message);
        infoPresenter.loadVip();
    }

    @Override
    public void onDetach() {
        // Counterpart of the attach call at the start of loadData.
        infoPresenter.detach();
    }

    @Override
    public void onLoginSuccess(BaseInfo baseInfo) {
        // Cached in MenuConfig statics before the avatar is loaded from the same key.
        MenuConfig.cachedKey = baseInfo.key;
        MenuConfig.rawConfig = baseInfo.config;
        hideLoading();
        // The avatar is loaded from the key just cached in MenuConfig.
        presenter.host.loadAvatar(baseInfo.key);
    }

    @Override
    public void onVerifyResult(boolean isPwdEmpty, String pwd) {
        // An account with a password goes straight to the password change. Without one, the
        // server's pwd is verified first.
        if (!isPwdEmpty) {
            navigateTo("change_pwd");
        } else {
            infoPresenter.verifyPassword(pwd);
        }
    }
}
