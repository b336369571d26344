/*
 * Device snapshot stored as one row of the ORMLite table device_info. Every field except id is a
 * String column, so counts and times such as memory, disk and deviceTime are kept as text. id is
 * generated by the database and is the only field marked with the SDK's own Exclude annotation.
 * The accessors only store and return values; callers do all the filling. toString prints id and a
 * few identifier fields, not the network, hardware or locale ones.
 */
package com.tortatix.dfga.sdk.bean;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;
import com.tortatix.dfga.sdk.gson.Exclude;

/** 上传时随事件一起发送的设备信息 */
@DatabaseTable(tableName = "device_info")
public class DeviceInfo {

    /**
     * generatedId makes ORMLite assign the value on insert, so it stays null on an object that was
     * never saved.
     */
    @Exclude
    @DatabaseField(generatedId = true)
    private Long id;

    /**
     * A bare DatabaseField maps to a column named after the field, with ORMLite's default
     * settings.
     */
    @DatabaseField
    private String sdkVersion;
    /**
     * deviceId and newDeviceId are separate columns, so both values are kept side by side.
     */
    @DatabaseField
    private String deviceId;
    @DatabaseField
    private String newDeviceId;
    @DatabaseField
    private String adId;
    @DatabaseField
    private String afid;
    @DatabaseField
    private String androidId;
    @DatabaseField
    private String deviceType;
    @DatabaseField
    private String deviceModel;
    @DatabaseField
    private String deviceSys;
    @DatabaseField
    private String deviceName;
    @DatabaseField
    private String deviceCarrier;
    /**
     * mac, like ssid and bssid below, is stored as plain text.
     */
    @DatabaseField
    private String mac;
    @DatabaseField
    private String idfa;
    @DatabaseField
    private String vendorId;
    @DatabaseField
    private String ip;
    @DatabaseField
    private String net;
    @DatabaseField
    private String osType;
    @DatabaseField
    private String resolution;
    @DatabaseField
    private String ssid;
    @DatabaseField
    private String bssid;
    @DatabaseField
    private String memory;
    @DatabaseField
    private String disk;
    /**
     * deviceTime is text rather than a date column, so any sorting on it is by string.
     */
    @DatabaseField
    private String deviceTime;
    @DatabaseField
    private String country;
    @DatabaseField
    private String simOperatorCode;
    @DatabaseField
    private String language;
    @DatabaseField
    private String phoneNumber;
    @DatabaseField
    private String mainBoard;

    /**
     * Each getter and setter below passes its value through with no conversion or checks.
     */
    public String getSdkVersion() { return sdkVersion; }
    public void setSdkVersion(String sdkVersion) { this.sdkVersion = sdkVersion; }
    public String getDeviceId() { return deviceId; }
    public void setDeviceId(String deviceId) { this.deviceId = deviceId; }
    public String getNewDeviceId() { return newDeviceId; }
    public void setNewDeviceId(String newDeviceId) { this.newDeviceId = newDeviceId; }
    public String getAdId() { return adId; }
    public void setAdId(String adId) { this.adId = adId; }
    public String getAfid() { return afid; }
    public void setAfid(String afid) { this.afid = afid; }
    public String getAndroidId() { return androidId; }
    public void setAndroidId(String androidId) { this.androidId = androidId; }
    public String getDeviceType() { return deviceType; }
    public void setDeviceType(String deviceType) { this.deviceType = deviceType; }
    public String getDeviceModel() { return deviceModel; }
    public void setDeviceModel(String deviceModel) { this.deviceModel = deviceModel; }
    public String getDeviceSys() { return deviceSys; }
    public void setDeviceSys(String deviceSys) { this.deviceSys = deviceSys; }
    public String getDeviceName() { return deviceName; }
    public void setDeviceName(String deviceName) { this.deviceName = deviceName; }
    public String getDeviceCarrier() { return deviceCarrier; }
    public void setDeviceCarrier(String deviceCarrier) { this.deviceCarrier = deviceCarrier; }
    public String getMac() { return mac; }
    public void setMac(String mac) { this.mac = mac; }
    public String getIdfa() { return idfa; }
    public void setIdfa(String idfa) { this.idfa = idfa; }
    public String getVendorId() { return vendorId; }
    public void setVendorId(String vendorId) { this.vendorId = vendorId; }
    public String getIp() { return ip; }
    public void setIp(String ip) { this.ip = ip; }
    public String getNet() { return net; }
    public void setNet(String net) { this.net = net; }
    public String getOsType() { return osType; }
    public void setOsType(String osType) { this.osType = osType; }
    public String getResolution() { return resolution; }
    public void setResolution(String resolution) { this.resolution = resolution; }
    public String getSsid() { return ssid; }
    public void setSsid(String ssid) { this.ssid = ssid; }
    public String getBssid() { return bssid; }
    public void setBssid(String bssid) { this.bssid = bssid; }
    public String getMemory() { return memory; }
    public void setMemory(String memory) { this.memory = memory; }
    public String getDisk() { return disk; }
    public void setDisk(String disk) { this.disk = disk; }
    public String getDeviceTime() { return deviceTime; }
    public void setDeviceTime(String deviceTime) { this.deviceTime = deviceTime; }
    public String getCountry() { return country; }
    public void setCountry(String country) { this.country = country; }
    public String getSimOperatorCode() { return simOperatorCode; }
    public void setSimOperatorCode(String simOperatorCode) { this.simOperatorCode = simOperatorCode; }
    public String getLanguage() { return language; }
    public void setLanguage(String language) { this.language = language; }
    public String getPhoneNumber() { return phoneNumber; }
    public void setPhoneNumber(String phoneNumber) { this.phoneNumber = phoneNumber; }
    public String getMainBoard() { return mainBoard; }
    public void setMainBoard(String mainBoard) { this.mainBoard = mainBoard; }

    @Override
    public String toString() {
        // Prints only id, sdkVersion, deviceId, newDeviceId, adId, afid and androidId; the other
        // columns do not appear in log output.
        return "DeviceInfo{" + "id=" + id + ", " + "sdkVersion=" + sdkVersion + ", " + "deviceId=" + deviceId + ", " + "newDeviceId=" + newDeviceId + ", " + "adId=" + adId + ", " + "afid=" + afid + ", " + "androidId=" + androidId + "}";
    }
}
