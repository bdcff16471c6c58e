/*
 * Builds a grid of menu tiles from MenuConfig.insideItems. createItemView turns each item into a
 * tile with an icon, a label, a SelectableIcon and a click handler, chosen by the item's type
 * string. loadData then lays the tiles into rows, with the column count and tile width set by
 * screen orientation. Tapping a tile calls setItemsSelected(false) to clear every icon, selects
 * the tapped one, and asks the MainPage presenter to open a "web" or "setting" page. Gift, coupon,
 * service and message tiles also refresh their own label and ask the host to update its "more"
 * entry. loadData reads views that only createContentView binds, so createContentView must run
 * first.
 */
package com.dalterio.module.account.ui;

import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dalterio.framework.config.ActivityUtils;
import com.dalterio.framework.image.ImageLoaderManager;
import com.dalterio.framework.image.ImageLoadCallback;
import com.dalterio.framework.utils.DensityUtils;
import com.dalterio.framework.utils.ResourceUtils;
import com.dalterio.framework.utils.ScreenUtils;
import com.dalterio.module.floatwindow.model.MenuItem;
import com.dalterio.module.c.pages.BasePage;
import com.dalterio.module.c.pages.MainPage;
import com.dalterio.module.c.pages.SelectableIcon;
import com.dalterio.module.floating.GiftDisplayState;
import com.dalterio.module.floating.MenuConfig;
import com.dalterio.module.floating.display.FloatingTextUtils;
import com.dalterio.module.floating.MessageDisplayState;
import com.dalterio.module.floating.ServiceDisplayState;
import com.dalterio.module.login.config.SdkConfig;
import com.dalterio.module.coupon.state.CouponDisplayState;
import com.dalterio.module.track.DotConstants;
import com.dalterio.module.track.TrackReporter;
import com.dalterio.module.ui.base.BaseView;

import java.util.ArrayList;

public class MorePage extends BaseView {

    /**
     * Header back control; loadData always hides it, so this page shows no back action in its
     * header.
     */
    private RelativeLayout backLayout;
    private TextView titleText;
    private LinearLayout contentLayout;
    /**
     * Tiles in the same order as MenuConfig.insideItems; loadData reads them by index, row by row.
     */
    private ArrayList<View> itemViews;
    /**
     * Holds one icon per tile, appended by createItemView in tile order. Every branch of its
     * switch adds exactly one, so this list stays the same size as itemViews.
     */
    private ArrayList<SelectableIcon> selectables;
    /**
     * Label of the most recently created tile. It is overwritten for every item, so click handlers
     * that change a label keep their own local copy of it.
     */
    private TextView nameText;
    public MorePage(BasePage presenter) {
        super(presenter);
    }

    @Override
    protected void loadData() {
        // The title string is looked up by resource name at runtime.
        titleText.setText(activity.getString(ResourceUtils.getStringId("rsdk_fw_more", activity)));
        backLayout.setVisibility(View.GONE);
        itemViews = new ArrayList();
        // Recreated before the loop because createItemView appends to it. Keeping the old list on
        // a repeated loadData would leave icons of tiles that are no longer shown.
        selectables = new ArrayList<>();
        ArrayList<MenuItem> menuItems = MenuConfig.insideItems;
        for (MenuItem item : menuItems) {
            View view = createItemView(item);
            itemViews.add(view);
        }
        // Cleared before the empty check, so an empty menu leaves the container with no children
        // rather than with tiles from an earlier load.
        contentLayout.removeAllViews();
        if (itemViews == null || itemViews.isEmpty()) {
            return;
        }
        int col_num;
        int h;
        // Any orientation other than portrait, including undefined, gets four columns and a 15dp
        // row gap; portrait gets two columns and a 10dp gap.
        if (activity.getResources().getConfiguration().orientation != Configuration.ORIENTATION_PORTRAIT) {
            col_num = 4;
            h = 15;
        } else {
            col_num = 2;
            h = 10;
        }
        int v_w;
        int screenWidth = ScreenUtils.getScreenWidth(activity);
        // Tile width is a share of the screen width divided across the columns. In portrait,
        // 1080px gives (int)831.6 = 831, and 831/2 = 415px per tile. In landscape, 2340px gives
        // 1006, and 1006/4 = 251px. Integer division drops the remainder.
        if (activity.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
            v_w = ((int) (screenWidth * 0.77)) / col_num;
        } else {
            v_w = ((int) (screenWidth * 0.43)) / col_num;
        }
        // Full rows first, each preceded by a spacer
        int mod = itemViews.size() % col_num;
        // mod is the number of tiles left for the last row, and row is the number of full rows.
        // Seven tiles in two columns give mod 1 and row 3: tiles 0–5 fill three rows and tile 6
        // goes to the partial row.
        int row = (itemViews.size() - mod) / col_num;
        for (int i = 0; i < row; i++) {
            View view = new View(activity);
            view.setBackgroundColor(Color.TRANSPARENT);
            // The spacer height is converted from dp to pixels, so the gap scales with screen
            // density.
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, DensityUtils.dp2px(activity, h));
            contentLayout.addView(view,layoutParams);
            LinearLayout linearLayout = new LinearLayout(activity);
            // A full row spans the parent's width and lays its tiles out horizontally.
            layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.WRAP_CONTENT);
            linearLayout.setOrientation(LinearLayout.HORIZONTAL);
            contentLayout.addView(linearLayout,layoutParams);
            for (int j=0;j<col_num;j++) {
                layoutParams = new LinearLayout.LayoutParams(v_w,ViewGroup.LayoutParams.WRAP_CONTENT);
                layoutParams.gravity = Gravity.CENTER;
                // i*col_num+j walks the tiles left to right, row by row. With four columns, row 1
                // holds tiles 4 to 7.
                linearLayout.addView(itemViews.get(i*col_num+j),layoutParams);
            }
        }
        // Remaining items go into a last, partial row
        View view = new View(activity);
        // This spacer and the trailing row are added even when mod is 0. The row then has no
        // children, so only the spacer takes space.
        view.setBackgroundColor(Color.TRANSPARENT);
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, DensityUtils.dp2px(activity, h));
        contentLayout.addView(view,layoutParams);
        LinearLayout linearLayout = new LinearLayout(activity);
        // This row never sets an orientation, so it keeps LinearLayout's default horizontal one.
        // Its width wraps its tiles instead of filling the parent.
        layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,ViewGroup.LayoutParams.WRAP_CONTENT);
        contentLayout.addView(linearLayout,layoutParams);
        for (int j = 0 ; j<mod ; j++) {
            layoutParams = new LinearLayout.LayoutParams(v_w,ViewGroup.LayoutParams.WRAP_CONTENT);
            layoutParams.gravity = Gravity.CENTER;
            // Indexing starts after the last full row. With seven tiles and two columns,
            // row*col_num = 6, so tile 6 is placed here.
            linearLayout.addView(itemViews.get(row*col_num+j),layoutParams);
        }
    }

    @Override
    protected View createContentView() {
        // Inflated without a parent, so the layout params are set by whatever attaches the
        // returned view.
        View view = LayoutInflater.from(activity).inflate(ResourceUtils.getLayoutId("rsdk_fw_more_layout",activity),null);
        titleText = (TextView) view.findViewById(ResourceUtils.getViewId("rsdk_fw_header_title_tv",activity));
        backLayout = (RelativeLayout) view.findViewById(ResourceUtils.getViewId("rsdk_fw_header_back_rl",activity));
        // loadData reads these three fields, so they must be bound before it runs.
        contentLayout = (LinearLayout) view.findViewById(ResourceUtils.getViewId("rsdk_fw_more_content_ll",activity));
        return view;
    }

    /**
     * Calls select or deselect on every tile icon. The click handlers in this class only pass
     * false, to clear all icons before selecting the tapped one.
     */
    private void setItemsSelected(boolean isSelected) {
        for (int i = 0; i < selectables.size(); i++) {
            if (isSelected) {
                selectables.get(i).select();
            } else {
                selectables.get(i).deselect();
            }
        }
    }

    private View createItemView(MenuItem item) {
        // Each item gets its own inflated tile, and the icon and label are looked up inside that
        // tile.
        View view = LayoutInflater.from(activity).inflate(ResourceUtils.getLayoutId("rsdk_fw_side_in_item_layout",activity),null);
        ImageView iconImage = (ImageView) view.findViewById(ResourceUtils.getViewId("rsdk_fw_sii_icon_img",activity));
        nameText = (TextView) view.findViewById(ResourceUtils.getViewId("rsdk_fw_sii_name_tv",activity));
        // The type string picks the icon, the fallback label and the click action. A null type
        // throws NullPointerException here, and an unrecognised type falls to default, which loads
        // its icon from item.iconUrl. Every branch registers one SelectableIcon and returns the
        // tile.
        switch (item.type) {
            case "gf_display": {
                iconImage.setImageResource(ResourceUtils.getDrawableId("rsdk_fw_gif_icon",activity));
                SelectableIcon selectableIcon = new SelectableIcon(activity,iconImage,"rsdk_fw_git_icon_selected",
                        "rsdk_fw_gif_icon");
                selectables.add(selectableIcon);
                // Captures this tile's label, because by the time of the click the nameText field
                // points at a later tile's label.
                final TextView labelView = nameText;
                view.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Clearing all icons first and then selecting this one leaves only the
                        // tapped tile's icon selected by this handler.
                        setItemsSelected(false);
                        selectableIcon.select();
                        // markRead runs before isAvailable is read below, so the refreshed label
                        // reflects the state after marking.
                        GiftDisplayState.markRead();
                        // With no configured text, the label falls back to the named string
                        // resource; otherwise the item's own text is used. Both paths pass the
                        // current availability flag.
                        if (TextUtils.isEmpty(item.text)) {
                            FloatingTextUtils.setTextByKey(
                                    GiftDisplayState.isAvailable(),
                                    labelView,
                                    "rsdk_fw_git");
                        } else {
                            FloatingTextUtils.setText(
                                    GiftDisplayState.isAvailable(),
                                    labelView,
                                    item.text);
                        }
                        openPage("web",item);
                        // Skipped when presenter or its host is null; otherwise the host is asked
                        // to refresh its "more" entry after the read state changed.
                        if (presenter != null && presenter.host != null) {
                            presenter.host.updateItemView("more","more",null);
                        }
                    }
                });
                // The initial flag is true only when MenuConfig.containsKey(item.type) is false
                // and GiftDisplayState reports available.
                boolean shouldShowDot = !MenuConfig.containsKey(item.type)
                        && GiftDisplayState.isAvailable();
                if (TextUtils.isEmpty(item.text)) {
                    FloatingTextUtils.setTextByKey(shouldShowDot, nameText, "rsdk_fw_git");
                } else {
                    FloatingTextUtils.setText(shouldShowDot, nameText, item.text);
                }
                return view;
            }
            case "id_display": {
                iconImage.setImageResource(ResourceUtils.getDrawableId("rsdk_fw_verify_icon",activity));
                SelectableIcon selectableIcon = new SelectableIcon(activity,iconImage,"rsdk_fw_verify_icon_selected",
                        "rsdk_fw_verify_icon");
                selectables.add(selectableIcon);
                view.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        setItemsSelected(false);
                        selectableIcon.select();
                        openPage("web",item);
                    }
                });
                if (TextUtils.isEmpty(item.text)) {
                    // setText with an int treats it as a string resource id, so the fallback label
                    // is resolved from resources.
                    nameText.setText(ResourceUtils.getStringId("rsdk_fw_real_name",activity));
                } else {
                    nameText.setText(item.text);
                }
                return view;
            }
            case "setting_display": {
                iconImage.setImageResource(ResourceUtils.getDrawableId("rsdk_fw_setting_icon",activity));
                SelectableIcon selectableIcon = new SelectableIcon(activity,iconImage,"rsdk_fw_setting_icon_selected",
                        "rsdk_fw_setting_icon");
                selectables.add(selectableIcon);
                view.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        setItemsSelected(false);
                        selectableIcon.select();
                        // Records the settings tap through TrackReporter with the "more_set_index"
                        // code before opening the setting page, which is passed no MenuItem.
                        TrackReporter.trackSessionNode(activity, ActivityUtils.getDeviceId(activity),"sdkDot",
                                "sdkDot","more_set_index","",
                                SdkConfig.SDK_NAME,true,
                                DotConstants.dotCodes.get("more_set_index"));
                        openPage("setting",null);
                    }
                });
                if (TextUtils.isEmpty(item.text)) {
                    nameText.setText(ResourceUtils.getStringId("rsdk_fw_setting",activity));
                } else {
                    nameText.setText(item.text);
                }
                return view;
            }
            case "lt_display": {
                iconImage.setImageResource(ResourceUtils.getDrawableId("rsdk_fw_forum_icon",activity));
                SelectableIcon selectableIcon = new SelectableIcon(activity,iconImage,"rsdk_fw_forum_icon_selected",
                        "rsdk_fw_forum_icon");
                selectables.add(selectableIcon);
                view.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        setItemsSelected(false);
                        selectableIcon.select();
                        openPage("web",item);
                    }
                });
                if (TextUtils.isEmpty(item.text)) {
                    nameText.setText(ResourceUtils.getStringId("rsdk_fw_form",activity));
                } else {
                    nameText.setText(item.text);
                }
                return view;
            }
            case "coupon_display": {
                // The icon comes from item.iconUrl, and a failed load shows the default drawable
                // instead.
                ImageLoaderManager.getInstance(activity).display(item.iconUrl,
                        iconImage,
                        new ImageLoadCallback() {
                            @Override
                            public void onLoaded(ImageView imageView, Bitmap bitmap, String url) {
                                imageView.setImageBitmap(bitmap);
                            }

                            @Override
                            public void onError(ImageView imageView, String url, String msg) {
                                imageView.setImageResource(ResourceUtils.getDrawableId("rsdk_fw_default_icon", activity));
                            }
                        });
                // Unlike the fixed-icon branches, the selected and normal images come from the
                // item itself: selectedIconName and iconUrl.
                SelectableIcon selectableIcon = new SelectableIcon(activity,iconImage, item.selectedIconName, item.iconUrl);
                selectables.add(selectableIcon);
                final TextView labelView = nameText;
                view.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        setItemsSelected(false);
                        selectableIcon.select();
                        //卡券
                        CouponDisplayState.markRead();
                        if (TextUtils.isEmpty(item.text)) {
                            FloatingTextUtils.setTextByKey(
                                    CouponDisplayState.isAvailable(),
                                    labelView,
                                    "rsdk_fw_coupon");
                        } else {
                            FloatingTextUtils.setText(
                                    CouponDisplayState.isAvailable(),
                                    labelView,
                                    item.text);
                        }
                        openPage("web",item);
                        if (presenter != null && presenter.host != null) {
                            presenter.host.updateItemView("more","more",null);
                        }
                    }
                });

                // The flag is true only when MenuConfig.containsKey(item.type) is false and
                // CouponDisplayState reports available.
                boolean shouldShowDot = !MenuConfig.containsKey(item.type)
                        && CouponDisplayState.isAvailable();
                if (TextUtils.isEmpty(item.text)) {
                    FloatingTextUtils.setTextByKey(shouldShowDot, nameText, "rsdk_fw_coupon");
                } else {
                    FloatingTextUtils.setText(shouldShowDot, nameText, item.text);
                }
                return view;
            }
            case "gift_code_display": {
                iconImage.setImageResource(ResourceUtils.getDrawableId("rsdk_fw_gif_icon",activity));
                SelectableIcon selectableIcon = new SelectableIcon(activity,iconImage,"rsdk_fw_git_icon_selected",
                        "rsdk_fw_gif_icon");
                selectables.add(selectableIcon);
                view.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        setItemsSelected(false);
                        selectableIcon.select();
                        openPage("web",item);
                    }
                });
                if (TextUtils.isEmpty(item.text)) {
                    nameText.setText(ResourceUtils.getStringId("rsdk_fw_git_code",activity));
                } else {
                    nameText.setText(item.text);
                }
                return view;
            }
            case "kf_display": {
                iconImage.setImageResource(ResourceUtils.getDrawableId("rsdk_fw_service_icon",activity));
                SelectableIcon selectableIcon = new SelectableIcon(activity,iconImage,"rsdk_fw_service_icon_selected",
                        "rsdk_fw_service_icon");
                selectables.add(selectableIcon);
                final TextView labelView = nameText;
                view.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        setItemsSelected(false);
                        selectableIcon.select();
                        //客服中心
                        if (TextUtils.isEmpty(item.text)) {
                            // Unlike the gift, coupon and message tiles, no markRead call comes
                            // before this refresh, so the flag is whatever ServiceDisplayState
                            // reports at click time.
                            FloatingTextUtils.setTextByKey(
                                    ServiceDisplayState.isAvailable(),
                                    labelView,
                                    "rsdk_fw_services");
                        } else {
                            FloatingTextUtils.setText(
                                    ServiceDisplayState.isAvailable(),
                                    labelView,
                                    item.text);
                        }
                        openPage("web",item);
                        if (presenter != null && presenter.host != null) {
                            presenter.host.updateItemView("more","more",null);
                        }
                    }
                });

                // The flag is true only when MenuConfig.containsKey(item.type) is false and
                // ServiceDisplayState reports available.
                boolean shouldShowDot = !MenuConfig.containsKey(item.type)
                        && ServiceDisplayState.isAvailable();
                if (TextUtils.isEmpty(item.text)) {
                    FloatingTextUtils.setTextByKey(shouldShowDot, nameText, "rsdk_fw_services");
                } else {
                    FloatingTextUtils.setText(shouldShowDot, nameText, item.text);
                }
                return view;
            }
            case "msg_display": {
                iconImage.setImageResource(ResourceUtils.getDrawableId("rsdk_fw_news_icon",activity));
                SelectableIcon selectableIcon = new SelectableIcon(activity,iconImage,"rsdk_fw_news_icon_selected",
                        "rsdk_fw_news_icon");
                selectables.add(selectableIcon);
                final TextView labelView = nameText;
                view.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        setItemsSelected(false);
                        selectableIcon.select();
                        //消息中心
                        MessageDisplayState.markRead();
                        if (TextUtils.isEmpty(item.text)) {
                            FloatingTextUtils.setTextByKey(
                                    MessageDisplayState.isAvailable(),
                                    labelView,
                                    "rsdk_fw_message");
                        } else {
                            FloatingTextUtils.setText(
                                    MessageDisplayState.isAvailable(),
                                    labelView,
                                    item.text);
                        }
                        openPage("web",item);
                        if (presenter != null && presenter.host != null) {
                            presenter.host.updateItemView("more","more",null);
                        }
                    }
                });

                // The flag is true only when MenuConfig.containsKey(item.type) is false and
                // MessageDisplayState reports available.
                boolean shouldShowDot = !MenuConfig.containsKey(item.type)
                        && MessageDisplayState.isAvailable();
                if (TextUtils.isEmpty(item.text)) {
                    FloatingTextUtils.setTextByKey(shouldShowDot, nameText, "rsdk_fw_message");
                } else {
                    FloatingTextUtils.setText(shouldShowDot, nameText, item.text);
                }
                return view;
            }
            default: {
                // Unrecognised types show the item's text, or the resource named rsdk_fw_extends
                // when the item has none.
                if (TextUtils.isEmpty(item.text)) {
                    nameText.setText(ResourceUtils.getStringId("rsdk_fw_extends",activity));
                } else {
                    nameText.setText(item.text);
                }
                ImageLoaderManager.getInstance(activity).display(item.iconUrl,
                        iconImage,
                        new ImageLoadCallback() {
                            @Override
                            public void onLoaded(ImageView imageView, Bitmap bitmap, String url) {
                                imageView.setImageBitmap(bitmap);
                            }

                            @Override
                            public void onError(ImageView imageView, String url, String msg) {
                                imageView.setImageResource(ResourceUtils.getDrawableId("rsdk_fw_default_icon", activity));
                            }
                        });
                // As in the coupon branch, the selected and normal images come from the item's
                // selectedIconName and iconUrl.
                SelectableIcon selectableIcon = new SelectableIcon(activity,iconImage, item.selectedIconName, item.iconUrl);
                selectables.add(selectableIcon);
                view.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        setItemsSelected(false);
                        selectableIcon.select();
                        openPage("web",item);
                    }
                });
                return view;
            }
        }
    }

    /**
     * Casts presenter to MainPage, so tapping a tile under any other presenter type throws
     * ClassCastException.
     */
    private void openPage(String type, MenuItem item) {
        ((MainPage)presenter).openPage(type,item);
    }
}
