/*
 * The abstract methods take their parameters in one order, while the defaults offer page-facing
 * names and reorder the arguments on the way. A change in either place alters which value lands in
 * which parameter.
 */
package com.dalterio.module.account.contract.bound;

/**
 * 换绑手机或邮箱：验证原联系方式取得凭证，再绑定或改绑新的联系方式
 */
public interface BoundPresenter {

    void attach();

    void detach();

    /** 向新联系方式发送绑定验证码 */
    void sendBindCode(String phone, String accountType);

    /** 向原联系方式发送验证码 */
    void sendConfirmCode(String phone, String action);

    /** 向新联系方式发送改绑验证码 */
    void sendNewBindCode(String phone, String action);

    /** 校验原联系方式的验证码，成功得到凭证 */
    void verifyConfirmCode(String phone, String code, String codeBizId);

    void changePhone(String token, String phone, String bindCode, String bizId);

    void bindPhone(String code, String phone, String codeBizId, String action);

    default void start() {
        attach();
    }

    default void sendVerifyCode(String contact, String kind) {
        sendConfirmCode(contact, kind);
    }

    default void checkVerifyCode(String contact, String code, String kind) {
        // kind is passed in the codeBizId slot.
        verifyConfirmCode(contact, code, kind);
    }

    default void sendChangeBoundCode(String contact, String accountType) {
        sendNewBindCode(contact, accountType);
    }

    default void bind(String contact, String code, String scene, String accountType) {
        // code moves to the first slot; scene becomes codeBizId and accountType becomes action.
        bindPhone(code, contact, scene, accountType);
    }

    /** scene为校验原联系方式得到的凭证 */
    default void changeBound(String contact, String code, String scene, String accountType) {
        // scene becomes token, code becomes bindCode and accountType becomes bizId.
        changePhone(scene, contact, code, accountType);
    }
}
