/*
 * Account home presenter contract. Each load or check method fetches one section, and
 * verifyPassword checks a password.
 */
package com.dalterio.module.account.contract.info;

/**
 * 账户首页：基础信息、资料、VIP、签到、绑定信息与密码状态的加载
 */
public interface AccountInfoPresenter {

    void attach();

    void loadBaseInfo();

    void loadExtraInfo();

    void loadVip();

    void checkSignIn();

    void loadSignIn();

    void loadBindInfo();

    void loadPasswordState();

    void verifyPassword(String password);

    void detach();
}
