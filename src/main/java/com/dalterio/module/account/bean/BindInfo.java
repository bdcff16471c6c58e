package com.dalterio.module.account.bean;

/**
 * 账号资料：绑定信息（手机、邮箱、实名）与个人资料（昵称、性别、生日、地区）。
 * 服务端未设置的项为空或"未设置"。
 */
public class BindInfo {
    /** 绑定手机 */
    public String phone;
    /** 绑定邮箱 */
    public String email;
    /** 身份证号 */
    public String idCard;
    /** 真实姓名 */
    public String realName;
    /** 昵称 */
    public String nickname;
    /** 性别，"1"男 "2"女 */
    public String sex;
    /** 生日 yyyy-MM-dd */
    public String birthday;
    public String country;
    public String province;
    public String city;
    /** 实名信息，未实名为空 */
    public String verify;
}
