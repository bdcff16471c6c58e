/*
 * Keeps the switch-account page's account row in step with the user-list popup. Selecting or
 * deleting an account both pick a context, then show the name and icon, start or hide the
 * last-login countdown, and set the arrow when the name matches AccountStore's current account.
 * Both also store the account in the view's currentAccount, which the Next button later switches
 * to. onDismiss restores the dropdown icon and field background, and opens the main login page
 * once no stored accounts remain. All state lives in the view reached through clickListener.view.
 */
package com.dalterio.module.forgetpwd;

import android.content.Context;
import android.view.View;

import com.dalterio.framework.utils.CountdownUtils;
import com.dalterio.framework.utils.FileUtils;
import com.dalterio.framework.utils.ResourceUtils;
import com.dalterio.module.SjoysApplication;
import com.dalterio.module.login.UserListPopup;
import com.dalterio.module.login.model.AccountInfo;
import com.dalterio.module.login.data.AccountStore;

class AccountSelectListener implements UserListPopup.Listener{
	/**
	 * Only its view field is used: every callback reads and writes that view's widgets,
	 * timeCallback and currentAccount.
	 */
	final ExtendsClickListener clickListener;

	AccountSelectListener(final ExtendsClickListener clickListener) {
		this.clickListener = clickListener;
	}

	@Override
	public void onAccountSelected(AccountInfo userInfo) {
		try{
			Context context;
			// The view's activity becomes null after release(), so the application context is the
			// fallback for resource lookups and AccountStore.
			if (clickListener.view.getActivity() == null){
			context = SjoysApplication.getInstance().getApplicationContext();
			}else{
				context = clickListener.view.getActivity();
			}
			String userName = userInfo.getUserName();
			// Example: an 11-character name accepted by FileUtils.isPhoneNumber shows
			// FileUtils.maskPhone's text with the phone icon; any other name, such as a
			// 10-character one, is shown as stored with the people icon.
			if (FileUtils.isPhoneNumber(userName) && userName.length() == 11) {
				clickListener.view.mNameText.setText(FileUtils.maskPhone(userName));
				clickListener.view.mIconImage.setImageResource(ResourceUtils.getDrawableId("rsdk_user_phone_light", context));
				
			}else{
				clickListener.view.mNameText.setText(userName);
				clickListener.view.mIconImage.setImageResource(ResourceUtils.getDrawableId("rsdk_user_red_people", context));
			}
			
			
			// A last-login time of zero or less hides the time label; a positive one starts a
			// countdown whose ticks show the label through the view's timeCallback.
			if (userInfo.getLastLoginTime() > 0){
				CountdownUtils.startCountdown(context, userInfo.getLastLoginTime(), clickListener.view.timeCallback);
			}else{
				clickListener.view.mTimeText.setVisibility(View.GONE);
			}
			
			//判断当前登录的账号是否为上次登录的账号
        	AccountInfo loadCurrentAccount = AccountStore.loadCurrentAccount(context);
        	if (loadCurrentAccount == null){
        		clickListener.view.mArrowImage.setVisibility(View.GONE);
    		}else{
    			
    			// Accounts are matched by user name only.
    			boolean equals = userName.equals(loadCurrentAccount.getUserName());
    			if(equals){
					clickListener.view.mArrowImage.setVisibility(View.VISIBLE);
    			}else{
    				clickListener.view.mArrowImage.setVisibility(View.GONE);
    			}
    		}
			// Assigned last, so an exception earlier in the block, caught below, leaves the
			// previous selection as the account Next will switch to.
			clickListener.view.currentAccount = userInfo;
		}catch(Exception e){
			e.printStackTrace();
		}
	}
	
	
	
	@Override
	public void onAccountDeleted(AccountInfo info) {
		// Here the account becomes current first, and the name comparison below reads it back from
		// the view.
		clickListener.view.currentAccount = info;
		Context context = clickListener.view.getActivity();
		if (context == null){
			context = SjoysApplication.getInstance().getApplicationContext();
		}
		String userName = info.getUserName();
		if (FileUtils.isPhoneNumber(userName) && userName.length() == 11) {
			clickListener.view.mNameText.setText(FileUtils.maskPhone(userName));
			clickListener.view.mIconImage.setImageResource(ResourceUtils.getDrawableId("rsdk_user_phone_light", context));
		}else{
			clickListener.view.mNameText.setText(userName);
			clickListener.view.mIconImage.setImageResource(ResourceUtils.getDrawableId("rsdk_user_red_people", context));
		}
		
		//判断当前登录的账号是否为上次登录的账号
    	AccountInfo loadCurrentAccount = AccountStore.loadCurrentAccount(context);
    	if (loadCurrentAccount == null){
    		clickListener.view.mArrowImage.setVisibility(View.GONE);
		}else{
			
			boolean equals = clickListener.view.currentAccount.getUserName().equals(loadCurrentAccount.getUserName());
			if(equals){
				clickListener.view.mArrowImage.setVisibility(View.VISIBLE);
			}else{
				clickListener.view.mArrowImage.setVisibility(View.GONE);
			}
		}
    	
    	if (info.getLastLoginTime() > 0){
			CountdownUtils.startCountdown(context, info.getLastLoginTime(), clickListener.view.timeCallback);
		}else{
			clickListener.view.mTimeText.setVisibility(View.GONE);
		}
	}

	@Override
	public void onDismiss() {
		try{
			Context context;
			if (clickListener.view.getActivity() == null){
				context = SjoysApplication.getInstance().getApplicationContext();
				}else{
					context = clickListener.view.getActivity();
				}
			
			// Returns without restoring anything if the page's widgets or its dialog are null.
			if (clickListener.view.mUserExtendsImageButton == null || clickListener.view.mUserNameLayout == null 
					|| context == null || clickListener.view.dialog == null){
				return;
			}
			clickListener.view.mUserExtendsImageButton.setImageResource(ResourceUtils.getDrawableId("rsdk_user_extends", context));
			clickListener.view.mUserNameLayout.setBackgroundResource(ResourceUtils.getDrawableId("rsdk_user_et_bg", context));
			// With no stored accounts left there is nothing to switch to, so the main login page
			// replaces this one.
			if (AccountStore.loadAccounts(context) == null ||
					AccountStore.loadAccounts(context).isEmpty()){
				
				clickListener.view.dialog.showPage("main_login");
			}
		}catch(Exception e){
			e.printStackTrace();
		}
	}
	
}
