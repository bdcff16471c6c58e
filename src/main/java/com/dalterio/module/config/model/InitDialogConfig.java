package com.dalterio.module.config.model;

/**
 * Description: 初始化弹框（初始化配置 dialog.init 段）：state 为 1 时展示 url 页面
 **/
public class InitDialogConfig {

    /**
     * state is text, so the value 1 is the string "1"; url matters only when state is 1.
     */
    private String state;
    private String url;

    public String getState() {
        return state;
    }

    public void setState(String state) {
        this.state = state;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }
}
