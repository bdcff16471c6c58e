/*
 * Hosts a floating-menu sub-page as a stack of BaseView pages inside the base container. The
 * static args Bundle picks the root page when buildView runs. Type "normal" gives a settings or
 * ID-verification page, and any other type gives a web page whose address comes from the item name
 * or the passed target URL. openTarget pushes pages on top, the reset and show methods replace the
 * whole stack, and popPage steps back toward the root, redrawing the container each time.
 */
package com.dalterio.module.c.pages;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;

import com.dalterio.framework.config.ApiConfig;
import com.dalterio.module.floating.MenuConfig;
import com.dalterio.module.floatwindow.model.MenuItem;
import com.dalterio.module.account.ui.BindWarningView;
import com.dalterio.module.account.ui.IdVerifyView;
import com.dalterio.module.account.ui.SettingPage;
import com.dalterio.module.account.ui.WebNormalView;
import com.dalterio.module.ui.base.BaseView;
import com.dalterio.module.permission.ui.PermissionPage;

import java.util.Stack;

/**
 * Description: 子菜单页容器
 */
public class FloatPage extends BasePage {

    // 参数集合
    public static Bundle args;
    private String type;
    private String itemName;
    private String showName;
    private String targetUrl;
    // 一些常量字符
    public static final String kf_display = "kf_display";
    public static final String id_display = "id_display";
    public static final String msg_display = "msg_display";
    public static final String gf_display = "gf_display";
    public static final String gift_code_display = "gift_code_display";
    public static final String ext = "ext";
    public static final String lt_display = "lt_display";
    public static final String coupon_display = "coupon_display";
    public static final String setting_display = "setting_display";
    // 页面栈
    protected Stack<BaseView> pageStack = new Stack<>();

    public FloatPage(Activity activity, SideMenuDialog host) {
        super(activity, host);
    }

    // 重写方法（构建内容容器）
    @Override
    protected View createContentView() {
        // args is static and shared by every instance, so it must be set, with a non-null type,
        // before buildView reaches here; each rebuild reads all four values again.
        type = args.getString("type");
        itemName = args.getString("float_item_name");
        showName = args.getString("float_show_name");
        targetUrl = args.getString("float_target_url");
        // 内容入口
        if (type.equals("normal")) {
            return buildNormalView();
        } else {
            return buildItemView();
        }
    }

    // 构建一个特指URL的展示
    private View buildItemView() {
        // A switch on a null string throws NullPointerException, so float_item_name must be
        // present. Known names map to fixed ApiConfig addresses, and any other name falls back to
        // float_target_url.
        switch (itemName) {
            case gift_code_display:
                WebNormalView.currentPage = ApiConfig.GIFT_CODE_URL;
                break;
            case coupon_display:
                WebNormalView.currentPage = ApiConfig.COUPON_URL;
                break;
            case kf_display:
                WebNormalView.currentPage = ApiConfig.KF_URL;
                break;
            case gf_display:
                WebNormalView.currentPage = ApiConfig.GF_URL;
                break;
            case id_display:
                WebNormalView.currentPage = ApiConfig.ID_URL;
                break;
            case lt_display:
                WebNormalView.currentPage = ApiConfig.LT_URL;
                break;
            case msg_display:
                WebNormalView.currentPage = ApiConfig.MSG_URL;
                break;
            default:
                WebNormalView.currentPage = targetUrl;
                break;
        }
        // These fields are static on WebNormalView, so they hold until any page overwrites them.
        // The root web page is configured without a back button; pages pushed later set it to
        // true.
        WebNormalView.pageTitle = showName;
        WebNormalView.showBackButton = false;
        // Only an empty stack gets a new root. A later buildView reuses the current top, so the
        // settings above change the statics but do not rebuild that page.
        if (pageStack.isEmpty()) {
            pageStack.push(new WebNormalView(this).buildView());
        }
        return pageStack.peek().getContentView();

    }

    // 构造一个普通类型
    private View buildNormalView() {
        // Any item name other than setting_display leads to the ID-verification page, with
        // showVerify cleared first.
        switch (itemName) {
            case setting_display:
                SettingPage.backVisible = false;
                if (pageStack.isEmpty()) {
                    pageStack.push(new SettingPage(this).buildView());
                }
                break;
            default:
                IdVerifyView.showVerify = false;
                if (pageStack.isEmpty()) {
                    pageStack.push(new IdVerifyView(this).buildView());
                }
                break;
        }
        return pageStack.peek().getContentView();
    }


    /**
     * 打开对应的内容
     */
    public void openTarget(String action, MenuItem item) {
        // An action not listed here pushes nothing and only redraws the current top. peek on an
        // empty Stack throws EmptyStackException, so buildView must have run first.
        switch (action) {
            case "web":
                pushProtocolPage(item);
                break;
            case "system_permission":
                pageStack.push(new PermissionPage(this).buildView());
                break;
            case "switch_warning":
                pageStack.push(new BindWarningView(this).buildView());
                break;
        }
        // 处理UI层面
        container.removeAllViews();
        // The container holds one child at a time: the old top is detached and the new top fills
        // the whole area.
        ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        container.addView(pageStack.peek().getContentView(), params);
    }

    // 获取页面栈
    @Override
    public Stack<BaseView> getPageStack() {
        return pageStack;
    }

    // 清除页面栈
    public void clearPages() {
        // Only the stack is emptied; the view already shown stays in the container until the next
        // rebuild, which pushes a fresh root.
        pageStack.clear();
    }

    /**
     * 页面栈重置为网页页面
     */
    public void resetToMain() {
        pageStack.removeAllElements();
        // This method sets no WebNormalView statics, so the new page is built with whatever
        // address, title and back-button flag were set last.
        pageStack.push(new WebNormalView(this).buildView());
        // 处理UI层面
        container.removeAllViews();
        ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        container.addView(pageStack.peek().getContentView(), params);
    }

    /**
     * 页面栈重置为设置页面
     */
    public void showSettingPage() {
        pageStack.removeAllElements();
        pageStack.push(new SettingPage(this).buildView());
        // 处理UI层面
        container.removeAllViews();
        ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        container.addView(pageStack.peek().getContentView(), params);
    }

    /**
     * 显示实名详情
     */
    public void showDetailPage() {
        pageStack.removeAllElements();
        pageStack.push(new IdVerifyView(this).buildView());
        // 处理UI层面
        container.removeAllViews();
        ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        container.addView(pageStack.peek().getContentView(), params);
    }

    /**
     * 打开协议类网页
     */
    private void pushProtocolPage(MenuItem item) {
        // An unknown key falls back to targetUrl read from args, not to any address carried by the
        // item.
        switch (item.key) {
            case "user_agreement":
                WebNormalView.currentPage = ApiConfig.USER_AGREEMENT_URL;
                break;
            case "personal_info_collection_usage_page":
                WebNormalView.currentPage = ApiConfig.PERSONAL_INFO_URL;
                break;
            case "sdk_client_protocol":
                WebNormalView.currentPage = ApiConfig.SDK_CLIENT_PROTOCOL_URL;
                break;
            case "user_privacy_policy":
                WebNormalView.currentPage = ApiConfig.USER_PRIVACY_POLICY_URL;
                break;
            default:
                WebNormalView.currentPage = targetUrl;
                break;
        }
        WebNormalView.pageTitle = item.title;
        WebNormalView.showBackButton = true;
        pageStack.push(new WebNormalView(this).buildView());
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results go only to the top page, the one currently on screen.
        if (pageStack != null && !pageStack.isEmpty()) {
            pageStack.peek().onActivityResult(requestCode, resultCode, data);
        }
    }

    // 页面回退(false:当前不能退)
    @Override
    public boolean popPage(boolean updateCloseStatus) {
        // 根页不能回退
        if (pageStack == null || pageStack.size() <= 1) {
            // With zero or one page there is nothing to go back to, so false tells the caller the
            // back press was not handled here.
            return false;
        }
        // 弹出一层，更新
        pageStack.pop();
        // 处理UI层面
        container.removeAllViews();
        ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        // 通知宿主更新菜单项
        if (updateCloseStatus) {
            // Example: with a web root and one pushed protocol page, popping leaves only the root.
            // When updateCloseStatus is true, the host's item "one" is reset to the first outside
            // menu item and the root gets finishLoading.
            host.updateItemView("one", "web", MenuConfig.outsideItems.get(0));
            pageStack.peek().finishLoading();
        }
        // The revealed page's view was detached when another page was pushed over it, so it can be
        // attached again here.
        container.addView(pageStack.peek().getContentView(), params);
        return true;
    }
}
