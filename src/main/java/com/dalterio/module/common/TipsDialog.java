package com.dalterio.module.common;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageButton;
import android.widget.TextView;

import com.dalterio.framework.utils.ResourceUtils;
import com.dalterio.framework.utils.ScreenUtils;
import com.dalterio.framework.view.dialog.BaseDialog;

/**
 * 温馨提示：shows the tips page at the given URL. The close button and the back key close it;
 * an outside tap only when cancelOutside is set.
 */
public class TipsDialog extends BaseDialog<TipsDialog> {

    private TextView titleText;
    private WebView webView;
    private ImageButton closeButton;
    private final String url;

    public TipsDialog(Activity activity, boolean cancelOutside, String url) {
        super(activity, cancelOutside);
        this.url = url;
    }

    @Override
    public View onCreateView() {
        View view = LayoutInflater.from(mContext).inflate(ResourceUtils.getLayoutId("rsdk_common_web_dialog_layout", mContext), null);
        titleText = view.findViewById(ResourceUtils.getViewId("rsdk_common_wd_title_tv", mContext));
        webView = view.findViewById(ResourceUtils.getViewId("rsdk_common_wd_webview", mContext));
        closeButton = view.findViewById(ResourceUtils.getViewId("rsdk_common_wd_close_ibtn", mContext));
        return view;
    }

    @Override
    public void setUiBeforeShow() {
        widthScale(ScreenUtils.isLandscape(mContext) ? 0.6f : 0.9f);
        titleText.setText(ResourceUtils.getStringId("rsdk_common_tips_title", mContext));
        webView.getSettings().setJavaScriptEnabled(true);
        webView.loadUrl(url);
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }
}
