/*
 * Three-outcome callback: success with a Bundle, failure or cancellation each with a message.
 */
package com.dalterio.framework.callback;

import android.os.Bundle;

/**
 * 登录、切换账号、支付、退出等操作的结果回调
 */
public interface RSActionCallback {
    void onSuccess(Bundle data);

    void onFailed(String msg);

    void onCancel(String msg);
}
