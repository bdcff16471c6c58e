package com.dalterio.module.captcha.contract.slider;

import android.content.Context;
import android.widget.ImageView;

/**
 * 滑动验证码的presenter
 */
public interface SliderPresenter {

    void onAttach();

    void onDetach();

    /**
     * Loads the background and the puzzle piece, first asking the server whether a captcha is
     * still needed when checkCaptStatus is set.
     */
    void requestCaptcha(Context context, boolean checkCaptStatus, boolean isNonstrict, String action,
                        ImageView backgroundView, ImageView sliderView);

    /**
     * Sends where the piece was dropped: its x, the movable range and the track width.
     */
    void verifySlide(Context context, float offset, float trackLength, float trackWidth);
}
