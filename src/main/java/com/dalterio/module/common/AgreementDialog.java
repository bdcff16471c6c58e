/*
 * Builds the consent dialog on BaseDialog's two steps. onCreateView inflates the layout by
 * resource name and stores its views. setUiBeforeShow reads those stored views, so it depends on
 * onCreateView having run first. It chooses between the text view and the WebView and wires both
 * buttons. Each button dismisses the dialog and then tells the optional listener. linkPolicies is
 * static and package-visible so the privacy dialog can link its own text the same way.
 */
package com.dalterio.module.common;

import android.content.Context;
import android.graphics.Color;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.TextView;

import com.dalterio.framework.config.ApiConfig;
import com.dalterio.framework.utils.InputUtils;
import com.dalterio.framework.utils.ResourceUtils;
import com.dalterio.framework.utils.ScreenUtils;
import com.dalterio.framework.view.dialog.BaseDialog;

/**
 * 用户协议与隐私政策同意弹框，shown before init. Without a URL it shows the built-in text with
 * links to the agreement and the policy; with one it shows that page. It cannot be cancelled:
 * only agree or refuse close it.
 */
public class AgreementDialog extends BaseDialog<AgreementDialog> {

    /**
     * Looked up in onCreateView and used in setUiBeforeShow; they are null until the layout has
     * been inflated.
     */
    private TextView contentText;
    private WebView webView;
    private Button refuseButton;
    private Button agreeButton;

    /**
     * Null or empty selects the built-in text instead of a page.
     */
    private final String platformUrl;
    /**
     * Optional; without it the buttons still close the dialog but report nothing.
     */
    private AgreementListener listener;

    public AgreementDialog(Context context) {
        this(context, null);
    }

    public AgreementDialog(Context context, String platformUrl) {
        super(context, true);
        this.platformUrl = platformUrl;
    }

    /**
     * The click handlers read this field only when tapped, so a listener set after show() still
     * receives the answer.
     */
    public AgreementDialog setListener(AgreementListener listener) {
        this.listener = listener;
        return this;
    }

    @Override
    public View onCreateView() {
        View view = LayoutInflater.from(mContext).inflate(ResourceUtils.getLayoutId("rsdk_common_agreement_layout", mContext), null);
        contentText = view.findViewById(ResourceUtils.getViewId("rsdk_common_ag_content_tv", mContext));
        webView = view.findViewById(ResourceUtils.getViewId("rsdk_common_ag_webview", mContext));
        refuseButton = view.findViewById(ResourceUtils.getViewId("rsdk_common_ag_refuse_btn", mContext));
        agreeButton = view.findViewById(ResourceUtils.getViewId("rsdk_common_ag_agree_btn", mContext));
        // With both kinds of cancel turned off, the user can leave only through one of the two
        // buttons.
        setCancelable(false);
        setCanceledOnTouchOutside(false);
        return view;
    }

    @Override
    public void setUiBeforeShow() {
        widthScale(ScreenUtils.isLandscape(mContext) ? 0.5f : 0.88f);
        // TextUtils.isEmpty treats null and "" alike, so the one-argument constructor always takes
        // this branch.
        if (TextUtils.isEmpty(platformUrl)) {
            webView.setVisibility(View.GONE);
            contentText.setVisibility(View.VISIBLE);
            // The links are applied to the text the layout already holds; no text is set here.
            linkPolicies(mContext, contentText);
        } else {
            contentText.setVisibility(View.GONE);
            webView.setVisibility(View.VISIBLE);
            webView.loadUrl(platformUrl);
        }
        refuseButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Dismiss comes before the callback, so the dialog is already closing when the
                // listener acts on the answer.
                dismiss();
                if (listener != null) {
                    listener.onRefuse();
                }
            }
        });
        agreeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                if (listener != null) {
                    listener.onAgree();
                }
            }
        });
    }

    /**
     * Turns the first 《用户协议》 and 《隐私政策》 in the view's text into links that open those
     * pages. A key missing from the text gets no link.
     */
    static void linkPolicies(final Context context, TextView textView) {
        // A copy of the current text, so spans can be added without touching the view until the
        // setText at the end.
        SpannableStringBuilder text = new SpannableStringBuilder(textView.getText());
        // The search keys come from string resources, so the matched words follow the app's
        // language; keys[i] pairs with links[i].
        String[] keys = {
                context.getString(ResourceUtils.getStringId("rsdk_common_user_protocol_dialog_default_use", context)),
                context.getString(ResourceUtils.getStringId("rsdk_common_user_protocol_dialog_default_policy", context))
        };
        final String[] links = {ApiConfig.USER_AGREEMENT_LINK, ApiConfig.PRIVACY_POLICY_LINK};
        for (int i = 0; i < keys.length; i++) {
            // indexOf returns only the first match, so if a key appears twice only its first copy
            // becomes a link.
            int start = text.toString().indexOf(keys[i]);
            if (start < 0) {
                continue;
            }
            // Copied into a final local so each anonymous span keeps the URL for its own key.
            final String link = links[i];
            // The span runs from start to start plus the key length, e.g. a 6-character key found
            // at index 10 covers 10 to 16; EXCLUSIVE_EXCLUSIVE keeps text inserted at either edge
            // outside the link.
            text.setSpan(new ClickableSpan() {
                @Override
                public void onClick(View widget) {
                    InputUtils.openLink(context, link);
                }

                @Override
                public void updateDrawState(TextPaint ds) {
                    // Links are drawn in red and without the default underline.
                    ds.setColor(Color.parseColor("#E60013"));
                    ds.setUnderlineText(false);
                }
            }, start, start + keys[i].length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        // Without LinkMovementMethod the TextView does not pass taps to a ClickableSpan, so the
        // links would not react.
        textView.setMovementMethod(LinkMovementMethod.getInstance());
        textView.setText(text);
    }

    /**
     * One method is called per button tap, after the dialog has been dismissed.
     */
    public interface AgreementListener {
        void onAgree();

        void onRefuse();
    }
}
