// Stand-in for the QQ open SDK's com.tencent.tauth.UiError (SDK not on Maven Central).
package com.tencent.tauth;

public class UiError {
    public int errorCode;
    public String errorMessage;
    public String errorDetail;

    public UiError(int errorCode, String errorMessage) {
        this.errorCode = errorCode;
        this.errorMessage = errorMessage;
    }

    public UiError(int errorCode, String errorMessage, String errorDetail) {
        this(errorCode, errorMessage);
        this.errorDetail = errorDetail;
    }
}
