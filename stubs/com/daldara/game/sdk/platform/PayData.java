// Stand-in for the aggregator framework's PayData (com.daldara.game.sdk.platform): one order the host asks the
// channel to pay, with the paying role.
package com.daldara.game.sdk.platform;

public class PayData {
    private String boRanOrderNum, productId, productName, productDec;
    private String serverId, serverName, roleId, roleName, roleLevel, roleVip;
    private float money;

    public String getBoRanOrderNum() { return boRanOrderNum; }
    public void setBoRanOrderNum(String v) { boRanOrderNum = v; }
    public String getProductId() { return productId; }
    public void setProductId(String v) { productId = v; }
    public String getProductName() { return productName; }
    public void setProductName(String v) { productName = v; }
    public String getProductDec() { return productDec; }
    public void setProductDec(String v) { productDec = v; }
    public float getMoney() { return money; }
    public void setMoney(float v) { money = v; }
    public String getServerId() { return serverId; }
    public void setServerId(String v) { serverId = v; }
    public String getServerName() { return serverName; }
    public void setServerName(String v) { serverName = v; }
    public String getRoleId() { return roleId; }
    public void setRoleId(String v) { roleId = v; }
    public String getRoleName() { return roleName; }
    public void setRoleName(String v) { roleName = v; }
    public String getRoleLevel() { return roleLevel; }
    public void setRoleLevel(String v) { roleLevel = v; }
    public String getRoleVip() { return roleVip; }
    public void setRoleVip(String v) { roleVip = v; }

    @Override
    public String toString() {
        return "PayData{order=" + boRanOrderNum + ", product=" + productId + ", money=" + money
                + ", role=" + roleId + "@" + serverId + "}";
    }
}
