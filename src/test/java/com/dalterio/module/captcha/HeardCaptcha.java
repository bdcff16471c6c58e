package com.dalterio.module.captcha;

import android.os.Bundle;

import java.util.List;

/** The game's captcha callback in the captcha tests: notes each answer it hears in the list. */
final class HeardCaptcha implements CaptchaCallback {

    private final List<String> heard;

    HeardCaptcha(List<String> heard) {
        this.heard = heard;
    }

    @Override
    public void onSuccess(Bundle data) {
        heard.add("success " + data.getString("action") + " " + data.getString("capt_token"));
    }

    @Override
    public void onError(int code, String msg) {
        heard.add("error " + code);
    }

    @Override
    public void onCancel() {
        heard.add("cancel");
    }
}
