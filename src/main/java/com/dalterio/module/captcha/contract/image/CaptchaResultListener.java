/*
 * Image-captcha view contract. It receives its handler, the loaded image, the captcha type and
 * hint, load errors and failed checks, and on success the action and token.
 */
package com.dalterio.module.captcha.contract.image;

import android.graphics.Bitmap;
import android.widget.ImageView;

/**
 * 图片验证码的视图
 */
public interface CaptchaResultListener {

    void setCaptchaHandler(CaptchaHandler captchaHandler);

    void onImageLoaded(ImageView view, Bitmap bitmap, String url);

    void onCaptchaReady(int type, String hint);

    void onError(int errCode, String errMsg);

    void onVerifyFailed(int code, String errMsg);

    void onSuccess(String action, String token);
}
