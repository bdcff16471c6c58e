package com.dalterio.module.captcha.contract.image;

import android.content.Context;
import android.widget.ImageView;

/**
 * 图片验证码的presenter
 */
public interface CaptchaHandler {

    void onAttach();

    void onDetach();

    /**
     * Loads an image captcha into imageView, first asking the server whether one is still needed
     * when checkCaptStatus is set.
     */
    void requestCaptcha(Context context, boolean checkCaptStatus, boolean isNonstrict, String action, ImageView imageView);

    /**
     * Sends the characters the player typed.
     */
    void checkCaptcha(Context context, String captcha);
}
