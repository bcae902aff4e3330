/*
 * Pairs a CommonResponse with a ZteLoginResponse through public fields, on top of its own error
 * code and message.
 */
package cn.dradaria.accountsdk.http.model;

public class FetchSmsFuseResponse extends BaseResponse {
    public CommonResponse commonResponse;
    public ZteLoginResponse zteLoginResponse;

    public FetchSmsFuseResponse(int errorCode) {
        super(errorCode);
    }

    public FetchSmsFuseResponse(int errorCode, String errorMsg) {
        super(errorCode, errorMsg);
    }
}
