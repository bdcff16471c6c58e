/*
 * Holds the three captcha endpoint URLs of the api.captcha section; ConfigResponse.getApiMap
 * copies each under its snake_case key when the value is non-empty.
 */
package com.dalterio.module.config.model;

/**
 * Description: 验证码接口地址（初始化配置 api.captcha 段）
 **/
public class CaptchaApi {

    /** capt_init */
    private String captInit;
    /** capt_check */
    private String captCheck;
    /** capt_token */
    private String captToken;

    /**
     * Returns null until setCaptInit is called.
     */
    public String getCaptInit() {
        return captInit;
    }

    public void setCaptInit(String captInit) {
        this.captInit = captInit;
    }

    public String getCaptCheck() {
        return captCheck;
    }

    public void setCaptCheck(String captCheck) {
        this.captCheck = captCheck;
    }

    public String getCaptToken() {
        return captToken;
    }

    public void setCaptToken(String captToken) {
        this.captToken = captToken;
    }
}
