/*
 * Shows the account security screen and keeps its tip images in step with both the server's bind
 * info and the AccountSafeState flags. loadData wires the back, phone, verify, associated-accounts
 * and write-off rows, asks the AccountPresenter for bind info, and shows loading until onBindInfo
 * hides it. Click handlers set the flags to true, so a row the user has tapped stops showing its
 * tip on later loads. The phone row either hands the current number to BindVerifyPage through its
 * static fields and opens safe_change_bound, or starts a verify-state request whose reply, through
 * onVerifyResult and possibly onThirdPartyLogin, ends on safe_bind. createContentView must run
 * before loadData, because loadData uses the views it stores.
 */
package com.dalterio.module.account.ui2;

import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dalterio.framework.config.ActivityUtils;
import com.dalterio.framework.config.ApiConfig;
import com.dalterio.framework.utils.ResourceUtils;
import com.dalterio.framework.http.UrlBuilder;
import com.dalterio.module.floating.AccountSafeState;
import com.dalterio.module.account.contract.account.IAccountPresenter;
import com.dalterio.module.account.contract.account.IAccountView;
import com.dalterio.module.c.pages.PageRouter;
import com.dalterio.module.account.bean.BindInfo;
import com.dalterio.module.account.presenter.AccountPresenter;
import com.dalterio.module.ui.base.BaseView;
import com.dalterio.module.common.TipsDialog;
import com.dalterio.module.login.config.SdkConfig;
import com.dalterio.module.track.TrackReporter;
import com.dalterio.module.track.DotConstants.DotConfig;
import com.dalterio.msdk.model.MUmengConfig;

/**
 * 账号安全页面
 */
public class AccountSafePage extends BaseView implements IAccountView {

    private RelativeLayout backLayout;
    private TextView titleView;
    private RelativeLayout phoneLayout;
    private RelativeLayout verifyLayout;
    private RelativeLayout associatedLayout;

    private ImageView phoneTipsImage;
    private ImageView verifyTipsImage;
    private TextView verifyStateView;

    private Button writeOffButton;

    private IAccountPresenter accountPresenter;
    /**
     * Latest non-null reply from onBindInfo. It is reset to null at each loadData, so the phone
     * row takes the bind path until a fresh reply arrives.
     */
    private BindInfo bindInfo;

    public AccountSafePage(PageRouter pageRouter) {
        super(pageRouter);

        // The presenter answers through the IAccountView methods below; setPresenter stores it in
        // accountPresenter, which every later call uses.
        setPresenter(new AccountPresenter(activity, this));
    }

    /**
     * 跳转页面到指定的页面
     *
     * @param targetPage 页面
     */
    private void navigateTo(String targetPage) {
        host.showPage(targetPage);
    }

    @Override
    protected View createContentView() {

        View rootView = LayoutInflater.from(activity).inflate(ResourceUtils.d("rsdk_fw_account_safe", activity), null);

        backLayout = (RelativeLayout)rootView.findViewById(ResourceUtils.j("rsdk_fw_header_back_rl", activity));
        titleView  = (TextView)rootView.findViewById(ResourceUtils.j("rsdk_fw_header_title_tv", activity));

        phoneLayout = (RelativeLayout)rootView.findViewById(ResourceUtils.j("rsdk_fw_as_ml_phone_rl", activity));
        verifyLayout = (RelativeLayout)rootView.findViewById(ResourceUtils.j("rsdk_fw_as_ml_verify_rl", activity));
        associatedLayout = (RelativeLayout)rootView.findViewById(ResourceUtils.j("rsdk_fw_as_ml_associated_rl", activity));

        phoneTipsImage = (ImageView)rootView.findViewById(ResourceUtils.j("rsdk_fw_as_phone_tips_img", activity));
        verifyTipsImage = (ImageView)rootView.findViewById(ResourceUtils.j("rsdk_fw_as_verify_tips_img", activity));
        verifyStateView = (TextView)rootView.findViewById(ResourceUtils.j("rsdk_fw_as_verify_tips_state", activity));

        writeOffButton = (Button)rootView.findViewById(ResourceUtils.j("rsdk_fw_as_ml_writtenoff_btn", activity));

        return rootView;
    }

    @Override
    protected void loadData() {

        // The presenter is started before any of the requests this method makes.
        accountPresenter.start();

        backLayout.setVisibility(View.VISIBLE);
        backLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                host.goBack(true);
            }
        });

        titleView.setText(ResourceUtils.f("rsdk_fw_account_safe", activity));

        // The associated-accounts row appears only when the WX or the QQ option is on in
        // MUmengConfig.
        if(MUmengConfig.isShowWX || MUmengConfig.isShowQQ){
            associatedLayout.setVisibility(View.VISIBLE);
        } else{
            associatedLayout.setVisibility(View.GONE);
        }

        // Here tips are only hidden, never shown; showing them waits for onBindInfo or onError,
        // which weigh these flags against the server data.
        if(AccountSafeState.phoneBound){
            phoneTipsImage.setVisibility(View.GONE);
        }

        if(AccountSafeState.verifyDone){
            verifyTipsImage.setVisibility(View.GONE);
        }
        // verifyStateView is visible only while verifyPassed is true.
        if(AccountSafeState.verifyPassed){
            verifyStateView.setVisibility(View.VISIBLE);
        }else{
            verifyStateView.setVisibility(View.GONE);
        }

        phoneLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The flag is set before the branch, so the phone tip stays hidden on later loads
                // whichever path is taken.
                AccountSafeState.phoneBound = true;
                TrackReporter.trackSessionNode(activity, ActivityUtils.getChannel(activity), "sdkDot", "sdkDot", "account_safe_button_phone", "", SdkConfig.appKey, true, DotConfig.buttonDots.get("account_safe_button_phone"));
                // Example: if bindInfo.phone is non-empty, the change-bind flow opens with that
                // number passed to BindVerifyPage. If bindInfo is null (no reply yet, or an error)
                // or the phone is empty, the bind flow starts with requestVerifyState.
                if(bindInfo != null && !TextUtils.isEmpty(bindInfo.phone)){
                    BindVerifyPage.accountType = "phone";
                    BindVerifyPage.contactKind = "phone";
                    BindVerifyPage.contact = bindInfo.phone;
                    BindVerifyPage.action = "change_bind";
                    navigateTo("safe_change_bound");
                }else{
                    PhoneBindPage.bindType = "phone";
                    // The reply arrives in onVerifyResult.
                    accountPresenter.requestVerifyState();
                }
            }
        });

        associatedLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                navigateTo("account_associated");
            }
        });

        verifyLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The verify row is marked done and its tip hidden at once, without waiting for a
                // reload.
                AccountSafeState.verifyDone = true;
                if(verifyTipsImage.getVisibility() == View.VISIBLE){
                    verifyTipsImage.setVisibility(View.GONE);
                }
                TrackReporter.trackSessionNode(activity, ActivityUtils.getChannel(activity), "sdkDot", "sdkDot", "account_safe_button_real", "", SdkConfig.appKey, true, DotConfig.buttonDots.get("account_safe_button_real"));
                navigateTo("id");
            }
        });

        writeOffButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens a TipsDialog on the privacy URL built by UrlBuilder; no presenter request
                // is made for this button.
                new TipsDialog(activity, false, UrlBuilder.build(activity, ApiConfig.privacyUrl)).show();
            }
        });

        // Cleared before the request so that, while the new reply is pending, the phone row cannot
        // act on a number from an earlier load.
        bindInfo = null;
        accountPresenter.requestBindInfo();

        // Hidden again in onBindInfo, whether or not the info it receives is null.
        showLoading();
    }

    @Override
    public void onBindInfo(BindInfo info) {
         // A null info leaves bindInfo and both tips unchanged.
         if(info != null){
             bindInfo = info;

             // A tip shows only when the server has no value and the row has not been tapped yet.
             // Example: phone empty and phoneBound false gives visible; phone empty but phoneBound
             // true gives gone.
             if(TextUtils.isEmpty(info.phone) && !AccountSafeState.phoneBound){
                 phoneTipsImage.setVisibility(View.VISIBLE);
             }else{
                 phoneTipsImage.setVisibility(View.GONE);
             }
             if(TextUtils.isEmpty(info.verify) && !AccountSafeState.verifyDone){
                 verifyTipsImage.setVisibility(View.VISIBLE);
             }else{
                 verifyTipsImage.setVisibility(View.GONE);
             }

             // infoComplete is only ever set to true here, when both phone and verify are present;
             // this class never clears it.
             if(!TextUtils.isEmpty(info.phone) && !TextUtils.isEmpty(info.verify)){
                AccountSafeState.infoComplete = true;
             }
         }

        hideLoading();
    }

    @Override
    public void onVerifyResult(boolean isPwdEmpty, String pwd) {
        // Accounts with a password go straight to the bind page. Without one, the server's pwd is
        // verified first, and that reply comes through onThirdPartyLogin.
        if (!isPwdEmpty) {
            navigateTo("safe_bind");
        } else {
            accountPresenter.requestAccount(pwd);
        }
    }

    @Override
    public void onWarningMessage(String message) {
        if (!TextUtils.isEmpty(message)) {
            showMessage(message);
        }
    }

    @Override
    public void onError(String message) {
        // For this one server message, showMessage receives null instead of the text.
        if("该用户暂无绑定信息".equals(message)){
            showMessage(null);
        }else{
            showMessage(message);
        }
        // With no bind info, the tips depend on the flags alone: a row that has not been tapped
        // shows its tip.
        if(AccountSafeState.verifyDone){
            verifyTipsImage.setVisibility(View.GONE);
        }else{
            verifyTipsImage.setVisibility(View.VISIBLE);
        }
        if(AccountSafeState.phoneBound){
            phoneTipsImage.setVisibility(View.GONE);
        }else{
            phoneTipsImage.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onInfoMessage(String message) {
        // Empty messages are ignored.
        if (!TextUtils.isEmpty(message)) {
            showMessage(message);
        }
    }

    @Override
    public void onThirdPartyLogin(String token, String message) {
        // The token is stored as PhoneBindPage's ticket, marked as a "Third" login, before moving
        // to safe_bind.
        PhoneBindPage.ticket = token;
        PhoneBindPage.loginType = "Third";
        navigateTo("safe_bind");
    }

    /**
     * The callbacks from here down, apart from setPresenter and onDestroy, do nothing on this
     * page.
     */
    @Override
    public void onRefresh() {

    }

    @Override
    public void onWarning(String msg) {

    }

    @Override
    public void onBindChanged(BindInfo info) {

    }

    @Override
    public void onFailed(String errorMsg) {

    }

    @Override
    public void onToast(String toast) {

    }

    @Override
    public void setPresenter(IAccountPresenter presenter) {
        accountPresenter = presenter;
    }

    @Override
    public void onDestroy() {

        // Releases the presenter created in the constructor.
        accountPresenter.release();
    }

    @Override
    public void onResume() {

    }
}
