/*
 * Builds and runs a floating side-menu dialog: a narrow column of four entries (account, two
 * configurable slots taken from MenuConfig.outsideItems, and "more") beside a content area that
 * holds one page at a time. onCreateView inflates the layout, sizes the content area by screen
 * orientation, fills the column through buildItems and createItemView, and opens the account
 * panel. Each entry's click passes through a per-kind debounce handler into showPanel, which logs
 * a tracking event, fetches or creates the page for that entry id in a static cache, and swaps
 * that page's view into the content area. The views, the page cache and the current page are
 * static, so they outlive a dialog instance until release() clears them, while show() and
 * refreshAll() re-apply the entry labels from the display-state singletons.
 */
package com.dalterio.module.c.pages;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dalterio.framework.config.ActivityUtils;
import com.dalterio.framework.image.ImageLoadCallback;
import com.dalterio.framework.image.ImageLoaderManager;
import com.dalterio.framework.utils.DensityUtils;
import com.dalterio.framework.utils.ResourceUtils;
import com.dalterio.framework.utils.ScreenUtils;
import com.dalterio.framework.view.dialog.BaseDialog;
import com.dalterio.module.coupon.state.CouponDisplayState;
import com.dalterio.module.floatwindow.model.MenuItem;
import com.dalterio.module.floating.AccountSafeState;
import com.dalterio.module.floating.FloatingState;
import com.dalterio.module.floating.display.FloatingTextUtils;
import com.dalterio.module.floating.GiftDisplayState;
import com.dalterio.module.floating.MenuConfig;
import com.dalterio.module.floating.MessageDisplayState;
import com.dalterio.module.floating.ServiceDisplayState;
import com.dalterio.module.ui.base.BaseView;
import com.dalterio.module.login.config.SdkConfig;
import com.dalterio.module.track.TrackReporter;
import com.dalterio.module.track.DotConstants.DotConfig;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * Lifecycle: the constructor sets up the window, the base dialog asks onCreateView for the root
 * view, and each show() refreshes the labels. Because the shared views are static, a new
 * instance's onCreateView discards and rebuilds them; release(), which onCreateView also calls on
 * a rebuild, is the only place here that drops the cached pages and views.
 */
public class SideMenuDialog extends BaseDialog<SideMenuDialog> {

    /**
     * Bundle keys and type values passed to FloatPage and FloatPageCompact through their static
     * args; the type records how showPanel was reached: TYPE_NORMAL from the setting item,
     * TYPE_WEB from the other slot kinds.
     */
    public static final String KEY_TYPE = "type";
    public static final String TYPE_USER = "user";
    public static final String TYPE_NORMAL = "normal";
    public static final String TYPE_WEB = "web";
    public static final String TYPE_MORE = "more";
    public static final String KEY_ITEM_NAME = "float_item_name";
    public static final String KEY_SHOW_NAME = "float_show_name";
    public static final String KEY_TARGET_URL = "float_target_url";

    /**
     * The account panel's cache key reuses the string of TYPE_USER, so one value serves as the
     * panel id in showPanel's switches and as its type argument.
     */
    public static final String KEY_USER_PANEL = TYPE_USER;

    /**
     * Panel ids: ID_ONE and ID_TWO name the two configurable slots filled from outsideItems index
     * 0 and 1, and ID_MORE the more entry. Together with KEY_USER_PANEL they are the panelCache
     * keys and the case labels of several switches, so their values must stay distinct.
     */
    public static final String ID_ONE = "one";
    public static final String ID_TWO = "two";
    public static final String ID_MORE = "more";

    /**
     * Page whose view currently fills the content area; set only by showPanel and nulled by
     * release(). The fast-repeat branches, back handling and activity-result forwarding all read
     * it.
     */
    public static BasePage currentPanel;  //当前面板
    /**
     * Two clicks on the same kind of entry less than this many milliseconds apart count as a
     * repeat: the second click does not reopen the panel but refreshes or resets the page already
     * shown.
     */
    private static final long CLICK_INTERVAL_MS = 400;

    private Activity activity;

    /**
     * Gate checked by every click handler before a panel is opened; icon highlighting in the click
     * listeners happens before this check.
     */
    private static final boolean ENABLED = true; //是否使用
    /**
     * Pages keyed by panel id, created lazily in showPanel and then reused, so each entry keeps
     * its page and page stack between clicks and across dialog instances until release().
     */
    private static HashMap<String, BasePage> panelCache;  //面板缓存

    /**
     * Time of the last click that opened a panel, one per entry kind. All start at 0, so the first
     * click always passes the interval check. Every extension item shares lastExtendClickTime, and
     * both gift kinds share lastGiftClickTime through handleGiftItem.
     */
    private long lastUserClickTime;
    private long lastMoreClickTime;
    private long lastExtendClickTime;
    private long lastGiftClickTime;
    private long lastServiceClickTime;
    private long lastForumClickTime;
    private long lastIdClickTime;
    private long lastMessageClickTime;
    private long lastSettingClickTime;
    private long lastCouponClickTime;

    /**
     * Shared view tree: assigned by onCreateView and buildItems, nulled by release().
     */
    private static View rootView;               //根视图
    private static LinearLayout sideLayout;     //侧边栏容器
    private static RelativeLayout contentLayout; //路由视图容器
    private static LinearLayout containerLayout;
    private static ImageButton shrinkButton; //收缩按钮
    /**
     * itemViews holds the four entries in column order; iconStates holds the SelectableIcon of
     * every entry except the account one, so setIconsSelected never touches the avatar.
     */
    private static ArrayList<View> itemViews; //本地菜单项
    private static ArrayList<SelectableIcon> iconStates;
    /**
     * Labels of the account and more entries, rewritten by updateItemView.
     */
    private TextView nameView, moreNameView; //名称

    private static ImageView avatarView;  //头像
    /**
     * screenWidth is in pixels from ScreenUtils; contentWidth is derived from it in onCreateView
     * and applied to the content area.
     */
    private static int screenWidth;  //屏幕宽度
    private static int contentWidth;  //内容视图宽度


    /**
     * Label views of the configurable slots keyed by itemName, filled by createItemView so
     * updateItemView and the click handlers can rewrite them later; the extension (default) case
     * registers none.
     */
    private HashMap<String, TextView> itemNameViews = new HashMap<>();

    /**
     * Whether this instance has built the shared static views itself.
     */
    private boolean viewsBuilt;

    /**
     * The context must be an Activity: it is cast here and later used for inflation, resources,
     * image loading and tracking, so any other context fails with a ClassCastException.
     */
    public SideMenuDialog(Context context) {
        super(context, false, "fw");  //设置弹窗是否点击外部消除显示
        configureWindow();
        activity = (Activity) context;
    }

    /**
     * Resets all static state: each cached page's stack is cleared, then the cache, current page,
     * views and widths are nulled or zeroed, so the next onCreateView starts from nothing. With no
     * cache yet, only the nulling runs.
     */
    public static void release() {
        //如果面板已经缓存，释放面板的内存
        if (panelCache != null) {
            for (Map.Entry<String, BasePage> entry : panelCache.entrySet()) {
                BasePage panel = entry.getValue();
                // Clearing every stack drops the pages pushed inside each panel before the cache
                // reference itself is dropped.
                panel.getPageStack().clear();
            }
        }
        panelCache = null;
        currentPanel = null;
        rootView = null;
        itemViews = null;
        iconStates = null;
        avatarView = null;
        screenWidth = 0;
        contentWidth = 0;
        containerLayout = null;
        sideLayout = null;
        contentLayout = null;
        shrinkButton = null;
    }

    /**
     * 设置窗口属性
     */
    private void configureWindow() {
        // With no window nothing changes. Clearing the translucent status and navigation flags
        // keeps the dialog's content from being drawn under the system bars, and setFlags with the
        // same flag as value and mask turns hardware acceleration on.
        Window window = getWindow();
        if (window != null) {
            window.clearFlags(
                    WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS |
                            WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
            window.setFlags(
                    WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED,
                    WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED);
        }
    }

    /**
     * 添加侧边栏项视图
     */
    private void addItemViews() {
        // buildItems must run first: it creates itemViews and iconStates, which this method then
        // adds to sideLayout.
        buildItems();
        Configuration configuration = activity.getResources().getConfiguration();
        // Spacer height in dp between entries: 25 in portrait, 15 in landscape where vertical room
        // is smaller.
        int distance = 25;
        if (configuration.orientation == Configuration.ORIENTATION_PORTRAIT) {
            //竖屏
            distance = 25;
        } else {
            //横屏
            distance = 15;
        }
        //每个菜单间使用间隔控制
        for (int i = 0; i < itemViews.size(); i++) {
            if (i < itemViews.size()) {
                View line = new View(activity);
                line.setBackgroundColor(Color.TRANSPARENT); //分割线变为透明间隔
                //行布局参数
                LinearLayout.LayoutParams lineLp = new LinearLayout.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT, DensityUtils.dipToPx(activity, distance));
                sideLayout.addView(line, lineLp);
            }
            sideLayout.addView(itemViews.get(i));
        }
    }

    /**
     * 绘制侧边栏
     */
    private void buildItems() {
        // New lists on every build, so icons and views from an earlier build are not kept; entries
        // are added in display order.
        itemViews = new ArrayList<>();
        iconStates = new ArrayList<>();

        //我  布局
        View accountView = LayoutInflater.from(activity)
                .inflate(ResourceUtils.getLayoutId("rsdk_fw_side_out_item_layout", activity), null);
        avatarView = accountView.findViewById(ResourceUtils.getId("rsdk_fw_soi_icon_img", activity));
        nameView = (TextView) accountView.findViewById(ResourceUtils.getId("rsdk_fw_soi_name_tv", activity));
        FloatingTextUtils.setTextByKey(AccountSafeState.getInstance(), nameView, "rsdk_fw_my");
        // Overrides the inflated avatar size to a 35 dp square by changing the layout params in
        // place before the view is attached.
        LinearLayout.LayoutParams accLL = (LinearLayout.LayoutParams) avatarView.getLayoutParams();
        accLL.width = DensityUtils.dipToPx(activity, 35);
        accLL.height = DensityUtils.dipToPx(activity, 35);
        avatarView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        // SdkConfig.isDefaultIcon picks between the plain and the selected account drawable.
        if (SdkConfig.isDefaultIcon){
            avatarView.setImageResource(ResourceUtils.getDrawableId("rsdk_fw_account_icon", activity));
        } else {
            avatarView.setImageResource(ResourceUtils.getDrawableId("rsdk_fw_account_icon_selected", activity));
        }
        // An account click clears every other entry's highlight; a click within CLICK_INTERVAL_MS
        // of the last opening refreshes the PageRouter instead of reopening it.
        accountView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setIconsSelected(false);
                if (ENABLED) {
                    long nowTime = System.currentTimeMillis();
                    if ((nowTime - lastUserClickTime) > CLICK_INTERVAL_MS) {
                        lastUserClickTime = nowTime;
                        showPanel(KEY_USER_PANEL, TYPE_USER, null);
                    } else {
                        // Example: a first click at 1000 ms opens the panel and stores 1000; a
                        // click at 1300 ms is 300 ms later and lands here; one at 1500 ms is 500
                        // ms after the stored time and opens again, because this branch never
                        // updates the timestamp.
                        if (currentPanel instanceof PageRouter) {
                            PageRouter pageRouter = (PageRouter) currentPanel;
                            pageRouter.refresh();
                        }

                    }
                }
            }
        });
        itemViews.add(accountView);


        // MenuConfig.outsideItems must hold at least two entries: index 0 becomes slot ID_ONE and
        // index 1 slot ID_TWO.
        itemViews.add(createItemView(ID_ONE, MenuConfig.outsideItems.get(0)));
        itemViews.add(createItemView(ID_TWO, MenuConfig.outsideItems.get(1)));

        //更多  布局
        View moreView = LayoutInflater.from(activity)
                .inflate(ResourceUtils.getLayoutId("rsdk_fw_side_out_item_layout", activity), null);
        final ImageView imageView = moreView.findViewById(ResourceUtils.getId("rsdk_fw_soi_icon_img", activity));
        moreNameView = (TextView) moreView.findViewById(ResourceUtils.getId("rsdk_fw_soi_name_tv", activity));
        FloatingTextUtils.setTextByKey(FloatingState.shouldDisplay(), moreNameView, "rsdk_fw_more");
        imageView.setImageResource(ResourceUtils.getDrawableId("rsdk_fw_more_icon", activity));
        final SelectableIcon moreIcon = new SelectableIcon(activity, imageView, "rsdk_fw_more_icon_selected", "rsdk_fw_more_icon");
        iconStates.add(moreIcon);
        moreView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setIconsSelected(false);
                // Deselecting all and then selecting this icon leaves only the more icon
                // highlighted.
                moreIcon.select();
                if (ENABLED) {
                    long now = System.currentTimeMillis();
                    if (now - lastMoreClickTime > CLICK_INTERVAL_MS) {
                        lastMoreClickTime = now;
                        showPanel(ID_MORE, TYPE_MORE, null);
                    } else {
                        // A quick repeat on more calls resetPages on the MainPage instead of
                        // showing the panel again.
                        if (currentPanel instanceof MainPage) {
                            MainPage mainPage = (MainPage) currentPanel;
                            mainPage.resetPages();
                        }
                    }
                }
            }
        });

        itemViews.add(moreView);
    }

    @Override
    public void show() {
        super.show();
        updateItemView(KEY_USER_PANEL, TYPE_USER, null);
        updateItemView(ID_ONE, TYPE_WEB, MenuConfig.outsideItems.get(0));
        updateItemView(ID_TWO, TYPE_WEB, MenuConfig.outsideItems.get(1));
        updateItemView(ID_MORE, TYPE_MORE, null);
        // When the more page is current and its stack holds only the main page, the page is
        // cleared and rebuilt on every opening; with deeper pages on the stack, the pages the user
        // opened are left as they were.
        if (currentPanel instanceof MainPage) {
            MainPage routerPage = (MainPage) currentPanel;
            if (routerPage.getPageStack().size() == 1) { //只有主页
                MainPage mainPage = routerPage;
                mainPage.clearPages();
                mainPage.buildView();
            }

        }

    }

    /**
     * 扩展项的菜单处理
     *
     * @param id
     * @param item
     */
    private void handleExtendItem(String id, MenuItem item) {
        // Handles every extension item in either slot; since they share lastExtendClickTime, one
        // debounce window covers both slots.
        if (ENABLED) {
            long now = System.currentTimeMillis();
            if (now - lastExtendClickTime > CLICK_INTERVAL_MS) {
                lastExtendClickTime = now;
                showPanel(id, TYPE_WEB, item);
            } else {
                // On a quick repeat, the page for the clicked slot goes back to its main view; the
                // instanceof checks skip this when another panel is current.
                if (ID_ONE.equals(id)) {
                    if (currentPanel instanceof FloatPage) {
                        ((FloatPage) currentPanel).resetToMain();
                    }
                }
                if (ID_TWO.equals(id)) {
                    if (currentPanel instanceof FloatPageCompact) {
                        ((FloatPageCompact) currentPanel).resetToMain();
                    }
                }
            }
        }
    }

    /**
     * 刷新视图
     */
    public void refreshAll() {
        // Same label refresh as show(), but without rebuilding the more page, so it can run while
        // the dialog stays open.
        updateItemView(KEY_USER_PANEL, TYPE_USER, null);
        updateItemView(ID_MORE, TYPE_MORE, null);
        updateItemView(ID_ONE, TYPE_WEB, MenuConfig.outsideItems.get(0));
        updateItemView(ID_TWO, TYPE_WEB, MenuConfig.outsideItems.get(1));
    }

    /**
     * 更新菜单项视图
     *
     * @param menuId   菜单项Id
     * @param menuType 菜单类型
     * @param item     菜单项
     */
    public void updateItemView(String menuId, String menuType, MenuItem item) {
        // Dispatch is on menuId; for the two slots the label to rewrite is chosen by
        // item.itemName, so a null item leaves slot labels untouched. Only the five state-driven
        // kinds are handled; setting, forum, verification and extension labels keep what
        // createItemView set.
        switch (menuId) {
            case KEY_USER_PANEL:
                FloatingTextUtils.setTextByKey(AccountSafeState.getInstance(), nameView, "rsdk_fw_my");
                break;

            case ID_MORE:
                FloatingTextUtils.setTextByKey(FloatingState.shouldDisplay(), moreNameView, "rsdk_fw_more");
                break;
            case ID_ONE:
            case ID_TWO:
                if (item != null) {
                    switch (item.itemName) {
                        case "msg_display":
                            // A null or empty showName falls back to the localised string key;
                            // otherwise the configured name is used, and in both cases the
                            // display-state singleton is passed along to FloatingTextUtils.
                            if (TextUtils.isEmpty(item.showName)) {
                                FloatingTextUtils.setTextByKey(MessageDisplayState.getInstance(), itemNameViews.get("msg_display"),
                                        "rsdk_fw_message");
                            } else {
                                FloatingTextUtils.setText(MessageDisplayState.getInstance(), itemNameViews.get("msg_display"),
                                        item.showName);
                            }
                            break;

                        // Both gift kinds read GiftDisplayState but fall back to different string
                        // keys.
                        case "gift_code_display":
                            if (TextUtils.isEmpty(item.showName)) {
                                FloatingTextUtils.setTextByKey(GiftDisplayState.getInstance(), itemNameViews.get("gift_code_display"),
                                        "rsdk_fw_git_code");
                            } else {
                                FloatingTextUtils.setText(GiftDisplayState.getInstance(), itemNameViews.get("gift_code_display"),
                                        item.showName);
                            }
                            break;

                        case "kf_display":
                            if (TextUtils.isEmpty(item.showName)) {
                                FloatingTextUtils.setTextByKey(ServiceDisplayState.getInstance(), itemNameViews.get("kf_display"),
                                        "rsdk_fw_services");
                            } else {
                                FloatingTextUtils.setText(ServiceDisplayState.getInstance(), itemNameViews.get("kf_display"),
                                        item.showName);
                            }
                            break;

                        case "gf_display":
                            if (TextUtils.isEmpty(item.showName)) {
                                FloatingTextUtils.setTextByKey(GiftDisplayState.getInstance(), itemNameViews.get("gf_display"),
                                        "rsdk_fw_git");
                            } else {
                                FloatingTextUtils.setText(GiftDisplayState.getInstance(), itemNameViews.get("gf_display"),
                                        item.showName);
                            }
                            break;

                        case "coupon_display":
                            if (TextUtils.isEmpty(item.showName)) {
                                FloatingTextUtils.setTextByKey(CouponDisplayState.getInstance(), itemNameViews.get("coupon_display"),
                                        "rsdk_fw_coupon");
                            } else {
                                FloatingTextUtils.setText(CouponDisplayState.getInstance(), itemNameViews.get("coupon_display"),
                                        item.showName);
                            }
                            break;
                    }
                }
                break;
        }
    }
    //=============================== 流程控制 ===================================

    /**
     * 执行回调
     *
     * @param requestCode
     * @param resultCode
     * @param data
     */
    public void dispatchActivityResult(int requestCode, int resultCode, Intent data) {
        // Forwards only when the dialog is showing and the current panel has a page on top of its
        // stack; in every other case the result is dropped.
        if (currentPanel == null || !isShowing() || currentPanel.getPageStack() == null || currentPanel.getPageStack().peek() == null) {
            return;
        }
        // The top page is cast to BaseView, so every page pushed onto a panel stack must be a
        // BaseView.
        BaseView view = (BaseView) currentPanel.getPageStack().peek();
        view.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public View onCreateView() {
        // The root view is static, but each instance inflates and wires its own: views built by
        // an earlier instance still belong to that dialog's window.
        if (rootView == null || !viewsBuilt) {
            viewsBuilt = true;
            // release() runs first, so the rebuild starts with an empty page cache and the pages
            // made for the old views are dropped along with them.
            release();
            //宽度
            screenWidth = ScreenUtils.getScreenWidth(activity);
            //路由容器
            rootView = LayoutInflater.from(mContext).inflate(
                    ResourceUtils.getLayoutId("rsdk_fw_main_layout", mContext), null);
            // Child views are looked up by resource name through ResourceUtils; the layout names
            // must match the resources bundled with the app.
            containerLayout = (LinearLayout) rootView.findViewById(ResourceUtils.getId("rsdk_fw_ml_container_rl", activity));
            //侧边栏容器
            sideLayout = (LinearLayout) rootView.findViewById(ResourceUtils.getId("rsdk_fw_ml_side_ll", activity));
            //获取内容视图容器
            contentLayout = rootView.findViewById(ResourceUtils.getId("rsdk_fw_ml_content_rl", activity));
            //收缩按钮
            shrinkButton = (ImageButton) rootView.findViewById(ResourceUtils.getId("rsdk_fw_ml_shrink_ibtn", activity));

            //按屏幕方向设置内容宽度
            Configuration configuration = activity.getResources().getConfiguration();
            // Example: a 1080 px portrait width gives 1080 × 0.77 = 831.6, truncated to 831 px; a
            // 2340 px landscape width gives 2340 × 0.43 = 1006.2, truncated to 1006 px.
            if (configuration.orientation == Configuration.ORIENTATION_PORTRAIT) {
                //竖屏
                contentWidth = (int) (screenWidth * 0.77);
            } else {
                //横屏
                contentWidth = (int) (screenWidth * 0.43);
            }
            // The params are changed in place and take effect at the next layout.
            ViewGroup.LayoutParams lp = contentLayout.getLayoutParams();
            lp.width = contentWidth;
            // Empty listeners make the column and the content area clickable, so taps on them are
            // consumed there instead of falling through to an enclosing clickable parent such as
            // containerLayout, whose click dismisses the dialog.
            sideLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                }
            });
            contentLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                }
            });
            //==收缩按钮点击事件
            shrinkButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dismiss();
                }
            });

            // Tapping the container outside the column and content area closes the dialog, like
            // the shrink button; both go through dismiss(), so both report the close event.
            containerLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dismiss();
                }
            });

            // The entries must be added before showPanel, and showPanel needs the contentLayout
            // found above. The account panel is opened by default, which also logs the account
            // tracking event.
            addItemViews();
            showPanel(KEY_USER_PANEL, TYPE_USER, null);
        }

        // When this instance has already built the tree, the same static root is returned without
        // rebuilding.
        return rootView;
    }

    @Override
    public void setUiBeforeShow() {

    }

    @Override
    public void dismiss() {
        super.dismiss();
        // Every dismissal, whether from the shrink button, the container, a back press or a
        // caller, reports the close event after the dialog closes.
        TrackReporter.trackSessionNode(activity, ActivityUtils.getPageName(activity), "sdkDot", "sdkDot", "close_button_index", "", SdkConfig.appKey, true,
                DotConfig.paramMap.get("close_button_index"));
    }

    @Override
    public void onBackPressed() {
        // The current panel handles back first, and the dialog closes only when it returns false.
        // A current panel must exist; onCreateView provides one by opening the account panel.
        if (!currentPanel.handleBack()) {
            dismiss();
        }
    }

    /**
     * Applies select or deselect to every tracked icon; the click handlers call it with false and
     * then select their own icon.
     */
    public void setIconsSelected(boolean selected) {
        for (int i = 0; i < iconStates.size(); i++) {
            if (selected){
                iconStates.get(i).select();
            } else {
                iconStates.get(i).deselect();
            }
        }
    }

    /**
     * 创建一个菜单项
     *
     * @param itemId   按钮id
     * @param menuItem 菜单项数据
     * @return
     */
    private View createItemView(final String itemId, final MenuItem menuItem) {
        // Inflates the shared entry layout; the switch on itemName chooses the icon, the label
        // fallback, the click handler and the display state that drives the label. Any
        // unrecognised itemName is treated as an extension with a remote icon.
        View itemView = LayoutInflater.from(activity)
                .inflate(ResourceUtils.getLayoutId("rsdk_fw_side_out_item_layout", activity), null);
        final ImageView imageView = itemView.findViewById(ResourceUtils.getId("rsdk_fw_soi_icon_img", activity));
        TextView nameView = (TextView) itemView.findViewById(ResourceUtils.getId("rsdk_fw_soi_name_tv", activity));
        switch (menuItem.itemName) {

            case "setting_display":
                imageView.setImageResource(ResourceUtils.getDrawableId("rsdk_fw_setting_icon", activity));
                final SelectableIcon settingIcon = new SelectableIcon(activity, imageView, "rsdk_fw_setting_icon_selected", "rsdk_fw_setting_icon");
                iconStates.add(settingIcon);
                itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        setIconsSelected(false);
                        settingIcon.select();
                        handleSettingItem(itemId, menuItem);
                    }
                });
                // Setting, forum, verification and gift-code labels are set once as plain text, so
                // later display-state changes do not alter them.
                if (TextUtils.isEmpty(menuItem.showName)) {
                    nameView.setText(ResourceUtils.getStringId("rsdk_fw_setting", activity));
                } else {
                    nameView.setText(menuItem.showName);
                }
                itemNameViews.put("setting_display", nameView);
                break;

            case "msg_display":
                imageView.setImageResource(ResourceUtils.getDrawableId("rsdk_fw_news_icon", activity));
                final SelectableIcon messageIcon = new SelectableIcon(activity, imageView, "rsdk_fw_news_icon_selected", "rsdk_fw_news_icon");
                iconStates.add(messageIcon);
                itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        setIconsSelected(false);
                        messageIcon.select();
                        handleMessageItem(itemId, menuItem); //处理
                        // The message handler runs before the reset, and the label is then
                        // rewritten from the reset state, so the entry shows the state after the
                        // click.
                        MessageDisplayState.reset(); //重置状态
                        if (TextUtils.isEmpty(menuItem.showName)) {
                            FloatingTextUtils.setTextByKey(MessageDisplayState.getInstance(), itemNameViews.get("msg_display"),
                                    "rsdk_fw_message");
                        } else {
                            FloatingTextUtils.setText(MessageDisplayState.getInstance(), itemNameViews.get("msg_display"),
                                    menuItem.showName);
                        }
                    }
                });
                if (TextUtils.isEmpty(menuItem.showName)) {
                    FloatingTextUtils.setTextByKey(MessageDisplayState.getInstance(), nameView, "rsdk_fw_message");
                } else {
                    FloatingTextUtils.setText(MessageDisplayState.getInstance(), nameView, menuItem.showName);
                }
                itemNameViews.put("msg_display", nameView);
                break;

            case "coupon_display":
                // The coupon icon is fetched from iconUrl, and a load failure shows the default
                // drawable. Its SelectableIcon receives selectedIcon and iconUrl rather than
                // drawable resource names.
                ImageLoaderManager.getInstance(activity).display(menuItem.iconUrl, imageView, new ImageLoadCallback() {
                    @Override
                    public void onLoaded(ImageView iv, Bitmap bitmap, String url) {
                        iv.setImageBitmap(bitmap);
                    }

                    @Override
                    public void onError(ImageView iv, String url, String msg) {
                        iv.setImageResource(ResourceUtils.getDrawableId("rsdk_fw_default_icon", activity));
                    }
                });
                final SelectableIcon couponIcon = new SelectableIcon(activity, imageView, menuItem.selectedIcon, menuItem.iconUrl);
                iconStates.add(couponIcon);
                itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        setIconsSelected(false);
                        couponIcon.select();
                        handleCouponItem(itemId, menuItem);
                        CouponDisplayState.reset();
                        if (TextUtils.isEmpty(menuItem.showName)) {
                            FloatingTextUtils.setTextByKey(CouponDisplayState.getInstance(), itemNameViews.get("coupon_display"),
                                    "rsdk_fw_coupon");
                        } else {
                            FloatingTextUtils.setText(CouponDisplayState.getInstance(), itemNameViews.get("coupon_display"),
                                    menuItem.showName);
                        }
                    }
                });
                if (TextUtils.isEmpty(menuItem.showName)) {
                    FloatingTextUtils.setTextByKey(CouponDisplayState.getInstance(), nameView, "rsdk_fw_coupon");
                } else {
                    FloatingTextUtils.setText(CouponDisplayState.getInstance(), nameView, menuItem.showName);
                }
                itemNameViews.put("coupon_display", nameView);
                break;

            case "gift_code_display":
                // Gift-code and gift entries share the same drawables and handleGiftItem, and
                // therefore the same debounce timestamp.
                imageView.setImageResource(ResourceUtils.getDrawableId("rsdk_fw_gif_icon", activity));
                final SelectableIcon giftCodeIcon = new SelectableIcon(activity, imageView, "rsdk_fw_git_icon_selected", "rsdk_fw_gif_icon");
                iconStates.add(giftCodeIcon);
                itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        setIconsSelected(false);
                        giftCodeIcon.select();
                        handleGiftItem(itemId, menuItem);
                    }
                });
                if (TextUtils.isEmpty(menuItem.showName)) {
                    nameView.setText(ResourceUtils.getStringId("rsdk_fw_git_code", activity));
                } else {
                    nameView.setText(menuItem.showName);
                }
                itemNameViews.put("gift_code_display", nameView);
                break;

            case "kf_display":
                imageView.setImageResource(ResourceUtils.getDrawableId("rsdk_fw_service_icon", activity));
                final SelectableIcon serviceIcon = new SelectableIcon(activity, imageView, "rsdk_fw_service_icon_selected", "rsdk_fw_service_icon");
                iconStates.add(serviceIcon);
                itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        setIconsSelected(false);
                        serviceIcon.select();
                        handleServiceItem(itemId, menuItem);
                        // A service click rewrites the label without resetting
                        // ServiceDisplayState, unlike the message, coupon and gift clicks.
                        if (TextUtils.isEmpty(menuItem.showName)) {
                            FloatingTextUtils.setTextByKey(ServiceDisplayState.getInstance(), itemNameViews.get("kf_display"),
                                    "rsdk_fw_services");
                        } else {
                            FloatingTextUtils.setText(ServiceDisplayState.getInstance(), itemNameViews.get("kf_display"),
                                    menuItem.showName);
                        }
                    }
                });
                if (TextUtils.isEmpty(menuItem.showName)) {
                    FloatingTextUtils.setTextByKey(ServiceDisplayState.getInstance(), nameView, "rsdk_fw_services");
                } else {
                    FloatingTextUtils.setText(ServiceDisplayState.getInstance(), nameView, menuItem.showName);
                }
                itemNameViews.put("kf_display", nameView);
                break;

            case "lt_display":
                imageView.setImageResource(ResourceUtils.getDrawableId("rsdk_fw_forum_icon", activity));
                final SelectableIcon forumIcon = new SelectableIcon(activity, imageView, "rsdk_fw_forum_icon_selected", "rsdk_fw_forum_icon");
                iconStates.add(forumIcon);
                itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        setIconsSelected(false);
                        forumIcon.select();
                        handleForumItem(itemId, menuItem);
                    }
                });
                if (TextUtils.isEmpty(menuItem.showName)) {
                    nameView.setText(ResourceUtils.getStringId("rsdk_fw_form", activity));
                } else {
                    nameView.setText(menuItem.showName);
                }
                itemNameViews.put("lt_display", nameView);
                break;

            case "id_display":
                imageView.setImageResource(ResourceUtils.getDrawableId("rsdk_fw_verify_icon", activity));
                final SelectableIcon verifyIcon = new SelectableIcon(activity, imageView, "rsdk_fw_verify_icon_selected", "rsdk_fw_verify_icon");
                iconStates.add(verifyIcon);
                itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        setIconsSelected(false);
                        verifyIcon.select();
                        handleIdItem(itemId, menuItem);
                    }
                });
                if (TextUtils.isEmpty(menuItem.showName)) {
                    nameView.setText(ResourceUtils.getStringId("rsdk_fw_real_name", activity));
                } else {
                    nameView.setText(menuItem.showName);
                }
                itemNameViews.put("id_display", nameView);
                break;

            case "gf_display":
                imageView.setImageResource(ResourceUtils.getDrawableId("rsdk_fw_gif_icon", activity));
                final SelectableIcon giftIcon = new SelectableIcon(activity, imageView, "rsdk_fw_git_icon_selected", "rsdk_fw_gif_icon");
                iconStates.add(giftIcon);
                itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        setIconsSelected(false);
                        giftIcon.select();
                        handleGiftItem(itemId, menuItem);
                        GiftDisplayState.reset();
                        if (TextUtils.isEmpty(menuItem.showName)) {
                            FloatingTextUtils.setTextByKey(GiftDisplayState.getInstance(), itemNameViews.get("gf_display"),
                                    "rsdk_fw_git");
                        } else {
                            FloatingTextUtils.setText(GiftDisplayState.getInstance(), itemNameViews.get("gf_display"),
                                    menuItem.showName);
                        }
                    }
                });
                if (TextUtils.isEmpty(menuItem.showName)) {
                    FloatingTextUtils.setTextByKey(GiftDisplayState.getInstance(), nameView, "rsdk_fw_git");
                } else {
                    FloatingTextUtils.setText(GiftDisplayState.getInstance(), nameView, menuItem.showName);
                }
                itemNameViews.put("gf_display", nameView);
                break;

            default:
                // An extension label falls back to the rsdk_fw_extends string; extension labels
                // are not registered in itemNameViews, so updateItemView never rewrites them.
                if (TextUtils.isEmpty(menuItem.showName)) {
                    nameView.setText(ResourceUtils.getStringId("rsdk_fw_extends", activity));
                } else {
                    nameView.setText(menuItem.showName);
                }
                ImageLoaderManager.getInstance(activity).display(menuItem.iconUrl, imageView, new ImageLoadCallback() {
                    @Override
                    public void onLoaded(ImageView iv, Bitmap bitmap, String url) {
                        iv.setImageBitmap(bitmap);
                    }

                    @Override
                    public void onError(ImageView iv, String url, String msg) {
                        iv.setImageResource(ResourceUtils.getDrawableId("rsdk_fw_default_icon", activity));
                    }
                });
                final SelectableIcon extendIcon = new SelectableIcon(activity, imageView, menuItem.selectedIcon, menuItem.iconUrl);
                iconStates.add(extendIcon);
                itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        setIconsSelected(false);
                        extendIcon.select();
                        handleExtendItem(itemId, menuItem);
                    }
                });
                break;
        }

        return itemView;
    }

    /**
     * 设置项点击处理
     *
     * @param id       菜单id
     * @param menuItem 菜单项
     */
    private void handleSettingItem(String id, MenuItem menuItem) {
        // A setting click opens its panel with TYPE_NORMAL; a quick repeat calls showSettingPage
        // on the slot's page instead of resetting it to the main view.
        if (ENABLED) {
            long nowTime = System.currentTimeMillis();
            if ((nowTime - lastSettingClickTime) > CLICK_INTERVAL_MS) {
                lastSettingClickTime = nowTime;
                showPanel(id, TYPE_NORMAL, menuItem);
            } else {
                if (ID_ONE.equals(id)) {
                    if (currentPanel instanceof FloatPage) {
                        FloatPage router = (FloatPage) currentPanel;
                        router.showSettingPage();
                    }
                }
                if (ID_TWO.equals(id)) {
                    if (currentPanel instanceof FloatPageCompact) {
                        FloatPageCompact router = (FloatPageCompact) currentPanel;
                        router.showSettingPage();
                    }
                }

            }
        }
    }

    /**
     * 消息项点击处理
     *
     * @param id
     * @param menuItem
     */
    private void handleMessageItem(String id, MenuItem menuItem) {
        // Message clicks debounce on their own timestamp; a quick repeat sends the slot's page
        // back to its main view.
        if (ENABLED) {
            long now = System.currentTimeMillis();
            if (now - lastMessageClickTime > CLICK_INTERVAL_MS) {
                lastMessageClickTime = now;
                showPanel(id, TYPE_WEB, menuItem);
            } else {
                if (ID_ONE.equals(id)) {
                    if (currentPanel instanceof FloatPage) {
                        ((FloatPage) currentPanel).resetToMain();
                    }
                }
                if (ID_TWO.equals(id)) {
                    if (currentPanel instanceof FloatPageCompact) {
                        ((FloatPageCompact) currentPanel).resetToMain();
                    }
                }

            }
        }
    }

    /**
     * 处理身份认证项
     *
     * @param id
     * @param menuItem
     */
    private void handleIdItem(String id, MenuItem menuItem) {
        // Verification clicks follow the same pattern as message clicks, using lastIdClickTime.
        if (ENABLED) {
            long now = System.currentTimeMillis();
            if (now - lastIdClickTime > CLICK_INTERVAL_MS) {
                lastIdClickTime = now;
                showPanel(id, TYPE_WEB, menuItem);
            } else {
                if (ID_ONE.equals(id)) {
                    if (currentPanel instanceof FloatPage) {
                        ((FloatPage) currentPanel).resetToMain();
                    }
                }
                if (ID_TWO.equals(id)) {
                    if (currentPanel instanceof FloatPageCompact) {
                        ((FloatPageCompact) currentPanel).resetToMain();
                    }
                }
            }
        }
    }

    /**
     * Forum clicks follow the same pattern, using lastForumClickTime.
     */
    private void handleForumItem(String id, MenuItem menuItem) {
        if (ENABLED) {
            long now = System.currentTimeMillis();
            if (now - lastForumClickTime > CLICK_INTERVAL_MS) {
                lastForumClickTime = now;
                showPanel(id, TYPE_WEB, menuItem);
            } else {
                if (ID_ONE.equals(id)) {
                    if (currentPanel instanceof FloatPage) {
                        ((FloatPage) currentPanel).resetToMain();
                    }
                }
                if (ID_TWO.equals(id)) {
                    if (currentPanel instanceof FloatPageCompact) {
                        ((FloatPageCompact) currentPanel).resetToMain();
                    }
                }
            }
        }
    }

    /**
     * Service clicks follow the same pattern, using lastServiceClickTime.
     */
    private void handleServiceItem(String id, MenuItem menuItem) {
        if (ENABLED) {
            long now = System.currentTimeMillis();
            if (now - lastServiceClickTime > CLICK_INTERVAL_MS) {
                lastServiceClickTime = now;
                showPanel(id, TYPE_WEB, menuItem);
            } else {
                if (ID_ONE.equals(id)) {
                    if (currentPanel instanceof FloatPage) {
                        ((FloatPage) currentPanel).resetToMain();
                    }
                }
                if (ID_TWO.equals(id)) {
                    if (currentPanel instanceof FloatPageCompact) {
                        ((FloatPageCompact) currentPanel).resetToMain();
                    }
                }
            }
        }
    }

    /**
     * Shared by gift_code_display and gf_display, so one click of either kind within
     * CLICK_INTERVAL_MS of the other's opening counts as a repeat.
     */
    private void handleGiftItem(String id, MenuItem menuItem) {
        if (ENABLED) {
            long now = System.currentTimeMillis();
            if (now - lastGiftClickTime > CLICK_INTERVAL_MS) {
                lastGiftClickTime = now;
                showPanel(id, TYPE_WEB, menuItem);
            } else {
                if (ID_ONE.equals(id)) {
                    if (currentPanel instanceof FloatPage) {
                        ((FloatPage) currentPanel).resetToMain();
                    }
                }
                if (ID_TWO.equals(id)) {
                    if (currentPanel instanceof FloatPageCompact) {
                        ((FloatPageCompact) currentPanel).resetToMain();
                    }
                }
            }
        }
    }

    /**
     * 优惠券项处理
     *
     * @param id
     * @param menuItem
     */
    private void handleCouponItem(String id, MenuItem menuItem) {
        // Coupon clicks follow the same pattern, using lastCouponClickTime.
        if (ENABLED) {
            long now = System.currentTimeMillis();
            if (now - lastCouponClickTime > CLICK_INTERVAL_MS) {
                lastCouponClickTime = now;
                showPanel(id, TYPE_WEB, menuItem);
            } else {
                if (ID_ONE.equals(id)) {
                    if (currentPanel instanceof FloatPage) {
                        ((FloatPage) currentPanel).resetToMain();
                    }
                }
                if (ID_TWO.equals(id)) {
                    if (currentPanel instanceof FloatPageCompact) {
                        ((FloatPageCompact) currentPanel).resetToMain();
                    }
                }
            }
        }
    }

    /**
     * 加载头像
     *
     * @param avatarUrl 头像地址
     */
    public void loadAvatar(String avatarUrl) {
        // Loads into the static avatarView that buildItems creates, so it only has an effect
        // between onCreateView and release(). The callbacks check the view for null, and a failed
        // load shows the default avatar.
        ImageLoaderManager.getInstance(activity).display(avatarUrl, avatarView,

                new ImageLoadCallback() {
                    @Override
                    public void onLoaded(ImageView imageView, Bitmap bitmap, String target) {
                        if (imageView != null) imageView.setImageBitmap(bitmap);
                    }

                    @Override
                    public void onError(ImageView imageView, String invalid, String ErrorText) {
                        if (imageView != null) {
                            imageView.setImageResource(ResourceUtils.getDrawableId("rsdk_fw_default_avatar", activity));
                        }
                    }
                });
    }

    /**
     * 显示菜单项
     *
     * @param id       菜单项Id
     * @param type     菜单类型
     * @param menuItem 菜单项
     */
    public void showPanel(String id, String type, MenuItem menuItem) {
        //统计
        switch (id) {
            // Each opening is reported first: one tracking event per id and, for the slots, one
            // per itemName. Names not listed, such as coupon_display or gift_code_display, report
            // nothing.
            case KEY_USER_PANEL:
                //我页面埋点
                TrackReporter.trackSessionNode(activity, ActivityUtils.getPageName(activity), "sdkDot", "sdkDot", "account_index", "", SdkConfig.appKey, true,
                        DotConfig.paramMap.get("account_index"));
                break;

            case ID_MORE:
                //更多页面
                TrackReporter.trackSessionNode(activity, ActivityUtils.getPageName(activity), "sdkDot", "sdkDot", "more_index", "", SdkConfig.appKey, true,
                        DotConfig.paramMap.get("more_index"));
                break;
            case ID_ONE:
            case ID_TWO:
                // For ID_ONE and ID_TWO, menuItem must be non-null, because its itemName is read
                // here and again when the page is created.
                switch (menuItem.itemName){
                    case "guess_display":
                        TrackReporter.trackSessionNode(activity, ActivityUtils.getPageName(activity), "sdkDot", "sdkDot", "guess_index", "", SdkConfig.appKey, true,
                                DotConfig.paramMap.get("guess_index"));
                        break;

                    case "setting_display":
                        TrackReporter.trackSessionNode(activity, ActivityUtils.getPageName(activity), "sdkDot", "sdkDot", "setting_index", "", SdkConfig.appKey, true,
                                DotConfig.paramMap.get("setting_index"));
                        break;

                    case "msg_display":
                        TrackReporter.trackSessionNode(activity, ActivityUtils.getPageName(activity), "sdkDot", "sdkDot", "news_index", "", SdkConfig.appKey, true,
                                DotConfig.paramMap.get("news_index"));
                        break;

                    case "ext_01_display":
                        TrackReporter.trackSessionNode(activity, ActivityUtils.getPageName(activity), "sdkDot", "sdkDot", "ext_01_display", "", SdkConfig.appKey, true,
                                DotConfig.paramMap.get("ext_01_display"));
                        break;

                    case "id_display":
                        TrackReporter.trackSessionNode(activity, ActivityUtils.getPageName(activity), "sdkDot", "sdkDot", "id_index", "", SdkConfig.appKey, true,
                                DotConfig.paramMap.get("id_index"));
                        break;

                    case "kf_display":
                        TrackReporter.trackSessionNode(activity, ActivityUtils.getPageName(activity), "sdkDot", "sdkDot", "kefu_index", "", SdkConfig.appKey, true,
                                DotConfig.paramMap.get("kefu_index"));
                        break;

                    case "lt_display":
                        TrackReporter.trackSessionNode(activity, ActivityUtils.getPageName(activity), "sdkDot", "sdkDot", "bbs_index", "", SdkConfig.appKey, true,
                                DotConfig.paramMap.get("bbs_index"));
                        break;

                    case "gf_display":
                        TrackReporter.trackSessionNode(activity, ActivityUtils.getPageName(activity), "sdkDot", "sdkDot", "code_index", "", SdkConfig.appKey, true,
                                DotConfig.paramMap.get("code_index"));
                        break;

                    case "ext_02_display":
                        TrackReporter.trackSessionNode(activity, ActivityUtils.getPageName(activity), "sdkDot", "sdkDot", "ext_02_display", "", SdkConfig.appKey, true,
                                DotConfig.paramMap.get("ext_02_display"));
                        break;

                    default:
                        break;
                }

                break;
        }

        // The cache is created lazily because release() nulls it.
        if (panelCache == null) {
            panelCache = new HashMap<>();
        }
        BasePage basePage = panelCache.get(id);
        if (basePage == null) {
            switch (id) {
                case KEY_USER_PANEL:
                    basePage = new PageRouter(activity, this);
                    break;
                case ID_MORE:
                    basePage = new MainPage(activity, this);
                    break;
                // The args are written only when the page is first created. A later call for the
                // same id reuses the cached page and keeps the first args even if menuItem
                // differs. The static args are assigned after the constructor runs and before
                // buildView is called below.
                case ID_ONE:
                    //首次创建时配置参数
                    basePage = new FloatPage(activity, this);
                    Bundle args1 = new Bundle();
                    args1.putString(KEY_TYPE, type);
                    args1.putString(KEY_ITEM_NAME, menuItem.itemName);
                    args1.putString(KEY_SHOW_NAME, menuItem.showName);
                    args1.putString(KEY_TARGET_URL, menuItem.targetUrl);
                    FloatPage.args = args1;
                    break;
                case ID_TWO:
                    //首次创建时配置参数
                    basePage = new FloatPageCompact(activity, this);
                    Bundle args2 = new Bundle();
                    args2.putString(KEY_TYPE, type);
                    args2.putString(KEY_ITEM_NAME, menuItem.itemName);
                    args2.putString(KEY_SHOW_NAME, menuItem.showName);
                    args2.putString(KEY_TARGET_URL, menuItem.targetUrl);
                    FloatPageCompact.args = args2;
                    break;
                // Any id other than the four constants also gets a PageRouter, cached under that
                // id.
                default:
                    basePage = new PageRouter(activity, this);
                    break;
            }

            panelCache.put(id, basePage);
        }

        // The previous page's view is removed and the current page's buildView result is added to
        // fill the area, so buildView runs on every opening, including for cached pages.
        currentPanel = panelCache.get(id);
        contentLayout.removeAllViews();
        ViewGroup.LayoutParams lp = new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        contentLayout.addView(currentPanel.buildView(), lp);
    }
}
