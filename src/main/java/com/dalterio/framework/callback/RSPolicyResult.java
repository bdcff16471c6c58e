/*
 * Single-method callback that reports its outcome as one int, with no other data.
 */
package com.dalterio.framework.callback;

/**
 * 隐私政策处理结果回调
 */
public interface RSPolicyResult {
    void onResult(int result);
}
