package com.dalterio.module.account.contract.account;

/**
 * 账号安全与第三方关联：绑定信息、关联状态、密码状态与校验、短信验证码、关联与解除关联
 */
public interface IAccountPresenter {

    void attach();

    void detach();

    /** 手机、身份证绑定信息 */
    void loadAccount();

    /** QQ、微信关联状态 */
    void loadBindStatus();

    /** 是否设置了密码 */
    void loadPasswordStatus();

    void verifyPassword(String password);

    void sendCode(String phone, String scene);

    void checkCode(String scene, String codeBizid, String code);

    /**
     * 关联第三方账号
     *
     * @param unionId 第三方unionid
     * @param info    第三方资料JSON（openid, unionid, uid, name, gender, iconurl）
     * @param type    "7"QQ "4"微信
     */
    void bindOpenLogin(String unionId, String info, String type);

    /**
     * 解除第三方关联
     *
     * @param openId 关联的unionid
     * @param type   "7"QQ "4"微信
     */
    void relieveOpenLogin(String openId, String type);

    default void start() {
        attach();
    }

    default void release() {
        detach();
    }

    default void destroy() {
        detach();
    }

    default void requestBindInfo() {
        loadAccount();
    }

    default void requestVerifyState() {
        loadPasswordStatus();
    }

    default void checkPassword() {
        loadPasswordStatus();
    }

    default void requestAccount(String password) {
        verifyPassword(password);
    }

    default void loadBindInfo() {
        loadBindStatus();
    }
}
