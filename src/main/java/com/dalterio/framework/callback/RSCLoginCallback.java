/*
 * Login callback: success carries a Bundle, failure a message, and a third outcome asks for a
 * platform switch.
 */
package com.dalterio.framework.callback;

import android.os.Bundle;

/**
 * 登录结果处理回调
 */
public interface RSCLoginCallback {
    void onSuccess(Bundle data);

    void onFail(String errorMsg);

    /** 服务端要求切换到其他平台登录 */
    void onSwitchPlatform();
}
