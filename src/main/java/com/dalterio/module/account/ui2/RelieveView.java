/*
 * Confirmation page for unlinking a QQ or WeChat account from the signed-in account. Its input
 * comes from public statics that OpenLoginBindView.onVerifyResult fills before opening it.
 * loadData builds the warning text from them and wires the button, which asks the presenter to
 * unlink with code "7" for QQ or "4" for WeChat. onSuccess sends a tracking event and opens the
 * success page, onNotice shows server messages, and onDestroy clears the statics.
 */
package com.dalterio.module.account.ui2;

import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dalterio.framework.config.ActivityUtils;
import com.dalterio.framework.utils.ResourceUtils;
import com.dalterio.module.account.bean.AccountBindInfo;
import com.dalterio.module.account.contract.account.IAccountPresenter;
import com.dalterio.module.account.contract.account.IAccountView;
import com.dalterio.module.c.pages.PageRouter;
import com.dalterio.module.account.presenter.AccountPresenter;
import com.dalterio.module.ui.base.BaseView;
import com.dalterio.module.login.config.SdkConfig;
import com.dalterio.module.track.DotConstants;
import com.dalterio.module.track.TrackReporter;

public class RelieveView extends BaseView implements IAccountView {

    private IAccountPresenter accountPresenter;

    private RelativeLayout backLayout;
    private TextView titleText;
    private TextView tipsText1;
    private TextView tipsText2;
    private TextView relieveButton;

    /**
     * Reset to 0 by onDestroy; any value other than TYPE_QQ is handled as WeChat.
     */
    public static int loginType;
    /**
     * accountName, openId and nickname are static, so they carry over between instances until
     * onDestroy sets them to null.
     */
    public static String accountName;
    public static String openId;
    public static String nickname;
    /**
     * Local int codes; the button handler maps them to the server's string codes, so TYPE_QQ
     * becomes "7" and everything else "4".
     */
    public static final int TYPE_QQ = 1;
    public static final int TYPE_WECHAT = 2;

    public RelieveView(PageRouter presenter) {
        super(presenter);
        setPresenter(new AccountPresenter(activity, this));
    }

    @Override
    protected void loadData() {
        accountPresenter.start();
        backLayout.setVisibility(View.VISIBLE);
        backLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                presenter.popPage(true);
            }
        });
        titleText.setText(ResourceUtils.getString("rsdk_fw_account_associated", activity));
        // Example: accountName "abc" and nickname "Tom" give a QQ sentence naming both; an empty
        // nickname gives the shorter sentence, and a null accountName prints as "null" through
        // String.format.
        if (loginType == TYPE_QQ) {
            if (!TextUtils.isEmpty(nickname)) {
                tipsText1.setText(String.format("将会解除星辉账号（%s）与QQ（%s）之间的关联，解除后将不能再通过该QQ登录该账号。", accountName, nickname));
            } else {
                tipsText1.setText(String.format("将会解除星辉账号（%s）与QQ之间的关联，解除后将不能再通过该QQ登录该账号。", accountName));
            }
        } else {
            if (!TextUtils.isEmpty(nickname)) {
                tipsText1.setText(String.format("将会解除星辉账号（%s）与微信（%s）之间的关联，解除后将不能再通过该微信登录该账号。", accountName, nickname));
            } else {
                tipsText1.setText(String.format("将会解除星辉账号（%s）与微信之间的关联，解除后将不能再通过该微信登录该账号。", accountName));
            }

        }
        tipsText2.setText(String.format("*请牢记星辉账号（%s）的账号与密码。", accountName));
        // The unlink call uses the openId copied from the bind info; the result arrives in
        // onSuccess or onNotice.
        relieveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(loginType == TYPE_QQ){
                    accountPresenter.relieveOpenLogin(openId,"7");
                }
                else {
                    accountPresenter.relieveOpenLogin(openId,"4");
                }
            }
        });
    }


    @Override
    public void refreshBindingView() {
        //not used this method in RelieveView
    }

    @Override
    public void onVerifyResult(boolean isPwdEmpty, String pwd) {
        //not used this method in RelieveView
    }

    @Override
    public void onResult(String key, String msg) {
        //not used this method in RelieveView
    }

    /**
     * Clearing the statics means a later instance opened without a fresh onVerifyResult sees
     * loginType 0, which takes the WeChat branches, and null names.
     */
    @Override
    public void onDestroy() {
        loginType = 0;
        accountName = null;
        openId = null;
        nickname = null;
        accountPresenter.destroy();
    }

    @Override
    public void onError(String msg) {
        //not used this method in RelieveView
    }

    @Override
    public void onWarning(String msg) {
        //not used this method in RelieveView
    }

    @Override
    public void onToast(String msg) {
        //not used this method in RelieveView
    }

    /**
     * The only message callback this page shows; empty messages are dropped.
     */
    @Override
    public void onNotice(String msg) {
        if (!TextUtils.isEmpty(msg)) {
            showErrorToast(msg);
        }
    }

    @Override
    public void onHint(String msg) {
        //not used this method in RelieveView
    }

    /**
     * The tracking event is chosen by loginType before the success page opens.
     */
    @Override
    public void onSuccess() {
        if (TYPE_QQ == loginType) {
            TrackReporter.trackSessionNode(activity, ActivityUtils.getTrackId(activity), "sdkDot", "sdkDot", "account_safe_openlogin_removeDone_qq_index", "", SdkConfig.uid, true, DotConstants.DotConfig.eventMap.get("account_safe_openlogin_removeDone_qq_index"));
        } else {
            TrackReporter.trackSessionNode(activity, ActivityUtils.getTrackId(activity), "sdkDot", "sdkDot", "account_safe_openlogin_removeDone_weixin_index", "", SdkConfig.uid, true, DotConstants.DotConfig.eventMap.get("account_safe_openlogin_removeDone_weixin_index"));
        }
        notifyPresenter("account_relieve_success");
    }

    @Override
    public void onBindInfo(AccountBindInfo accountBindInfo) {
        //not used this method in RelieveView
    }

    @Override
    public void onLoadError(String error) {
        //not used this method in RelieveView
    }

    @Override
    public void onReset(AccountBindInfo info) {
        //not used this method in RelieveView
    }

    @Override
    public void setPresenter(IAccountPresenter presenter) {
        this.accountPresenter = presenter;
    }

    /**
     * The cast holds because the constructor accepts only a PageRouter.
     */
    private void notifyPresenter(String key) {
        PageRouter pageRouter = (PageRouter) presenter;
        pageRouter.openPage(key);
    }

    @Override
    protected View createContentView() {
        View contentView = LayoutInflater.from(activity).inflate(ResourceUtils.getLayoutId("rsdk_fw_account_relieve_has_set_pwd", activity), null);
        backLayout = (RelativeLayout) contentView.findViewById(ResourceUtils.getId("rsdk_fw_header_back_rl", activity));
        titleText = (TextView) contentView.findViewById(ResourceUtils.getId("rsdk_fw_header_title_tv",activity));
        tipsText1 = (TextView) contentView.findViewById(ResourceUtils.getId("rsdk_fw_account_relieve_tips1",activity));
        tipsText2 = (TextView) contentView.findViewById(ResourceUtils.getId("rsdk_fw_account_relieve_tips2",activity));
        // Button extends TextView, so the field's TextView type still accepts the cast result.
        relieveButton = (Button) contentView.findViewById(ResourceUtils.getId("rsdk_fw_account_relieve_right_now",activity));
        return contentView;
    }
}
