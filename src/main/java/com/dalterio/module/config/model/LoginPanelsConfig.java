package com.dalterio.module.config.model;

/**
 * Description: 登录面板配置（初始化配置 login_panels_conf 段）：按服务端顺序列出可用的登录方式
 **/
public class LoginPanelsConfig {

    /**
     * Null until set; the getter returns this same array, so changes a caller makes to its
     * elements show up here.
     */
    private String[] loginTypes;

    public String[] getLoginTypes() {
        return loginTypes;
    }

    public void setLoginTypes(String[] loginTypes) {
        this.loginTypes = loginTypes;
    }
}
