/*
 * Two-outcome callback: success delivers a Bundle, failure only an error message.
 */
package com.dalterio.framework.callback;

import android.os.Bundle;

/**
 * 成功/失败结果回调
 */
public interface RSResultCallback {
    void onSuccess(Bundle data);

    void onFail(String errorMsg);
}
