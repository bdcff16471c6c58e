/*
 * Fetches and verifies slider captchas for a SliderView. requestCaptcha can check the status
 * first; loadBackground then gets the background and cover image addresses and loads them one
 * after the other. onSliderReady fires only after both images are displayed. verifySlide sends the
 * whole-number slide offset and the track width with the stored token. Status replies overwrite
 * token and captchaType, so later loads and checks use the newest values. Results reach the view
 * through onSliderReady, onLoadError, onVerifySuccess or onVerifyFail.
 */
package com.dalterio.module.captcha.presenter;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.widget.ImageView;

import com.dalterio.framework.image.ImageLoadCallback;
import com.dalterio.framework.image.ImageLoaderManager;
import com.dalterio.module.captcha.CaptchaCallback;
import com.dalterio.module.captcha.api.CaptchaApi;
import com.dalterio.module.captcha.contract.slider.SliderPresenter;
import com.dalterio.module.captcha.contract.slider.SliderView;

public class SliderCaptchaPresenter implements SliderPresenter {

    final SliderView listener;
    private String token;
    int captchaType;
    private final String scene;


    public SliderCaptchaPresenter(SliderView listener, String scene, int captchaType, String token) {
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

    @Override
    public void requestCaptcha(Context ctx, boolean checkCaptStatus, boolean isNonstrict, String action, ImageView backgroundView, ImageView sliderView) {

        // The stored scene is used as the API action, and the action argument is passed to the
        // status call as its second parameter.
        String thisAction = scene;
        if (checkCaptStatus) {
            CaptchaApi.getCaptchaStatus(ctx, thisAction, action, new CaptchaCallback() {
                @Override
                public void onSuccess(Bundle data) {
                    int vCaptcha = data.getInt("vcaptcha");
                    captchaType = data.getInt("capt_type");
                    token = data.getString("capt_token");
                    // A vcaptcha of 0 reports onVerifyFail with -2 in non-strict mode and -3 in
                    // strict mode; the dialog turns these into a cancel or an error and closes.
                    if (vCaptcha == 0) {
                        if (isNonstrict) {
                            listener.onVerifyFail(-2, "取消验证");
                        } else {
                            listener.onVerifyFail(-3, "验证失败");
                        }
                    } else {
                        loadBackground(ctx, thisAction, backgroundView, sliderView);
                    }
                }

                @Override
                public void onError(int code, String msg) {
                    // Status errors go to onLoadError, so terminal codes close the dialog and
                    // other codes show the retry overlay.
                    listener.onLoadError(code, msg);
                }

                @Override
                public void onCancel() {

                }
            });
        } else {
            loadBackground(ctx, thisAction, backgroundView, sliderView);
        }
    }

    @Override
    public void verifySlide(Context ctx, float offset, float trackLength, float trackWidth) {
        // The float offset is cut to an int, so 137.8 becomes 137, and trackLength is not sent. On
        // success the view receives scene and token, which the dialog forwards as action and
        // capt_token.
        CaptchaApi.verifySliderCaptcha(ctx, scene, token, (int) offset, trackWidth, new CaptchaCallback() {
            @Override
            public void onSuccess(Bundle data) {
                listener.onVerifySuccess(scene, token);
            }

            @Override
            public void onError(int code, String msg) {
                listener.onVerifyFail(code, msg);
            }

            @Override
            public void onCancel() {

            }
        });
    }

    private void loadBackground(Context context, String action, ImageView backgroundView, ImageView sliderView) {

        // Uses the current token, which a status reply in requestCaptcha may have replaced.
        CaptchaApi.getSliderCaptcha(context, action, token, new CaptchaCallback() {
            @Override
            public void onSuccess(Bundle data) {
                String bgImg = data.getString("bg_img");
                String sliderImg = data.getString("cover_img");
                // The cover image is requested only inside the background's success callback. The
                // two loads therefore run in order, and if either one fails the view gets
                // onLoadError(-1).
                ImageLoaderManager.getInstance(context).display(bgImg, backgroundView, new ImageLoadCallback() {
                    @Override
                    public void onLoaded(ImageView imageView, Bitmap bitmap, String uri) {
                        listener.showImage(backgroundView, bitmap, uri);
                        System.out.println("----------->loadImage:图片加载成功");
                        ImageLoaderManager.getInstance(context).display(sliderImg, sliderView, new ImageLoadCallback() {
                            @Override
                            public void onLoaded(ImageView imageView, Bitmap bitmap, String uri) {
                                listener.showImage(sliderView, bitmap, uri);
                                // Both bitmaps are on screen at this point, so the view can hide
                                // the loading overlay and enable the slider.
                                listener.onSliderReady(captchaType);
                            }

                            @Override
                            public void onError(ImageView imageView, String uri, String msg) {
                                listener.onLoadError(-1, "图片加载失败");
                                System.out.println("----------->loadImage:图片加载失败");
                            }
                        });
                    }

                    @Override
                    public void onError(ImageView imageView, String uri, String msg) {
                        listener.onLoadError(-1, "图片加载失败");
                        System.out.println("----------->onImageLoadFail:图片加载失败");
                    }
                });
            }

            @Override
            public void onError(int code, String msg) {
                listener.onLoadError(code, msg);
            }

            @Override
            public void onCancel() {

            }
        });

    }
}
