/*
 * Mutable record of one role report: thirteen fields, mostly strings, plus an int upload type that
 * starts at TYPE_ENTER_GAME. set copies another role field by field, and equals compares the same
 * thirteen fields. toString names the type through getUploadTypeString, so a role can be copied
 * into another, compared and logged.
 */
package com.quatetra.common;

import java.util.Objects;

/**
 * The game's role, reported through QiyuSdk.uploadRole. Upload type: 1 = enter game,
 * 2 = role created, 3 = level up.
 */
public class QiyuRole {
    public static final int TYPE_ENTER_GAME = 1;
    public static final int TYPE_CREATE_ROLE = 2;
    public static final int TYPE_LEVEL_UP = 3;

    /**
     * Starts as enter game, so a role whose type is never set reports as ENTER_GAME.
     */
    private int uploadType = TYPE_ENTER_GAME;
    private String serverId;
    private String serverName;
    private String roleId;
    private String roleName;
    /**
     * Kept as a string, like the other role stats, so it is passed on as given with no number
     * check.
     */
    private String roleLevel;
    private String roleBalance;
    private String roleVip;
    private String roleParty;
    private String reincarnation;
    private String fightingCapacity;
    private String profession;
    private String sex;

    /**
     * Overwrites all thirteen fields with those of o, nulls included; o must not be null.
     */
    public void set(QiyuRole o) {
        uploadType = o.uploadType;
        serverId = o.serverId;
        serverName = o.serverName;
        roleId = o.roleId;
        roleName = o.roleName;
        roleLevel = o.roleLevel;
        roleBalance = o.roleBalance;
        roleVip = o.roleVip;
        roleParty = o.roleParty;
        reincarnation = o.reincarnation;
        fightingCapacity = o.fightingCapacity;
        profession = o.profession;
        sex = o.sex;
    }

    /**
     * Maps the type to a log name. Any value other than 1, 2 or 3 falls to the default, so 7 gives
     * UNKNOWN(7).
     */
    public String getUploadTypeString() {
        switch (uploadType) {
            case TYPE_ENTER_GAME:
                return "ENTER_GAME";
            case TYPE_CREATE_ROLE:
                return "CREATE_ROLE";
            case TYPE_LEVEL_UP:
                return "LEVEL_UP";
            default:
                return "UNKNOWN(" + uploadType + ")";
        }
    }

    public int getUploadType() {
        return uploadType;
    }

    /**
     * Takes any int without a check; a value outside the three constants only shows up as UNKNOWN
     * in getUploadTypeString.
     */
    public void setUploadType(int uploadType) {
        this.uploadType = uploadType;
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

    public String getRoleLevel() {
        return roleLevel;
    }

    public void setRoleLevel(String roleLevel) {
        this.roleLevel = roleLevel;
    }

    public String getRoleBalance() {
        return roleBalance;
    }

    public void setRoleBalance(String roleBalance) {
        this.roleBalance = roleBalance;
    }

    public String getRoleVip() {
        return roleVip;
    }

    public void setRoleVip(String roleVip) {
        this.roleVip = roleVip;
    }

    public String getRoleParty() {
        return roleParty;
    }

    public void setRoleParty(String roleParty) {
        this.roleParty = roleParty;
    }

    public String getReincarnation() {
        return reincarnation;
    }

    public void setReincarnation(String reincarnation) {
        this.reincarnation = reincarnation;
    }

    public String getFightingCapacity() {
        return fightingCapacity;
    }

    public void setFightingCapacity(String fightingCapacity) {
        this.fightingCapacity = fightingCapacity;
    }

    public String getProfession() {
        return profession;
    }

    public void setProfession(String profession) {
        this.profession = profession;
    }

    public String getSex() {
        return sex;
    }

    public void setSex(String sex) {
        this.sex = sex;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof QiyuRole)) return false;
        QiyuRole r = (QiyuRole) o;
        // Two roles are equal only when all thirteen fields match. Objects.equals treats two nulls
        // as equal, and instanceof lets a subclass compare equal to a QiyuRole with the same
        // fields.
        return uploadType == r.uploadType && Objects.equals(serverId, r.serverId)
                && Objects.equals(serverName, r.serverName) && Objects.equals(roleId, r.roleId)
                && Objects.equals(roleName, r.roleName) && Objects.equals(roleLevel, r.roleLevel)
                && Objects.equals(roleBalance, r.roleBalance) && Objects.equals(roleVip, r.roleVip)
                && Objects.equals(roleParty, r.roleParty) && Objects.equals(reincarnation, r.reincarnation)
                && Objects.equals(fightingCapacity, r.fightingCapacity)
                && Objects.equals(profession, r.profession) && Objects.equals(sex, r.sex);
    }

    @Override
    public String toString() {
        // Logs the type name and five fields; balance, vip, party, reincarnation, fighting
        // capacity, profession and sex are left out.
        return "QiyuRole{type=" + getUploadTypeString() + ", serverId=" + serverId + ", serverName=" + serverName
                + ", roleId=" + roleId + ", roleName=" + roleName + ", roleLevel=" + roleLevel + "}";
    }
}
