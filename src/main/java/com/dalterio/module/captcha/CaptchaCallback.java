package com.dalterio.module.captcha;

import android.os.Bundle;

/**
 * 验证码结果回调. onSuccess carries "action" and "capt_token" (the token the server verified);
 * the captcha API calls hand their answer's data over the same way.
 */
public interface CaptchaCallback {

    void onSuccess(Bundle data);

    void onError(int code, String msg);

    void onCancel();
}
