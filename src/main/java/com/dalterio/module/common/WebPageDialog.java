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
 * Shows the page at the given URL under a title. The close button and the back key close it;
 * an outside tap only when cancelOutside is set.
 *
 * @param <T> the subclass, returned by the fluent setters
 */
abstract class WebPageDialog<T extends WebPageDialog<T>> extends BaseDialog<T> {

    private TextView titleText;
    private WebView webView;
    private ImageButton closeButton;
    private final String url;
    private final String titleName;

    /**
     * @param titleName name of the title string resource
     */
    WebPageDialog(Activity activity, boolean cancelOutside, String url, String titleName) {
        super(activity, cancelOutside);
        this.url = url;
        this.titleName = titleName;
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
        titleText.setText(ResourceUtils.getStringId(titleName, mContext));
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
