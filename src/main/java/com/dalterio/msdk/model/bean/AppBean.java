package com.dalterio.msdk.model.bean;

/**
 * Description: 游戏应用配置（sjoys_app.ini）
 **/
public class AppBean {

    /** 正版包签名证书的 MD5 指纹（十六进制，大小写与冒号不限） */
    private String signature;

    /**
     * @Description: 正版包签名证书的 MD5 指纹，FileUtils.checkSignature 以此比对
     **/
    public String getSignature() {
        return signature;
    }
}
