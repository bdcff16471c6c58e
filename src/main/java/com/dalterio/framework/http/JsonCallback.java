/*
 * Turns the raw-string RSHttpCallback into a handler for a JSON envelope. A non-empty body is
 * parsed into an ApiResponse with code, msg and data, and only code 200 goes on to
 * onBusinessSuccess. Any other code, a parse error, an empty body and every transport failure all
 * end in handleFail, so subclasses implement a single failure path.
 */
package com.dalterio.framework.http;

import android.text.TextUtils;

import com.dalterio.framework.callback.RSHttpCallback;

import java.io.UnsupportedEncodingException;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class JsonCallback implements RSHttpCallback {
    /**
     * 异步回调code定义
     * 数据解析失败
     */
    public static final int PARSE_ERROR_CODE = 1001;

    /**
     * http请求异步回调
     * @param successData 回调成功 成功的结果数据 内容为ApiResponse 按照规定解析data
     */
    @Override
    public void onSuccess(String successData) {
        if(!TextUtils.isEmpty(successData))
        {
            try {
                JSONObject object = new JSONObject(successData);
                ApiResponse response = new ApiResponse();
                // getInt and getString throw JSONException when a key is missing, which the catch
                // below turns into PARSE_ERROR_CODE 1001.
                response.code = object.getInt("code");
                response.msg = object.getString("msg");
                response.data = object.getString("data");
                response.fillAliases();
                // This hook runs for every parsed envelope, before the code is checked, so it also
                // sees envelopes that go on to handleFail.
                onDataParsed(response);
                if (response.code == 200) {
                    //成功业务逻辑处理
                    onBusinessSuccess(response);
                }else
                {
                    //code 不等于success时进入失败回调
                    handleFail(response.code,response.msg);
                }
            }catch (JSONException | UnsupportedEncodingException e) {
                e.printStackTrace();
                // Exceptions thrown from onBusinessSuccess land here as well, so a subclass
                // failing on good data also ends in handleFail.
                handleFail(PARSE_ERROR_CODE,e.toString());
            }
        }else
        {
            handleFail(PARSE_ERROR_CODE,"http response data is null.");
        }
    }

    @Override
    public void onFail(int errorCode, String errorMsg) {
        handleFail(errorCode,errorMsg);
    }

    /**
     * 网络请求成功解析数据结果对象后回调
     * @param response response
     */
    public void onDataParsed(ApiResponse response){
        //解析数据后的操作(子类有需要的重写方法)
    }

    /**
     * 成功的业务逻辑回调
     * @param response 结果对象
     * @throws JSONException e
     * @throws UnsupportedEncodingException e
     */
    public abstract void onBusinessSuccess(ApiResponse response) throws JSONException, UnsupportedEncodingException;

    public abstract void handleFail(int errorCode, String errorMsg);
}
