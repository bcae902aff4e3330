/*
 * Stand-in for the account SDK's base of its reply models (no registry serves the SDK): the
 * result code and message.
 */
package cn.dradaria.accountsdk.http.model;

public class BaseResponse {
    private int mErrorCode;
    private String mErrorMsg;

    public BaseResponse() {
    }

    public BaseResponse(int errorCode) {
        mErrorCode = errorCode;
    }

    public BaseResponse(int errorCode, String errorMsg) {
        mErrorCode = errorCode;
        mErrorMsg = errorMsg;
    }

    public void setErrorCode(int errorCode) {
        mErrorCode = errorCode;
    }

    public void setErrorMsg(String errorMsg) {
        mErrorMsg = errorMsg;
    }
}
