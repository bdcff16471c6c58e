/*
 * Plain holder for the four settings MAppConfig.initConfig reads; filled there, each string is
 * trimmed and empty rather than null for a missing key.
 */
package com.dalterio.msdk.model.bean;

/**
 * Description: 游戏应用配置（sjoys_app.ini）
 **/
public class AppBean {

    /** 正版包签名证书的 MD5 指纹（十六进制，大小写与冒号不限） */
    private String signature;
    /** 游戏加密 appkey（encrypt_app_key），用于接口验签与埋点 */
    private String gameEncryptAppKey;
    /** 调试包（debug）：支付前弹出订单确认框 */
    private boolean debug;
    /** 渠道平台类名（platform），未配置时使用 SDK 自有平台 */
    private String platform;

    /**
     * @Description: 正版包签名证书的 MD5 指纹，FileUtils.checkSignature 以此比对
     **/
    public String getSignature() {
        return signature;
    }

    public void setSignature(String signature) {
        this.signature = signature;
    }

    public String getGameEncryptAppKey() {
        return gameEncryptAppKey;
    }

    public void setGameEncryptAppKey(String gameEncryptAppKey) {
        this.gameEncryptAppKey = gameEncryptAppKey;
    }

    /**
     * MAppConfig sets this only for debug values true in any case or exactly 1.
     */
    public boolean isDebug() {
        return debug;
    }

    public void setDebug(boolean debug) {
        this.debug = debug;
    }

    public String getPlatform() {
        return platform;
    }

    /**
     * An empty value makes PlatformHelper fall back to SdkPlatform.
     */
    public void setPlatform(String platform) {
        this.platform = platform;
    }
}
