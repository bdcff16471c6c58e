/*
 * Exit dialog that recommends three games from ExitConfig.gameItems and reports the user's
 * decision through an ExitController.ExitCallback. onCreateView binds the views and registers a
 * cancel listener. setUiBeforeShow fills rows one, two and three from items 0, 1 and 2, loads
 * their icons asynchronously and wires every click. show() records a display event after the
 * dialog appears. A tap on a game row opens that game's link page and leaves the dialog open. Exit
 * maps to onConfirm; continue and cancel map to onCancel.
 */
package com.dalterio.module.exit;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dalterio.framework.config.ActivityUtils;
import com.dalterio.framework.image.ImageLoadCallback;
import com.dalterio.framework.image.ImageLoaderManager;
import com.dalterio.framework.utils.InputUtils;
import com.dalterio.framework.utils.ResourceUtils;
import com.dalterio.framework.view.dialog.BaseDialog;
import com.dalterio.module.exit.config.ExitConfig;
import com.dalterio.module.track.DotConstants;
import com.dalterio.module.track.TrackReporter;

public class ExitRecommendDialog extends BaseDialog<ExitRecommendDialog> {

    private LinearLayout contentLayout;
    private RelativeLayout gameOneLayout;
    private ImageView gameOneIcon;
    private TextView gameOneName;
    private TextView gameOneType;
    private RelativeLayout gameTwoLayout;
    private ImageView gameTwoIcon;
    private TextView gameTwoName;
    private TextView gameTwoType;
    private RelativeLayout gameThreeLayout;
    private ImageView gameThreeIcon;
    private TextView gameThreeName;
    private TextView gameThreeType;
    private Button exitButton;
    private Button continueButton;
    /**
     * Only the cancel listener checks this for null; the exit and continue buttons call it without
     * a check, so those paths need a non-null callback.
     */
    private ExitController.ExitCallback callback;

    public ExitRecommendDialog(Context context, ExitController.ExitCallback callback) {
        super(context, false);
        this.callback = callback;
    }

    /**
     * Adds nothing beyond the base dismiss.
     */
    @Override
    public void dismiss() {
        super.dismiss();
    }

    @Override
    public View onCreateView() {
        int layoutId = ResourceUtils.getLayoutRes("rsdk_exit_type_recommend_layout", mContext);
        View view = LayoutInflater.from(mContext).inflate(layoutId, null);
        contentLayout = view.findViewById(ResourceUtils.getIdRes("rsdk_exit_r_content_ll", mContext));
        gameOneLayout = view.findViewById(ResourceUtils.getIdRes("rsdk_exit_r_game_one_rl", mContext));
        gameOneIcon = view.findViewById(ResourceUtils.getIdRes("rsdk_exit_r_game_one_icon_img", mContext));
        gameOneName = view.findViewById(ResourceUtils.getIdRes("rsdk_exit_r_game_one_name_tv", mContext));
        gameOneType = view.findViewById(ResourceUtils.getIdRes("rsdk_exit_r_game_one_type_tv", mContext));
        gameTwoLayout = view.findViewById(ResourceUtils.getIdRes("rsdk_exit_r_game_two_rl", mContext));
        gameTwoIcon = view.findViewById(ResourceUtils.getIdRes("rsdk_exit_r_game_two_icon_img", mContext));
        gameTwoName = view.findViewById(ResourceUtils.getIdRes("rsdk_exit_r_game_two_name_tv", mContext));
        gameTwoType = view.findViewById(ResourceUtils.getIdRes("rsdk_exit_r_game_two_type_tv", mContext));
        gameThreeLayout = view.findViewById(ResourceUtils.getIdRes("rsdk_exit_r_game_three_rl", mContext));
        gameThreeIcon = view.findViewById(ResourceUtils.getIdRes("rsdk_exit_r_game_three_icon_img", mContext));
        gameThreeName = view.findViewById(ResourceUtils.getIdRes("rsdk_exit_r_game_three_name_tv", mContext));
        gameThreeType = view.findViewById(ResourceUtils.getIdRes("rsdk_exit_r_game_three_type_tv", mContext));
        exitButton = view.findViewById(ResourceUtils.getIdRes("rsdk_exit_r_exit_btn", mContext));
        continueButton = view.findViewById(ResourceUtils.getIdRes("rsdk_exit_r_continue_btn", mContext));

        // Outside taps are ignored. Any cancel of the dialog is reported as callback.onCancel.
        setCanceledOnTouchOutside(false);
        setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                if (callback != null) {
                    callback.onCancel();
                }
            }
        });
        return view;
    }

    @Override
    public void setUiBeforeShow() {
        //设置游戏1
        gameOneLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                TrackReporter.trackSessionNode(mContext, ActivityUtils.getAppId(mContext), "sdkDot", "sdkDot", "quit_game_button1", "", "", true, DotConstants.DotConfig.eventMap.get("quit_game_button1"));
                // Opens the link with the "web_type_common" type; the dialog stays open behind the
                // page.
                InputUtils.openWebPage(mContext, ExitConfig.gameItems.get(0).getLinkUrl(), "web_type_common");
            }
        });
        gameOneName.setText(ExitConfig.gameItems.get(0).getName());
        gameOneType.setText(ExitConfig.gameItems.get(0).getType());
        // The icon loads asynchronously, and the bitmap is set on the view passed back. On an
        // error the icon keeps whatever the layout shows.
        ImageLoaderManager.getInstance(mContext).display(ExitConfig.gameItems.get(0).getIconUrl(), gameOneIcon, new ImageLoadCallback() {
            @Override
            public void onLoaded(ImageView view, Bitmap bitmap, String url) {
                view.setImageBitmap(bitmap);
            }

            @Override
            public void onError(ImageView view, String url, String errMsg) {

            }
        });

        //设置游戏2
        gameTwoLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                TrackReporter.trackSessionNode(mContext, ActivityUtils.getAppId(mContext), "sdkDot", "sdkDot", "quit_game_button2", "", "", true, DotConstants.DotConfig.eventMap.get("quit_game_button2"));
                InputUtils.openWebPage(mContext, ExitConfig.gameItems.get(1).getLinkUrl(), "web_type_common");
            }
        });
        gameTwoName.setText(ExitConfig.gameItems.get(1).getName());
        gameTwoType.setText(ExitConfig.gameItems.get(1).getType());
        // Same as row one, using item 1.
        ImageLoaderManager.getInstance(mContext).display(ExitConfig.gameItems.get(1).getIconUrl(), gameTwoIcon, new ImageLoadCallback() {
            @Override
            public void onLoaded(ImageView view, Bitmap bitmap, String url) {
                view.setImageBitmap(bitmap);
            }

            @Override
            public void onError(ImageView view, String url, String errMsg) {

            }
        });

        //设置游戏3
        gameThreeLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                TrackReporter.trackSessionNode(mContext, ActivityUtils.getAppId(mContext), "sdkDot", "sdkDot", "quit_game_button3", "", "", true, DotConstants.DotConfig.eventMap.get("quit_game_button3"));
                InputUtils.openWebPage(mContext, ExitConfig.gameItems.get(2).getLinkUrl(), "web_type_common");
            }
        });
        gameThreeName.setText(ExitConfig.gameItems.get(2).getName());
        gameThreeType.setText(ExitConfig.gameItems.get(2).getType());
        // Same as row one, using item 2.
        ImageLoaderManager.getInstance(mContext).display(ExitConfig.gameItems.get(2).getIconUrl(), gameThreeIcon, new ImageLoadCallback() {
            @Override
            public void onLoaded(ImageView view, Bitmap bitmap, String url) {
                view.setImageBitmap(bitmap);
            }

            @Override
            public void onError(ImageView view, String url, String errMsg) {

            }
        });

        //设置退出按钮点击事件
        exitButton.setOnClickListener(new View.OnClickListener() {
            // dismiss() does not trigger the cancel listener, so confirming cannot also report
            // onCancel.
            @Override
            public void onClick(View v) {
                callback.onConfirm();
                dismiss();
            }
        });

        // Reports onCancel directly and then uses dismiss, not cancel, so the cancel listener does
        // not report it a second time.
        continueButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                TrackReporter.trackSessionNode(mContext, ActivityUtils.getAppId(mContext), "sdkDot", "sdkDot", "quit_game_button_continue", "", "", true, DotConstants.DotConfig.eventMap.get("quit_game_button_continue"));
                callback.onCancel();
                dismiss();
            }
        });
    }

    @Override
    public void show() {
        super.show();

        TrackReporter.trackSessionNode(mContext, ActivityUtils.getAppId(mContext), "sdkDot", "sdkDot", "quit_game_index", "", "", true, DotConstants.DotConfig.eventMap.get("quit_game_index"));
    }

}
