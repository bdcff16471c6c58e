/*
 * Static entry points for SDK UI: hint styling on an EditText, web pages opened through
 * WebViewUtils.openWeb, toasts through ToastUtils, and dialogs built from CommonDialogs,
 * NoticeDialog and NetworkErrorDialog and shown right away. Most public methods are alternate
 * names that delegate unchanged to setHint, openLink, showTipDialog or showUrlDialog.
 * showUrlDialog is the one with its own logic. It runs the caller's action either immediately,
 * when the page cannot be shown, or from the dialog's dismiss listener, so the caller's follow-up
 * step is reached in both cases.
 */
package com.dalterio.framework.utils;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.AbsoluteSizeSpan;
import android.widget.EditText;

import com.dalterio.module.common.CommonCallbacks;
import com.dalterio.module.common.CommonDialogs;
import com.dalterio.module.common.NetworkErrorDialog;
import com.dalterio.module.common.NoticeDialog;

/**
 * Description: 输入框设置，以及打开 SDK 网页、提示框的便捷方法
 *
 * 网页都由 CommonWebActivity 打开；文字提示用 CommonDialogs；按地址显示的网页提示用 NoticeDialog；
 * 网络异常用 NetworkErrorDialog。
 **/
public class InputUtils {

    /** 协议、隐私政策等链接页的页面类型 */
    private static final String WEB_TYPE_LINK = "web_type_link";

    // ---------------------------------------------------------------- 输入框

    /**
     * @Description: 设置输入框提示文字，提示文字使用指定字号（输入的文字仍用控件字号）
     * @param editText 输入框
     * @param hintSizeSp 提示文字字号，sp
     * @param hint 提示文字
     **/
    public static void setHint(EditText editText, int hintSizeSp, String hint) {
        if (editText == null) {
            return;
        }
        // A null hint becomes an empty spannable, which leaves the field with no visible hint.
        String text = hint == null ? "" : hint;
        SpannableString spannable = new SpannableString(text);
        // The span covers the whole hint text and is attached only to the hint, so typed text
        // keeps the control's own size. The true flag makes the size density-scaled rather than
        // raw pixels.
        spannable.setSpan(new AbsoluteSizeSpan(hintSizeSp, true), 0, text.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        editText.setHint(spannable);
    }

    public static void setupInput(EditText editText, int hintSizeSp, String hint) {
        setHint(editText, hintSizeSp, hint);
    }

    public static void setInputLimit(EditText editText, int hintSizeSp, String hint) {
        setHint(editText, hintSizeSp, hint);
    }

    public static void setupEditText(EditText editText, int hintSizeSp, String hint) {
        setHint(editText, hintSizeSp, hint);
    }

    public static void initInputField(EditText editText, int hintSizeSp, String hint) {
        setHint(editText, hintSizeSp, hint);
    }

    // ---------------------------------------------------------------- 网页

    /**
     * @Description: 用 SDK 网页页面打开地址
     * @param webType 页面类型，如 web_type_common、web_type_customer_service、web_type_gift_code_display
     **/
    public static void openWebPage(Context context, String url, String webType) {
        WebViewUtils.openWeb(context, url, webType);
    }

    public static void openWeb(Context context, String url, String webType) {
        WebViewUtils.openWeb(context, url, webType);
    }

    /**
     * @Description: 打开协议、隐私政策等链接
     **/
    public static void openLink(Context context, String url) {
        // Links always use the web_type_link page type, whatever the url.
        WebViewUtils.openWeb(context, url, WEB_TYPE_LINK);
    }

    public static void openUrl(Context context, String url) {
        openLink(context, url);
    }

    public static void openAgreement(Context context, String url) {
        openLink(context, url);
    }

    /**
     * @Description: 在弹框中打开网页，可点外部关闭
     **/
    public static void openWebDialog(Context context, String url) {
        // No action is passed, so nothing runs on close. With a non-Activity context or an empty
        // url, nothing is shown.
        showUrlDialog(context, true, url, null);
    }

    // ---------------------------------------------------------------- 提示

    public static void showToast(Context context, String msg) {
        ToastUtils.showShort(context, msg);
    }

    /**
     * @Description: 单按钮文字提示，须点按钮关闭
     **/
    public static void showTipDialog(Context context, String msg, CommonDialogs.DialogCallback callback) {
        new CommonDialogs(context, false, msg, callback).show();
    }

    public static void showMessage(Context context, String msg, CommonDialogs.DialogCallback callback) {
        showTipDialog(context, msg, callback);
    }

    /**
     * @Description: 服务端返回的错误提示（单按钮），显示服务端消息
     * @param code 服务端错误码
     **/
    public static void showDialog(Activity activity, int code, String msg, CommonDialogs.DialogCallback callback) {
        // code is not used. Only msg is shown, through the same path as showTipDialog.
        showTipDialog(activity, msg, callback);
    }

    /**
     * @Description: 确认/取消两个按钮的提示，按钮用布局默认文字
     * @param cancelable 返回键能否关闭（关闭算取消）
     **/
    public static void showConfirmDialog(Context context, boolean cancelable, String msg, CommonDialogs.ConfirmCallback callback) {
        // Null button texts are passed through so that CommonDialogs falls back to the layout's
        // default wording.
        new CommonDialogs(context, cancelable, msg, null, null, callback).show();
    }

    /**
     * @Description: 确认/取消两个按钮的提示，指定按钮文字
     **/
    public static void showConfirmDialog(Activity activity, boolean cancelable, String msg, String cancelText,
                                         String confirmText, CommonDialogs.ConfirmCallback callback) {
        new CommonDialogs(activity, cancelable, msg, cancelText, confirmText, callback).show();
    }

    /**
     * @Description: 以弹框显示服务端配置的网页（如公告图、登录后提示页），关闭后执行 action
     * @param cancelOutside 能否点外部关闭
     * @param url 网页地址
     **/
    public static void showConfirmDialog(Context context, boolean cancelOutside, String url, CommonCallbacks.CallbackAction action) {
        // Despite its name, this overload shows a NoticeDialog for url rather than a two-button
        // dialog. Overload resolution picks it by the CallbackAction parameter.
        showUrlDialog(context, cancelOutside, url, action);
    }

    public static void showDialog(Context context, boolean cancelOutside, String url, CommonCallbacks.CallbackAction action) {
        showUrlDialog(context, cancelOutside, url, action);
    }

    public static void showMessageWithAction(Context context, boolean cancelOutside, String url, CommonCallbacks.CallbackAction action) {
        showUrlDialog(context, cancelOutside, url, action);
    }

    /**
     * 网页弹框要依附 Activity；不是 Activity 或地址为空时不显示，直接执行 action
     */
    private static void showUrlDialog(Context context, boolean cancelOutside, String url, final CommonCallbacks.CallbackAction action) {
        // NoticeDialog needs an Activity. With any other context or an empty url, the action runs
        // at once on the calling thread.
        if (!(context instanceof Activity) || TextUtils.isEmpty(url)) {
            if (action != null) {
                action.onAction();
            }
            return;
        }
        NoticeDialog dialog = new NoticeDialog((Activity) context, cancelOutside, url);
        if (action != null) {
            // The action hangs on the dismiss listener, so it fires however the dialog closes: by
            // its own controls, by an outside tap when that is allowed, or by dismiss() from code.
            dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface d) {
                    action.onAction();
                }
            });
        }
        dialog.show();
    }

    /**
     * @Description: 网络异常提示（去设置 / 重试），点重试时回调 listener
     **/
    public static void showNetworkError(Context context, NetworkErrorDialog.NetworkErrorListener listener) {
        // The dialog is built and shown in one step and not returned, so callers cannot close it
        // from here.
        new NetworkErrorDialog(context, listener).showRetryDialog();
    }
}
