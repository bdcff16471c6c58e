package com.dalterio.module.account.bean;

/**
 * 账号的绑定状态：手机、身份证，以及关联的QQ、微信。
 */
public class AccountBindInfo {
    /** 绑定手机（脱敏） */
    public String mobile;
    /** 身份证号（脱敏） */
    public String id;
    /** 关联的微信，JSON {unionid, name}，未关联为空 */
    public String wxu;
    /** 关联的QQ，JSON {unionid, name}，未关联为空 */
    public String qqu;
    /** 账号名 */
    public String accountName;
    /** 账号绑定的手机 */
    public String accountPhone;
    public String qqId;
    public String qqName;
    public String wechatId;
    public String wechatName;
}
