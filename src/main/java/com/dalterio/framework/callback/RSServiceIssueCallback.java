/*
 * Single-method callback receiving the IssueContent after a successful submission; it declares no
 * failure method.
 */
package com.dalterio.framework.callback;

import com.dalterio.msdk.model.bean.IssueContent;

/**
 * 客服问题提交回调
 */
public interface RSServiceIssueCallback {
    void onSubmitSuccess(IssueContent content);
}
