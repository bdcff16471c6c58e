/*
 * Runs an image (graph) captcha for a CaptchaResultListener. requestCaptcha can check the captcha
 * status through CaptchaApi first, storing the returned capt_type and capt_token, and then loads
 * the picture into the given ImageView. checkCaptcha sends the user's input with the stored token.
 * The token therefore comes from the latest status reply, or from the constructor if no status
 * check has run.
 */
package com.dalterio.module.captcha.presenter;

import android.content.Context;
import android.os.Bundle;
import android.widget.ImageView;

import com.dalterio.framework.utils.FileUtils;
import com.dalterio.module.captcha.CaptchaCallback;
import com.dalterio.module.captcha.api.CaptchaApi;
import com.dalterio.module.captcha.contract.image.CaptchaHandler;
import com.dalterio.module.captcha.contract.image.CaptchaResultListener;

import java.io.UnsupportedEncodingException;

public class ImageCaptchaPresenter implements CaptchaHandler {

    private final CaptchaResultListener listener;
    private String token;
    private int captchaType;
    private final String scene;

    public ImageCaptchaPresenter(CaptchaResultListener listener, String scene, int captchaType, String token) {
        this.listener = listener;
        this.scene = scene;
        this.captchaType = captchaType;
        this.token = token;
    }

    @Override
    public void onAttach() {

    }

    @Override
    public void onDetach() {

    }

    /**
     * 加载图片验证码
     */
    private void loadGraphCaptcha(Context context, String action, ImageView graphView) {
        CaptchaApi.getGraphCaptcha(context, action, token, new CaptchaCallback() {
            @Override
            public void onSuccess(Bundle data) {
                String graphImage = data.getString("graph_image");
                String captchaTipsInput = data.getString("captcha_input_tips");
                // Puts the graph_image string into the view through FileUtils; a false result is
                // reported to the listener as error -1.
                boolean success = FileUtils.setImageFromData(graphView, graphImage);
                if (success) {
                    listener.onCaptchaReady(captchaType, captchaTipsInput);
                } else {
                    listener.onError(-1, "图片加载失败");
                }
            }

            @Override
            public void onError(int code, String msg) {
                listener.onError(code, msg);
            }

            @Override
            public void onCancel() {

            }
        });
    }

    @Override
    public void requestCaptcha(Context ctx, boolean checkCaptStatus, boolean isNonstrict, String action, ImageView imageView) {
        // The stored scene serves as the API action, and the action argument becomes the second
        // action-like parameter of the status call.
        String thisAction = scene;
        if (checkCaptStatus) {
            CaptchaApi.getCaptchaStatus(ctx, thisAction, action, new CaptchaCallback() {
                @Override
                public void onSuccess(Bundle data) {
                    int vCaptcha = data.getInt("vcaptcha");
                    captchaType = data.getInt("capt_type");
                    token = data.getString("capt_token");
                    // A vcaptcha of 0 ends the request without an image: non-strict mode reports
                    // -2 and strict mode reports -3, both through onVerifyFailed.
                    if (vCaptcha == 0) {
                        if (isNonstrict) {
                            listener.onVerifyFailed(-2, "取消验证");
                        } else {
                            listener.onVerifyFailed(-3, "验证失败");
                        }
                    } else {
                        loadGraphCaptcha(ctx, thisAction, imageView);
                    }
                }

                @Override
                public void onError(int code, String msg) {
                    // A failed status call goes to onError, not to onVerifyFailed.
                    listener.onError(code, msg);
                }

                @Override
                public void onCancel() {

                }
            });
        } else {
            loadGraphCaptcha(ctx, thisAction, imageView);
        }
    }

    @Override
    public void checkCaptcha(Context context, String captcha) {
        try {
            // Verifies with the stored scene and token; success returns both to onSuccess, and any
            // API error counts as a failed verification.
            CaptchaApi.verifyImageCaptcha(context, scene, token, captcha, new CaptchaCallback() {
                @Override
                public void onSuccess(Bundle data) {
                    listener.onSuccess(scene, token);
                }

                @Override
                public void onError(int code, String msg) {
                    listener.onVerifyFailed(code, msg);
                }

                @Override
                public void onCancel() {

                }
            });
        } catch (UnsupportedEncodingException e) {
            // An UnsupportedEncodingException is only printed, and the listener receives no
            // callback.
            e.printStackTrace();
        }
    }
}
