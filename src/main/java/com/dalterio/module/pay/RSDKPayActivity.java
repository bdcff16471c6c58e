package com.dalterio.module.pay;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.dalterio.framework.utils.ResourceUtils;
import com.dalterio.framework.utils.ToastUtils;
import com.dalterio.framework.webview.SdkWebViewHolder;

/**
 * Runs a payment that leaves the cashier page, as the extras name it: payType ("upopPay" for
 * UnionPay), payData (the order data the page handed over) and pay_source. UnionPay's order data
 * is the address of the page the pay server prepared for the order; it loads here in the SDK's
 * web view and the close button ends the payment. Any other type or data is refused with a toast.
 */
public class RSDKPayActivity extends Activity {

    private static final String PAY_TYPE_UPOP = "upopPay";

    private SdkWebViewHolder webHolder;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String payType = getIntent().getStringExtra("payType");
        String payData = getIntent().getStringExtra("payData");
        if (!PAY_TYPE_UPOP.equals(payType) || TextUtils.isEmpty(payData)
                || !(payData.startsWith("http://") || payData.startsWith("https://"))) {
            ToastUtils.showShort(this, getString(ResourceUtils.getStringId("rsdk_pay_data_error", this)));
            finish();
            return;
        }
        setContentView(ResourceUtils.getLayoutId("rsdk_pay_activity_layout", this));
        FrameLayout webContainer = (FrameLayout) findViewById(ResourceUtils.getViewId("rsdk_pay_act_web_fl", this));
        ImageView closeImage = (ImageView) findViewById(ResourceUtils.getViewId("rsdk_pay_act_close_iv", this));
        closeImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        webHolder = new SdkWebViewHolder(this);
        webContainer.addView(webHolder.getHolderView(), new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        webHolder.loadUrl(payData);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (webHolder != null) {
            webHolder.handleOnActivityResult(requestCode, resultCode, data);
        }
    }
}
