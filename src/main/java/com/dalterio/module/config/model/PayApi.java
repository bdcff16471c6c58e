/*
 * Holds the four payment endpoint URLs of the api.pay section; ConfigResponse.getApiMap copies
 * each non-empty one under its snake_case key, such as create_order.
 */
package com.dalterio.module.config.model;

/**
 * Description: 支付接口地址（初始化配置 api.pay 段）
 **/
public class PayApi {

    /** paycenter */
    private String paycenter;
    /** create_order */
    private String createOrder;
    /** cch_create_order */
    private String cchCreateOrder;
    /** bs_pay_notify */
    private String bsPayNotify;

    /**
     * Each getter returns the stored string unchanged; a null here means the key is absent from
     * getApiMap, and an empty string is treated the same way.
     */
    public String getPaycenter() {
        return paycenter;
    }

    public void setPaycenter(String paycenter) {
        this.paycenter = paycenter;
    }

    public String getCreateOrder() {
        return createOrder;
    }

    public void setCreateOrder(String createOrder) {
        this.createOrder = createOrder;
    }

    public String getCchCreateOrder() {
        return cchCreateOrder;
    }

    public void setCchCreateOrder(String cchCreateOrder) {
        this.cchCreateOrder = cchCreateOrder;
    }

    public String getBsPayNotify() {
        return bsPayNotify;
    }

    public void setBsPayNotify(String bsPayNotify) {
        this.bsPayNotify = bsPayNotify;
    }
}
