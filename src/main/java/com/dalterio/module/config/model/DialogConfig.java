/*
 * Holds the dialog section as two nested configs, the init popup and the logout panel, both null
 * until their setters run.
 */
package com.dalterio.module.config.model;

/**
 * Description: 弹框配置（初始化配置 dialog 段）：init 为初始化弹框，logout 为退出面板
 **/
public class DialogConfig {

    private InitDialogConfig initDialogConfig;
    private AppConfig logoutConfig;

    public InitDialogConfig getInitDialogConfig() {
        return initDialogConfig;
    }

    public void setInitDialogConfig(InitDialogConfig initDialogConfig) {
        this.initDialogConfig = initDialogConfig;
    }

    public AppConfig getLogoutConfig() {
        return logoutConfig;
    }

    public void setLogoutConfig(AppConfig logoutConfig) {
        this.logoutConfig = logoutConfig;
    }

    /**
     * 退出面板配置，同 getLogoutConfig（ExitConfig 以此名读取）
     */
    public AppConfig getAppConfig() {
        // Returns the same AppConfig object as getLogoutConfig, not a copy.
        return logoutConfig;
    }
}
