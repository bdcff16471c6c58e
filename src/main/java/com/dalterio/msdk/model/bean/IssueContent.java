/*
 * Wraps one content string; setContent returns this so calls can be chained after construction.
 */
package com.dalterio.msdk.model.bean;

/**
 * 客服页面提交的问题内容
 */
public class IssueContent {

    private String content;

    public String getContent() {
        return content;
    }

    public IssueContent setContent(String content) {
        this.content = content;
        return this;
    }
}
