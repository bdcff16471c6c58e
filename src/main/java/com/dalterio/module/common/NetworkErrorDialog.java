/*
 * Tells the user the network failed and offers a retry, in one of two forms. showRetryDialog sets
 * a general message with a settings button beside retry. showWithCode appends the error code to
 * another message and shows a single retry button. Both store their values through the setters and
 * then call show, and onCreateView reads message and singleButton to choose which button row is
 * visible. The dialog cannot be cancelled, so among its own buttons only a retry tap closes it,
 * after calling onRetry.
 */
package com.dalterio.module.common;

import android.content.Context;
import android.content.Intent;
import android.provider.Settings;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dalterio.framework.utils.ResourceUtils;
import com.dalterio.framework.utils.ScreenUtils;
import com.dalterio.framework.view.dialog.BaseDialog;

public class NetworkErrorDialog extends BaseDialog<NetworkErrorDialog> {

    /**
     * May be null, in which case retry only dismisses the dialog.
     */
    private NetworkErrorListener listener;

    private String message;
    /**
     * Stays 0 unless setErrorCode is called, so showWithCode would then print -0.
     */
    private int errorCode;
    private boolean singleButton = false;

    private TextView contentText;
    private Button retryButton;
    private Button settingButton;
    private Button oneRetryButton;
    private RelativeLayout singleButtonLayout;
    private RelativeLayout twoButtonLayout;

    public NetworkErrorDialog(Context context, NetworkErrorListener listener) {
        super(context, true);
        this.listener = listener;
    }

    public void showWithCode() {
        // With a code of 404, the message ends in -404】 after the resource text, so setErrorCode
        // must be called first.
        setMessage(mContext.getString(ResourceUtils.getStringId("rsdk_common_rastar_network_content", mContext)) + "-" + errorCode + "】");
        setSingleButton(true);
        show();
    }

    @Override
    public View onCreateView() {
        View contentView = LayoutInflater.from(mContext).inflate(ResourceUtils.getLayoutId("rsdk_network_error_layout", mContext), null);
        contentText = contentView.findViewById(ResourceUtils.getViewId("rsdk_network_error_content", mContext));
        settingButton = contentView.findViewById(ResourceUtils.getViewId("rsdk_network_error_btn_setting", mContext));
        retryButton = contentView.findViewById(ResourceUtils.getViewId("rsdk_network_error_btn_retry", mContext));
        twoButtonLayout = contentView.findViewById(ResourceUtils.getViewId("rsdk_network_error_btn_two_ll", mContext));
        singleButtonLayout = contentView.findViewById(ResourceUtils.getViewId("rsdk_network_error_btn_one_ll", mContext));
        oneRetryButton = contentView.findViewById(ResourceUtils.getViewId("rsdk_network_error_btn_one_retry", mContext));
        // Exactly one of the two button rows is shown, chosen from singleButton as it stands when
        // this runs.
        if (singleButton) {
            singleButtonLayout.setVisibility(View.VISIBLE);
            twoButtonLayout.setVisibility(View.GONE);
        } else {
            singleButtonLayout.setVisibility(View.GONE);
            twoButtonLayout.setVisibility(View.VISIBLE);
        }
        contentText.setText(message);
        settingButton.setText(mContext.getString(ResourceUtils.getStringId("rsdk_common_network_setting", mContext)));
        retryButton.setText(mContext.getString(ResourceUtils.getStringId("rsdk_common_network_retry", mContext)));
        settingButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the system settings without dismissing, so the dialog is still there on
                // return. The new-task flag allows the activity to be started from a non-Activity
                // context.
                mContext.startActivity(new Intent(Settings.ACTION_SETTINGS).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
            }
        });
        retryButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onRetry();
                }
                dismiss();
            }
        });
        // Behaves like the two-button retry, so both layouts report the same onRetry.
        oneRetryButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onRetry();
                }
                dismiss();
            }
        });
        setCanceledOnTouchOutside(false);
        setCancelable(false);
        return contentView;
    }

    @Override
    public void setUiBeforeShow() {
        // The width is a dimension in pixels divided by the screen width; for example, 900 px on a
        // 1080 px screen gives about 0.83.
        widthScale(mContext.getResources().getDimension(ResourceUtils.getDimenId("rsdk_network_error_dlg_width", mContext)) / ScreenUtils.getScreenWidth(mContext));
    }

    public NetworkErrorDialog setMessage(String message) {
        this.message = message;
        return this;
    }

    public NetworkErrorDialog setErrorCode(int errorCode) {
        this.errorCode = errorCode;
        return this;
    }

    public NetworkErrorDialog setSingleButton(boolean single) {
        this.singleButton = single;
        return this;
    }

    public void showRetryDialog(){
        setMessage(mContext.getString(ResourceUtils.getStringId("rsdk_common_network_content", mContext)));
        setSingleButton(false);
        show();
    }

    public interface NetworkErrorListener {
        void onRetry();
    }
}
