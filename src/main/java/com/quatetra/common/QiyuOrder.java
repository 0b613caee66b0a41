/*
 * Mutable holder of one purchase for the pay call. It has eleven fields, each with a plain getter
 * and setter and no checks, so any string may be null and amount may be zero or negative unless
 * the caller prevents it.
 */
package com.quatetra.common;

/**
 * The game's order, given to QiyuSdk.pay. amount is in fen (1/100 yuan).
 */
public class QiyuOrder {
    private String cpOrderId;
    /**
     * An int of fen reaches at most 2147483647, about 21.47 million yuan; a 6 yuan item is 600.
     */
    private int amount;
    private String productId;
    private String productName;
    private String productDesc;
    private String serverId;
    private String serverName;
    private String roleId;
    private String roleName;
    private String extra;
    /** The server's order id, set before an outside channel pays. */
    private String orderId;

    public String getCpOrderId() {
        return cpOrderId;
    }

    public void setCpOrderId(String cpOrderId) {
        this.cpOrderId = cpOrderId;
    }

    public int getAmount() {
        return amount;
    }

    public void setAmount(int amount) {
        this.amount = amount;
    }

    public String getProductId() {
        return productId;
    }

    public void setProductId(String productId) {
        this.productId = productId;
    }

    public String getProductName() {
        return productName;
    }

    public void setProductName(String productName) {
        this.productName = productName;
    }

    public String getProductDesc() {
        return productDesc;
    }

    public void setProductDesc(String productDesc) {
        this.productDesc = productDesc;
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

    public String getExtra() {
        return extra;
    }

    public void setExtra(String extra) {
        this.extra = extra;
    }

    public String getOrderId() {
        return orderId;
    }

    public void setOrderId(String orderId) {
        this.orderId = orderId;
    }

    /**
     * Prints six of the eleven fields and leaves out productDesc, serverName, roleName, extra and
     * orderId. A null field prints as null, and an order of 600 fen shows as amount=600.
     */
    @Override
    public String toString() {
        return "QiyuOrder{cpOrderId=" + cpOrderId + ", amount=" + amount + ", productId=" + productId
                + ", productName=" + productName + ", serverId=" + serverId + ", roleId=" + roleId + "}";
    }
}
