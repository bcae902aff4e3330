/*
 * Carries an error code and message plus a uniqueCode string set through its setter. The
 * no-argument constructor leaves the error fields to BaseResponse's own defaults.
 */
package cn.dradaria.accountsdk.http.model;

import org.json.JSONObject;

public class SignResponse extends BaseResponse {
    private String uniqueCode;
    private JSONObject mResponse;

    public SignResponse() {

    }

    public SignResponse(int errorCode) {
        super(errorCode);
    }

    public SignResponse(int errorCode, String errorMsg) {
        super(errorCode, errorMsg);
    }

    public String getUniqueCode() {
        return uniqueCode;
    }

    public void setUniqueCode(String uniqueCode) {
        this.uniqueCode = uniqueCode;
    }
}
