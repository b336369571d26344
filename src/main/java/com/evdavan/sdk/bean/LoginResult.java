package com.evdavan.sdk.bean;

/**
 * 登录结果: the code/status is 0 failed, 1 logged in, 4 real name needed.
 */
public class LoginResult<T> extends ApiResult<T> {

    public LoginResult() {
    }

    public int getStatus() {
        return getCode();
    }

    public void setStatus(int status) {
        setCode(status);
    }
}
