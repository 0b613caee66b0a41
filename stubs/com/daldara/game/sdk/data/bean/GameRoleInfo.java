// Stand-in for the aggregator framework's GameRoleInfo (com.daldara.game.sdk.data.bean): the role the host reports,
// with its upload type (1 to 4).
package com.daldara.game.sdk.data.bean;

public class GameRoleInfo {
    private String serverId, serverName, roleId, roleName, roleLevel, roleVip;
    private int uploadType;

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
    public int getUploadType() { return uploadType; }
    public void setUploadType(int v) { uploadType = v; }

    @Override
    public String toString() {
        return "GameRoleInfo{type=" + uploadType + ", role=" + roleId + "@" + serverId + ", level=" + roleLevel + "}";
    }
}
