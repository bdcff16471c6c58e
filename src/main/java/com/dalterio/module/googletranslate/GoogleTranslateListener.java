/*
 * Each request reports exactly one of these, success or failure.
 */
package com.dalterio.module.googletranslate;

/**
 * 翻译结果：翻译得到译文，检测语言得到语言代码，检查是否支持得到 "true" / "false"。
 */
public interface GoogleTranslateListener {

    void onSuccess(String result);

    void onFail(String msg);
}
