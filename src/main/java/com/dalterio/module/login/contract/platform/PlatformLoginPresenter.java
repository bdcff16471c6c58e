package com.dalterio.module.login.contract.platform;

/**
 * 第三方登录的业务，页面调用的名字（ThirdPartyLoginPresenter，见 PlatformLoginContracts）
 */
public interface PlatformLoginPresenter {

    void init();

    void release();

    /**
     * @param unionId 平台账号的 unionid
     * @param info 平台资料（JSON 文本）
     * @param platformType "7" QQ，"4" 微信
     */
    void login(String unionId, String info, String platformType);
}
