/*
 * Holds a stack of account pages inside the side-menu panel, and only the top page's view sits in
 * the container. Pages are created by name, built, pushed and shown. Popping destroys the top page
 * and shows the one beneath, but the root page is never popped. The static flags are consumed
 * once, when the content view is built.
 */
package com.dalterio.module.c.pages;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;

import com.dalterio.framework.config.ApiConfig;
import com.dalterio.framework.utils.ToastUtils;
import com.dalterio.module.account.ui.WebNormalView;
import com.dalterio.module.account.ui.WebPayView;
import com.dalterio.module.account.ui2.AccountContentPage;
import com.dalterio.module.account.ui2.AccountPasswordChangePage;
import com.dalterio.module.account.ui2.AccountProfilePage;
import com.dalterio.module.account.ui2.AccountSafePage;
import com.dalterio.module.account.ui2.AvatarPage;
import com.dalterio.module.account.ui2.BindAccountPage;
import com.dalterio.module.account.ui2.BindPhonePage;
import com.dalterio.module.account.ui2.BindPhoneRegisteredPage;
import com.dalterio.module.account.ui2.BindPhoneUnregisteredPage;
import com.dalterio.module.account.ui2.BindRegisteredPage;
import com.dalterio.module.account.ui2.BindUnregisteredPage;
import com.dalterio.module.account.ui2.BindVerifyPage;
import com.dalterio.module.account.ui2.NicknameEditPage;
import com.dalterio.module.account.ui2.OpenLoginBindView;
import com.dalterio.module.account.ui2.PhoneBindPage;
import com.dalterio.module.account.ui2.RealNameVerifyPage;
import com.dalterio.module.account.ui2.RelieveNotSetPwdPage;
import com.dalterio.module.account.ui2.RelieveSuccessPage;
import com.dalterio.module.account.ui2.RelieveView;
import com.dalterio.module.ui.base.BaseView;

import java.util.Stack;

/**
 * 账户面板（侧边栏"我"）的页面容器：按页面名打开账户中心的各页面，维护页面栈。
 *
 * 静态标记D、E、F、G、H、M由悬浮球管理器在打开面板前设置，面板首次构建时打开对应页面后清除：
 * F消息、G礼包、H客服、M优惠券打开对应网页，D、E打开账户首页。
 */
public class PageRouter extends BasePage {

    /**
     * Page names accepted by navigateTo. createPage compares them with String equality, and any
     * other string opens nothing.
     */
    public static final String USER_MAIN = "user_main";
    public static final String USER_DETAIL = "user_detail";
    public static final String SET_AVATAR = "set_avatar";
    public static final String SET_NICK_NAME = "set_nick_name";
    public static final String CHANGE_PWD = "change_pwd";
    public static final String ACCOUNT_SAFE = "account_safe";
    public static final String SAFE_BIND = "safe_bind";
    public static final String SAFE_CHANGE_BOUND = "safe_change_bound";
    public static final String ID = "id";
    public static final String ACCOUNT_ASSOCIATED = "account_associated";
    public static final String RELIEVE_HAS_SET_PWD = "account_relieve_has_set_pwd";
    public static final String RELIEVE_NOT_SET_PWD = "account_relieve_not_set_pwd";
    public static final String RELIEVE_SUCCESS = "account_relieve_success";
    public static final String VISITOR_BIND_PHONE = "visitor_bind_phone";
    public static final String VISITOR_BIND_PHONE_REGISTERED = "visitor_bind_phone_registered";
    public static final String VISITOR_BIND_PHONE_UNREGISTERED = "visitor_bind_phone_unregistered";
    public static final String VISITOR_BIND_ACCOUNT = "visitor_bind_account";
    public static final String VISITOR_BIND_ACCOUNT_REGISTERED = "visitor_bind_account_registered";
    public static final String VISITOR_BIND_ACCOUNT_UNREGISTERED = "visitor_bind_account_unregistered";
    public static final String PAY = "pay";
    public static final String USER_VIP_LEVEL = "user_vip_level";

    // 面板打开时要显示的页面
    public static boolean D, E, F, G, H, M;

    // 页面栈
    public Stack<BaseView> pageStack = new Stack<>();

    // 所在的侧边栏（更新头像等）
    public SideMenuDialog menuView;

    // 绑定信息已变更
    public boolean boundChanged;
    // 手机绑定已完成
    public boolean bindCompleted;

    /**
     * Keeps the host twice: as the base class's host, and typed as SideMenuDialog in the public
     * field menuView.
     */
    public PageRouter(Activity activity, SideMenuDialog host) {
        super(activity, host);
        menuView = host;
    }

    // 构建内容视图
    @Override
    protected View createContentView() {
        // Only an empty stack gets the account home root, so rebuilding the view keeps pages
        // already pushed.
        if (pageStack.isEmpty()) {
            pageStack.push(new AccountContentPage(this).buildView());
        }
        // Runs after the root exists, so a pending web page lands above it and is the view
        // returned. Going back from it then shows account home.
        openPendingPage();
        return pageStack.peek().getContentView();
    }

    /**
     * 打开标记所指的页面，标记随即清除
     */
    private void openPendingPage() {
        // Flags are checked in the order F, G, H, M, and only the first one set opens a page. D
        // and E choose no URL, which leaves the root on top. Example: with G and M both set, only
        // the GF_URL page is pushed.
        String url = null;
        if (F) {
            url = ApiConfig.MSG_URL;
        } else if (G) {
            url = ApiConfig.GF_URL;
        } else if (H) {
            url = ApiConfig.KF_URL;
        } else if (M) {
            url = ApiConfig.COUPON_URL;
        }
        // All six flags are cleared even when none matched, so the next build of the content view
        // does not reopen the page.
        D = E = F = G = H = M = false;
        if (url != null) {
            pushWebPage(url, null);
        }
    }

    private void pushWebPage(String url, String title) {
        // The URL, title and back-button choice are static fields assigned just before the page is
        // constructed. createPage uses the same order for USER_VIP_LEVEL.
        WebNormalView.currentPage = url;
        WebNormalView.pageTitle = title;
        WebNormalView.showBackButton = true;
        pageStack.push(new WebNormalView(this).buildView());
    }

    /**
     * 打开指定页面
     *
     * @param page 页面名，未知的页面名不打开任何页面
     */
    public void navigateTo(String page) {
        // page must not be null, because a switch on a null String throws NullPointerException.
        BaseView view = createPage(page);
        // Unknown names leave both the stack and the container untouched.
        if (view == null) {
            return;
        }
        // Each call builds a fresh instance, so navigating to the same name twice stacks two
        // copies.
        pageStack.push(view.buildView());
        showTop();
    }

    /**
     * route, openPage, showPage and navigate add nothing over navigateTo and behave the same.
     */
    public void route(String page) {
        navigateTo(page);
    }

    public void openPage(String page) {
        navigateTo(page);
    }

    public void showPage(String page) {
        navigateTo(page);
    }

    public void navigate(String page) {
        navigateTo(page);
    }

    /**
     * Returns an unbuilt page, and navigateTo calls buildView before pushing it.
     */
    private BaseView createPage(String page) {
        switch (page) {
            case USER_MAIN:
                return new AccountContentPage(this);
            case USER_DETAIL:
                return new AccountProfilePage(this);
            case SET_AVATAR:
                return new AvatarPage(this);
            case SET_NICK_NAME:
                return new NicknameEditPage(this);
            case CHANGE_PWD:
                return new AccountPasswordChangePage(this);
            case ACCOUNT_SAFE:
                return new AccountSafePage(this);
            case SAFE_BIND:
                return new PhoneBindPage(this);
            case SAFE_CHANGE_BOUND:
                return new BindVerifyPage(this);
            case ID:
                return new RealNameVerifyPage(this);
            case ACCOUNT_ASSOCIATED:
                return new OpenLoginBindView(this);
            case RELIEVE_HAS_SET_PWD:
                return new RelieveView(this);
            case RELIEVE_NOT_SET_PWD:
                return new RelieveNotSetPwdPage(this);
            case RELIEVE_SUCCESS:
                return new RelieveSuccessPage(this);
            case VISITOR_BIND_PHONE:
                return new BindPhonePage(this);
            case VISITOR_BIND_PHONE_REGISTERED:
                return new BindPhoneRegisteredPage(this);
            case VISITOR_BIND_PHONE_UNREGISTERED:
                return new BindPhoneUnregisteredPage(this);
            case VISITOR_BIND_ACCOUNT:
                return new BindAccountPage(this);
            case VISITOR_BIND_ACCOUNT_REGISTERED:
                return new BindRegisteredPage(this);
            case VISITOR_BIND_ACCOUNT_UNREGISTERED:
                return new BindUnregisteredPage(this);
            case PAY:
                return new WebPayView(this);
            // The VIP page reuses WebNormalView, with the static fields set to vipUrl, no title
            // and a back button just before construction.
            case USER_VIP_LEVEL:
                WebNormalView.currentPage = ApiConfig.vipUrl;
                WebNormalView.pageTitle = null;
                WebNormalView.showBackButton = true;
                return new WebNormalView(this);
            default:
                return null;
        }
    }

    // 显示栈顶页面
    private void showTop() {
        // Only the top page's view is attached. Pages below stay on the stack, with no view in the
        // container, until they are exposed again.
        container.removeAllViews();
        ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        container.addView(pageStack.peek().getContentView(), params);
    }

    /**
     * 重新加载当前页面
     */
    public void refresh() {
        // Asks the top page to finishLoading; on an empty stack this does nothing.
        if (!pageStack.isEmpty()) {
            pageStack.peek().finishLoading();
        }
    }

    public void showMessage(String message) {
        ToastUtils.showShort(activity, message);
    }

    public boolean back(boolean updateCloseStatus) {
        // Returns false when only the root remains, exactly as popPage does.
        return popPage(updateCloseStatus);
    }

    // 获取页面栈
    @Override
    public Stack<BaseView> getPageStack() {
        // Returns the live stack rather than a copy, so a caller's changes affect navigation.
        return pageStack;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The base class sees the result first, and then only the top page receives it.
        super.onActivityResult(requestCode, resultCode, data);
        if (!pageStack.isEmpty()) {
            pageStack.peek().onActivityResult(requestCode, resultCode, data);
        }
    }

    // 页面回退(false:当前不能退)
    @Override
    public boolean popPage(boolean updateCloseStatus) {
        // 根页不能回退
        if (pageStack.size() <= 1) {
            // With one page or none, nothing is popped, and the caller learns the panel cannot go
            // back.
            return false;
        }
        // onDestroy runs on the popped page before the page beneath is shown.
        pageStack.pop().onDestroy();
        // 通知宿主更新菜单项，并重新加载露出的页面
        if (updateCloseStatus) {
            // Only when updateCloseStatus is set does the host refresh its user panel item and the
            // newly exposed page reload. Otherwise that page is shown as it was.
            host.updateItemView(SideMenuDialog.KEY_USER_PANEL, SideMenuDialog.TYPE_USER, null);
            pageStack.peek().finishLoading();
        }
        // Runs in both cases so the container switches to the page now on top. Example: a stack of
        // home then nickname pops nickname and shows home.
        showTop();
        return true;
    }
}
