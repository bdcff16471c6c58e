/*
 * Holds the update section: a description, a state string and the update URL, each null until set.
 */
package com.dalterio.module.config.model;

/**
 * Description: 更新配置（初始化配置 update 段）：state 为 1 时强制更新
 **/
public class UpdateConfig {

    private String desc;
    /**
     * state is text, so the forced-update value 1 is the string "1", not a number.
     */
    private String state;
    private String updateUrl;

    public String getDesc() {
        return desc;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }

    public String getState() {
        return state;
    }

    public void setState(String state) {
        this.state = state;
    }

    public String getUpdateUrl() {
        return updateUrl;
    }

    public void setUpdateUrl(String updateUrl) {
        this.updateUrl = updateUrl;
    }
}
