/*
 * Carries one order's parameters as plain strings, with no validation or conversion. Four fields
 * are read back under the server's parameter names: money through getOrderMoney, orderNo through
 * getAppOrderNo, orderName through getAppSubject and orderExt through getAppExt, so their setters
 * and getters do not pair by name. The role, server and prepare id fields have matching getter and
 * setter pairs. Fields never set stay null.
 */
package com.dalterio.sdk.model;

/**
 * Description: SDK 自有支付的订单参数，由游戏的支付参数（money、order_no、order_name、
 * order_ext、role_*、server_*、prepare_id）填入，OrderCreator 以此向服务端下单
 **/
public class PayRequest {

    /** 金额（元） */
    private String money;
    /** 游戏订单号 */
    private String orderNo;
    /** 商品名称 */
    private String orderName;
    /** 透传数据 */
    private String orderExt;
    /**
     * Role and server fields are stored exactly as the game passes them; a numeric level or id
     * stays a string.
     */
    private String roleId;
    private String roleName;
    private String roleLevel;
    private String serverId;
    private String serverName;
    /** 预支付 id，可为空串 */
    private String prepareId;

    /**
     * The amount is kept as text, so "6.00" comes back from getOrderMoney as "6.00" with no
     * parsing or rounding.
     */
    public void setMoney(String money) {
        this.money = money;
    }

    /**
     * 订单金额（order_money），同 money
     */
    public String getOrderMoney() {
        return money;
    }

    public void setOrderNo(String orderNo) {
        this.orderNo = orderNo;
    }

    /**
     * 游戏订单号（app_order_no）
     */
    public String getAppOrderNo() {
        return orderNo;
    }

    public void setOrderName(String orderName) {
        this.orderName = orderName;
    }

    /**
     * 商品名称（app_subject）
     */
    public String getAppSubject() {
        return orderName;
    }

    public void setOrderExt(String orderExt) {
        this.orderExt = orderExt;
    }

    /**
     * 透传数据（app_ext）
     */
    public String getAppExt() {
        return orderExt;
    }

    public String getRoleId() {
        return roleId;
    }

    public void setRoleId(String roleId) {
        this.roleId = roleId;
    }

    public String getRoleName() {
        return roleName;
    }

    public void setRoleName(String roleName) {
        this.roleName = roleName;
    }

    public String getRoleLevel() {
        return roleLevel;
    }

    public void setRoleLevel(String roleLevel) {
        this.roleLevel = roleLevel;
    }

    public String getServerId() {
        return serverId;
    }

    public void setServerId(String serverId) {
        this.serverId = serverId;
    }

    public String getServerName() {
        return serverName;
    }

    public void setServerName(String serverName) {
        this.serverName = serverName;
    }

    public String getPrepareId() {
        return prepareId;
    }

    public void setPrepareId(String prepareId) {
        this.prepareId = prepareId;
    }
}
