/*
 * Sends the create-order request for a PayRequest and passes the result to the caller's
 * JsonCallback. It fills a parameter map from the request, device and session data, lets
 * UrlBuilder add the common parameters, and posts the map through UnfreezeApi. On failure the
 * caller is told first. Then, unless the code is one that PayManager answers with its own dialog,
 * the failure goes to TrackReporter along with the request details.
 */
package com.dalterio.module.pay;

import android.content.Context;
import android.text.TextUtils;

import com.dalterio.framework.config.ActivityUtils;
import com.dalterio.framework.config.ApiUrlHolder;
import com.dalterio.framework.info.DeviceInfo;
import com.dalterio.framework.http.ApiResponse;
import com.dalterio.framework.http.JsonCallback;
import com.dalterio.framework.http.RequestConfig;
import com.dalterio.framework.http.UrlBuilder;
import com.dalterio.module.common.api.UnfreezeApi;
import com.dalterio.module.datacollect.model.ErrorInfoBuilder;
import com.dalterio.module.login.config.SdkConfig;
import com.dalterio.module.track.TrackReporter;
import com.dalterio.open.common.AppUtils;
import com.dalterio.sdk.model.PayRequest;

import java.io.UnsupportedEncodingException;
import java.util.HashMap;

import org.json.JSONException;

public class OrderCreator {

	public static void createOrder(final Context context, PayRequest request,
			final JsonCallback callback) {
		// The map is final so the failure callback can put the exact parameters that were sent
		// into the error report.
		final HashMap<String, String> params = new HashMap<>();

		params.put("device_id", DeviceInfo.getInstance().getDeviceId(context));
		params.put("access_token",SdkConfig.accessToken);
		params.put("order_money", request.getOrderMoney());
		params.put("app_order_no", request.getAppOrderNo());
		params.put("role_name", request.getRoleName());
		params.put("role_level", request.getRoleLevel());
		params.put("role_id", request.getRoleId());
		params.put("sid", request.getServerId());
		params.put("sname", request.getServerName());
		params.put("app_subject", request.getAppSubject());
		params.put("app_ext", request.getAppExt());
		params.put("sdk_ver", ActivityUtils.getSdkVersion(context));
		params.put("os", "android");
		params.put("app_ver", AppUtils.getAppVersionName(context));
		// prepare_id is sent only when the request carries a non-empty one; otherwise the key is
		// left out rather than sent empty.
		if (!TextUtils.isEmpty(request.getPrepareId())) {
			params.put("prepare_id", request.getPrepareId());
		}
		UrlBuilder.addCommonParams(context, params);
		
		final RequestConfig config = new RequestConfig();
		config.requestType = 1;
		config.timeout = 12000;
		config.url = ApiUrlHolder.createOrderUrl;
		config.method = "POST";
		config.tag = "create_order";
		UnfreezeApi.request(context, 1, params, config, new JsonCallback() {

			@Override
			public void handleFail(int errorCode, String errorMsg) {
				// The caller hears of the failure before any reporting, and this includes the
				// codes skipped below. Those codes are the same ones that
				// PayManager.onCreateOrderFailed turns into dialogs.
				callback.handleFail(errorCode, errorMsg);
				
				// 这些错误码由支付流程弹窗处理，不做上报
				if(errorCode == 5014 
						|| errorCode == -5014 
						|| errorCode == -5021 
						|| errorCode == -5022 
						|| errorCode == -5023 
						|| errorCode == -5024){
					return;
				}

				String handleCode;
				// Maps the code to a report category. 0 becomes net-req-error, 1001 becomes
				// respdata-error, and any other code, for example 401, becomes
				// respdata-code-invalid.
				if(errorCode == 0){
					handleCode = "net-req-error";
				}else if(errorCode == 1001){
					handleCode = "respdata-error";
				}else{
					handleCode = "respdata-code-invalid";
				}
				TrackReporter.trackTrackingError(context,
						ActivityUtils.getTrackId(context), 
						"pay", 
						"rastar", 
						"pay-rastar-createOrder", 
						handleCode, 
						new ErrorInfoBuilder()
						.setCode(errorCode)
						.setMessage(errorMsg),
						SdkConfig.sessionInfo,
						UrlBuilder.formatRequest(config.url, params),
						params,
						true,
						errorMsg);	
			}

			@Override
			public void onBusinessSuccess(ApiResponse apiResponse)
					throws JSONException, UnsupportedEncodingException {
				callback.onBusinessSuccess(apiResponse);
			}
		});

	}
}
