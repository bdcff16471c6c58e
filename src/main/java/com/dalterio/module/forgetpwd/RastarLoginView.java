/*
 * Builds and drives the account-and-password login page. createContentView inflates the layout and
 * binds its widgets, and initContent fills the fields from the first stored account and wires the
 * listeners. The login button then hands a name and password to the LoginPresenter, which reports
 * back through the LoginView callbacks. Text watchers, the account popup and the buttons all keep
 * three pieces of state in step: autoFilled, savedPassword and the static lastUserName record
 * whether the fields still hold stored values and which full name to send. Error code 600010 opens
 * an unfreeze dialog, and its listener and callback read lastUserName, savedPassword and pwdEdit
 * directly to retry the login.
 */
package com.dalterio.module.forgetpwd;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.text.Editable;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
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
import com.dalterio.framework.config.ApiConfig;
import com.dalterio.framework.http.ApiResponse;
import com.dalterio.framework.http.JsonCallback;
import com.dalterio.framework.http.UrlBuilder;
import com.dalterio.framework.utils.FileUtils;
import com.dalterio.framework.utils.InputUtils;
import com.dalterio.framework.utils.KeyboardUtils;
import com.dalterio.framework.utils.ResourceUtils;
import com.dalterio.framework.utils.ToastUtils;
import com.dalterio.module.common.CommonWebActivity;
import com.dalterio.module.common.ConfirmDialog2;
import com.dalterio.module.login.AccountPopup;
import com.dalterio.module.login.LoginDialog;
import com.dalterio.module.login.LoginPageManager;
import com.dalterio.module.login.model.AccountInfo;
import com.dalterio.module.login.contract.account.LoginPresenter;
import com.dalterio.module.login.contract.account.LoginView;
import com.dalterio.module.forgetpwd.base.BaseView;
import com.dalterio.module.login.presenter.AccountLoginPresenter;
import com.dalterio.module.login.data.AccountStore;
import com.dalterio.module.track.DotConstants;
import com.dalterio.module.track.TrackReporter;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class RastarLoginView extends BaseView<RastarLoginView> implements LoginView {

    private ImageView userIcon, pwdIcon;
    private EditText userNameEdit;
    /**
     * Package-private so UnfreezeCallback can read the typed password when it retries the login.
     */
    EditText pwdEdit;
    private ImageButton spareButton, expandButton, eyeButton, clearPwdButton, clearUserNameButton;
    private TextView quickLoginText;
    private TextView findPwdText;
    private Button loginButton;
    private RelativeLayout userNameLayout;
    private AccountPopup accountPopup;
    /**
     * Set once from the constructor through setPresenter. UnfreezeCallback calls login on it
     * directly, and the quick-login link casts it to AccountLoginPresenter.
     */
    LoginPresenter presenter;
    /**
     * Stored accounts read in initContent and used by the name watcher and the popup; null means
     * no list was loaded.
     */
    private ArrayList<AccountInfo> accountList;
    /**
     * Flipped by the eye button; true means the password field uses the visible-password input
     * type.
     */
    private boolean pwdVisible = false;
    /**
     * True while the password field holds a value filled in from a stored account rather than
     * typed by the user. Editing either field after index 0 clears it.
     */
    private boolean autoFilled = false;
    /**
     * Reset to null by release().
     */
    public static String sLastToken = "";
    /**
     * Full stored user name, kept unmasked even when the field shows a masked form. It is static
     * so UnfreezeDialogListener and UnfreezeCallback can send it, and the login button lowercases
     * it before calling login.
     */
    static String lastUserName;
    /**
     * Password taken from a stored account. The login button and the unfreeze retry send it
     * instead of the field text only when it is longer than 20 characters, and each clearing path
     * resets it to the empty string.
     */
    String savedPassword = "";
    private final String tag = "UserRastarLoginView";
    /**
     * Id appended to the help URL; it stays empty until loadHelpIcon parses one from the response.
     */
    private String helpId ="";
    private LoginDialog dialogHelper;
    private ImageView helpIcon;


    public RastarLoginView(Activity activity, LoginPageManager dialog) {
        super(activity, dialog);
        // The view builds its own AccountLoginPresenter and passes itself as the LoginView the
        // presenter reports to.
        setPresenter(new AccountLoginPresenter(this));
    }


    @Override
    public RastarLoginView release() {
        // Clears the shared token and stops the presenter before the base class releases the page.
        sLastToken = null;
        presenter.destroy();
        return super.release();
    }


    @Override
    public void closeDialog() {
        super.closeDialog();
    }

    @Override
    public void onError(int code, String message) {
        switch (code) {
            // For this code the server message goes into a confirm dialog instead of the base
            // error handling. UnfreezeDialogListener then either unfreezes lastUserName and
            // retries the login, or reports a cancelled login.
            case 600010:
                // No dialog can be shown once the activity is gone.
                if (activity == null) return;
                new ConfirmDialog2(activity, new UnfreezeDialogListener(this))
                        .setMessage(message)
                        .show();
                break;
            default:
                super.onError(code, message);
        }
    }

    @Override
    public void onLoginFailed(int errCode, String errMsg) {

    }

    @Override
    public void onCancel(int errCode, String errMsg) {

    }

    @Override
    public void onMessage(String message) {
    }

    @Override
    public void switchToAccountPage() {
        if(activity==null) return;
        // Page switching is posted to the UI thread, so it runs there whatever thread the
        // presenter calls from.
        activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        openAccountPage(activity,dialog);
                    }
                });

    }

    @Override
    public void showError(int errCode, String errMsg) {
        ToastUtils.showShort(activity, errMsg);
    }


    @Override
    public void setPresenter(LoginPresenter presenter) {
        this.presenter = presenter;
    }

    @Override
    public void resetState() {
        super.resetState();
    }

    @Override
    protected View createContentView() {
        // The layout and view ids are looked up by resource name through ResourceUtils.
        View contentView = LayoutInflater.from(activity).inflate(ResourceUtils.getLayoutId("rsdk_user_rastar_login_layout", activity), null);
        userIcon = (ImageView) contentView.findViewById(ResourceUtils.getViewId("rsdk_user_login_normal_people_img", activity));
        pwdIcon = (ImageView) contentView.findViewById(ResourceUtils.getViewId("rsdk_user_login_lock_img", activity));
        userNameEdit = (EditText) contentView.findViewById(ResourceUtils.getViewId("rsdk_user_login_user_name_et", activity));
        pwdEdit = (EditText) contentView.findViewById(ResourceUtils.getViewId("rsdk_user_login_user_pwd_et", activity));
        // Android switches to a monospace typeface for the password input type, so each
        // setInputType on pwdEdit in this class is followed by resetting the typeface to DEFAULT.
        pwdEdit.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        pwdEdit.setTypeface(Typeface.DEFAULT);
        expandButton = (ImageButton) contentView.findViewById(ResourceUtils.getViewId("rsdk_user_login_extends_ibtn", activity));
        eyeButton = (ImageButton) contentView.findViewById(ResourceUtils.getViewId("rsdk_user_login_eyes_ibtn", activity));
        clearPwdButton = (ImageButton) contentView.findViewById(ResourceUtils.getViewId("rsdk_user_login_pwd_clear_ibtn", activity));
        quickLoginText = (TextView) contentView.findViewById(ResourceUtils.getViewId("rsdk_user_login_tips_quick_login_tv", activity));
        findPwdText = (TextView) contentView.findViewById(ResourceUtils.getViewId("rsdk_user_login_tips_findpw_tv", activity));
        loginButton = (Button) contentView.findViewById(ResourceUtils.getViewId("rsdk_user_login_login_btn", activity));
        userNameLayout = (RelativeLayout) contentView.findViewById(ResourceUtils.getViewId("rsdk_user_login_user_name_rl", activity));
        clearUserNameButton = (ImageButton) contentView.findViewById(ResourceUtils.getViewId("rsdk_user_name_none_clear_btn", activity));
        helpIcon = (ImageView) contentView.findViewById(ResourceUtils.getViewId("rsdk_user_need_help", activity));
        return contentView;
    }

    @Override
    protected void initContent() {
        presenter.start();
        // The help icon starts GONE; loadHelpIcon only fetches while it is GONE and shows it on
        // success.
        helpIcon.setVisibility(View.GONE);
        eyeButton.setVisibility(View.VISIBLE);
        clearPwdButton.setVisibility(View.GONE);
        InputUtils.setHint(userNameEdit, 11, activity.getResources().getString(ResourceUtils.getStringId("rsdk_user_please_input_name_or_phone", activity)));
        InputUtils.setHint(pwdEdit, 11, activity.getResources().getString(ResourceUtils.getStringId("rsdk_user_please_input_pwd", activity)));

        // With stored accounts, the first entry prefills both fields and the expand arrow opens a
        // picker. With none, the fields are emptied and the clear-name button takes the arrow's
        // place.
        accountList = AccountStore.getAccounts(activity);
        if (accountList != null && !accountList.isEmpty()) {
            autoFilled = true;
            lastUserName = accountList.get(0).getUserName();
            // 11-digit numeric names are shown masked
            if (FileUtils.isNumeric(lastUserName) && lastUserName.length() == 11) {
                userNameEdit.setText(FileUtils.maskPhone(lastUserName));
            } else {
                userNameEdit.setText(lastUserName);
            }
            savedPassword = accountList.get(0).getPassword();
            pwdEdit.setText(savedPassword);
            userNameEdit.setSelection(userNameEdit.getText().length());
            expandButton.setVisibility(View.VISIBLE);
            // INVISIBLE rather than GONE keeps the button's space in the layout.
            clearUserNameButton.setVisibility(View.INVISIBLE);
            expandButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    expandButton.setImageResource(ResourceUtils.getDrawableId("rsdk_user_extends_up", activity));
                    userNameLayout.setBackgroundResource(ResourceUtils.getDrawableId("rsdk_user_et_down_bg", activity));
                    InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
                    // The keyboard is hidden before the popup opens over the name row.
                    imm.hideSoftInputFromWindow(expandButton.getWindowToken(), 0);
                    // The popup is as wide as the name row and one row-height tall per account, up
                    // to three rows: two accounts give 2 rows, five give 3. It is handed
                    // accountList itself.
                    accountPopup = new AccountPopup(activity, userNameLayout.getWidth(), userNameLayout.getHeight() * Math.min(accountList.size(), 3), accountList, false, new AccountPopup.Listener() {
                        @Override
                        public void onAccountSelected(AccountInfo info) {
                            // Selecting an account refills both fields, returns the password to
                            // the hidden type with the closed-eye icon, and moves focus to the
                            // login button.
                            lastUserName = info.getUserName();
                            if (FileUtils.isNumeric(lastUserName) && lastUserName.length() == 11) {
                                userNameEdit.setText(FileUtils.maskPhone(lastUserName));
                            } else {
                                userNameEdit.setText(lastUserName);
                            }
                            savedPassword = info.getPassword();
                            pwdEdit.setText(savedPassword);
                            pwdEdit.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
                            pwdEdit.setTypeface(Typeface.DEFAULT);
                            eyeButton.setImageResource(ResourceUtils.getDrawableId("rsdk_user_eyes_close", activity));
                            loginButton.setFocusable(true);
                            loginButton.setFocusableInTouchMode(true);
                            loginButton.requestFocus();

                        }

                        @Override
                        public void onAccountDeleted(AccountInfo info) {
                            // After a deletion, the fields show the account the popup passes back,
                            // with cursors at the end.
                            lastUserName = info.getUserName();
                            if (FileUtils.isNumeric(lastUserName) && lastUserName.length() == 11) {
                                userNameEdit.setText(FileUtils.maskPhone(lastUserName));
                            } else {
                                userNameEdit.setText(lastUserName);
                            }
                            userNameEdit.setSelection(userNameEdit.getText().length());
                            savedPassword = info.getPassword();
                            pwdEdit.setText(savedPassword);
                            pwdEdit.setSelection(pwdEdit.getText().length());
                        }

                        @Override
                        public void onDismiss() {
                            expandButton.setImageResource(ResourceUtils.getDrawableId("rsdk_user_extends", activity));
                            userNameLayout.setBackgroundResource(ResourceUtils.getDrawableId("rsdk_user_et_bg", activity));
                            // The store is read again when the popup closes. If deletions emptied
                            // it, the page returns to the same state as the no-account branch
                            // below.
                            if (AccountStore.getAccounts(activity) == null || AccountStore.getAccounts(activity).isEmpty()) {
                                expandButton.setVisibility(View.INVISIBLE);
                                clearUserNameButton.setVisibility(View.VISIBLE);
                                userNameEdit.getText().clear();
                                pwdEdit.getText().clear();
                                savedPassword = "";
                            }
                        }
                    });
                    accountPopup.showAt(userNameLayout, 0, 0);
                }
            });

        } else {
            userNameEdit.getText().clear();
            pwdEdit.getText().clear();
            savedPassword = "";
            expandButton.setVisibility(View.INVISIBLE);
            clearUserNameButton.setVisibility(View.VISIBLE);
        }

        userNameEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // The user icon switches to its selected image while the name field has focus.
                if (hasFocus) {
                    userIcon.setImageResource(ResourceUtils.getDrawableId("rsdk_user_people_select", activity));
                } else {
                    userIcon.setImageResource(ResourceUtils.getDrawableId("rsdk_user_people", activity));
                }
            }
        });
        userNameEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                // Runs on each name edit. An exact match with a stored name fills that account's
                // password and stops the loop; otherwise an edit after index 0 drops an autofilled
                // password. Example with accounts [A, B], text changed to B at index 3: A misses
                // and clears the password, then B matches and refills it with autoFilled true
                // again.
                if (accountList != null) {
                    for (AccountInfo userInfo : accountList) {
                        // Compares with the raw stored name, so a fill needs the field text to
                        // equal getUserName exactly.
                        if (TextUtils.equals(charSequence,userInfo.getUserName())) {
                            savedPassword = userInfo.getPassword();
                            pwdEdit.setText(savedPassword);
                            eyeButton.setImageResource(ResourceUtils.getDrawableId("rsdk_user_eyes_close", activity));
                            autoFilled = true;
                            break;
                        }else {
                            // Changes starting at index 0, such as the popup's whole-text setText,
                            // leave the password and autoFilled alone.
                            if (i == 0) {
                                continue;
                            }
                            if (autoFilled) {
                                pwdEdit.setText("");
                                savedPassword = "";
                                autoFilled = false;
                            }
                        }
                    }
                }


            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });
        pwdEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // The clear button shows only while the password field has focus; the eye stays
                // visible in both states.
                if (hasFocus) {
                    pwdIcon.setImageResource(ResourceUtils.getDrawableId("rsdk_user_pwd_select", activity));
                    eyeButton.setVisibility(View.VISIBLE);
                    clearPwdButton.setVisibility(View.VISIBLE);
                } else {
                    pwdIcon.setImageResource(ResourceUtils.getDrawableId("rsdk_user_pwd", activity));
                    eyeButton.setVisibility(View.VISIBLE);
                    clearPwdButton.setVisibility(View.GONE);
                }
            }
        });
        pwdEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                // Same index-0 rule: a whole-text setText from the popup or the name watcher keeps
                // autoFilled. A change at a later position counts as the user editing a filled
                // password, so savedPassword is dropped and the field text is sent instead.
                if(i==0){
                    return;
                }
                if(autoFilled){
                    autoFilled = false;
                    savedPassword = "";
                }
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });

        eyeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each click flips between the visible and hidden password input types and the
                // matching eye icon.
                pwdVisible = !pwdVisible;
                if (pwdVisible) {
                    pwdEdit.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
                    eyeButton.setImageResource(ResourceUtils.getDrawableId("rsdk_user_eyes_open", activity));
                } else {
                    pwdEdit.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
                    eyeButton.setImageResource(ResourceUtils.getDrawableId("rsdk_user_eyes_close", activity));
                }
                pwdEdit.setTypeface(Typeface.DEFAULT);
                // A password filled from the store is cleared on either toggle, so its value is
                // never shown. autoFilled stays true, so toggling again clears it again.
                if (autoFilled) {
                    pwdEdit.setText("");
                    savedPassword = "";
                }
                // The cursor is put back at the end after the type change.
                pwdEdit.setSelection(pwdEdit.getText().length());
            }
        });
        helpIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent();
                // The help page opens in CommonWebActivity with helpId added through UrlBuilder.
                intent.putExtra("webUrl", UrlBuilder.buildUrl(activity, ApiConfig.HELP_URL,helpId));
                intent.putExtra("web_type", "web_type_common");
                intent.setClass(activity, CommonWebActivity.class);
                activity.startActivity(intent);
            }
        });

        clearUserNameButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                userNameEdit.getText().clear();
                userNameEdit.setFocusable(true);
                userNameEdit.setFocusableInTouchMode(true);
                // Focus returns to the emptied name field.
                userNameEdit.requestFocus();
            }
        });
        clearPwdButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                pwdEdit.getText().clear();
                // Clearing the field also drops savedPassword, so the login sends only what is
                // typed next.
                savedPassword = "";
                pwdEdit.setFocusable(true);
                pwdEdit.setFocusableInTouchMode(true);
                pwdEdit.requestFocus();
            }
        });
        quickLoginText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The click is tracked, then the presenter decides whether quick login is
                // available. The cast relies on the constructor having set an
                // AccountLoginPresenter.
                TrackReporter.trackSessionNode(activity, ActivityUtils.getAppId(activity), "sdkDot", "sdkDot", "click_rastar_account_accountreg", "", "", true,
                        DotConstants.DotConfig.eventMap.get("click_rastar_account_accountreg"));
                if(presenter != null){
                    ((AccountLoginPresenter) presenter).checkLoginAvailability();
                }
            }
        });

        loginButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The keyboard is hidden only when FileUtils.needHideKeyboard says so.
                if (FileUtils.needHideKeyboard()) {
                    KeyboardUtils.hideKeyboard(activity, loginButton);
                }
                TrackReporter.trackSessionNode(activity, ActivityUtils.getAppId(activity), "sdkDot", "sdkDot", "click_rastar_account_login", "", "", true,
                        DotConstants.DotConfig.eventMap.get("click_rastar_account_login"));
                // An empty or whitespace-only name stops with an error before any presenter call.
                if (TextUtils.isEmpty(userNameEdit.getText().toString().trim())) {
                    showError("请输入用户名！");
                    return;
                } else {
                    // keep a stored 11-digit numeric name only while the field still shows its masked form
                    if (TextUtils.isEmpty(lastUserName) || !(FileUtils.isNumeric(lastUserName) && lastUserName.length() == 11) || !FileUtils.maskPhone(lastUserName).equals(userNameEdit.getText().toString().trim())) {
                        lastUserName = userNameEdit.getText().toString().trim();
                    }
                }
                // a saved value longer than 20 characters is sent as is instead of the field text
                String pwd = savedPassword.length() > 20 ? savedPassword : pwdEdit.getText().toString().trim();
                // Example: a 24-character savedPassword is sent even with a blank field, while a
                // 6-character one is ignored and the trimmed field text is used, so a blank field
                // stops here.
                if (TextUtils.isEmpty(pwd)) {
                    showError("请输入密码！");
                    return;
                } else {
                    // Only the copy sent to login is lowercased. lastUserName keeps its case for
                    // the unfreeze request.
                    String name = lastUserName.toLowerCase();

                    presenter.login(name, pwd);
                    // The loading state is shown once the request is handed to the presenter.
                    showLoadingState();
                }

            }
        });
        findPwdText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                TrackReporter.trackSessionNode(activity, ActivityUtils.getAppId(activity), "sdkDot", "sdkDot", "click_rastar_account_forget", "", "", true,
                        DotConstants.DotConfig.eventMap.get("click_rastar_account_forget"));
                // The forgot-password link switches the page manager to the "pwdMain" page.
                dialog.showPage("pwdMain");
            }
        });
    }

    @Override
    public void loadHelpIcon(String linkId) {
        if(activity==null)return;
        // 8 is the value of View.GONE, so a fetch happens only while the icon is still hidden as
        // initContent leaves it.
        if(8 == helpIcon.getVisibility()){
            TrackReporter.trackReportError(activity, new JsonCallback() {
                @Override
                public void handleFail(int code, String message) {
                }

                @Override
                public void onBusinessSuccess(ApiResponse apiResponse) {
                    // The icon is shown for any response code of 200. helpId changes only when
                    // data parses as JSON with an "id" key; otherwise the previous helpId is kept.
                    if(200 == apiResponse.code){
                        if(!TextUtils.isEmpty(apiResponse.data)){
                            try {
                                JSONObject jsonObject = new JSONObject(apiResponse.data);
                                if(jsonObject.has("id")){
                                    helpId = jsonObject.getString("id");
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                        helpIcon.setVisibility(View.VISIBLE);
                    }
                }

            });
        }
    }

    private void openAccountPage(Activity activity, LoginPageManager dialog) {
                // Shows the page manager's "account" page.
                dialog.showPage("account");
    }
}
