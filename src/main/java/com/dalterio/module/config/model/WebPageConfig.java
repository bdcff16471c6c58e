/*
 * Holds the string values of the web_page section of the initialization config as a plain mutable
 * bean: twenty-eight String fields, each read and written only through its own getter and setter,
 * with no checks and no links between fields.
 */
package com.dalterio.module.config.model;

/**
 * Description: 网页地址（初始化配置 web_page 段）
 **/
public class WebPageConfig {

    /**
     * Every field starts as null and stays null until its setter runs, since nothing here supplies
     * a default. A reader should treat null as "never set" and handle it before using the value.
     */
    private String ucenter;
    private String gfDisplay;
    private String userAgreement;
    private String privateProtocol;
    private String findPwd;
    private String kf;
    private String kfDisplay;
    private String oldKf;
    private String visitorPermanent;
    private String help;
    private String ltDisplay;
    private String strategy;
    private String msgDisplay;
    private String gameCenter;
    private String userConfirm;
    private String h5sdk;
    private String pay;
    private String kIssuePage;
    private String vipLivechatPage;
    private String errorWebReportPage;
    private String couponDisplay;
    private String outsideCaptchaWebpage;
    private String realNameCertification;
    private String personalInfoCollectionUsagePage;
    private String giftCodeDisplay;
    private String vip;
    private String sdkClientProtocol;
    private String logoutAccountPage;

    /**
     * Getters return the stored reference as is. Because String is immutable, a caller cannot
     * change this object through the returned value.
     */
    public String getUcenter() {
        return ucenter;
    }

    /**
     * Setters store the argument exactly as given. Null, empty or untrimmed strings are kept
     * unchanged, and a later call overwrites an earlier one, so the last write wins.
     */
    public void setUcenter(String ucenter) {
        this.ucenter = ucenter;
    }

    public String getGfDisplay() {
        return gfDisplay;
    }

    public void setGfDisplay(String gfDisplay) {
        this.gfDisplay = gfDisplay;
    }

    public String getUserAgreement() {
        return userAgreement;
    }

    public void setUserAgreement(String userAgreement) {
        this.userAgreement = userAgreement;
    }

    public String getPrivateProtocol() {
        return privateProtocol;
    }

    public void setPrivateProtocol(String privateProtocol) {
        this.privateProtocol = privateProtocol;
    }

    public String getFindPwd() {
        return findPwd;
    }

    public void setFindPwd(String findPwd) {
        this.findPwd = findPwd;
    }

    public String getKf() {
        return kf;
    }

    public void setKf(String kf) {
        this.kf = kf;
    }

    public String getKfDisplay() {
        return kfDisplay;
    }

    public void setKfDisplay(String kfDisplay) {
        this.kfDisplay = kfDisplay;
    }

    public String getOldKf() {
        return oldKf;
    }

    public void setOldKf(String oldKf) {
        this.oldKf = oldKf;
    }

    public String getVisitorPermanent() {
        return visitorPermanent;
    }

    public void setVisitorPermanent(String visitorPermanent) {
        this.visitorPermanent = visitorPermanent;
    }

    public String getHelp() {
        return help;
    }

    public void setHelp(String help) {
        this.help = help;
    }

    public String getLtDisplay() {
        return ltDisplay;
    }

    public void setLtDisplay(String ltDisplay) {
        this.ltDisplay = ltDisplay;
    }

    public String getStrategy() {
        return strategy;
    }

    public void setStrategy(String strategy) {
        this.strategy = strategy;
    }

    public String getMsgDisplay() {
        return msgDisplay;
    }

    public void setMsgDisplay(String msgDisplay) {
        this.msgDisplay = msgDisplay;
    }

    public String getGameCenter() {
        return gameCenter;
    }

    public void setGameCenter(String gameCenter) {
        this.gameCenter = gameCenter;
    }

    public String getUserConfirm() {
        return userConfirm;
    }

    public void setUserConfirm(String userConfirm) {
        this.userConfirm = userConfirm;
    }

    public String getH5sdk() {
        return h5sdk;
    }

    public void setH5sdk(String h5sdk) {
        this.h5sdk = h5sdk;
    }

    public String getPay() {
        return pay;
    }

    public void setPay(String pay) {
        this.pay = pay;
    }

    /**
     * The accessor pair is getKIssuePage and setKIssuePage for the field kIssuePage. Under the
     * JavaBeans decapitalization rule, a name whose first two letters are capitals keeps its case.
     * A mapper that goes through accessors therefore sees the property KIssuePage, while one that
     * reads fields sees kIssuePage. Keep both sides in mind before renaming either.
     */
    public String getKIssuePage() {
        return kIssuePage;
    }

    public void setKIssuePage(String kIssuePage) {
        this.kIssuePage = kIssuePage;
    }

    public String getVipLivechatPage() {
        return vipLivechatPage;
    }

    public void setVipLivechatPage(String vipLivechatPage) {
        this.vipLivechatPage = vipLivechatPage;
    }

    public String getErrorWebReportPage() {
        return errorWebReportPage;
    }

    public void setErrorWebReportPage(String errorWebReportPage) {
        this.errorWebReportPage = errorWebReportPage;
    }

    public String getCouponDisplay() {
        return couponDisplay;
    }

    public void setCouponDisplay(String couponDisplay) {
        this.couponDisplay = couponDisplay;
    }

    public String getOutsideCaptchaWebpage() {
        return outsideCaptchaWebpage;
    }

    public void setOutsideCaptchaWebpage(String outsideCaptchaWebpage) {
        this.outsideCaptchaWebpage = outsideCaptchaWebpage;
    }

    public String getRealNameCertification() {
        return realNameCertification;
    }

    public void setRealNameCertification(String realNameCertification) {
        this.realNameCertification = realNameCertification;
    }

    public String getPersonalInfoCollectionUsagePage() {
        return personalInfoCollectionUsagePage;
    }

    public void setPersonalInfoCollectionUsagePage(String personalInfoCollectionUsagePage) {
        this.personalInfoCollectionUsagePage = personalInfoCollectionUsagePage;
    }

    public String getGiftCodeDisplay() {
        return giftCodeDisplay;
    }

    public void setGiftCodeDisplay(String giftCodeDisplay) {
        this.giftCodeDisplay = giftCodeDisplay;
    }

    public String getVip() {
        return vip;
    }

    public void setVip(String vip) {
        this.vip = vip;
    }

    public String getSdkClientProtocol() {
        return sdkClientProtocol;
    }

    public void setSdkClientProtocol(String sdkClientProtocol) {
        this.sdkClientProtocol = sdkClientProtocol;
    }

    /**
     * No method here synchronizes and the fields are not volatile. If one thread fills the object
     * and others read it, the hand-over must be synchronized elsewhere.
     */
    public String getLogoutAccountPage() {
        return logoutAccountPage;
    }

    public void setLogoutAccountPage(String logoutAccountPage) {
        // To add an entry to the section, add a field plus its getter and setter. No other place
        // in the class lists the fields, so nothing else here needs updating.
        this.logoutAccountPage = logoutAccountPage;
    }
}
