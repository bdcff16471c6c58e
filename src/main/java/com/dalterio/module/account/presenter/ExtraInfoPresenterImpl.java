/*
 * Presenter for the extra-details screen. loadDetail fetches the user's sex, birthday and
 * location, and each of the three update methods sends one changed field. Every outcome goes to
 * the ExtraInfoView tagged DETAIL, SEX, BIRTH or AREA, so one view handles all four requests.
 * Requests are built inside try blocks because the AccountApi calls declare JSONException. Such a
 * failure reaches the view at once with a fixed message, or with null for loadDetail. attach and
 * detach do nothing.
 */
package com.dalterio.module.account.presenter;

import android.app.Activity;

import com.dalterio.framework.config.ApiUrlHolder;
import com.dalterio.framework.http.ApiResponse;
import com.dalterio.framework.http.JsonCallback;
import com.dalterio.module.account.bean.BindInfo;
import com.dalterio.module.account.contract.extrainfo.ExtraInfoPresenter;
import com.dalterio.module.account.contract.extrainfo.ExtraInfoView;
import com.dalterio.module.login.api.AccountApi;
import com.dalterio.module.track.TrackReporter;

import org.json.JSONException;
import org.json.JSONObject;

public class ExtraInfoPresenterImpl implements ExtraInfoPresenter{

    private Activity activity;
    private ExtraInfoView view;

    public ExtraInfoPresenterImpl(Activity activity, ExtraInfoView view) {
        this.activity = activity;
        this.view = view;
    }

    @Override
    public void attach() {

    }

    @Override
    public void loadDetail() {
        try{
            // This parses the same five keys as AccountInfoPresenterImpl.loadExtraInfo and tracks
            // failures under the same DETAIL_ERROR key, but reports to the view under the DETAIL
            // tag.
            AccountApi.getUserDetail(activity, new JsonCallback() {

                @Override
                public void handleFail(int code, String msg) {
                    view.onError("DETAIL", null);
                }

                @Override
                public void onBusinessSuccess(ApiResponse response){
                    // A business success with any other code produces no callback.
                    if (response.code == 200) {
                        try{
                            JSONObject object = new JSONObject(response.body);
                            BindInfo data = new BindInfo();
                            // If any of the five keys is missing, the record is discarded and
                            // DETAIL is reported with a null message.
                            data.sex = object.getString("sex");
                            data.birthday = object.getString("birthday");
                            data.country = object.getString("country");
                            data.province = object.getString("province");
                            data.city = object.getString("city");
                            view.showDetail(data);
                        }catch (JSONException e){
                            e.printStackTrace();
                            TrackReporter.reportResponseFormatError(activity, ApiUrlHolder.DETAIL_ERROR);
                            view.onError("DETAIL", null);
                        }
                    }
                }
            });
        } catch (JSONException e) {
            e.printStackTrace();
            view.onError("DETAIL", null);
        }

    }

    @Override
    public void updateSex(String sex) {
        try {
            AccountApi.updateSex(activity, sex, new JsonCallback() {

                @Override
                public void handleFail(int code, String msg) {
                    view.onError("SEX", msg);
                }

                @Override
                public void onBusinessSuccess(ApiResponse response){
                    // updateSex reports success only for code 200, while updateBirthday and
                    // updateArea forward every business success. A SEX success with another code
                    // leaves the view without a callback.
                    if (response.code == 200) {
                        view.onSuccess("SEX", response.data);
                    }
                }
            });
        } catch (JSONException e) {
            e.printStackTrace();
            // The tag matches the one handleFail uses, so the view treats a build failure like a
            // request failure.
            view.onError("SEX", "SEX信息组装异常！");
        }
    }

    @Override
    public void updateBirthday(String birth) {
        try {
            AccountApi.updateBirthday(activity, birth, new JsonCallback() {

                @Override
                public void handleFail(int code, String msg) {
                    view.onError("BIRTH", msg);
                }

                @Override
                public void onBusinessSuccess(ApiResponse response){
                    view.onSuccess("BIRTH", response.data);
                }
            });
        } catch (JSONException e) {
            e.printStackTrace();
            view.onError("BIRTH", "BIRTH信息组装异常！");
        }
    }

    @Override
    public void updateArea(String area) {
        try {
            AccountApi.updateArea(activity, area, new JsonCallback() {

                @Override
                public void handleFail(int code, String msg) {
                    view.onError("AREA", msg);
                }

                @Override
                public void onBusinessSuccess(ApiResponse response){
                    // response.data is forwarded as-is, whatever the response code.
                    view.onSuccess("AREA", response.data);
                }
            });
        } catch (JSONException e) {
            e.printStackTrace();
            view.onError("AREA", "AREA信息组装异常！");
        }
    }

    @Override
    public void detach() {

    }
}
