// Stand-in for the cloud communications SDK's ECError (not served by any registry);
// written from this app's calls: an error code (200 = ok) and a message.
package com.yuntongxun.ecsdk;

public class ECError {

    public int errorCode;
    public String errorMsg;

    public ECError() {
        this(SdkErrorCode.REQUEST_SUCCESS, null);
    }

    public ECError(int errorCode, String errorMsg) {
        this.errorCode = errorCode;
        this.errorMsg = errorMsg;
    }

    @Override
    public String toString() {
        return "ECError{errorCode=" + errorCode + ", errorMsg=" + errorMsg + "}";
    }
}
