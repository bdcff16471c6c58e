/*
 * Holds one entry of the normal-mode exit page as three plain strings: display name, link and icon
 * address. There is no validation, so any field stays null until its setter is called.
 */
package com.dalterio.module.exit.model;

/**
 * 正常模式退出页的一个功能入口（礼包、论坛、会员）
 */
public class ExitItem {

    private String name;
    private String linkUrl;
    private String iconUrl;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getLinkUrl() {
        return linkUrl;
    }

    public void setLinkUrl(String linkUrl) {
        this.linkUrl = linkUrl;
    }

    public String getIconUrl() {
        return iconUrl;
    }

    public void setIconUrl(String iconUrl) {
        this.iconUrl = iconUrl;
    }
}
