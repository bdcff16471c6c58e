/*
 * Two-outcome callback: success carries a Bundle, failure an int code plus message.
 */
package com.dalterio.framework.callback;

import android.os.Bundle;

/**
 * 实名认证信息回调
 */
public interface RSCertificationCallback {
    void onSuccess(Bundle data);

    void onFailed(int code, String msg);
}
