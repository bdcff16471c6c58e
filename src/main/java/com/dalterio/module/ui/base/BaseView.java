/*
 * Base for account-panel pages: it wraps each subclass's content in a shared frame with a loading
 * overlay. buildView inflates the frame, adds the view from createContentView, then calls
 * loadData; subclasses toggle the overlay with showLoading, hideLoading and showErrorToast. The
 * constructor records the owning page and, when it is a PageRouter, also exposes it as host and
 * router.
 */
package com.dalterio.module.ui.base;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.RelativeLayout;

import com.dalterio.framework.utils.ResourceUtils;
import com.dalterio.framework.utils.ToastUtils;
import com.dalterio.framework.view.loading.AVLoadingIndicatorView;
import com.dalterio.module.c.pages.BasePage;
import com.dalterio.module.c.pages.PageRouter;

public abstract class BaseView {

    /**
     * Presenter
     */
    protected BasePage presenter;


    /**
     * Taken from the owning page; used for inflation, resource lookups and toasts.
     */
    protected Activity activity;

    /**
     * 页面所在的容器（同presenter），账户面板中的页面以host或router取得PageRouter
     */
    protected BasePage backNotify;
    protected PageRouter host;
    protected PageRouter router;

    private View contentView;

    private RelativeLayout contentContainer;

    private RelativeLayout loadingLayout;

    private AVLoadingIndicatorView loadingIndicator;


    public BaseView(BasePage presenter) {
        this.presenter = presenter;
        this.activity = presenter.activity;
        this.backNotify = presenter;
        // host and router are the same reference, and both are null when the page is not a
        // PageRouter.
        this.host = this.router = presenter instanceof PageRouter ? (PageRouter) presenter : null;
    }


    /**
     * The order matters: createContentView must run before loadData, because loadData uses the
     * views it binds. getContentView returns null until this has run.
     */
    public BaseView buildView() {

        contentView = LayoutInflater.from(activity).inflate(ResourceUtils.getLayoutId("rsdk_fw_base_view_layout", activity), null);
        contentContainer = (RelativeLayout) contentView.findViewById(ResourceUtils.getId("rsdk_fw_bv_content_rl", activity));
        loadingLayout = (RelativeLayout) contentView.findViewById(ResourceUtils.getId("rsdk_fw_bv_loading_rl", activity));
        loadingIndicator = (AVLoadingIndicatorView) contentView.findViewById(ResourceUtils.getId("rsdk_fw_bv_loading_avi", activity));
        // The overlay starts hidden while the indicator is already started, so showLoading only
        // needs to make it visible.
        loadingLayout.setVisibility(View.GONE);
        loadingIndicator.show();

        // Swallow touches while the loading overlay is shown
        loadingLayout.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return true;
            }
        });

        RelativeLayout.LayoutParams rlp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
                RelativeLayout.LayoutParams.MATCH_PARENT);

        contentContainer.addView(createContentView(), rlp);

        loadData();

        return this;

    }

    public View getContentView() {
        return contentView;
    }

    protected abstract View createContentView();


    public void onActivityResult(int requestCode, int resultCode, Intent data){
    }

    protected abstract void loadData();


    /**
     * Reruns loadData after hiding the overlay, so a subclass's loadData must tolerate being
     * called more than once.
     */
    public void finishLoading() {
        loadingLayout.setVisibility(View.GONE);
        loadData();
    }

    protected void showLoading() {
        loadingLayout.setVisibility(View.VISIBLE);
        loadingIndicator.show();
    }

    protected void hideLoading() {
        loadingLayout.setVisibility(View.GONE);
    }

    protected void showLoadingWithFlag(int flag){
        loadingLayout.setVisibility(View.VISIBLE);
        loadingIndicator.show();
    }

    /**
     * Always hides the overlay; a null or empty message shows no toast, so callers can pass null
     * to just end loading.
     */
    protected void showErrorToast(String errorMsg) {
        loadingLayout.setVisibility(View.GONE);
        if (!TextUtils.isEmpty(errorMsg)) {
            ToastUtils.showShort(activity, errorMsg);
        }
    }


    /**
     * 提示信息，空信息只隐藏加载层
     */
    protected void showMessage(String message) {
        showErrorToast(message);
    }

    /**
     * Default does nothing; subclasses override it to release their presenters.
     */
    public void onDestroy() {

    }

}
