/*
 * Base for login-dialog pages: it wraps a subclass's content view in a shared layout that also
 * holds a loading overlay. inflate builds the wrapper, calls createContentView, adds the result
 * full size, then calls initContent; refresh only reruns initContent, so inflate must come first.
 * The loading methods toggle the overlay together with the dialog's confirm button and
 * cancelability. release hides the overlay and drops the activity and view references. Methods
 * return this cast to T so calls can be chained.
 */
package com.dalterio.module.forgetpwd.base;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.RelativeLayout;

import com.dalterio.framework.utils.ResourceUtils;
import com.dalterio.framework.utils.ToastUtils;
import com.dalterio.framework.view.loading.AVLoadingIndicatorView;
import com.dalterio.module.login.LoginPageManager;

/**
 * 页面基类：内容视图放在 rsdk_user_base_view_layout 布局中，并带有加载遮罩
 */
public abstract class BaseView<T> {

	protected Activity activity;
	/**
	 * Provides the page switching through showPage and the callback whose confirm button and
	 * cancelability follow the loading state.
	 */
	public LoginPageManager dialog;
	protected View contentView;
	
	private AVLoadingIndicatorView loadingIndicator;
	private RelativeLayout loadingLayout;
	private RelativeLayout contentLayout;
	private View contentRoot;

	public BaseView(Activity activity, LoginPageManager dialog) {
		this.activity = activity;
		this.dialog = dialog;
	}

	protected abstract void initContent();

	protected void showLoading(int progress) {
		loadingLayout.setVisibility(View.VISIBLE);
		loadingIndicator.show();
	}

	public void closeDialog(){
		hideLoading();
		dialog.getCallback().dismiss();
	}
	
	protected void showError(String message) {
		loadingLayout.setVisibility(View.GONE);
		if (activity != null){
			ToastUtils.showShort(activity.getApplicationContext(), message);
		}
		
		// The confirm button is re-enabled only if visible, mirroring showLoadingState, which
		// disables it only in that case.
		if (dialog.getCallback().getConfirmButton().getVisibility() == View.VISIBLE){
			dialog.getCallback().getConfirmButton().setEnabled(true);
		}
		dialog.getCallback().setCancelable(true);
	}

	/**
	 * 释放每一个子类持有的context引用
	 */
	public T release(){
		// Only contentView, contentRoot and activity are cleared; subclasses test activity for
		// null to tell that the page was released.
		loadingLayout.setVisibility(View.GONE);
		contentView = null;
		contentRoot = null;
		activity = null;
		@SuppressWarnings("unchecked")
		T t= (T) this;
		return t;
	}
	
	public T inflate() {
		contentRoot = LayoutInflater.from(activity).inflate(ResourceUtils.getLayoutId("rsdk_user_base_view_layout", activity), null);
		contentLayout = (RelativeLayout) contentRoot.findViewById(ResourceUtils.getViewId("rsdk_user_bv_content_rl", activity));
		loadingLayout = (RelativeLayout) contentRoot.findViewById(ResourceUtils.getViewId("rsdk_user_bv_loading_rl", activity));
		loadingIndicator = (AVLoadingIndicatorView) contentRoot.findViewById(ResourceUtils.getViewId("rsdk_user_bv_loading_avi", activity));
		// The indicator is started while its overlay is hidden, so making the overlay visible
		// later shows it already running.
		loadingIndicator.show();
		loadingLayout.setVisibility(View.GONE);
		// Returning true consumes every touch on the overlay, so the content beneath cannot be
		// tapped while loading.
		loadingLayout.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				return true;
			}
		});
		// createContentView must run before initContent, which reads the widgets it binds.
		contentView = createContentView();
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
		contentLayout.addView(contentView, params);
		initContent();
		@SuppressWarnings("unchecked")
		T t= (T) this;
		return t;
	}

	protected abstract View createContentView();

	public T refresh() {
		// Needs a prior inflate, because loadingLayout is only assigned there.
		loadingLayout.setVisibility(View.GONE);
		loadingLayout.setVisibility(View.GONE);
		initContent();
		@SuppressWarnings("unchecked")
		T t= (T) this;
		return t;
	}

	protected void showLoadingState() {
		loadingLayout.setVisibility(View.VISIBLE);
		loadingIndicator.show();
		// Disables the confirm button only if visible and blocks cancelling; hideLoading,
		// showError and resetState undo both.
		if (dialog.getCallback().getConfirmButton().getVisibility() == View.VISIBLE){
			dialog.getCallback().getConfirmButton().setEnabled(false);
		}
		dialog.getCallback().setCancelable(false);
	}
	
	public void hideLoading(){
		loadingLayout.setVisibility(View.GONE);
		
		if (dialog.getCallback().getConfirmButton().getVisibility() == View.VISIBLE){
			dialog.getCallback().getConfirmButton().setEnabled(true);
		}
		dialog.getCallback().setCancelable(true);
	}

	public Activity getActivity(){
		return this.activity;
	}
	
	public View getContentRoot() {
		return contentRoot;
	}

	/**
	 * The default handling shows the message as a toast and restores the overlay, button and
	 * cancelability; subclasses may intercept specific codes first.
	 */
	public void onError(int code, final String message){
		showError(message);
	}
	
	/**
	 * 重置各个控件的状态
	 */
	public void resetState() {
		// Does the same as hideLoading.
		loadingLayout.setVisibility(View.GONE);
		if (dialog.getCallback().getConfirmButton().getVisibility() == View.VISIBLE){
			dialog.getCallback().getConfirmButton().setEnabled(true);
		}
		dialog.getCallback().setCancelable(true);
	}
}
