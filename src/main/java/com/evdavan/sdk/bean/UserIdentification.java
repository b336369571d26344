/*
 * Holds a user's real-name data: whether a check is needed, the real name, the ID number and
 * contact info. It is Serializable, so it can be passed as a serialized extra.
 */
package com.evdavan.sdk.bean;

import java.io.Serializable;

/**
 * 实名认证信息
 */
public class UserIdentification implements Serializable {

    private boolean needCheck;
    private String realName;
    private String idNumber;
    private String contactInfo;

    public boolean isNeedCheck() {
        return needCheck;
    }

    public String getRealName() {
        return realName;
    }

    public String getIdNumber() {
        return idNumber;
    }

    public String getContactInfo() {
        return contactInfo;
    }
}
