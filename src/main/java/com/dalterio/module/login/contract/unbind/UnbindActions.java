/*
 * Phone-based password recovery actions that also serve as a FindPwdPresenter: the default
 * checkAccount forwards to unbindMobile and the default verifyPhone to sendUnbindCode, so an
 * implementer writes only those two.
 */
package com.dalterio.module.login.contract.unbind;

import com.dalterio.module.login.contract.findpwd.FindPwdPresenter;

/**
 * 手机号找回密码的业务（MobileUnbindPresenter），页面用 FindPwdPresenter 的名字调用。
 */
public interface UnbindActions extends FindPwdPresenter {

    /** 查询账号绑定的手机 */
    void unbindMobile(String account);

    /** 向手机发送找回密码验证码 */
    void sendUnbindCode(String phone);

    @Override
    default void checkAccount(String account) {
        unbindMobile(account);
    }

    @Override
    default void verifyPhone(String phone) {
        sendUnbindCode(phone);
    }
}
