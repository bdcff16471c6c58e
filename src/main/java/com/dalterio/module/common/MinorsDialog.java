package com.dalterio.module.common;

import android.app.Activity;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.dalterio.framework.utils.ResourceUtils;
import com.dalterio.framework.utils.ScreenUtils;
import com.dalterio.framework.view.dialog.BaseDialog;
import com.dalterio.open.common.AppUtils;

/**
 * 未成年人防沉迷限制：the server says the minor's play time is used up. It cannot be cancelled;
 * its only button leaves the game.
 */
public class MinorsDialog extends BaseDialog<MinorsDialog> {

    private TextView tipsText;
    private Button exitButton;
    private String tips;

    public MinorsDialog(Activity activity) {
        super(activity, true);
    }

    /**
     * The server's text. Read in setUiBeforeShow, so a dialog already showing keeps its old text.
     */
    public MinorsDialog setTips(String tips) {
        this.tips = tips;
        return this;
    }

    @Override
    public View onCreateView() {
        View view = LayoutInflater.from(mContext).inflate(ResourceUtils.getLayoutId("rsdk_common_minors_limit_layout", mContext), null);
        tipsText = view.findViewById(ResourceUtils.getViewId("rsdk_common_mll_tips_tv", mContext));
        exitButton = view.findViewById(ResourceUtils.getViewId("rsdk_common_mll_exit_btn", mContext));
        setCancelable(false);
        setCanceledOnTouchOutside(false);
        return view;
    }

    @Override
    public void setUiBeforeShow() {
        widthScale(ScreenUtils.isLandscape(mContext) ? 0.45f : 0.85f);
        // An empty text keeps the layout's default notice.
        if (!TextUtils.isEmpty(tips)) {
            tipsText.setText(tips);
        }
        exitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                AppUtils.exitApp();
            }
        });
    }
}
