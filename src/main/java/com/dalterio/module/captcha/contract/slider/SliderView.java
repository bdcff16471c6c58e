/*
 * View side of a slider captcha: it takes its presenter, draws the images it is given, and is told
 * about readiness, load errors and verification results.
 */
package com.dalterio.module.captcha.contract.slider;

import android.graphics.Bitmap;
import android.widget.ImageView;

/**
 * 滑动验证码的视图
 */
public interface SliderView {

    void setPresenter(SliderPresenter presenter);

    void showImage(ImageView imageView, Bitmap bitmap, String uri);

    void onSliderReady(int captType);

    void onLoadError(int code, String msg);

    void onVerifyFail(int code, String msg);

    void onVerifySuccess(String action, String captcha);
}
