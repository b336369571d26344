package com.evdavan.sdk.bean;

/**
 * 实名认证配置: type (TYPE_REQUIRED forces real name before pay) and tips text. The status that
 * LoginManager stores and restores is the same value as the type.
 */
public class RealNameConfig {

    public static final int TYPE_OPTIONAL = 0;
    public static final int TYPE_REQUIRED = 1;

    private int type;
    private String tips;

    public RealNameConfig() {
    }

    public RealNameConfig(int type, String tips) {
        this.type = type;
        this.tips = tips;
    }

    public int getType() {
        return type;
    }

    public String getTips() {
        return tips;
    }

    public void setTips(String tips) {
        this.tips = tips;
    }

    public int getStatus() {
        return type;
    }

    public void setStatus(int status) {
        this.type = status;
    }
}
