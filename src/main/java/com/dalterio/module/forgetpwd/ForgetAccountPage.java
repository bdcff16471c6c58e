/*
 * Collects the account whose password the user forgot, asks the presenter for the phone bound to
 * it, and hands the result on to the verification page. createContentView inflates the layout and
 * binds the widgets. initContent then wires them up: a dropdown of stored accounts, the account
 * box and the confirm button. Confirm resolves the account text into the static accountInput and
 * passes it to bindMobile. The submitAccount callback either shows a cannot-find notice or copies
 * the phone and account into ForgetVerifyPage statics before requesting an SMS code, while
 * showErrorMessage and onSubmitFailed cover the failure paths.
 */
package com.dalterio.module.forgetpwd;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dalterio.framework.config.ActivityUtils;
import com.dalterio.framework.utils.FileUtils;
import com.dalterio.framework.utils.InputUtils;
import com.dalterio.framework.utils.ResourceUtils;
import com.dalterio.framework.utils.ToastUtils;
import com.dalterio.module.floating.AccountSafeState;
import com.dalterio.module.datacollect.config.DataCollectConfig;
import com.dalterio.module.login.AccountPopup;
import com.dalterio.module.login.LoginPageManager;
import com.dalterio.module.login.model.AccountInfo;
import com.dalterio.module.login.contract.account.AccountPresenter;
import com.dalterio.module.login.contract.account.FindAccountView;
import com.dalterio.module.forgetpwd.base.BaseView;
import com.dalterio.module.login.presenter.MobileBindPresenter;
import com.dalterio.module.login.data.AccountStore;
import com.dalterio.module.track.TrackReporter;
import com.dalterio.module.track.DotConstants.DotConfig;

import java.util.ArrayList;

public class ForgetAccountPage extends BaseView<ForgetAccountPage> implements FindAccountView {

    private boolean viewCreated = false;

    private View rootView;
    private RelativeLayout inputLayout;
    private ImageView arrowImage;
    private EditText accountEdit;
    private ImageButton dropdownButton;
    private Button confirmButton;

    private AccountPopup accountPopup;

    /**
     * Raw account name shared statically. A picked 11-digit numeric name is kept here unmasked
     * while the box shows only its masked form, so the real value can still be sent. initContent
     * resets it to null each time the page is set up.
     */
    public static String accountInput = null;

    private AccountPresenter presenter;
    private Handler mainHandler = new Handler(Looper.getMainLooper());
    // 发送验证码时使用的账号信息
    private String account = null;
    private TextView errorText;

    /**
     * Stored accounts, read once per initContent call; the dropdown popup lists exactly these
     * entries.
     */
    private ArrayList<AccountInfo> accountList;

    public ForgetAccountPage(Activity activity, LoginPageManager accountPageManager) {
        super(activity, accountPageManager);
        // The presenter is built with this page as its view and is stored through setPresenter.
        setPresenter(new MobileBindPresenter(this));
    }

    @Override
    protected void initContent() {
        // Starts the presenter before the listeners are wired; release calls onStop to pair with
        // it.
        presenter.onStart();
        InputUtils.setHint(accountEdit, 11,
                activity.getResources().getString(ResourceUtils.getStringId("rsdk_user_find_pwd_input_accont_or_phone", activity)));
        errorText.setVisibility(View.INVISIBLE);
        accountInput = null;

        // 获取账号
        accountList = AccountStore.getAccounts(activity);
        // With no stored accounts the dropdown button is hidden, so the user cannot open an empty
        // popup.
        if (null == accountList || accountList.isEmpty()) {
            dropdownButton.setVisibility(View.GONE);
        }
        // 获取存储的账号的逻辑
        dropdownButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Opening the popup switches the arrow and field background to their open look and
                // hides the soft keyboard; onDismiss restores both drawables. The popup is as wide
                // as the input row and at most three rows tall: with 5 stored accounts and a
                // 48-pixel row it is 48 × 3 = 144 pixels high, and with 2 accounts it is 96.
                dropdownButton.setImageResource(ResourceUtils.getDrawableId("rsdk_user_extends_up", activity));
                inputLayout.setBackgroundResource(ResourceUtils.getDrawableId("rsdk_user_et_down_bg", activity));
                InputMethodManager inputMethodManager = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
                inputMethodManager.hideSoftInputFromWindow(dropdownButton.getWindowToken(), 0);
                // 账号信息列表

                accountPopup = new AccountPopup(
                        activity,
                        inputLayout.getWidth(),
                        inputLayout.getHeight() * Math.min(accountList.size(), 3),
                        accountList,
                        true,
                        new AccountPopup.Listener() {
                            @Override
                            public void onAccountSelected(AccountInfo account) {
                                // The assignment inside the condition stores the picked name in
                                // accountInput whichever branch runs. An 11-character all-numeric
                                // name is shown masked through FileUtils.maskPhone, while any
                                // other name, such as "player01", is shown as is.
                                if (FileUtils.isNumeric(accountInput = account.getName()) && accountInput.length() == 11) {
                                    accountEdit.setText(FileUtils.maskPhone(accountInput));
                                } else {
                                    accountEdit.setText(account.getName());
                                }
                                // Puts the cursor at the end of the new text and hides any earlier
                                // error, since the picked account replaces the previous input.
                                accountEdit.setSelection(accountEdit.getText().length());
                                errorText.setVisibility(View.INVISIBLE);
                                arrowImage.setImageResource(ResourceUtils.getDrawableId("rsdk_user_people_select", activity));
                            }

                            @Override
                            public void onAccountDeleted(AccountInfo account) {

                            }

                            @Override
                            public void onDismiss() {
                                dropdownButton.setImageResource(ResourceUtils.getDrawableId("rsdk_user_extends", activity));
                                inputLayout.setBackgroundResource(ResourceUtils.getDrawableId("rsdk_user_et_bg", activity));
                            }
                        }
                );
                // Anchors the popup at inputLayout with zero offsets.
                accountPopup.showAt(inputLayout, 0, 0);
            }
        });

        accountEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // The person icon takes its selected drawable while the box has focus and the
                // plain one otherwise.
                if (hasFocus) {
                    arrowImage.setImageResource(ResourceUtils.getDrawableId("rsdk_user_people_select", activity));
                } else {
                    arrowImage.setImageResource(ResourceUtils.getDrawableId("rsdk_user_people", activity));
                }
            }
        });
        confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // An empty or whitespace-only box shows the empty-input error and sends no
                // request.
                if (TextUtils.isEmpty(accountEdit.getText().toString().trim())) {
                    errorText.setVisibility(View.VISIBLE);
                    errorText.setText(activity.getString(ResourceUtils.getStringId("rsdk_user_find_pwd_empty", activity)));
                    return;
                }
                // A picked 11-digit numeric name is kept only while the box still shows exactly its masked form.
                // Otherwise, for example after the user types a different account, the trimmed box
                // text is used instead.
                if (TextUtils.isEmpty(accountInput) || !(FileUtils.isNumeric(accountInput) && accountInput.length() == 11) || !FileUtils.maskPhone(accountInput).equals(accountEdit.getText().toString().trim())) {
                    accountInput = accountEdit.getText().toString().trim();
                }
                TrackReporter.trackSessionNode(activity, ActivityUtils.getUid(activity), "sdkDot", "sdkDot",
                        "click_forget_account_refer", "", "", true,
                        DotConfig.eventMap.get("click_forget_account_refer"));
                // Sends the resolved account to bindMobile and shows the loading state;
                // hideLoading is called in showErrorMessage and submitAccount.
                presenter.bindMobile(accountInput);
                showLoadingState();
            }
        });
    }

    @Override
    public void showErrorMessage(final String msg) {
        // Posts to the main looper so the widget updates run on the UI thread, whichever thread
        // delivers the message.
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                hideLoading();
                errorText.setVisibility(View.VISIBLE);
                errorText.setText(msg);
            }
        });
    }

    @Override
    public void setPresenter(AccountPresenter presenter) {
        this.presenter = presenter;
    }

    @Override
    public ForgetAccountPage release() {
        // Stops the presenter before the base class releases the page.
        presenter.onStop();
        return super.release();
    }

    @Override
    protected View createContentView() {
        viewCreated = true;
        // initContent uses every widget bound here, so this method has to run before it.
        View contentView = LayoutInflater.from(activity).inflate(ResourceUtils.getLayoutId("rsdk_user_find_pwd_main_layout", activity), null);
        dropdownButton = (ImageButton) contentView.findViewById(ResourceUtils.getViewId("rsdk_user_fpm_name_extends_ibtn", activity));
        arrowImage = (ImageView) contentView.findViewById(ResourceUtils.getViewId("rsdk_user_fpm_name_img", activity));
        accountEdit = (EditText) contentView.findViewById(ResourceUtils.getViewId("rsdk_user_fpm_name_et", activity));
        confirmButton = (Button) contentView.findViewById(ResourceUtils.getViewId("rsdk_user_fpm_confirm_account_btn", activity));
        inputLayout = (RelativeLayout) contentView.findViewById(ResourceUtils.getViewId("rsdk_user_fpm_name_rl", activity));
        errorText = (TextView) contentView.findViewById(ResourceUtils.getViewId("rsdk_user_fpm_error_msg", activity));
        rootView = contentView;
        return contentView;
    }

    @Override
    public void submitAccount(String phone) {
        hideLoading();
        // An empty phone shows the cannot-find notice and tracks the unbound tip, and no code is
        // requested.
        if (TextUtils.isEmpty(phone)) {
            errorText.setVisibility(View.VISIBLE);
            errorText.setText(activity.getString(ResourceUtils.getStringId("rsdk_user_can_not_find_pwd_notice", activity)));
            TrackReporter.trackSessionNode(activity, ActivityUtils.getUid(activity), "sdkDot", "sdkDot",
                    "tips_unbind", "", "", true,
                    DotConfig.eventMap.get("tips_unbind"));
            return;
        }
        // The phone is kept locally and copied into ForgetVerifyPage as both account and phone,
        // with the typed or picked name as accountName. These statics drive that page's phone
        // display, resend and reset calls.
        account = phone;
        ForgetVerifyPage.account = phone;
        ForgetVerifyPage.phone = phone;
        ForgetVerifyPage.accountName = accountInput;
        // Marks the find-password flow and labels data collection as the login, forgetPwd and SMS
        // path before sendFindPwdCode is called.
        AccountSafeState.isFindPwd = true;
        DataCollectConfig.module = "login";
        DataCollectConfig.action="forgetPwd";
        DataCollectConfig.path="login-forgetPwd-sms";
        presenter.sendFindPwdCode(phone);
    }

    @Override
    public void onSubmitFailed(String msg) {
        // On failure the message is toasted, yet the stored account and name are still copied to
        // ForgetVerifyPage and the page switches to "pwdCheck_rastar".
        ForgetVerifyPage.account = account;
        ForgetVerifyPage.accountName = accountInput;
        ToastUtils.showShort(activity, msg);
        viewCreated = false;
        ForgetVerifyPage.phone = account;
        dialog.showPage("pwdCheck_rastar");
    }
}
