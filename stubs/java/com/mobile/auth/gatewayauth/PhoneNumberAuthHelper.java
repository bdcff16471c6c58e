/*
 * Stand-in for Alibaba Cloud's phone-number auth SDK (com.mobile.auth.gatewayauth, "one-click
 * login"), which no Maven registry serves. Only the members the SDK calls.
 *
 * The real SDK reads the SIM's number through the carrier and hands back a token that the game
 * server exchanges for that number. This stand-in has no carrier: its auth page (a dialog) asks
 * the user for the number, and the token it hands back names that number in a form the stand-in
 * server reads back ({@link #tokenFor(String)}): "pns_" + Base64url(number) + "_" + random hex.
 */
package com.mobile.auth.gatewayauth;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.InputType;
import android.util.Base64;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.mobile.auth.gatewayauth.model.TokenRet;

import java.nio.charset.Charset;
import java.security.SecureRandom;

/**
 * A singleton that builds its own login dialog, reports results as TokenRet JSON to the token
 * listener and reports taps to the click listener; the landscape, day-light, navigation-bar and
 * checked-scope settings are only stored and never read in this stub, while the real SDK applies
 * them to its auth page.
 */
public class PhoneNumberAuthHelper {

    public static final String CODE_SUCCESS = "600000";
    public static final String CODE_START_AUTHPAGE_SUCCESS = "600001";
    public static final String CODE_ERROR_USER_CANCEL = "700000";
    public static final String CODE_ERROR_USER_SWITCH = "700001";

    private static PhoneNumberAuthHelper instance;

    private final Context context;
    private TokenResultListener tokenListener;
    private AuthUIControlClickListener uiClickListener;
    private final PnsReporter reporter = new PnsReporter();
    private String authSdkInfo = "";
    private AuthUIConfig uiConfig = new AuthUIConfig.Builder().create();
    private AuthRegisterXmlConfig authXmlConfig;
    private AuthRegisterXmlConfig privacyXmlConfig;
    private boolean landscapeFullScreen;
    private boolean dayLight = true;
    private boolean hideNavigationBar;
    private boolean expandCheckedScope;

    private Dialog authPage;
    private Dialog privacyPage;

    private PhoneNumberAuthHelper(Context context) {
        this.context = context;
    }

    public static synchronized PhoneNumberAuthHelper getInstance(Context context, TokenResultListener listener) {
        if (instance == null || instance.context != context) {
            instance = new PhoneNumberAuthHelper(context);
        }
        instance.tokenListener = listener;
        return instance;
    }

    /** The token the auth page hands back for a number. */
    public static String tokenFor(String number) {
        byte[] random = new byte[6];
        new SecureRandom().nextBytes(random);
        StringBuilder hex = new StringBuilder();
        for (byte b : random) {
            hex.append(String.format("%02x", b & 0xff));
        }
        return "pns_" + Base64.encodeToString(number.getBytes(Charset.forName("UTF-8")),
                Base64.URL_SAFE | Base64.NO_WRAP | Base64.NO_PADDING) + "_" + hex;
    }

    /** Logging switch of the real SDK. */
    public static class PnsReporter {
        private boolean loggerEnable;

        /**
         * Only stores the flag, and nothing in this stub reads it; the real SDK turns its own
         * logging on or off with this switch.
         */
        public void setLoggerEnable(boolean enable) {
            loggerEnable = enable;
        }

        public boolean isLoggerEnable() {
            return loggerEnable;
        }
    }

    public PnsReporter getReporter() {
        return reporter;
    }

    public void setAuthSDKInfo(String info) {
        authSdkInfo = info == null ? "" : info;
    }

    public void setUIClickListener(AuthUIControlClickListener listener) {
        uiClickListener = listener;
    }

    public void setAuthListener(TokenResultListener listener) {
        tokenListener = listener;
    }

    /**
     * Pre-fetches what the auth page needs; here there is nothing to fetch, so it reports success
     * at once.
     */
    public void accelerateLoginPage(int timeout, PreLoginResultListener listener) {
        if (listener != null) {
            listener.onTokenSuccess("standin");
        }
    }

    public void keepAuthPageLandscapeFullSreen(boolean value) {
        landscapeFullScreen = value;
    }

    public void setAuthPageUseDayLight(boolean value) {
        dayLight = value;
    }

    public void keepAllPageHideNavigationBar() {
        hideNavigationBar = true;
    }

    public void expandAuthPageCheckedScope(boolean value) {
        expandCheckedScope = value;
    }

    public void setAuthUIConfig(AuthUIConfig config) {
        uiConfig = config == null ? new AuthUIConfig.Builder().create() : config;
    }

    public void addAuthRegisterXmlConfig(AuthRegisterXmlConfig config) {
        authXmlConfig = config;
    }

    public void removeAuthRegisterXmlConfig() {
        authXmlConfig = null;
    }

    public void addPrivacyRegisterXmlConfig(AuthRegisterXmlConfig config) {
        privacyXmlConfig = config;
    }

    public void removePrivacyRegisterXmlConfig() {
        privacyXmlConfig = null;
    }

    /** The stand-in registers no custom views, only layouts: nothing to remove. */
    public void removeAuthRegisterViewConfig() {
    }

    public void removePrivacyAuthRegisterViewConfig() {
    }

    /**
     * Opens the auth page: the custom layout, a field for the number, the agreement box, the login
     * button and the "other login method" link. Reports 600001 once it shows; the login button
     * reports 600000 with the token for the number typed; the link reports 700001 and leaving the
     * page (back) 700000.
     */
    public void getLoginToken(final Context context, int timeout) {
        // The timeout is ignored here, and the dialog waits for the user however long they take;
        // the real SDK uses it to bound how long fetching the token may take.
        if (!(context instanceof Activity) || ((Activity) context).isFinishing()) {
            fail(CODE_ERROR_USER_CANCEL, "授权页无法显示");
            return;
        }
        quitLoginPage();
        final Dialog page = new Dialog(context);
        LinearLayout root = new LinearLayout(context);
        root.setOrientation(LinearLayout.VERTICAL);
        if (authXmlConfig != null && authXmlConfig.layoutId != 0) {
            View custom = LayoutInflater.from(context).inflate(authXmlConfig.layoutId, root, false);
            root.addView(custom);
            if (authXmlConfig.delegate != null) {
                authXmlConfig.delegate.attach(custom);
            }
        }
        final EditText number = new EditText(context);
        number.setInputType(InputType.TYPE_CLASS_PHONE);
        number.setHint("请输入本机号码");
        root.addView(number);
        final CheckBox agree = new CheckBox(context);
        agree.setText(uiConfig.text("privacyBefore", "我已阅读并同意") + uiConfig.text("appPrivacyOne", ""));
        Object privacyState = uiConfig.get("privacyState");
        agree.setChecked(Boolean.TRUE.equals(privacyState));
        agree.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                click("700003", "{\"isChecked\":" + isChecked + "}");
            }
        });
        root.addView(agree);
        Button login = new Button(context);
        login.setText(uiConfig.text("logBtnText", "本机号码一键登录"));
        login.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                click("700002", "{\"isChecked\":" + agree.isChecked() + "}");
                String typed = number.getText().toString().trim();
                if (!typed.matches("1\\d{10}")) {
                    Toast.makeText(context, "请输入正确的手机号码", Toast.LENGTH_SHORT).show();
                    return;
                }
                if (!agree.isChecked()) {
                    showPrivacyAlert(context, agree, typed);
                    return;
                }
                succeed(typed);
            }
        });
        root.addView(login);
        TextView other = new TextView(context);
        other.setText(uiConfig.text("switchAccText", "切换到其他方式"));
        if (!Boolean.TRUE.equals(uiConfig.get("switchAccHidden"))) {
            root.addView(other);
        }
        other.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                click(CODE_ERROR_USER_SWITCH, "{}");
                fail(CODE_ERROR_USER_SWITCH, "用户切换其他登录方式");
            }
        });
        page.setContentView(root, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        page.setCanceledOnTouchOutside(false);
        page.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                fail(CODE_ERROR_USER_CANCEL, "用户取消登录");
            }
        });
        authPage = page;
        page.show();
        if (tokenListener != null) {
            tokenListener.onTokenSuccess(TokenRet.toJson(CODE_START_AUTHPAGE_SUCCESS, "唤起授权页成功", null));
        }
    }

    /** The privacy alert: the custom layout and a button that agrees and logs in. */
    private void showPrivacyAlert(Context context, final CheckBox agree, final String typed) {
        quitPrivacyPage();
        final Dialog alert = new Dialog(context);
        LinearLayout root = new LinearLayout(context);
        root.setOrientation(LinearLayout.VERTICAL);
        if (privacyXmlConfig != null && privacyXmlConfig.layoutId != 0) {
            View custom = LayoutInflater.from(context).inflate(privacyXmlConfig.layoutId, root, false);
            root.addView(custom);
            if (privacyXmlConfig.delegate != null) {
                privacyXmlConfig.delegate.attach(custom);
            }
        }
        Button agreeLogin = new Button(context);
        agreeLogin.setText(uiConfig.text("privacyAlertBtnContent", "同意并登录"));
        agreeLogin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                click("700008", "{}");
                agree.setChecked(true);
                quitPrivacyPage();
                if (Boolean.TRUE.equals(uiConfig.get("privacyAlertIsNeedAutoLogin"))) {
                    succeed(typed);
                }
            }
        });
        root.addView(agreeLogin);
        alert.setContentView(root);
        alert.setCanceledOnTouchOutside(Boolean.TRUE.equals(uiConfig.get("tapPrivacyAlertMaskCloseAlert")));
        privacyPage = alert;
        alert.show();
        click("700006", "{}");
    }

    private void succeed(String typed) {
        if (tokenListener != null) {
            tokenListener.onTokenSuccess(TokenRet.toJson(CODE_SUCCESS, "获取token成功", tokenFor(typed)));
        }
    }

    private void fail(String code, String msg) {
        if (tokenListener != null) {
            tokenListener.onTokenFailed(TokenRet.toJson(code, msg, null));
        }
    }

    private void click(String code, String json) {
        if (uiClickListener != null) {
            uiClickListener.onClick(code, context, json);
        }
    }

    public void quitLoginPage() {
        quitPrivacyPage();
        if (authPage != null) {
            Dialog page = authPage;
            authPage = null;
            page.setOnCancelListener(null);
            if (page.isShowing()) {
                page.dismiss();
            }
        }
    }

    public void quitPrivacyPage() {
        if (privacyPage != null) {
            Dialog alert = privacyPage;
            privacyPage = null;
            if (alert.isShowing()) {
                alert.dismiss();
                click("700007", "{}");
            }
        }
    }
}
