/*
 * Holds the three endpoint addresses of the api.freeze config section: unfreeze, freeze and
 * account-state check. Each setter stores its argument unchanged, so a null or empty address
 * passes through to whoever reads it.
 */
package com.dalterio.module.service.model;

/**
 * Description: 冻结/解冻接口地址（初始化配置 api.freeze 段）
 **/
public class FreezeApi {

    /** unfreeze_account */
    private String unfreezeAccount;
    /** freeze_account */
    private String freezeAccount;
    /** check_account_state */
    private String checkAccountState;

    public String getUnfreezeAccount() {
        return unfreezeAccount;
    }

    public void setUnfreezeAccount(String unfreezeAccount) {
        this.unfreezeAccount = unfreezeAccount;
    }

    public String getFreezeAccount() {
        return freezeAccount;
    }

    public void setFreezeAccount(String freezeAccount) {
        this.freezeAccount = freezeAccount;
    }

    public String getCheckAccountState() {
        return checkAccountState;
    }

    public void setCheckAccountState(String checkAccountState) {
        this.checkAccountState = checkAccountState;
    }
}
