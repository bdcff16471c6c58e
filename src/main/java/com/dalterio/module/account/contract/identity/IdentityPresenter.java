/*
 * Real-name presenter contract. loadIdentity reads stored data; verifyIdentity submits name, code,
 * type and two image URLs.
 */
package com.dalterio.module.account.contract.identity;

/**
 * 实名认证：读取实名信息，提交实名
 */
public interface IdentityPresenter {

    void attach();

    void loadIdentity();

    void verifyIdentity(String realName, String code, String confirmType, String frontImgUrl, String handHoldImgUrl);

    void detach();
}
