/*
 * Holds the three endpoint addresses of the api.channelpnr_apis config section as plain strings;
 * nothing is checked or defaulted, so an address the config never sets stays null until its setter
 * runs.
 */
package com.dalterio.module.service.model;

/**
 * Description: 渠道接口地址（初始化配置 api.channelpnr_apis 段）
 **/
public class ChannelApi {

    /** bind_id */
    private String bindId;
    /** agreement */
    private String agreement;
    /** certification_report */
    private String certificationReport;

    public String getBindId() {
        return bindId;
    }

    public void setBindId(String bindId) {
        this.bindId = bindId;
    }

    public String getAgreement() {
        return agreement;
    }

    public void setAgreement(String agreement) {
        this.agreement = agreement;
    }

    public String getCertificationReport() {
        return certificationReport;
    }

    public void setCertificationReport(String certificationReport) {
        this.certificationReport = certificationReport;
    }
}
