/*
 * Holds the top scroll notice as a title and a URL, both plain strings returned unchanged.
 */
package com.dalterio.module.config.model;

/**
 * Description: 顶部滚动公告（初始化配置 top_scroll 段）
 **/
public class TopScrollConfig {

    private String title;
    private String url;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }
}
