/*
 * Presenter for real-name identity. loadIdentity reads the current identity status and details
 * into an IdentityInfo, and verifyIdentity submits new details through the private sendIdentity.
 * Errors go to IdentityView.onError with an int code. Local failures and load failures use 0,
 * while submit failures pass the request layer's code. The load's parse catches every Exception,
 * not only JSONException, so any failure while filling the info is tracked and reported the same
 * way. attach and detach do nothing.
 */
package com.dalterio.module.account.presenter;

import android.app.Activity;

import com.dalterio.framework.config.ApiUrlHolder;
import com.dalterio.framework.http.ApiResponse;
import com.dalterio.framework.http.JsonCallback;
import com.dalterio.framework.utils.JsonUtils;
import com.dalterio.module.account.bean.IdentityInfo;
import com.dalterio.module.account.contract.identity.IdentityPresenter;
import com.dalterio.module.account.contract.identity.IdentityView;
import com.dalterio.module.login.api.AccountApi;
import com.dalterio.module.track.TrackReporter;

import org.json.JSONException;
import org.json.JSONObject;

public class IdentityPresenterImpl implements IdentityPresenter{

    private Activity activity;
    private IdentityView view;

    public IdentityPresenterImpl(Activity activity, IdentityView view) {
        this.activity = activity;
        this.view = view;
    }

    @Override
    public void attach() {

    }

    @Override
    public void loadIdentity() {
        try {
            AccountApi.getIdentity(activity, new JsonCallback() {
                @Override
                public void handleFail(int code, String msg) {
                    // 0 with a null message marks a load failure. The server's code and text are
                    // discarded here, unlike in sendIdentity.
                    view.onError(0, null);
                }

                @Override
                public void onBusinessSuccess(ApiResponse response){
                    try{
                        IdentityInfo info = new IdentityInfo();
                        JSONObject rootObject = new JSONObject(response.body);
                        // The rest of the parse depends on id_confirm. When it is absent, name and
                        // number are read; "1" also reads age; "2" reads the nested zxb_id_info
                        // object; any other value leaves only status set.
                        if (rootObject.has("id_confirm")) {
                            // status stays null when id_confirm is absent, which selects the first
                            // branch below.
                            info.status = rootObject.getString("id_confirm");
                        }
                        if (info.status == null) {
                            if (rootObject.has("real_name")) {
                                info.name = rootObject.getString("real_name");
                            }
                            if (rootObject.has("id_number")) {
                                info.idNumber = rootObject.getString("id_number");
                            }

                        }else if (info.status.equals("1")) {
                            if (rootObject.has("real_name")) {
                                info.name = rootObject.getString("real_name");
                            }
                            if (rootObject.has("id_number")) {
                                info.idNumber = rootObject.getString("id_number");
                            }
                            if (rootObject.has("age")) {
                                info.age = rootObject.getString("age");
                            }
                        }else if (info.status.equals("2")) {
                            // The nested values go into the info's own detail object.
                            IdentityInfo.IdentityDetail detail = info.detail;
                            JSONObject zxb = JsonUtils.getJsonObject(rootObject, "zxb_id_info");
                            // Both inner keys are optional, and a missing one leaves that detail
                            // field as it was.
                            if (zxb.has("id_number")) {
                                detail.idNumber = zxb.getString("id_number");
                            }
                            if (zxb.has("real_name")) {
                                detail.realName = zxb.getString("real_name");
                            }


                        }
                        // This is reached for every status, including values other than "1" and
                        // "2", as long as nothing above threw.
                        view.showIdentity(info);
                    }catch (Exception e){
                        e.printStackTrace();
                        TrackReporter.reportResponseFormatError(activity, ApiUrlHolder.IDENTITY_ERROR);
                        view.onError(0, null);
                    }
                }
            });
        } catch (JSONException e) {
            e.printStackTrace();
            view.onError(0, null);
        }

    }

    /**
     * The parameter order differs from verifyIdentity: confirmType comes first and the ID number
     * third.
     */
    private void sendIdentity(String confirmType, String realName, String idNumber, String frontImgUrl, String handHoldImgUrl) {
        try {
            AccountApi.submitIdentity(activity, confirmType, realName, idNumber, frontImgUrl, handHoldImgUrl, new JsonCallback() {
                @Override
                public void handleFail(int code, String msg) {
                    // Unlike loadIdentity, the real failure code and message reach the view.
                    view.onError(code, msg);
                }

                @Override
                public void onBusinessSuccess(ApiResponse response){
                    view.onVerifySuccess(response.data);
                }
            });
        } catch (JSONException e) {
            e.printStackTrace();
            view.onError(0, "实名认证数据组装异常！");
        }
    }

    @Override
    public void verifyIdentity(String realName, String code, String confirmType, String frontImgUrl, String handHoldImgUrl) {
        // The public method's code argument becomes idNumber, and confirmType moves to the front.
        // Swapping these would send the values in the wrong fields.
        sendIdentity(confirmType, realName, code, frontImgUrl, handHoldImgUrl);
    }

    @Override
    public void detach() {

    }

}
