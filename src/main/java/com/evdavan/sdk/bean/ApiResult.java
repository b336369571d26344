/*
 * Holds the outcome of one account-server call: a numeric code, a message and a typed payload,
 * with setters so callers can fill or adjust it. LoginResult extends this class and reads and
 * writes its status through the same code field.
 */
package com.evdavan.sdk.bean;

/**
 * 接口返回结果: code (0 success), message and data of one account-server call.
 */
public class ApiResult<T> {

    private int code;
    private String message;
    private T data;

    public ApiResult() {
    }

    public int getCode() {
        return code;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public T getData() {
        return data;
    }

    /**
     * Returns the same field as getData.
     */
    public T getResult() {
        return data;
    }

    public void setData(T data) {
        this.data = data;
    }
}
