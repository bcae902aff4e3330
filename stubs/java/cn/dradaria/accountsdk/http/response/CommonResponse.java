/*
 * Stand-in for the account SDK's common reply of its register and reset calls (no registry
 * serves the account SDK): the same result code, message and values as HttpResponse2.
 */
package cn.dradaria.accountsdk.http.response;

import cn.dradaria.accountsdk.http.model.HttpResponse2;

import java.util.Map;

public class CommonResponse extends HttpResponse2 {
    public CommonResponse(int code, String message, Map<String, Object> values) {
        super(code, message, values);
    }
}
