/*
 * Base for side-menu pages. Each page owns one full-size FrameLayout that buildView refills with
 * the subclass's content view. Back navigation through handleBack or goBack is passed to the
 * subclass's popPage, which keeps the page stack and reports whether a page was actually popped.
 */
package com.dalterio.module.c.pages;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.dalterio.module.ui.base.BaseView;

import java.util.Stack;

public abstract class BasePage {

    // 缓存的上下文
    public Activity activity;
    public SideMenuDialog host;
    // 基础容器
    protected FrameLayout container;
    // 基础回退的行为
    protected boolean backNotify = true;

    public BasePage(Activity activity, SideMenuDialog host) {
        super();
        this.activity = activity;
        this.host = host;
        container = new FrameLayout(activity);
    }

    /*
     * 基类方法，对于Page中的回退行为，调用Pop来做回退动作
     * 回退的页面关闭是由各版本的实现来完成的
     */
    public boolean handleBack() {
        // Passes backNotify, true unless a subclass changes it, as updateCloseStatus, so a plain
        // back press asks popPage to refresh the host's menu item as well.
        return popPage(backNotify);
    }

    // 构造视图
    public View buildView() {
        // Clearing first means a second call to buildView replaces the old content instead of
        // adding another child to the container.
        container.removeAllViews();
        ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        container.addView(createContentView(), params);
        return container;
    }

    // 回退一页，同popPage
    public boolean goBack(boolean updateCloseStatus) {
        return popPage(updateCloseStatus);
    }

    // 页面回退(false:当前不能退) （由各个子类实现）
    public abstract boolean popPage(boolean updateCloseStatus);

    // 子类容器构造
    protected abstract View createContentView();

    // 获取页面栈
    public abstract Stack<BaseView> getPageStack();

    public void onActivityResult(int requestCode, int resultCode, Intent data) {

    }
}
