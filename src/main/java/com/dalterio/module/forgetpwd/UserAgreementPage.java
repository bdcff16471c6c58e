/*
 * Displays either the user agreement or the privacy policy in an embedded web view, choosing the
 * title and URL from the agreementKey given to the constructor. createContentView builds the
 * layout and inserts the web view holder, and initContent loads the page and wires the back
 * button. For any key other than "user_agreement" or "privacy_policy", the title keeps its layout
 * value and no URL is loaded.
 */
package com.dalterio.module.forgetpwd;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dalterio.framework.config.ApiConfig;
import com.dalterio.framework.utils.ResourceUtils;
import com.dalterio.framework.webview.SdkWebViewHolder;
import com.dalterio.module.forgetpwd.base.BaseView;
import com.dalterio.module.login.LoginPageManager;

public class UserAgreementPage extends BaseView<UserAgreementPage> {

    private String agreementKey;
    /**
     * The name of the page to return to. It is static, so whoever opens this page sets it, and the
     * back button passes it unchanged to replacePage.
     */
    public static String backPage;
    private ImageView backButton;
    private TextView titleView;
    private RelativeLayout containerLayout;
    private RelativeLayout contentLayout;
    /**
     * Created in createContentView and used by initContent, so createContentView must run first.
     */
    private SdkWebViewHolder webHolder;

    public UserAgreementPage(Activity activity, String agreementKey, LoginPageManager pageManager) {
        super(activity, pageManager);
        this.agreementKey = agreementKey;
    }

    @Override
    protected View createContentView() {
        View view = LayoutInflater.from(activity).inflate(ResourceUtils.getLayoutId("rsdk_user_user_agreement_layout", activity), null);
        backButton = view.findViewById(ResourceUtils.getViewId("rsdk_user_user_agreement_back_btn", activity));
        contentLayout = view.findViewById(ResourceUtils.getViewId("rsdk_user_user_agreement_content_rl", activity));
        containerLayout = view.findViewById(ResourceUtils.getViewId("rsdk_user_user_agreement_container_rl", activity));
        titleView = view.findViewById(ResourceUtils.getViewId("rsdk_user_user_agreement_title", activity));
        if (agreementKey.equals("user_agreement")) {
            titleView.setText(ResourceUtils.getStringId("rsdk_user_agreement", activity));
        } else if (agreementKey.equals("privacy_policy")) {
            titleView.setText(ResourceUtils.getStringId("rsdk_user_privacy_policy", activity));
        }

        // Both dimensions are -1 (MATCH_PARENT), so the web view fills the content layout.
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(-1, -1);

        webHolder = new SdkWebViewHolder(activity);
        contentLayout.addView(webHolder.getHolderView(), layoutParams);
        return view;
    }

    @Override
    protected void initContent() {
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Back replaces this page with whatever page backPage names at the moment of the
                // click.
                dialog.replacePage(backPage);
            }
        });
        // The URLs come from ApiConfig, and the same two keys as the title decide which one is
        // loaded.
        if (agreementKey.equals("user_agreement")) {
            webHolder.loadUrl(ApiConfig.userAgreementUrl);
        } else if (agreementKey.equals("privacy_policy")) {
            webHolder.loadUrl(ApiConfig.privacyPolicyUrl);
        }

    }
}
