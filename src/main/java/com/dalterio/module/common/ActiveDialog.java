/*
 * Shows a blocking access-code prompt and sends the typed code to the server for activation.
 * onCreateView inflates the layout and binds the views. setUiBeforeShow uses those views, so it
 * must run after onCreateView; it sizes the dialog, shows an optional scrolling notice and wires
 * the buttons. The enter button calls activate, whose server callback decrypts the reply and
 * dismisses the dialog only when the reply reports success; the dismiss listener then reports
 * onActive to the caller's callback. A failure only shows a toast and leaves the dialog open for
 * another try.
 */
package com.dalterio.module.common;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.res.Configuration;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dalterio.framework.config.BallImageConfig;
import com.dalterio.framework.http.ApiResponse;
import com.dalterio.framework.http.JsonCallback;
import com.dalterio.framework.utils.ConfigDecryptor;
import com.dalterio.framework.utils.DensityUtils;
import com.dalterio.framework.utils.FileUtils;
import com.dalterio.framework.utils.InputUtils;
import com.dalterio.framework.utils.ResourceUtils;
import com.dalterio.framework.utils.ScreenUtils;
import com.dalterio.framework.view.dialog.BaseDialog;
import com.dalterio.module.common.active.ActiveAppHandler;
import com.dalterio.module.common.api.UnfreezeApi;

import org.json.JSONObject;

/**
 * Access-code dialog. Back key and outside taps cannot close it, so it only goes away through
 * dismiss(), and every dismiss reports onActive.
 */
public class ActiveDialog extends BaseDialog<ActiveDialog> {

    /**
     * Bound in onCreateView; every view field is null until that method runs.
     */
    private EditText inputEdit;
    private Button enterButton;
    private TextView websiteText;
    private TextView qqText;
    private TextView noticeText;
    private RelativeLayout contentContainer;
    /**
     * May be null, in which case a successful activation closes the dialog without reporting
     * anything.
     */
    private ActiveAppHandler.ActiveCallback listener;
    private RelativeLayout noticeLayout;
    private RelativeLayout contentLayout;

    /**
     * Sent together with the typed code in the activation request.
     */
    private String appId;
    /**
     * Opened as a web page when the website text is tapped; an empty or null value makes the tap
     * do nothing.
     */
    private String websiteUrl;
    /**
     * Passed to FileUtils.openQq when qqText is tapped; an empty or null value makes the tap do
     * nothing.
     */
    private String qqNumber;

    public ActiveDialog(Activity context, String appId,
                        String websiteUrl, String qq,
                        ActiveAppHandler.ActiveCallback callback) {
        super(context, true);
        this.appId = appId;
        this.websiteUrl = websiteUrl;
        this.qqNumber = qq;
        this.listener = callback;
    }

    @Override
    public View onCreateView() {
        View contentView = LayoutInflater.from(mContext).inflate(ResourceUtils.getLayoutId("rsdk_common_active_layout", mContext), null);
        inputEdit = contentView.findViewById(ResourceUtils.getViewId("rsdk_common_al_input_et", mContext));
        enterButton = contentView.findViewById(ResourceUtils.getViewId("rsdk_common_al_enter_btn", mContext));
        websiteText = contentView.findViewById(ResourceUtils.getViewId("rsdk_common_al_website_tv", mContext));
        qqText = contentView.findViewById(ResourceUtils.getViewId("rsdk_common_al_qq_tv", mContext));
        noticeText = contentView.findViewById(ResourceUtils.getViewId("rsdk_common_al_notice_tv", mContext));
        contentContainer = contentView.findViewById(ResourceUtils.getViewId("rsdk_common_al_container_ll", mContext));
        noticeLayout = contentView.findViewById(ResourceUtils.getViewId("rsdk_common_al_notice_rl", mContext));
        contentLayout = contentView.findViewById(ResourceUtils.getViewId("rsdk_common_al_content_rl", mContext));
        setCancelable(false);
        setCanceledOnTouchOutside(false);
        // In this class dismiss() is called only after the server answers active "1", so onActive
        // here follows a successful activation.
        setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                if (listener != null) {
                    listener.onActive();
                }
            }
        });
        return contentView;
    }

    @Override
    public void setUiBeforeShow() {
        InputUtils.setupInput(inputEdit, 11,
                mContext.getResources().getString(ResourceUtils.getStringId("rsdk_user_active_hint", mContext)));
        // The width is a fixed dp size turned into a fraction of the screen width. For example, if
        // 330dp comes to 990 px on a 1080 px-wide screen, widthScale gets about 0.92. Landscape
        // uses 345dp instead.
        if (mContext.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
            widthScale((float) DensityUtils.dip2px(mContext, 330F) / ScreenUtils.getScreenWidth(mContext));
        } else {
            widthScale((float) DensityUtils.dip2px(mContext, 345F) / ScreenUtils.getScreenWidth(mContext));
        }
        // The notice row shows only when both the notice text and its link are non-empty; if
        // either is missing, the whole row is hidden.
        if (TextUtils.isEmpty(BallImageConfig.noticeContent) || TextUtils.isEmpty(BallImageConfig.noticeUrl)) {
            noticeLayout.setVisibility(View.GONE);
        } else {
            noticeLayout.setVisibility(View.VISIBLE);
            // repeated so the marquee text keeps scrolling
            noticeText.setText(BallImageConfig.noticeContent + "     " + BallImageConfig.noticeContent + "     "
                    + BallImageConfig.noticeContent + "      " + BallImageConfig.noticeContent + "     " + BallImageConfig.noticeContent);
            // The text view must be selected for its marquee to scroll.
            noticeText.setSelected(true);
            noticeLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    InputUtils.openWeb((Activity) mContext, BallImageConfig.noticeUrl, "web_type_common");
                }
            });
        }
        websiteText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!TextUtils.isEmpty(websiteUrl)) {
                    InputUtils.openWeb((Activity) mContext, websiteUrl, "web_type_common");
                }
            }
        });
        qqText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!TextUtils.isEmpty(qqNumber)) {
                    FileUtils.openQq(mContext, qqNumber);
                }
            }
        });

        enterButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Surrounding spaces are trimmed, so input made only of spaces counts as empty and
                // sends no request.
                String numberStr = inputEdit.getText().toString().trim();
                if (TextUtils.isEmpty(numberStr)) {
                    InputUtils.showToast(mContext, "请输入您的内测资格码！");
                } else {
                    activate(numberStr);
                }
            }
        });
    }

    /**
     * Sends the code with appId; the dialog stays open until a reply says the code is active.
     */
    private void activate(String code) {
        UnfreezeApi.requestActive(mContext, appId, code, new JsonCallback() {
            @Override
            public void onBusinessSuccess(ApiResponse response) {
                // The payload is decrypted before parsing. A decrypt error, bad JSON or a missing
                // active key throws and is caught, so each of these ends in the failure toast
                // below.
                String data = response.data;
                try {
                    data = ConfigDecryptor.decrypt(mContext, data);
                    JSONObject jsonObject = new JSONObject(data);
                    String s = jsonObject.getString("active");
                    // Only the exact string 1 counts as success. dismiss then fires the dismiss
                    // listener, which reports onActive, and the return skips the failure toast.
                    // Any other value, such as 0, falls through to the toast.
                    if (s.equals("1")) {
                        dismiss();
                        return;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                InputUtils.showToast(mContext, "内测资格码激活失败！");
            }

            @Override
            public void handleFail(int errCode, String message) {
                // Transport or server errors show the message they carry and leave the dialog
                // open.
                InputUtils.showToast(mContext, message);
            }
        });
    }

}
