/*
 * Profile view contract. Implementers supply four display methods, and the three defaults only
 * forward to them. onSuccess passes its code and msg unchanged to showLoadFailure.
 */
package com.dalterio.module.account.contract.extrainfo;

import com.dalterio.module.account.bean.BindInfo;

/**
 * 个人资料视图
 */
public interface ExtraInfoView {

    void setPresenter(ExtraInfoPresenter presenter);

    void showError(String code, String msg);

    void showProfile(BindInfo bindInfo);

    /** 修改完成：重新加载资料并提示 */
    void showLoadFailure(String message, String error);

    default void onError(String code, String msg) {
        showError(code, msg);
    }

    default void showDetail(BindInfo bindInfo) {
        showProfile(bindInfo);
    }

    default void onSuccess(String code, String msg) {
        showLoadFailure(code, msg);
    }
}
