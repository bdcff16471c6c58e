/*
 * Holds the URLs of the api.user section, one private String per endpoint, each with a setter.
 * ConfigResponse.getApiMap reads every getter in this class and copies each non-null, non-empty
 * URL under the snake_case key shown on its field, so the field comments double as the map keys.
 * Values are stored unchanged, and a field left null simply has no entry in that map.
 */
package com.dalterio.module.config.model;

/**
 * Description: 用户接口地址（初始化配置 api.user 段）
 **/
public class UserApi {

    /** login */
    private String login;
    /** cch_login */
    private String cchLogin;
    /** account_reg */
    private String accountReg;
    /** mobile_reg */
    private String mobileReg;
    /** get_user */
    private String getUser;
    /** get_uname */
    private String getUname;
    /** mobile_vcode */
    private String mobileVcode;
    /** check_mobile */
    private String checkMobile;
    /** email_vcode */
    private String emailVcode;
    /** user_sms */
    private String userSms;
    /** role_cre_time */
    private String roleCreTime;
    /** push_msg */
    private String pushMsg;
    /** check_active */
    private String checkActive;
    /** do_active */
    private String doActive;
    /** service_time */
    private String serviceTime;
    /** encode_s_time */
    private String encodeSTime;
    /** confirm_info */
    private String confirmInfo;
    /** bind_id */
    private String bindId;
    /** bind_mobile */
    private String bindMobile;
    /** change_mobile */
    private String changeMobile;
    /** bind_email */
    private String bindEmail;
    /** change_email */
    private String changeEmail;
    /** get_bind_info */
    private String getBindInfo;
    /** find_pwd */
    private String findPwd;
    /** avatar_list */
    private String avatarList;
    /** up_avatar */
    private String upAvatar;
    /** up_nickname */
    private String upNickname;
    /** get_user_info_by_uid */
    private String getUserInfoByUid;
    /** get_extra_info */
    private String getExtraInfo;
    /** vip_info */
    private String vipInfo;
    /** score_log */
    private String scoreLog;
    /** sign_in */
    private String signIn;
    /** is_sign */
    private String isSign;
    /** vis_to_mob */
    private String visToMob;
    /** vis_to_acc */
    private String visToAcc;
    /** up_pwd */
    private String upPwd;
    /** ch_pwd */
    private String chPwd;
    /** up_sex */
    private String upSex;
    /** up_bir */
    private String upBir;
    /** up_area */
    private String upArea;
    /** ch_vcode */
    private String chVcode;
    /** websocket */
    private String websocket;
    /** ws_connect */
    private String wsConnect;
    /** ws_token */
    private String wsToken;
    /** identify_report */
    private String identifyReport;
    /** query_bind */
    private String queryBind;
    /** third_login */
    private String thirdLogin;
    /** third_bind */
    private String thirdBind;
    /** third_unbind */
    private String thirdUnbind;
    /** check_empty_pwd */
    private String checkEmptyPwd;
    /** third_bind_info */
    private String thirdBindInfo;
    /** id_device_check */
    private String idDeviceCheck;
    /** id_verify */
    private String idVerify;
    /** id_blacklist_check */
    private String idBlacklistCheck;
    /** underage_tips */
    private String underageTips;
    /** zxb_verify_check */
    private String zxbVerifyCheck;
    /** one_click_login */
    private String oneClickLogin;
    /** sms_login */
    private String smsLogin;
    /** token */
    private String token;
    /** before_login */
    private String beforeLogin;
    /** is_mobile_valid */
    private String isMobileValid;
    /** check_reg_state */
    private String checkRegState;
    /** kfvip_client_wss_connect */
    private String kfvipClientWssConnect;
    /** refresh_user_token */
    private String refreshUserToken;

    /**
     * getApiMap reads this as the login key; null or "" leaves login out of the map, while a value
     * of spaces is kept.
     */
    public String getLogin() {
        return login;
    }

    /**
     * Stores the value with no trimming or checks; passing null clears an earlier value, and login
     * then drops out of the next getApiMap result.
     */
    public void setLogin(String login) {
        this.login = login;
    }

    /**
     * Mapped as cch_login, a separate key from login, so the two URLs never overwrite each other.
     */
    public String getCchLogin() {
        return cchLogin;
    }

    public void setCchLogin(String cchLogin) {
        this.cchLogin = cchLogin;
    }

    /**
     * Mapped as account_reg; setting it to an empty string affects the map the same way as never
     * setting it.
     */
    public String getAccountReg() {
        return accountReg;
    }

    public void setAccountReg(String accountReg) {
        this.accountReg = accountReg;
    }

    /**
     * Mapped as mobile_reg; getApiMap checks only that the text is non-empty, not that it is a
     * well-formed URL.
     */
    public String getMobileReg() {
        return mobileReg;
    }

    public void setMobileReg(String mobileReg) {
        this.mobileReg = mobileReg;
    }

    /**
     * The getter name is get followed by the field name getUser; getApiMap stores the value as
     * get_user.
     */
    public String getGetUser() {
        return getUser;
    }

    public void setGetUser(String getUser) {
        this.getUser = getUser;
    }

    /**
     * Named the same way as getGetUser; mapped as get_uname.
     */
    public String getGetUname() {
        return getUname;
    }

    public void setGetUname(String getUname) {
        this.getUname = getUname;
    }

    /**
     * mobile_vcode and email_vcode below are separate keys, so each can hold its own URL.
     */
    public String getMobileVcode() {
        return mobileVcode;
    }

    public void setMobileVcode(String mobileVcode) {
        this.mobileVcode = mobileVcode;
    }

    public String getCheckMobile() {
        return checkMobile;
    }

    public void setCheckMobile(String checkMobile) {
        this.checkMobile = checkMobile;
    }

    public String getEmailVcode() {
        return emailVcode;
    }

    public void setEmailVcode(String emailVcode) {
        this.emailVcode = emailVcode;
    }

    public String getUserSms() {
        return userSms;
    }

    public void setUserSms(String userSms) {
        this.userSms = userSms;
    }

    public String getRoleCreTime() {
        return roleCreTime;
    }

    public void setRoleCreTime(String roleCreTime) {
        this.roleCreTime = roleCreTime;
    }

    public String getPushMsg() {
        return pushMsg;
    }

    public void setPushMsg(String pushMsg) {
        this.pushMsg = pushMsg;
    }

    public String getCheckActive() {
        return checkActive;
    }

    public void setCheckActive(String checkActive) {
        this.checkActive = checkActive;
    }

    public String getDoActive() {
        return doActive;
    }

    public void setDoActive(String doActive) {
        this.doActive = doActive;
    }

    /**
     * Mapped as service_time; encode_s_time below is a distinct key, so both can be present at
     * once.
     */
    public String getServiceTime() {
        return serviceTime;
    }

    public void setServiceTime(String serviceTime) {
        this.serviceTime = serviceTime;
    }

    public String getEncodeSTime() {
        return encodeSTime;
    }

    public void setEncodeSTime(String encodeSTime) {
        this.encodeSTime = encodeSTime;
    }

    public String getConfirmInfo() {
        return confirmInfo;
    }

    public void setConfirmInfo(String confirmInfo) {
        this.confirmInfo = confirmInfo;
    }

    /**
     * Mapped as bind_id, but getApiMap reads the channel group after the user group, so a
     * non-empty channel bind_id replaces this value in the map.
     */
    public String getBindId() {
        return bindId;
    }

    /**
     * Storing a value here does not guarantee it reaches the map; it stands only when the channel
     * group is null or its bind_id is null or empty.
     */
    public void setBindId(String bindId) {
        this.bindId = bindId;
    }

    /**
     * bind_mobile, change_mobile, bind_email and change_email are four separate keys, each copied
     * only when its own value is non-empty.
     */
    public String getBindMobile() {
        return bindMobile;
    }

    public void setBindMobile(String bindMobile) {
        this.bindMobile = bindMobile;
    }

    public String getChangeMobile() {
        return changeMobile;
    }

    public void setChangeMobile(String changeMobile) {
        this.changeMobile = changeMobile;
    }

    public String getBindEmail() {
        return bindEmail;
    }

    public void setBindEmail(String bindEmail) {
        this.bindEmail = bindEmail;
    }

    public String getChangeEmail() {
        return changeEmail;
    }

    public void setChangeEmail(String changeEmail) {
        this.changeEmail = changeEmail;
    }

    /**
     * Field getBindInfo, key get_bind_info.
     */
    public String getGetBindInfo() {
        return getBindInfo;
    }

    public void setGetBindInfo(String getBindInfo) {
        this.getBindInfo = getBindInfo;
    }

    public String getFindPwd() {
        return findPwd;
    }

    public void setFindPwd(String findPwd) {
        this.findPwd = findPwd;
    }

    public String getAvatarList() {
        return avatarList;
    }

    public void setAvatarList(String avatarList) {
        this.avatarList = avatarList;
    }

    public String getUpAvatar() {
        return upAvatar;
    }

    public void setUpAvatar(String upAvatar) {
        this.upAvatar = upAvatar;
    }

    public String getUpNickname() {
        return upNickname;
    }

    public void setUpNickname(String upNickname) {
        this.upNickname = upNickname;
    }

    /**
     * Field getUserInfoByUid, key get_user_info_by_uid.
     */
    public String getGetUserInfoByUid() {
        return getUserInfoByUid;
    }

    public void setGetUserInfoByUid(String getUserInfoByUid) {
        this.getUserInfoByUid = getUserInfoByUid;
    }

    /**
     * Field getExtraInfo, key get_extra_info.
     */
    public String getGetExtraInfo() {
        return getExtraInfo;
    }

    public void setGetExtraInfo(String getExtraInfo) {
        this.getExtraInfo = getExtraInfo;
    }

    public String getVipInfo() {
        return vipInfo;
    }

    public void setVipInfo(String vipInfo) {
        this.vipInfo = vipInfo;
    }

    public String getScoreLog() {
        return scoreLog;
    }

    public void setScoreLog(String scoreLog) {
        this.scoreLog = scoreLog;
    }

    /**
     * sign_in and is_sign are separate keys, read one after the other by getApiMap.
     */
    public String getSignIn() {
        return signIn;
    }

    public void setSignIn(String signIn) {
        this.signIn = signIn;
    }

    public String getIsSign() {
        return isSign;
    }

    public void setIsSign(String isSign) {
        this.isSign = isSign;
    }

    public String getVisToMob() {
        return visToMob;
    }

    public void setVisToMob(String visToMob) {
        this.visToMob = visToMob;
    }

    public String getVisToAcc() {
        return visToAcc;
    }

    public void setVisToAcc(String visToAcc) {
        this.visToAcc = visToAcc;
    }

    /**
     * up_pwd and ch_pwd are separate keys; check_empty_pwd and find_pwd elsewhere in this class do
     * not clash with them either.
     */
    public String getUpPwd() {
        return upPwd;
    }

    public void setUpPwd(String upPwd) {
        this.upPwd = upPwd;
    }

    public String getChPwd() {
        return chPwd;
    }

    public void setChPwd(String chPwd) {
        this.chPwd = chPwd;
    }

    public String getUpSex() {
        return upSex;
    }

    public void setUpSex(String upSex) {
        this.upSex = upSex;
    }

    public String getUpBir() {
        return upBir;
    }

    public void setUpBir(String upBir) {
        this.upBir = upBir;
    }

    public String getUpArea() {
        return upArea;
    }

    public void setUpArea(String upArea) {
        this.upArea = upArea;
    }

    public String getChVcode() {
        return chVcode;
    }

    public void setChVcode(String chVcode) {
        this.chVcode = chVcode;
    }

    /**
     * Mapped as websocket; ws_connect and ws_token come from the next two getters under their own
     * keys.
     */
    public String getWebsocket() {
        return websocket;
    }

    public void setWebsocket(String websocket) {
        this.websocket = websocket;
    }

    public String getWsConnect() {
        return wsConnect;
    }

    public void setWsConnect(String wsConnect) {
        this.wsConnect = wsConnect;
    }

    public String getWsToken() {
        return wsToken;
    }

    public void setWsToken(String wsToken) {
        this.wsToken = wsToken;
    }

    public String getIdentifyReport() {
        return identifyReport;
    }

    public void setIdentifyReport(String identifyReport) {
        this.identifyReport = identifyReport;
    }

    public String getQueryBind() {
        return queryBind;
    }

    public void setQueryBind(String queryBind) {
        this.queryBind = queryBind;
    }

    /**
     * third_login, third_bind, third_unbind and third_bind_info are four separate keys, each
     * copied only when its own value is non-empty.
     */
    public String getThirdLogin() {
        return thirdLogin;
    }

    public void setThirdLogin(String thirdLogin) {
        this.thirdLogin = thirdLogin;
    }

    public String getThirdBind() {
        return thirdBind;
    }

    public void setThirdBind(String thirdBind) {
        this.thirdBind = thirdBind;
    }

    public String getThirdUnbind() {
        return thirdUnbind;
    }

    public void setThirdUnbind(String thirdUnbind) {
        this.thirdUnbind = thirdUnbind;
    }

    public String getCheckEmptyPwd() {
        return checkEmptyPwd;
    }

    public void setCheckEmptyPwd(String checkEmptyPwd) {
        this.checkEmptyPwd = checkEmptyPwd;
    }

    public String getThirdBindInfo() {
        return thirdBindInfo;
    }

    public void setThirdBindInfo(String thirdBindInfo) {
        this.thirdBindInfo = thirdBindInfo;
    }

    /**
     * getApiMap reads id_device_check, id_verify and id_blacklist_check in this order, but they
     * cannot clash because their keys differ.
     */
    public String getIdDeviceCheck() {
        return idDeviceCheck;
    }

    public void setIdDeviceCheck(String idDeviceCheck) {
        this.idDeviceCheck = idDeviceCheck;
    }

    public String getIdVerify() {
        return idVerify;
    }

    public void setIdVerify(String idVerify) {
        this.idVerify = idVerify;
    }

    public String getIdBlacklistCheck() {
        return idBlacklistCheck;
    }

    public void setIdBlacklistCheck(String idBlacklistCheck) {
        this.idBlacklistCheck = idBlacklistCheck;
    }

    public String getUnderageTips() {
        return underageTips;
    }

    public void setUnderageTips(String underageTips) {
        this.underageTips = underageTips;
    }

    public String getZxbVerifyCheck() {
        return zxbVerifyCheck;
    }

    public void setZxbVerifyCheck(String zxbVerifyCheck) {
        this.zxbVerifyCheck = zxbVerifyCheck;
    }

    /**
     * Mapped as one_click_login; the one-click auth string on ConfigResponse is a separate field
     * and is not part of this map.
     */
    public String getOneClickLogin() {
        return oneClickLogin;
    }

    public void setOneClickLogin(String oneClickLogin) {
        this.oneClickLogin = oneClickLogin;
    }

    public String getSmsLogin() {
        return smsLogin;
    }

    public void setSmsLogin(String smsLogin) {
        this.smsLogin = smsLogin;
    }

    /**
     * Mapped as token; capt_token from the captcha group and ws_token here are different keys, so
     * none of them overwrites another.
     */
    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public void setBeforeLogin(String beforeLogin) {
        this.beforeLogin = beforeLogin;
    }

    public String getIsMobileValid() {
        return isMobileValid;
    }

    public void setIsMobileValid(String isMobileValid) {
        this.isMobileValid = isMobileValid;
    }

    public String getCheckRegState() {
        return checkRegState;
    }

    public void setCheckRegState(String checkRegState) {
        this.checkRegState = checkRegState;
    }

    /**
     * Mapped as kfvip_client_wss_connect, distinct from the kf group's keys in ConfigResponse,
     * which are authorize, sdk_login and web_login.
     */
    public String getKfvipClientWssConnect() {
        return kfvipClientWssConnect;
    }

    public void setKfvipClientWssConnect(String kfvipClientWssConnect) {
        this.kfvipClientWssConnect = kfvipClientWssConnect;
    }

    /**
     * The last user getter that getApiMap reads; the pay group's keys are added after it.
     */
    public String getRefreshUserToken() {
        return refreshUserToken;
    }

    /**
     * Like every setter here, it stores the reference as given, including null.
     */
    public void setRefreshUserToken(String refreshUserToken) {
        this.refreshUserToken = refreshUserToken;
    }
}
