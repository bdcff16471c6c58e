/*
 * Holds one account's real-name result; detail starts as an empty object, so its fields can be set
 * or read without a null check.
 */
package com.dalterio.module.account.bean;

/**
 * 实名信息。status为服务端的id_confirm：null未提交，"1"已实名，"2"由第三方实名（detail）。
 */
public class IdentityInfo {
    /** 实名状态 */
    public String status;
    /** 真实姓名 */
    public String name;
    /** 身份证号（脱敏） */
    public String idNumber;
    /** 年龄 */
    public String age;
    /** 第三方实名信息 */
    public IdentityDetail detail = new IdentityDetail();

    /**
     * 第三方实名信息（zxb_id_info）
     */
    public static class IdentityDetail {
        public String idNumber;
        public String realName;
    }
}
