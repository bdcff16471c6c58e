/*
 * Builds the privacy consent dialog from the agreement layout. onCreateView hides the layout's
 * WebView and keeps the text view and buttons. setUiBeforeShow puts the policy string into the
 * text view before calling AgreementDialog.linkPolicies. That order matters because linkPolicies
 * reads the view's current text. Each button dismisses the dialog and then calls the optional
 * callback.
 */
package com.dalterio.module.common;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.TextView;

import com.dalterio.framework.utils.ResourceUtils;
import com.dalterio.framework.utils.ScreenUtils;
import com.dalterio.framework.view.dialog.BaseDialog;

/**
 * 隐私政策弹框: the built-in privacy text with links to the agreement and the policy. It cannot
 * be cancelled: only agree or refuse close it.
 */
public class PolicyDialog extends BaseDialog<PolicyDialog> {

    private TextView contentText;
    private Button refuseButton;
    private Button agreeButton;
    /**
     * Fixed at construction; if null, the buttons only close the dialog.
     */
    private final PolicyCallback callback;

    public PolicyDialog(Context context, PolicyCallback callback) {
        super(context, true);
        this.callback = callback;
    }

    @Override
    public View onCreateView() {
        View view = LayoutInflater.from(mContext).inflate(ResourceUtils.getLayoutId("rsdk_common_agreement_layout", mContext), null);
        contentText = view.findViewById(ResourceUtils.getViewId("rsdk_common_ag_content_tv", mContext));
        // Kept local because this dialog never shows a page; hiding it leaves the text view as the
        // only content.
        WebView webView = view.findViewById(ResourceUtils.getViewId("rsdk_common_ag_webview", mContext));
        webView.setVisibility(View.GONE);
        refuseButton = view.findViewById(ResourceUtils.getViewId("rsdk_common_ag_refuse_btn", mContext));
        agreeButton = view.findViewById(ResourceUtils.getViewId("rsdk_common_ag_agree_btn", mContext));
        setCancelable(false);
        setCanceledOnTouchOutside(false);
        return view;
    }

    @Override
    public void setUiBeforeShow() {
        widthScale(ScreenUtils.isLandscape(mContext) ? 0.5f : 0.88f);
        // setText(int) resolves the resource id to the policy string, which linkPolicies then
        // searches for its keys.
        contentText.setText(ResourceUtils.getStringId("rsdk_common_policy_content", mContext));
        AgreementDialog.linkPolicies(mContext, contentText);
        refuseButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                if (callback != null) {
                    callback.onRefuse();
                }
            }
        });
        agreeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                if (callback != null) {
                    callback.onAgree();
                }
            }
        });
    }

    /**
     * Since the dialog cannot be cancelled, the user leaves only through the two buttons, and each
     * one reports here.
     */
    public interface PolicyCallback {
        void onAgree();

        void onRefuse();
    }
}
