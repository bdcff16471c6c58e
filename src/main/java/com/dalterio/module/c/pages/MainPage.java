/*
 * Hosts the main menu as a stack of BaseView pages rooted at a MorePage, showing the top page in
 * the base container. openPage pushes a settings, warning, permission or web page chosen by
 * action, resetPages returns to a fresh root, and popPage steps back one page. After each change
 * the container is cleared and refilled from the top. Web pages take their address, title and
 * back-button flag from WebNormalView statics set just before they are built.
 */
package com.dalterio.module.c.pages;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;

import com.dalterio.framework.config.ApiConfig;
import com.dalterio.module.floatwindow.model.MenuItem;
import com.dalterio.module.account.ui.BindWarningView;
import com.dalterio.module.account.ui.MorePage;
import com.dalterio.module.account.ui.SettingPage;
import com.dalterio.module.account.ui.WebNormalView;
import com.dalterio.module.ui.base.BaseView;
import com.dalterio.module.permission.ui.PermissionPage;

import java.util.Stack;

/** 菜单主页面容器
 */
public class MainPage extends BasePage {

    // 一些常量字符
    public static final String kf_display = "kf_display";
    public static final String id_display = "id_display";
    public static final String msg_display = "msg_display";
    public static final String gf_display = "gf_display";
    public static final String gift_code_display = "gift_code_display";
    public static final String ext = "ext";
    public static final String lt_display = "lt_display";
    public static final String setting = "setting";
    public static final String switch_warning = "switch_warning";
    public static final String web = "web";
    public static final String coupon_display = "coupon_display";
    public static final String system_permission = "system_permission";
    public static final String user_agreement = "user_agreement";
    public static final String personal_info_collection_usage_page = "personal_info_collection_usage_page";
    public static final String sdk_client_protocol = "sdk_client_protocol";
    public static final String user_privacy_policy = "user_privacy_policy";

    // 页面栈
    protected Stack<BaseView> pageStack = new Stack<>();

    public MainPage(Activity activity, SideMenuDialog host) {
        super(activity, host);
    }

    // 打开一个特定类型页面
    public void openPage(String action, MenuItem item) {
        // Settings opened from here show their back control, since they sit above the root. An
        // unknown action pushes nothing, but the container is still redrawn from the top, which
        // needs a non-empty stack, so buildView must have run first.
        switch (action) {
            case setting:
                SettingPage.backVisible = true;
                pageStack.push(new SettingPage(this).buildView());
                break;
            case switch_warning:
                pageStack.push(new BindWarningView(this).buildView());
                break;
            case system_permission:
                pageStack.push(new PermissionPage(this).buildView());
                break;
            case web:
                openWebPage(item);
                break;
            default:
                break;
        }
        // 处理UI层面
        container.removeAllViews();
        // The container holds exactly one full-size child, the current top page's view.
        ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        container.addView(pageStack.peek().getContentView(), params);
    }

    // 构建内容视图
    @Override
    protected View createContentView() {
        // A MorePage root is created only for an empty stack; later builds reuse whatever page is
        // on top.
        if (pageStack.isEmpty()) {
            pageStack.push(new MorePage(this).buildView());
        }
        return pageStack.peek().getContentView();
    }

    // 获取页面栈
    @Override
    public Stack<BaseView> getPageStack() {
        return pageStack;
    }

    // 清除页面栈
    public void clearPages() {
        // Only the stack is emptied; the container keeps its current view until the next buildView
        // pushes a new root.
        pageStack.clear();
    }

    // 重置到根页
    public void resetPages() {
        pageStack.removeAllElements();
        // Drops every page and starts over from a new MorePage, so even the old root instance is
        // not reused.
        pageStack.push(new MorePage(this).buildView());
        // 处理UI层面
        container.removeAllViews();
        ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        container.addView(pageStack.peek().getContentView(), params);
    }

    // 打开一个网页的类型
    private void openWebPage(MenuItem item) {
        String key = item.key;
        // A switch on a null key throws NullPointerException. Known keys map to fixed ApiConfig
        // addresses, and any other key uses the item's own url.
        switch (key) {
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
            case user_agreement:
                WebNormalView.currentPage = ApiConfig.USER_AGREEMENT_URL;
                break;
            case sdk_client_protocol:
                WebNormalView.currentPage = ApiConfig.SDK_CLIENT_PROTOCOL_URL;
                break;
            case user_privacy_policy:
                WebNormalView.currentPage = ApiConfig.USER_PRIVACY_POLICY_URL;
                break;
            case personal_info_collection_usage_page:
                WebNormalView.currentPage = ApiConfig.PERSONAL_INFO_URL;
                break;
            default:
                WebNormalView.currentPage = item.url;
                break;
        }
        // The statics are class-wide and are set before the page is built. Pages pushed from the
        // menu always get a back button.
        WebNormalView.pageTitle = item.title;
        WebNormalView.showBackButton = true;
        pageStack.push(new WebNormalView(this).buildView());
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only the visible top page receives the result.
        if (pageStack != null && !pageStack.isEmpty()) {
            pageStack.peek().onActivityResult(requestCode, resultCode, data);
        }
    }

    // 页面回退(false:当前不能退)
    @Override
    public boolean popPage(boolean updateCloseStatus) {
        // 根页不能回退
        if (pageStack == null || pageStack.size() <= 1) {
            // A stack with only the root, or nothing, cannot go back, so false reports the press
            // as unhandled.
            return false;
        }
        // 弹出一层，更新
        pageStack.pop();
        // 处理UI层面
        container.removeAllViews();
        ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        // 通知宿主更新菜单项
        if (updateCloseStatus) {
            // Example: stack [MorePage, web page] pops to [MorePage]. With updateCloseStatus true,
            // the host's "more" item is refreshed with a null menu item, and the root gets
            // finishLoading.
            host.updateItemView("more", "more", null);
            pageStack.peek().finishLoading();
        }
        // The root's view was detached when a page was pushed over it, so it can be attached again
        // here.
        container.addView(pageStack.peek().getContentView(), params);
        return true;
    }
}
