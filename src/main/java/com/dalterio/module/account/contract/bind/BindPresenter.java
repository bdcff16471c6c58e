package com.dalterio.module.account.contract.bind;

/**
 * 游客绑定手机或账号：检查手机号/账号、发送绑定验证码、绑定
 */
public interface BindPresenter {

    void attach();

    /**
     * 检查手机号或账号能否绑定
     *
     * @param userName 手机号或账号
     * @param type     "mobile"或"account"
     */
    void verifyCode(String userName, String type);

    void sendBindCode(String userName);

    void bindAccount(String account, String password);

    /**
     * @param userName 手机号
     * @param code     短信验证码，已注册的手机为空
     * @param sign     密码
     */
    void bindPhone(String userName, String code, String sign);

    void detach();

    default void start() {
        attach();
    }

    default void stop() {
        detach();
    }

    default void checkAccount(String userName, String type) {
        verifyCode(userName, type);
    }

    default void sendVerifyCode(String userName) {
        sendBindCode(userName);
    }
}
