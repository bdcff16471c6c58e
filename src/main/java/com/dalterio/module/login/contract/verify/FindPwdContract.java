package com.dalterio.module.login.contract.verify;

/**
 * 找回密码验证码页的业务：login.presenter.FindPwdPresenter
 */
public interface FindPwdContract {

    void onStart();

    void onStop();

    void sendFindPwdCode(String phone);

    /**
     * 校验验证码
     * @param phone 手机号
     * @param code 验证码
     * @param account 账号（手机号）
     * @param bindType 绑定类型
     */
    void resetPassword(String phone, String code, String account, String bindType);
}
