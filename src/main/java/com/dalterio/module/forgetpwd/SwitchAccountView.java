/*
 * Switch-account page: it shows the first stored account, lets the user pick another from a popup,
 * and submits the chosen account's stored name and password to the SwitchPresenter.
 * BaseView.inflate calls createContentView, which binds the widgets, then initContent, which fills
 * the row and wires the buttons; refresh reruns initContent. currentAccount is shared with
 * AccountSelectListener, which updates it from the popup. A frozen-account error (code 600010)
 * offers an unfreeze request and retries the switch on success; other codes use BaseView's error
 * handling.
 */
package com.dalterio.module.forgetpwd;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dalterio.framework.config.ActivityUtils;
import com.dalterio.framework.http.ApiResponse;
import com.dalterio.framework.http.JsonCallback;
import com.dalterio.framework.utils.CountdownUtils;
import com.dalterio.framework.utils.FileUtils;
import com.dalterio.framework.utils.ResourceUtils;
import com.dalterio.framework.utils.ToastUtils;
import com.dalterio.module.common.ConfirmDialog2;
import com.dalterio.module.common.api.UnfreezeApi;
import com.dalterio.module.login.LoginManager;
import com.dalterio.module.login.LoginPageManager;
import com.dalterio.module.login.UserListPopup;
import com.dalterio.module.login.contract.switchaccount.SwitchPresenter;
import com.dalterio.module.login.contract.switchaccount.SwitchView;
import com.dalterio.module.forgetpwd.base.BaseView;
import com.dalterio.module.login.model.AccountInfo;
import com.dalterio.module.login.presenter.SwitchPresenterImpl;
import com.dalterio.module.login.data.AccountStore;
import com.dalterio.module.track.DotConstants;
import com.dalterio.module.track.TrackReporter;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;

import org.json.JSONException;

/**
 * 账号切换
 */
public class SwitchAccountView extends BaseView<SwitchAccountView> implements SwitchView {

    private SwitchPresenter presenter;
    public static final String SWITCH_TAG = "switch_tag";
    private Button mNextButton;
    private TextView mOtherLoginButton;
    ImageView mIconImage;
    ImageView mArrowImage;
    TextView mNameText;
    TextView mTimeText;
    ImageView mUserExtendsImageButton;
    RelativeLayout mUserNameLayout;

    /**
     * The account Next switches to. It is null when no accounts are stored, and
     * AccountSelectListener overwrites it when the popup selects or deletes an account.
     */
    AccountInfo currentAccount;
    UserListPopup mUserListPopup;
    /**
     * Snapshot of AccountStore, reloaded on every initContent run.
     */
    ArrayList<AccountInfo> userList = null;

    View currentView;

    /**
     * Shared with AccountSelectListener. Each tick makes the time label visible again, undoing the
     * GONE set for an account without a last-login time.
     */
    CountdownUtils.Callback timeCallback = new CountdownUtils.Callback(){
		@Override
		public void onTick(String show) {
			mTimeText.setVisibility(View.VISIBLE);
			mTimeText.setText(show);
		}
    };
    /**
     * 账号切换
     * @param activity
     * @param dialog
     */
    public SwitchAccountView(Activity activity, LoginPageManager dialog) {
        super(activity, dialog);
        // Set in the constructor so the presenter exists before inflate or refresh run
        // initContent, which calls presenter.start().
        setPresenter(new SwitchPresenterImpl(this));
    }

    @Override
    protected void initContent() {
        // Runs on both inflate and refresh, so each run resets the selection to the first stored
        // account.
        this.presenter.start();
        userList = AccountStore.loadAccounts(activity);
        currentAccount = null;
        // With no stored accounts, currentAccount stays null and the main login page is shown; the
        // two buttons below are still wired.
        if (userList != null && !userList.isEmpty()){
            currentAccount = userList.get(0);
            String userName = currentAccount.getUserName();
            // Same rule as the popup callbacks: an 11-character name that passes
            // FileUtils.isPhoneNumber is shown through FileUtils.maskPhone with the phone icon.
            if(FileUtils.isPhoneNumber(userName) && userName.length() == 11){
                mNameText.setText(FileUtils.maskPhone(userName));
                mIconImage.setImageResource(ResourceUtils.getDrawableId("rsdk_user_phone_light", activity));
            }else{
                mNameText.setText(userName);
                mIconImage.setImageResource(ResourceUtils.getDrawableId("rsdk_user_red_people", activity));
            }
            if (currentAccount.getLastLoginTime() > 0){
    			CountdownUtils.startCountdown(activity, currentAccount.getLastLoginTime(), timeCallback);
    		}else{
    			mTimeText.setVisibility(View.GONE);
    		}
            //判断当前登录的账号是否为上次登录的账号
        	AccountInfo loadCurrentAccount = AccountStore.loadCurrentAccount(activity);
        	if (loadCurrentAccount == null){
        		mArrowImage.setVisibility(View.GONE);
    		}else{
    			
    			// The arrow marks the displayed account only when its user name equals the stored
    			// current account's name.
    			boolean equals = currentAccount.getUserName().equals(loadCurrentAccount.getUserName());
    			if(equals){
					mArrowImage.setVisibility(View.VISIBLE);
    			}else{
    				mArrowImage.setVisibility(View.GONE);
    			}
    		}
            // The popup trigger is wired only when at least one account exists.
            // ExtendsClickListener receives this view, so later popup callbacks can write to the
            // same widgets.
            mUserExtendsImageButton.setOnClickListener(new ExtendsClickListener(this));;
            
        }else{
        	dialog.showPage("main_login");
        }
        
        /**
         * 切换到他那个登录页面
         */
        mOtherLoginButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            	Activity activity = SwitchAccountView.this.activity;
				// The click is reported before leaving; the event key also picks that event's
				// entry from CLICK_DOTS.
				TrackReporter.trackSessionNode(activity, ActivityUtils.getAppId(activity), "sdkDot", "sdkDot", "click_change_other", "", "", true, DotConstants.DotConfig.CLICK_DOTS.get("click_change_other"));
                dialog.showPage("main_login");
        
            }
        });
        /**
         * 账号切换
         */
        mNextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            	Activity activity = SwitchAccountView.this.activity;
				TrackReporter.trackSessionNode(activity, ActivityUtils.getAppId(activity), "sdkDot", "sdkDot", "click_change_enter", "", "", true, DotConstants.DotConfig.CLICK_DOTS.get("click_change_enter"));
				// currentAccount is null when nothing was stored, so that case goes to the main
				// login page instead of the presenter.
				if (currentAccount != null){
					presenter.switchAccount(currentAccount.getUserName(), currentAccount.getPassword());
					// The overlay blocks touches and makes the dialog non-cancelable until
					// hideLoading, showError or resetState runs, for example through closeDialog
					// or onError.
					showLoadingState();
				}else{
					dialog.showPage("main_login");
				}
            }
        });
    }
    
    
    @Override
    public SwitchAccountView release() {
        // Stops the presenter while activity is still set, since super.release() nulls it.
        this.presenter.stop();
        
        return super.release();
    }
    
    @Override
    public void closeDialog() {
    	// BaseView hides the loading overlay and dismisses the dialog first, then the
    	// click_change_enter_done event is reported.
    	super.closeDialog();
    	Activity activity = this.activity;
		TrackReporter.trackSessionNode(activity, ActivityUtils.getAppId(activity), "sdkDot", "sdkDot", "click_change_enter_done", "", "", true, DotConstants.DotConfig.CLICK_DOTS.get("click_change_enter_done"));
    }
    
    @Override
    public void onError(int code, final String message) {
    	// Code 600010 opens a confirm dialog showing the server message; every other code goes
    	// straight to BaseView's toast and control reset.
    	if (code == 600010){
			
			// After release there is no activity to host the dialog, so the error is dropped.
			if(this.activity == null){
				return;
			}
			ConfirmDialog2 frozenDialog = new ConfirmDialog2(activity, new ConfirmDialog2.ConfirmCallback() {
				
				@Override
				public void onConfirm() {
					// Confirm sends an unfreeze request for the selected account; on success the
					// switch is retried with the same stored credentials.
					UnfreezeApi.unfreezeAccount(activity, currentAccount.getUserName(), new JsonCallback() {
						
						@Override
						public void onBusinessSuccess(ApiResponse response) throws JSONException, UnsupportedEncodingException {
							if (activity == null) {
								// released while the request was out: nothing to switch in
								return;
							}
							ToastUtils.showShort(activity, activity.getString(ResourceUtils.getStringId("rsdk_unfreeze_account_tips_success", activity)));
							
							if(currentAccount != null){
								presenter.switchAccount(currentAccount.getUserName(), currentAccount.getPassword());
							}
						}
						
						@Override
						public void handleFail(int code, String message) {
							// Calls BaseView's onError directly, skipping this override, so a
							// failed unfreeze only shows its message and re-enables the controls.
							SwitchAccountView.super.onError(code, message);
						}
					});
				}
				
				@Override
				public void onCancel() {
					// Cancel reports a failed switch to the login callback, then dismisses the
					// dialog if one is attached.
					LoginManager.getInstance().getSwitchCallback().onFailed("用户退出登录");
					
					if (dialog != null)
						dialog.getCallback().dismiss();
					
				}
			});
			frozenDialog.setMessage(message).show();
			return;
		}
    	super.onError(code, message);
    	
    }

    @Override
    public void setPresenter(SwitchPresenter presenter) {
        this.presenter = presenter;
    }


	@Override
	protected View createContentView() {
		// Called by inflate before initContent. The fields set here are used by initContent and
		// AccountSelectListener. The view is inflated without a parent, and BaseView adds it with
		// MATCH_PARENT params.
		View inflate = LayoutInflater.from(activity).inflate(ResourceUtils.getLayoutId("rsdk_user_login_switch_layout", activity), null);
		// Widget ids are looked up by resource name through ResourceUtils, so each name must exist
		// in rsdk_user_login_switch_layout.
		mNextButton = (Button) inflate.findViewById(ResourceUtils.getViewId("rsdk_user_ls_login_btn", activity));
		mIconImage = (ImageView) inflate.findViewById(ResourceUtils.getViewId("rsdk_user_item_icon", activity));
		mNameText = (TextView) inflate.findViewById(ResourceUtils.getViewId("rsdk_user_item_text_uname", activity));
		mTimeText = (TextView) inflate.findViewById(ResourceUtils.getViewId("rsdk_user_item_time_uname", activity));
		mUserExtendsImageButton = (ImageView) inflate.findViewById(ResourceUtils.getViewId("rsdk_user_item_extends_ibtn", activity));
		mArrowImage = (ImageView) inflate.findViewById(ResourceUtils.getViewId("rsdk_user_item_iv", activity));
		mOtherLoginButton = (TextView) inflate.findViewById(ResourceUtils.getViewId("rsdk_user_lw_other_login_btn", activity));
		mUserNameLayout = (RelativeLayout) inflate.findViewById(ResourceUtils.getViewId("rsdk_user_ls_user_name_rl", activity));
		currentView = inflate;
		return inflate;
	}

	
}
