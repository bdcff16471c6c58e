/*
 * Groups the endpoint URLs of the api section into one holder object per area, with four group
 * types from this package and four from the service model package. ConfigResponse.getApiMap reads
 * each group through these getters and flattens them into one name-to-URL map, skipping any group
 * that is null.
 */
package com.dalterio.module.config.model;

import com.dalterio.module.service.model.FreezeApi;
import com.dalterio.module.service.model.ReportApi;
import com.dalterio.module.service.model.ChannelApi;
import com.dalterio.module.service.model.KfServiceApi;

/**
 * Description: 接口地址配置（初始化配置与刷新ApiList的 api 段），按分组保存
 **/
public class ApiConfig {

    /**
     * Every group reference starts as null; a group that is never set leaves its keys out of
     * getApiMap's result rather than causing a failure there.
     */
    private LogApi logApi;
    private UserApi userApi;
    private PayApi payApi;
    private CaptchaApi captchaApi;
    /**
     * These four types come from the service model package; getApiMap reads them with the same
     * null check as the four local groups.
     */
    private FreezeApi freezeApi;
    private ReportApi reportApi;
    private ChannelApi channelApi;
    private KfServiceApi kfServiceApi;

    public LogApi getLogApi() {
        return logApi;
    }

    public void setLogApi(LogApi logApi) {
        this.logApi = logApi;
    }

    public UserApi getUserApi() {
        return userApi;
    }

    public void setUserApi(UserApi userApi) {
        this.userApi = userApi;
    }

    public PayApi getPayApi() {
        return payApi;
    }

    public void setPayApi(PayApi payApi) {
        this.payApi = payApi;
    }

    public CaptchaApi getCaptchaApi() {
        return captchaApi;
    }

    public void setCaptchaApi(CaptchaApi captchaApi) {
        this.captchaApi = captchaApi;
    }

    public FreezeApi getFreezeApi() {
        return freezeApi;
    }

    public void setFreezeApi(FreezeApi freezeApi) {
        this.freezeApi = freezeApi;
    }

    public ReportApi getReportApi() {
        return reportApi;
    }

    public void setReportApi(ReportApi reportApi) {
        this.reportApi = reportApi;
    }

    public ChannelApi getChannelApi() {
        return channelApi;
    }

    public void setChannelApi(ChannelApi channelApi) {
        this.channelApi = channelApi;
    }

    public KfServiceApi getKfServiceApi() {
        return kfServiceApi;
    }

    public void setKfServiceApi(KfServiceApi kfServiceApi) {
        this.kfServiceApi = kfServiceApi;
    }
}
