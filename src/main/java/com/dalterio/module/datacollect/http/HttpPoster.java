/*
 * Sends a form-encoded POST through OkGo with 5-second connect, read and write timeouts. The
 * outcome is mapped onto RastarCollectHttpCallback: success passes the body plus the status code
 * and message, and failure passes the HTTP code, or 0 when there is no response.
 */
package com.dalterio.module.datacollect.http;

import android.text.TextUtils;

import com.dalterio.framework.log.LogUtils;
import com.dalterio.module.datacollect.RastarCollectHttpCallback;
import com.dalterio.open.http.okgo.OkGo;
import com.dalterio.open.http.okgo.callback.StringCallback;
import com.dalterio.open.http.okgo.model.HttpHeaders;
import com.dalterio.open.http.okgo.model.HttpParams;
import com.dalterio.open.http.okgo.request.PostRequest;
import okhttp3.Call;
import okhttp3.Response;

import java.util.HashMap;
import java.util.Map;

public class HttpPoster {
	public static final String CONTENT_TYPE_FORM = "application/x-www-form-urlencoded";
	public static final int TIMEOUT_MS = 5000;
	private static final String EMPTY_PARAMS_MSG = "\u8bf7\u6c42\u53c2\u6570\u4e0d\u80fd\u4e3a\u7a7a";
	public static final String MSG_NOT_HTTP_EXCEPTION = "Request Fail:Not HttpException!";
	public static final String MSG_HTTP_ERROR = "Http Error!";
	public static final int CODE_FAIL = 0;


	/**
	 * An empty url or a null map is rejected at once with CODE_FAIL, before any request. The
	 * listener is called on every path, so it must not be null.
	 */
	public static void post(final String url, final HashMap<String, String> params,final RastarCollectHttpCallback listener) {
		if (TextUtils.isEmpty(url) || params == null) {
			listener.onFail(CODE_FAIL, EMPTY_PARAMS_MSG);
			return;
		}
		log(">>>>>>>>>>[POST]{Request}: > "+url+"\n"+params.toString());
		HttpParams p=new HttpParams();
		if(!params.isEmpty()){
			for(Map.Entry<String,String> entry:params.entrySet()){
				p.put(entry.getKey(),entry.getValue());
			}
		}
		HttpHeaders headers=new HttpHeaders();
		headers.put("Content-Type",CONTENT_TYPE_FORM);
		PostRequest request = OkGo.post(url)
				.headers(headers)
				.connTimeOut(TIMEOUT_MS)
				.readTimeOut(TIMEOUT_MS)
				.writeTimeOut(TIMEOUT_MS)
				.params(params);

		request.execute(new StringCallback(){
			@Override
			public void onSuccess(final String responseString, Call call, Response response) {
				log("<<<<<<<<<<[POST]{Success}: > "+url+"\n"+responseString);
				if(response!=null){
					// The third ResponseInfo field is always an empty string here.
					listener.onSuccess(responseString,new RastarCollectHttpCallback.ResponseInfo(response.code(),response.message(),""));
				}else{
					listener.onSuccess(responseString,null);
				}
			}

			@Override
			public void onError(Call call, Response response, Exception e) {
				// The base class handler runs first, and the listener is notified afterwards.
				super.onError(call, response, e);
				if(response!=null){
					log("<<<<<<<<<<[POST]{Fail}: > "+url+"\n"+response.message());
					// The message is the constant prefix plus the status text, for example code
					// 404 with message "Http Error!Not Found".
					listener.onFail(response.code(), MSG_HTTP_ERROR+response.message());
				}else{
					log("<<<<<<<<<<[POST]{Fail}: > "+url+"\n"+MSG_NOT_HTTP_EXCEPTION);
					// With no response object there is no status to report, so the fixed code 0
					// and the fixed message are used.
					listener.onFail(0, MSG_NOT_HTTP_EXCEPTION);
				}
			}
		});
	}


	private static void log(String msg) {
		LogUtils.print("log-collect",msg);
	}
}
