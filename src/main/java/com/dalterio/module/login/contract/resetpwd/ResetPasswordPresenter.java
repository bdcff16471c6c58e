package com.dalterio.module.login.contract.resetpwd;

/**
 * 设置新密码的业务：ResetPasswordPresenterImpl
 */
public interface ResetPasswordPresenter {

    void onStart();

    void onStop();

    /**
     * @param phone 手机号
     * @param password 新密码
     * @param verifyToken 校验验证码得到的 f_token
     */
    void setNewPassword(String phone, String password, String verifyToken);
}
