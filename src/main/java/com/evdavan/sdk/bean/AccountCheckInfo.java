/*
 * Holds the masked email and phone shown to the user, plus an oversea flag coded as a short.
 * getEmail and getPhone return the same masked values as the show getters, and getInfo and
 * getDetail return this object itself.
 */
package com.evdavan.sdk.bean;

/**
 * 账号检查结果: the bound phone/email shown (masked) when an account must complete its info.
 */
public class AccountCheckInfo {

    private String showEmail;
    private String showPhone;
    /**
     * Only the value 1 reads as oversea in isOversea(); the default 0 and any other value read as
     * not oversea.
     */
    private short isOversea;

    public AccountCheckInfo() {
    }

    public String getShowEmail() {
        return showEmail;
    }

    public void setShowEmail(String showEmail) {
        this.showEmail = showEmail;
    }

    public String getShowPhone() {
        return showPhone;
    }

    public void setShowPhone(String showPhone) {
        this.showPhone = showPhone;
    }

    public String getEmail() {
        return showEmail;
    }

    public String getPhone() {
        return showPhone;
    }

    public short getIsOversea() {
        return isOversea;
    }

    public void setIsOversea(short isOversea) {
        this.isOversea = isOversea;
    }

    public boolean isOversea() {
        return isOversea == 1;
    }

    public AccountCheckInfo getInfo() {
        return this;
    }

    public AccountCheckInfo getDetail() {
        return this;
    }
}
