// Stand-in for the HuoSdk channel SDK's RoleInfo (com.huosdk.gamesdk.model): the game role handed to the channel
// with a role report or an order.
package com.huosdk.gamesdk.model;

public class RoleInfo {
    public String server_id, server_name, role_id, role_name;
    public int role_level, role_vip, event;
    public long onlineTime;

    public void setServer_id(String v) { server_id = v; }
    public void setServer_name(String v) { server_name = v; }
    public void setRole_id(String v) { role_id = v; }
    public void setRole_name(String v) { role_name = v; }
    public void setRole_level(int v) { role_level = v; }
    public void setRole_vip(int v) { role_vip = v; }
    public void setEvent(int v) { event = v; }
    public void setOnlineTime(long v) { onlineTime = v; }
}
