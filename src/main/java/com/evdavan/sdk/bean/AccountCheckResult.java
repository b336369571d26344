package com.evdavan.sdk.bean;

/**
 * Whether an account name (phone/email) is registered.
 */
public class AccountCheckResult {

    private boolean registered;

    public boolean isRegistered() {
        return registered;
    }
}
