/*
 * Carries the game role that the role-info submits report: plain fields set one by one, plus
 * extended fields grouped by channel id. setExtendedField creates a channel's map on first use,
 * and getExtendedFields reads it back.
 */
package com.brimemex.onesdk.onesdkcore.openonesdk;

import java.util.HashMap;

/**
 * The game role that the role-info submits report.
 */
public class OneSDKUserInfo {

    private String roleId;
    private String roleName;
    private String lv;
    /**
     * The zone id is an int, while level, balance and vip are strings stored exactly as given.
     */
    private int zoneId;
    private String zoneName;
    private String balance;
    private String partyName;
    private String vip;
    private String roleCreateTime;
    /** Extra fields per channel id, each a key-value map. */
    private final HashMap<Integer, HashMap<String, String>> extendedFields = new HashMap<Integer, HashMap<String, String>>();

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

    public String getLv() {
        return lv;
    }

    public void setLv(String lv) {
        this.lv = lv;
    }

    public int getZoneId() {
        return zoneId;
    }

    public void setZoneId(int zoneId) {
        this.zoneId = zoneId;
    }

    public String getZoneName() {
        return zoneName;
    }

    public void setZoneName(String zoneName) {
        this.zoneName = zoneName;
    }

    public String getBalance() {
        return balance;
    }

    public void setBalance(String balance) {
        this.balance = balance;
    }

    public String getPartyName() {
        return partyName;
    }

    public void setPartyName(String partyName) {
        this.partyName = partyName;
    }

    public String getVip() {
        return vip;
    }

    public void setVip(String vip) {
        this.vip = vip;
    }

    public String getRoleCreateTime() {
        return roleCreateTime;
    }

    public void setRoleCreateTime(String roleCreateTime) {
        this.roleCreateTime = roleCreateTime;
    }

    /**
     * Creates the inner map on the first field for a channel id. A repeated key overwrites the
     * older value: setting (3, "a", "x") and then (3, "a", "y") leaves channel 3 with a=y.
     */
    public void setExtendedField(int channelId, String key, String value) {
        HashMap<String, String> fields = extendedFields.get(channelId);
        if (fields == null) {
            fields = new HashMap<String, String>();
            extendedFields.put(channelId, fields);
        }
        fields.put(key, value);
    }

    /** The extra fields set for this channel id; empty when none. */
    public HashMap<String, String> getExtendedFields(int channelId) {
        HashMap<String, String> fields = extendedFields.get(channelId);
        // With no fields set, this returns a new empty map that is not stored, so writes to it are
        // lost. Once a channel has fields, the stored map itself is returned, and writes to it
        // change this object.
        return fields == null ? new HashMap<String, String>() : fields;
    }
}
