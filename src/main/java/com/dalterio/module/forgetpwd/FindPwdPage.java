/*
 * Runs the "forgot password" step where the user names the account whose password should be
 * recovered. createContentView inflates the layout and binds the views, and initContent then fills
 * the input from the static pendingAccount, offers saved accounts in a dropdown popup, and sends
 * the chosen account to presenter.checkAccount when confirm is pressed. The FindPwdView callbacks
 * handle the outcome: showCheckError shows a message, submitAccount either reports that no phone
 * is bound or stores the phone in static fields read by other pages and calls
 * presenter.verifyPhone, and onPhoneCheckFailed switches to the "pwdCheck_phone" page. The
 * presenter is started in initContent and stopped in release.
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
import com.dalterio.module.forgetpwd.base.BaseView;
import com.dalterio.module.login.AccountPopup;
import com.dalterio.module.login.LoginPageManager;
import com.dalterio.module.login.contract.findpwd.FindPwdPresenter;
import com.dalterio.module.login.contract.findpwd.FindPwdView;
import com.dalterio.module.login.model.AccountInfo;
import com.dalterio.module.login.data.AccountStore;
import com.dalterio.module.login.presenter.MobileUnbindPresenter;
import com.dalterio.module.track.TrackReporter;
import com.dalterio.module.track.DotConstants.DotConfig;

import java.util.ArrayList;

public class FindPwdPage extends BaseView<FindPwdPage> implements FindPwdView {

    private EditText accountInput;
    private RelativeLayout inputContainer;
    private Button confirmButton;
    private TextView errorView;
    private ImageButton arrowButton;
    private ImageView accountIcon;
    private AccountPopup accountPopup;
    private ArrayList<AccountInfo> accountList;
    private View rootView;
    private FindPwdPresenter presenter;
    private boolean inflated = false;
    /**
     * Bound to the main looper so that callbacks arriving on other threads can post their view
     * updates to the UI thread.
     */
    private Handler mainHandler = new Handler(Looper.getMainLooper());

    /**
     * Shared across pages. PwdPhoneLoginPage sets it before switching here, and submitAccount
     * overwrites it with the phone that was found. initContent copies it into the input only when
     * it is non-empty.
     */
    public static String pendingAccount;
    /**
     * The account string that is actually sent to checkAccount. After a dropdown selection it
     * holds the full account, while the input may show only a masked phone.
     */
    public static String currentAccount;

    public FindPwdPage(Activity activity, LoginPageManager pageManager) {
        super(activity, pageManager);
        // The presenter is assigned in the constructor, so initContent and release can call it
        // without a null check.
        setPresenter(new MobileUnbindPresenter(this));
    }

    @Override
    public void showCheckError(final String message) {
        // The check result may arrive off the UI thread, so the loading state and error text are
        // changed inside a posted Runnable.
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                hideLoading();
                errorView.setVisibility(View.VISIBLE);
                errorView.setText(message);
            }
        });
    }

    @Override
    protected void initContent() {
        presenter.onStart();
        InputUtils.initInputField(accountInput, 11, activity.getResources().getString(ResourceUtils.getStringId("rsdk_user_find_pwd_input_accont_or_phone", activity)));
        if (!TextUtils.isEmpty(pendingAccount)) {
            accountInput.setText(pendingAccount);
        }
        errorView.setVisibility(View.INVISIBLE);
        // Cleared on every init so that a selection from an earlier visit is not used. The confirm
        // handler then falls back to the typed text.
        currentAccount = null;
        accountList = AccountStore.getAccounts(activity);
        // With no saved accounts the arrow is hidden, so the popup below is never built from a
        // null or empty list.
        if (accountList == null || accountList.isEmpty()) {
            arrowButton.setVisibility(View.GONE);
        }
        arrowButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                arrowButton.setImageResource(ResourceUtils.getDrawableId("rsdk_user_extends_up", activity));
                inputContainer.setBackgroundResource(ResourceUtils.getDrawableId("rsdk_user_et_down_bg", activity));
                final InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
                // The soft keyboard is dismissed before the popup opens so that it does not cover
                // the list.
                imm.hideSoftInputFromWindow(arrowButton.getWindowToken(), 0);
                // The popup is as wide as the input row and shows at most three rows of the row's
                // height. For example, 5 saved accounts with a 120px row give 3 * 120 = 360px, and
                // 2 accounts give 240px.
                accountPopup = new AccountPopup(activity, inputContainer.getWidth(), Math.min(accountList.size(), 3) * inputContainer.getHeight(), accountList, true, new AccountPopup.Listener() {
                    @Override
                    public void onDismiss() {
                        inputContainer.setBackgroundResource(ResourceUtils.getDrawableId("rsdk_user_et_bg", activity));
                        arrowButton.setImageResource(ResourceUtils.getDrawableId("rsdk_user_extends", activity));
                    }

                    @Override
                    public void onAccountSelected(AccountInfo account) {
                        // The full account is kept here because an 11-character phone is displayed
                        // masked, and the masked text cannot be sent back as the account.
                        currentAccount = account.getAccount();
                        // Phone numbers are shown masked in the input field
                        if (FileUtils.isPhone(currentAccount) && currentAccount.length() == 11) {
                            accountInput.setText(FileUtils.maskPhone(currentAccount));
                        } else {
                            accountInput.setText(account.getAccount());
                        }

                        // Puts the cursor after the inserted text.
                        accountInput.setSelection(accountInput.getText().length());
                        errorView.setVisibility(View.INVISIBLE);
                        accountIcon.setImageResource(ResourceUtils.getDrawableId("rsdk_user_people_select", activity));
                    }

                    @Override
                    public void onAccountDeleted(AccountInfo account) {
                    }
                });
                accountPopup.showAt(inputContainer, 0, 0);

            }
        });
        accountInput.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean hasFocus) {
                if (hasFocus) {
                    accountIcon.setImageResource(ResourceUtils.getDrawableId("rsdk_user_people_select", activity));
                } else {
                    accountIcon.setImageResource(ResourceUtils.getDrawableId("rsdk_user_people", activity));
                }

            }
        });
        confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A blank or whitespace-only input shows the "empty" message and stops before any
                // tracking or presenter call.
                if (TextUtils.isEmpty(accountInput.getText().toString().trim())) {
                    errorView.setVisibility(View.VISIBLE);
                    errorView.setText(activity.getString(ResourceUtils.getStringId("rsdk_user_find_pwd_empty", activity)));
                    return;
                }
                // Keep the selected account only while the input still shows its masked form
                if (TextUtils.isEmpty(currentAccount) || !FileUtils.isMaskedPhone(currentAccount) || !FileUtils.maskPhone(currentAccount).equals(accountInput.getText().toString().trim())) {
                    currentAccount = accountInput.getText().toString().trim();
                }
                TrackReporter.trackSessionNode(activity, ActivityUtils.getAppId(activity), "sdkDot", "sdkDot", "click_forget_account_refer", "", "", true, DotConfig.eventParams.get("click_forget_account_refer"));
                presenter.checkAccount(currentAccount);
                // The loading state stays until showCheckError or submitAccount calls hideLoading.
                showLoadingState();
            }
        });
    }

    @Override
    public void setPresenter(FindPwdPresenter presenter) {
        this.presenter = presenter;
    }

    @Override
    public FindPwdPage release() {
        // Stops the presenter before the base class releases the page, pairing with the onStart
        // call in initContent.
        presenter.onStop();
        return super.release();
    }

    @Override
    protected View createContentView() {
        inflated = true;
        View view = LayoutInflater.from(activity).inflate(ResourceUtils.getLayoutId("rsdk_user_find_pwd_layout", activity), null);
        arrowButton = (ImageButton) view.findViewById(ResourceUtils.getViewId("rsdk_user_fp_name_extends_ibtn", activity));
        accountIcon = (ImageView) view.findViewById(ResourceUtils.getViewId("rsdk_user_fp_name_img", activity));
        accountInput = (EditText) view.findViewById(ResourceUtils.getViewId("rsdk_user_fp_name_et", activity));
        confirmButton = (Button) view.findViewById(ResourceUtils.getViewId("rsdk_user_fp_confirm_account_btn", activity));
        inputContainer = (RelativeLayout) view.findViewById(ResourceUtils.getViewId("rsdk_user_fp_name_rl", activity));
        errorView = (TextView) view.findViewById(ResourceUtils.getViewId("rsdk_user_fp_error_msg", activity));
        rootView = view;
        return view;
    }

    @Override
    public void submitAccount(String phone) {
        // Loading is cleared first so that both outcomes leave the page interactive.
        hideLoading();
        // An empty phone means the account has no usable phone. The page shows the "can not find"
        // notice and records a "tips_unbind" tracking event instead of continuing.
        if (TextUtils.isEmpty(phone)) {
            errorView.setVisibility(View.VISIBLE);
            errorView.setText(activity.getString(ResourceUtils.getStringId("rsdk_user_can_not_find_pwd_notice", activity)));
            TrackReporter.trackSessionNode(activity, ActivityUtils.getAppId(activity), "sdkDot", "sdkDot", "tips_unbind", "", "", true, DotConfig.eventParams.get("tips_unbind"));
        } else {
            // The phone is written to static fields before verifyPhone runs: pendingAccount for
            // refilling this page, ForgetVerifyPage.phone for the next page, the AccountSafeState
            // flag, and the data-collection module, page and path tags.
            pendingAccount = phone;
            ForgetVerifyPage.phone = phone;
            AccountSafeState.forgetPwdFlag = true;
            DataCollectConfig.module = "login";
            DataCollectConfig.pageName = "forgetPwd";
            DataCollectConfig.pagePath = "login-forgetPwd-sms";
            presenter.verifyPhone(phone);
        }
    }

    @Override
    public void onPhoneCheckFailed(String message) {
        ToastUtils.showShort(activity, message);
        // Resets the inflated flag, passes the last stored pendingAccount to ForgetVerifyPage, and
        // switches the dialog to "pwdCheck_phone" after the toast.
        inflated = false;
        ForgetVerifyPage.phone = pendingAccount;
        dialog.showPage("pwdCheck_phone");
    }
}
