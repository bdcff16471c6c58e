package com.dalterio.msdk.extend;

/**
 * 拓展接口（callExtendsAPI）的结果监听
 *
 * @param <T> 结果类型
 */
public interface OnExtendResultListener<T> {

    void onResult(T result);
}
