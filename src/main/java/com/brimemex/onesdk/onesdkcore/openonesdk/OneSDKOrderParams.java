/*
 * Holds the game's order as a mutable bean that the game fills through setters before handing it
 * to onesdkPay. Only the order number, price, server id, product id, product name and ext can be
 * read back here. Every other field can be set but has no getter in this class.
 */
package com.brimemex.onesdk.onesdkcore.openonesdk;

/**
 * The game's order as handed to onesdkPay. Price is in fen.
 */
public class OneSDKOrderParams {

    private String appName;
    private String orderNum;
    /**
     * Price is a whole number of fen, so 6 yuan is 600. A price that is never set stays 0.
     */
    private int price;
    /**
     * The server id is an int while serverName is free text; the two are set separately and
     * nothing here checks that they match.
     */
    private int serverId;
    private int exchangeRate;
    private String productId;
    private String productName;
    private int productCount;
    private String productDesc;
    private String ext;
    /**
     * Balance, VIP and level are kept as strings rather than numbers, so whatever text the game
     * passes is stored as it is, with no parsing or range check.
     */
    private String balance;
    private String vip;
    private String lv;
    private String partyName;
    private String roleName;
    private String roleId;
    private String serverName;
    private String company;
    private String currencyName;

    public void setAppName(String appName) {
        this.appName = appName;
    }

    public String getOrderNum() {
        return orderNum;
    }

    public void setOrderNum(String orderNum) {
        this.orderNum = orderNum;
    }

    public int getPrice() {
        return price;
    }

    public void setPrice(int price) {
        this.price = price;
    }

    public int getServerId() {
        return serverId;
    }

    public void setServerId(int serverId) {
        this.serverId = serverId;
    }

    public void setExchangeRate(int exchangeRate) {
        this.exchangeRate = exchangeRate;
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

    public void setProductCount(int productCount) {
        this.productCount = productCount;
    }

    public void setProductDesc(String productDesc) {
        this.productDesc = productDesc;
    }

    public String getExt() {
        return ext;
    }

    public void setExt(String ext) {
        this.ext = ext;
    }

    public void setBalance(String balance) {
        this.balance = balance;
    }

    public void setVip(String vip) {
        this.vip = vip;
    }

    public void setLv(String lv) {
        this.lv = lv;
    }

    public void setPartyName(String partyName) {
        this.partyName = partyName;
    }

    public void setRoleName(String roleName) {
        this.roleName = roleName;
    }

    public void setRoleId(String roleId) {
        this.roleId = roleId;
    }

    public void setServerName(String serverName) {
        this.serverName = serverName;
    }

    public void setCompany(String company) {
        this.company = company;
    }

    public void setCurrencyName(String currencyName) {
        this.currencyName = currencyName;
    }
}
