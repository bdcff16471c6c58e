/*
 * Builds and runs the normal-mode exit panel from the static fields in ExitConfig. onCreateView
 * inflates the layout by resource name and binds the widgets. setUiBeforeShow then fills the
 * banner and three function slots and wires the click handlers, so it needs the fields that
 * onCreateView assigns. Each handler reads ExitConfig when it is tapped, not when it is set up, so
 * a later applyConfig changes what a tap opens. Taps report a tracking node through TrackReporter
 * and then either open a web page or notify the ExitCallback, and show reports one exposure node.
 */
package com.dalterio.module.exit;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dalterio.framework.image.ImageLoadCallback;
import com.dalterio.framework.image.ImageLoaderManager;
import com.dalterio.framework.config.ApiConfig;
import com.dalterio.framework.config.SdkInfo;
import com.dalterio.framework.utils.ResourceUtils;
import com.dalterio.framework.utils.WebViewUtils;
import com.dalterio.framework.view.dialog.BaseDialog;
import com.dalterio.module.exit.config.ExitConfig;
import com.dalterio.module.track.TrackReporter;
import com.dalterio.module.track.DotConstants.DotConfig;

public class ExitDialog extends BaseDialog<ExitDialog> {

    //页面控件
    private LinearLayout contentLayout;
    /**
     * Shows ExitConfig.imageUrl when it is non-empty, and opens the download page when tapped.
     */
    private ImageView bannerImage;
    private LinearLayout functionLayout;
    /**
     * The three slots map to normalItems indexes 0, 1 and 2 and report the nodes quit_button_gift,
     * quit_button_bbs and quit_button_vip.
     */
    private RelativeLayout functionOneLayout;
    private ImageView functionOneImage;
    private TextView functionOneText;
    private RelativeLayout functionTwoLayout;
    private ImageView functionTwoImage;
    private TextView functionTwoText;
    private RelativeLayout functionThreeLayout;
    private ImageView functionThreeImage;
    private TextView functionThreeText;

    /**
     * Exit calls listener.onConfirm, and continue calls listener.onCancel; both then dismiss the
     * dialog.
     */
    private Button exitButton;
    private Button continueButton;

    //回调监听
    private ExitController.ExitCallback listener;

    /**
     * The cancel listener checks the callback for null, but the exit and continue handlers call it
     * directly, so those buttons need a non-null callback.
     */
    public ExitDialog(Context context, ExitController.ExitCallback callback) {
        super(context,false);

        this.listener = callback;
    }

    @Override
    public void dismiss() {
        super.dismiss();

    }

    @Override
    public View onCreateView() {
        // The layout and every id are looked up by name at runtime through ResourceUtils, so these
        // strings must match the resource names packaged with the app.
        View view = LayoutInflater.from(mContext).inflate(ResourceUtils.getLayoutId("rsdk_exit_type_normal_layout", mContext), null);
        //正常模式
        contentLayout = view.findViewById(ResourceUtils.getId("rsdk_exit_n_content_ll",mContext));
        bannerImage = view.findViewById(ResourceUtils.getId("rsdk_exit_n_banner_img", mContext));
        functionLayout = view.findViewById(ResourceUtils.getId("rsdk_exit_n_function_ll", mContext));
        functionOneLayout = view.findViewById(ResourceUtils.getId("rsdk_exit_n_function_one_rl", mContext));
        functionOneImage = view.findViewById(ResourceUtils.getId("rsdk_exit_n_function_one_img", mContext));
        functionOneText = view.findViewById(ResourceUtils.getId("rsdk_exit_n_function_one_tv", mContext));
        functionTwoLayout = view.findViewById(ResourceUtils.getId("rsdk_exit_n_function_two_rl", mContext));
        functionTwoImage = view.findViewById(ResourceUtils.getId("rsdk_exit_n_function_two_img", mContext));
        functionTwoText = view.findViewById(ResourceUtils.getId("rsdk_exit_n_function_two_tv", mContext));
        functionThreeLayout = view.findViewById(ResourceUtils.getId("rsdk_exit_n_function_three_ll", mContext));
        functionThreeImage = view.findViewById(ResourceUtils.getId("rsdk_exit_n_function_three_img", mContext));
        functionThreeText = view.findViewById(ResourceUtils.getId("rsdk_exit_n_function_three_tv", mContext));
        exitButton = view.findViewById(ResourceUtils.getId("rsdk_exit_n_exit_btn", mContext));
        continueButton = view.findViewById(ResourceUtils.getId("rsdk_exit_n_continue_btn", mContext));

        // An outside touch never cancels the dialog, so onCancel below fires only through other
        // cancel paths, such as the back key when the dialog is cancelable.
        setCanceledOnTouchOutside(false);
        setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                // The callback is optional on this path only.
                if (listener != null) {
                    listener.onCancel();
                }
            }
        });

        return view;
    }

    @Override
    public void setUiBeforeShow() {
        //设置banner
        if(!TextUtils.isEmpty(ExitConfig.imageUrl)){
            // This runs only when imageUrl is neither null nor empty, since TextUtils.isEmpty
            // treats both alike. After reset, or after a type "2" config, the banner keeps the
            // layout's own image. The onError handler is empty, so a failed load also leaves that
            // image in place.
            ImageLoaderManager.getInstance(mContext).display(ExitConfig.imageUrl, bannerImage, new ImageLoadCallback() {
                @Override
                public void onLoaded(ImageView imageView, Bitmap bitmap, String uri) {
                    imageView.setImageBitmap(bitmap);
                }

                @Override
                public void onError(ImageView imageView, String uri, String failInfo) {

                }

            });
        }
        // The listener is attached even when no banner URL was loaded, so the banner stays
        // tappable.
        bannerImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The last argument is looked up in DotConfig.dotMap by the same node name;
                // Map.get gives null when the key is absent.
                TrackReporter.trackSessionNode(mContext, SdkInfo.getDotParams(mContext), "sdkDot",
                        "sdkDot", "quit_button_img", "", "", true, DotConfig.dotMap.get("quit_button_img"));
                // An empty or null downloadUrl falls back to a fixed portal page. reset nulls
                // downloadUrl, and only a type "1" config sets it again.
                if(TextUtils.isEmpty(ExitConfig.downloadUrl)){
                    WebViewUtils.openWeb(mContext, "https://m.portal.example", "web_type_common");
                }else {
                    WebViewUtils.openWeb(mContext, ExitConfig.downloadUrl, "web_type_common");
                }
            }
        });
        //设置功能列表
        if(!TextUtils.isEmpty(ExitConfig.normalItems.get(0).getName())
        && !TextUtils.isEmpty(ExitConfig.normalItems.get(1).getName())
        && !TextUtils.isEmpty(ExitConfig.normalItems.get(2).getName())){
            // The row shows only when all three names are non-empty. For example, names "Gift", ""
            // and "VIP" hide the whole row, even though slots one and three are still filled
            // below. get(0) to get(2) require normalItems to hold at least three entries.
            functionLayout.setVisibility(View.VISIBLE);
        }else {
            functionLayout.setVisibility(View.GONE);
        }

        if(!TextUtils.isEmpty(ExitConfig.normalItems.get(0).getIconUrl())
            && !TextUtils.isEmpty(ExitConfig.normalItems.get(0).getName())){
            // The icon and the label are set together, and only when both the icon URL and the
            // name are present. Otherwise the slot keeps the layout defaults.
            ImageLoaderManager.getInstance(mContext).display(ExitConfig.normalItems.get(0).getIconUrl(), functionOneImage, new ImageLoadCallback() {
                @Override
                public void onLoaded(ImageView imageView, Bitmap bitmap, String uri) {
                    imageView.setImageBitmap(bitmap);
                }

                @Override
                public void onError(ImageView imageView, String uri, String failInfo) {

                }

            });
            functionOneText.setText(ExitConfig.normalItems.get(0).getName());
        }
        // The click handler is set even when the slot was left unfilled above.
        functionOneLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                TrackReporter.trackSessionNode(mContext, SdkInfo.getDotParams(mContext), "sdkDot",
                        "sdkDot", "quit_button_gift", "", "", true, DotConfig.dotMap.get("quit_button_gift"));
                // An empty link for slot one falls back to ApiConfig.giftUrl.
                if(TextUtils.isEmpty(ExitConfig.normalItems.get(0).getLinkUrl())){
                    WebViewUtils.openWeb(mContext, ApiConfig.giftUrl, "web_type_common");
                }else {
                    WebViewUtils.openWeb(mContext, ExitConfig.normalItems.get(0).getLinkUrl(), "web_type_common");
                }
            }
        });
        if(!TextUtils.isEmpty(ExitConfig.normalItems.get(1).getIconUrl())
                && !TextUtils.isEmpty(ExitConfig.normalItems.get(1).getName())){
            ImageLoaderManager.getInstance(mContext).display(ExitConfig.normalItems.get(1).getIconUrl(), functionTwoImage, new ImageLoadCallback() {
                @Override
                public void onLoaded(ImageView imageView, Bitmap bitmap, String uri) {
                    imageView.setImageBitmap(bitmap);
                }

                @Override
                public void onError(ImageView imageView, String uri, String failInfo) {

                }

            });
            functionTwoText.setText(ExitConfig.normalItems.get(1).getName());
        }
        // Works like slot one, but reports quit_button_bbs.
        functionTwoLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                TrackReporter.trackSessionNode(mContext, SdkInfo.getDotParams(mContext), "sdkDot",
                        "sdkDot", "quit_button_bbs", "", "", true, DotConfig.dotMap.get("quit_button_bbs"));
                // An empty link for slot two falls back to ApiConfig.bbsUrl.
                if(TextUtils.isEmpty(ExitConfig.normalItems.get(1).getLinkUrl())){
                    WebViewUtils.openWeb(mContext, ApiConfig.bbsUrl, "web_type_common");
                }else {
                    WebViewUtils.openWeb(mContext, ExitConfig.normalItems.get(1).getLinkUrl(), "web_type_common");
                }
            }
        });
        if(!TextUtils.isEmpty(ExitConfig.normalItems.get(2).getIconUrl())
                && !TextUtils.isEmpty(ExitConfig.normalItems.get(2).getName())){
            ImageLoaderManager.getInstance(mContext).display(ExitConfig.normalItems.get(2).getIconUrl(), functionThreeImage, new ImageLoadCallback() {
                @Override
                public void onLoaded(ImageView imageView, Bitmap bitmap, String uri) {
                    imageView.setImageBitmap(bitmap);
                }

                @Override
                public void onError(ImageView imageView, String uri, String failInfo) {

                }

            });
            functionThreeText.setText(ExitConfig.normalItems.get(2).getName());
        }
        // Works like slot one, but reports quit_button_vip.
        functionThreeLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                TrackReporter.trackSessionNode(mContext, SdkInfo.getDotParams(mContext), "sdkDot",
                        "sdkDot", "quit_button_vip", "", "", true, DotConfig.dotMap.get("quit_button_vip"));
                // An empty link for slot three falls back to the same fixed portal page the banner
                // uses.
                if(TextUtils.isEmpty(ExitConfig.normalItems.get(2).getLinkUrl())){
                    WebViewUtils.openWeb(mContext, "https://m.portal.example", "web_type_common");
                }else {
                    WebViewUtils.openWeb(mContext, ExitConfig.normalItems.get(2).getLinkUrl(), "web_type_common");
                }
            }
        });

        //退出游戏
        exitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Exit reports no tracking node of its own. The callback runs before dismiss, so
                // it sees the dialog still showing.
                listener.onConfirm();
                dismiss();

            }
        });

        //继续游戏
        continueButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                TrackReporter.trackSessionNode(mContext, SdkInfo.getDotParams(mContext), "sdkDot",
                        "sdkDot", "quit_button_continue1", "", "", true, DotConfig.dotMap.get("quit_button_continue1"));
                // Continue reports the same onCancel that a back-key cancel does, so the callback
                // cannot tell the two apart; only the tracking node quit_button_continue1 marks
                // this path.
                listener.onCancel();
                dismiss();
            }
        });
    }

    @Override
    public void show() {
        // The exposure node is reported after super.show returns, once for each call to show.
        super.show();
        //退出框曝光
        TrackReporter.trackSessionNode(mContext, SdkInfo.getDotParams(mContext), "sdkDot",
                "sdkDot", "quit_img_index", "", "", true, DotConfig.dotMap.get("quit_img_index"));
    }
}
