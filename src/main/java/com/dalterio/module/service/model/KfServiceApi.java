/*
 * Holds the authorize, sdk-login and web-login addresses of the api.kf_service_apis config
 * section; the accessors store and return values unchanged, and an unset address reads as null.
 */
package com.dalterio.module.service.model;

/**
 * Description: 客服接口地址（初始化配置 api.kf_service_apis 段）
 **/
public class KfServiceApi {

    /** authorize */
    private String authorize;
    /** sdk_login */
    private String sdkLogin;
    /** web_login */
    private String webLogin;

    public String getAuthorize() {
        return authorize;
    }

    public void setAuthorize(String authorize) {
        this.authorize = authorize;
    }

    public String getSdkLogin() {
        return sdkLogin;
    }

    public void setSdkLogin(String sdkLogin) {
        this.sdkLogin = sdkLogin;
    }

    public String getWebLogin() {
        return webLogin;
    }

    public void setWebLogin(String webLogin) {
        this.webLogin = webLogin;
    }
}
