/*
 * Mutable record of one saved login, filled by AccountStore from stored JSON and by callers before
 * saving. Several accessors are aliases: setUname and setVname forward to the capitalized setters,
 * setName and setAccount write vname, and getUserName and getAccount return getName.
 */
package com.dalterio.module.login.model;

import android.text.TextUtils;

/**
 * 本地保存的一个登录账号（账号列表的一项）。
 * uname 是服务端的用户名，vname 是玩家登录用的账号名（账号或手机号），界面上显示 vname，
 * 没有 vname 时显示 uname。getName、getUserName、getAccount 都是这个显示名。
 */
public class AccountInfo {

    private String uname;
    private String vname;
    private String userId;
    private String pwd;
    private boolean thirdParty;
    private boolean visitor;
    /**
     * Defaults to true, which matches what AccountStore assumes when a stored entry lacks
     * auto_login.
     */
    private boolean autoLogin = true;
    private int loginCount;
    /** 上次登录时间（毫秒），0 为未知 */
    private long loginTime;
    /** 是否为最近一次登录的账号，由 AccountStore 读取列表时标记 */
    private boolean current;

    public String getUName() {
        return uname;
    }

    public void setUName(String uname) {
        this.uname = uname;
    }

    public void setUname(String uname) {
        setUName(uname);
    }

    public String getVName() {
        return vname;
    }

    public void setVName(String vname) {
        this.vname = vname;
    }

    public void setVname(String vname) {
        setVName(vname);
    }

    /**
     * 显示与登录用的账号名：vname，没有时为 uname
     */
    public String getName() {
        // Example: empty vname with uname u100 gives u100, and both null gives an empty string, so
        // this never returns null.
        return TextUtils.isEmpty(vname) ? (uname == null ? "" : uname) : vname;
    }

    public void setName(String name) {
        setVName(name);
    }

    public String getUserName() {
        return getName();
    }

    public String getAccount() {
        return getName();
    }

    public void setAccount(String account) {
        setVName(account);
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getPwd() {
        // Null reads as an empty string, which AccountStore relies on when deciding whether to
        // encrypt or merge a password.
        return pwd == null ? "" : pwd;
    }

    public void setPwd(String pwd) {
        this.pwd = pwd;
    }

    public String getPassword() {
        return getPwd();
    }

    public void setPassword(String password) {
        setPwd(password);
    }

    public boolean isThirdParty() {
        return thirdParty;
    }

    public void setThirdParty(boolean thirdParty) {
        this.thirdParty = thirdParty;
    }

    public boolean isVisitor() {
        return visitor;
    }

    public void setVisitor(boolean visitor) {
        this.visitor = visitor;
    }

    public boolean isAutoLogin() {
        return autoLogin;
    }

    public void setAutoLogin(boolean autoLogin) {
        this.autoLogin = autoLogin;
    }

    public int getLoginCount() {
        return loginCount;
    }

    public void setLoginCount(int loginCount) {
        this.loginCount = loginCount;
    }

    /**
     * Pairs with setLoginTime; the names differ, but both use the loginTime field.
     */
    public long getLastLoginTime() {
        return loginTime;
    }

    public void setLoginTime(long loginTime) {
        this.loginTime = loginTime;
    }

    /**
     * Set only while AccountStore reads the list; toJson does not write it.
     */
    public boolean isCurrent() {
        return current;
    }

    public void setCurrent(boolean current) {
        this.current = current;
    }
}
