/*
 * Holds the two error-report addresses of the api.report config section, one for bad server
 * responses and one for SDK errors; values are stored as given and read as null until set.
 */
package com.dalterio.module.service.model;

/**
 * Description: 错误上报接口地址（初始化配置 api.report 段）
 **/
public class ReportApi {

    /** sdk_response_error_report */
    private String sdkResponseErrorReport;
    /** sdk_error_report */
    private String sdkErrorReport;

    public String getSdkResponseErrorReport() {
        return sdkResponseErrorReport;
    }

    public void setSdkResponseErrorReport(String sdkResponseErrorReport) {
        this.sdkResponseErrorReport = sdkResponseErrorReport;
    }

    public String getSdkErrorReport() {
        return sdkErrorReport;
    }

    public void setSdkErrorReport(String sdkErrorReport) {
        this.sdkErrorReport = sdkErrorReport;
    }
}
