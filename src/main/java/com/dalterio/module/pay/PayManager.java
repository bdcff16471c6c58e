/*
 * Drives payment by creating an order on the server and then opening a PayWebDialog on a URL built
 * from the returned trade data. The lazily created singleton keeps the RSActionCallback given to
 * pay, which every failure path and the web dialog use, and the PayWebDialog it opened last.
 * Order-creation failures are sorted by code into a verification or binding prompt, a notice
 * dialog, or a plain failure. startSwitchPay is a static path that opens a pay page from a JSON
 * string without touching the singleton's state.
 */
package com.dalterio.module.pay;

import android.app.Activity;

import com.dalterio.framework.callback.RSActionCallback;
import com.dalterio.framework.config.ActivityUtils;
import com.dalterio.framework.config.ApiUrlHolder;
import com.dalterio.framework.info.DeviceInfo;
import com.dalterio.framework.http.ApiResponse;
import com.dalterio.framework.http.JsonCallback;
import com.dalterio.framework.http.UrlBuilder;
import com.dalterio.framework.utils.InputUtils;
import com.dalterio.framework.utils.ResourceUtils;
import com.dalterio.framework.view.dialog.BounceEnter.BounceBottomEnter;
import com.dalterio.framework.view.dialog.ZoomExit.ZoomOutExit;
import com.dalterio.module.common.CommonDialogs;
import com.dalterio.module.common.CommonDialogs.ConfirmCallback;
import com.dalterio.module.common.CommonDialogs.DialogCallback;
import com.dalterio.module.common.IdVerifyDialog;
import com.dalterio.module.login.config.SdkConfig;
import com.dalterio.sdk.SdkFacade;
import com.dalterio.sdk.model.PayRequest;

import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Iterator;

import org.json.JSONObject;

public class PayManager {

	private static PayManager instance = null;
	
	/**
	 * pay sets this field and the asynchronous callbacks read it later, so a second pay call
	 * replaces the callback that the first order will report to.
	 */
	private RSActionCallback callback;
	
	/**
	 * Holds the dialog from the last startRastarPay so that the next call can close it before
	 * replacing it.
	 */
	private PayWebDialog dialog;
	
	public static PayManager getInstance(){ 
		return (instance == null)? createInstance() : instance;
	}
	
	private PayManager(){};
	
	/**
	 * Locks on the class and checks again, so that concurrent first calls create only one
	 * instance.
	 */
	private static PayManager createInstance(){
		synchronized (PayManager.class) {
			if(null == instance){
				instance = new PayManager();
			}
		}
		return instance;
	}
	
	public void clearCallback(){
		callback = null;
	}
	
	/**
	 * 显示转向支付页面.
	 *
	 * @param activity the activity
	 * @param baseUrl the base url
	 * @param params the params
	 */
	public static void startSwitchPay(Activity activity,String baseUrl,String params,final RSActionCallback callback){
		HashMap<String, String> paramsMap = new HashMap<>();
		try {
			// Each JSON value is read as a string and URL-encoded as UTF-8. Any parse or encoding
			// error reports a failure and opens nothing.
			JSONObject jsonObject = new JSONObject(params);
			Iterator<String> iterator = jsonObject.keys();
			while(iterator.hasNext()){
				String next = iterator.next();
				if(!jsonObject.has(next)){
					continue;
				}
				paramsMap.put(next,URLEncoder.encode(jsonObject.getString(next),"UTF-8"));
			}
		} catch (Exception e) {
			e.printStackTrace();
			callback.onFailed("server pay data parse exception!");
			return;
		}
		// These puts come after the JSON loop, so they overwrite any keys of the same name from
		// the server data.
		paramsMap.put("m_ext", "SwitchPay");
		paramsMap.put("access_token", ActivityUtils.getAccessToken(activity));
		paramsMap.put("md_id", ActivityUtils.getMdId(activity));
		paramsMap.put("device_id", DeviceInfo.getInstance().getDeviceId(activity));
		String result = UrlBuilder.buildUrl(baseUrl, paramsMap);
		// This dialog is not stored in the dialog field, so startRastarPay will not dismiss it.
		PayWebDialog payDialog = new PayWebDialog(activity, result,callback);
		payDialog.show();
	}
	
	public void pay(Activity activity,PayRequest request,RSActionCallback callback){
		this.callback = callback;
		createOrder(activity,request);
	}
	
	private void createOrder(final Activity activity,final PayRequest request){
		OrderCreator.createOrder(activity, request, new JsonCallback() {
			
			@Override
			public void handleFail(int code, String errorMsg) {
				onCreateOrderFailed(activity,code,errorMsg);
			}
			
			@Override
			public void onBusinessSuccess(ApiResponse apiResponse) {
				startRastarPay(activity,apiResponse.data);
			}
		});
	}
	
	private void onCreateOrderFailed(Activity activity,int code,String msg){
		// For -5014 and 5014, onFailed waits until the user picks a button in the prompt. For
		// -5021 to -5024, a dialog with the server message is shown, its confirm does nothing, and
		// onFailed fires at once.
		switch (code) {
		case -5014:
			// 需先完成实名认证
			showPayDialog(activity, true, msg);
			break;
		case 5014:
			// 需先完成绑定
			showPayDialog(activity, false, msg);
			break;
		case -5021:
		case -5022:
		case -5023:
		case -5024:
			new CommonDialogs(activity, true, "type", msg, new DialogCallback() {
				
				@Override
				public void onConfirm() {
				}
			}).show();
			callback.onFailed(msg);
			break;		
		default:
			callback.onFailed(msg);
			break;
		}
	}
	
	private void showPayDialog(final Activity activity,final boolean hasFishcard,final String errorMsg){
		// When hasFishcard is true, the prompt shows a fixed verification message from resources
		// and reports that text, not the server message. Otherwise it shows and reports the server
		// message.
		if(hasFishcard){
			String cancel = activity.getString(ResourceUtils.getStringId("rsdk_common_next_time", activity));
			String confirmBtnTxt = activity.getString(ResourceUtils.getStringId("rsdk_common_goto_verify", activity));
			
			final String showMsg = activity.getString(ResourceUtils.getStringId("rsdk_common_not_verify_pay_tips", activity));
			InputUtils.showConfirmDialog(activity, true, showMsg, cancel, confirmBtnTxt,
					new ConfirmCallback() {
						
						@Override
						public void onCancel() {
							callback.onFailed(showMsg);
						}
						
						@Override
						public void onConfirm() {
							IdVerifyDialog verifyDlg = new IdVerifyDialog(activity, false, new IdVerifyDialog.VerifyCallback() {
								
								@Override
								public void onClosed() {
								}
							});
							
							verifyDlg.showAnim(new BounceBottomEnter()).dismissAnim(new ZoomOutExit()).dimEnabled(true).show();
							// Opening verification does not resume the payment; the caller is told
							// it failed right after the dialog appears.
							callback.onFailed(showMsg);
						}
					});
		}else{
			String cancel = activity.getString(ResourceUtils.getStringId("rsdk_common_cancel", activity));
			String confirmBtnTxt = activity.getString(ResourceUtils.getStringId("rsdk_common_goto_bind", activity));
	
			InputUtils.showConfirmDialog(activity, true, errorMsg, cancel, confirmBtnTxt,new ConfirmCallback() {
						
							@Override
							public void onCancel() {
								callback.onFailed(errorMsg);
							}
							
							@Override
							public void onConfirm() {
								// The same holds for binding: the password check starts and the
								// payment is still reported as failed.
								SdkFacade.getInstance().checkPasswordState();
								callback.onFailed(errorMsg);
							}
						});
		
		}
	}
	
	private void startRastarPay(final Activity activity,String orderData){
		HashMap<String, String> payData = new HashMap<>();
		try {
			// The order data must contain a trade_data object. If it is missing, getJSONObject
			// throws JSONException, and the catch below reports it as a parse failure.
			JSONObject tradeDatas = new JSONObject(orderData).getJSONObject("trade_data");
			Iterator<String> iterator = tradeDatas.keys();
			while(iterator.hasNext()){
				String next = iterator.next();
				if(!tradeDatas.has(next)){
					continue;
				}
				payData.put(next,URLEncoder.encode(tradeDatas.getString(next),"UTF-8"));
			}
		} catch (Exception e) {
			e.printStackTrace();
			callback.onFailed("server pay data parse exception!");
			return;
		}
		payData.put("m_ext", "RaStarPay");
		// Unlike startSwitchPay, this path takes the token from SdkConfig.
		payData.put("access_token", SdkConfig.accessToken);
		payData.put("md_id", ActivityUtils.getMdId(activity));
		payData.put("device_id", DeviceInfo.getInstance().getDeviceId(activity));
		String result = UrlBuilder.buildUrl(ApiUrlHolder.payPageUrl, payData);
		
		// Closes any pay page still showing from an earlier order, so that only the newest one
		// stays open.
		if(null != dialog){
			if(dialog.isShowing()){
				dialog.dismiss();
			}
			dialog = null;
		}
		
		dialog = new PayWebDialog(activity, result,callback);
		dialog.show();
	}
	
	
}
