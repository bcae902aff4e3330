/*
 * Turns a response body stream into a parsed object; BaseJsonParser implements it.
 */
package cn.dradaria.nubiashop.update;

import java.io.InputStream;

public interface IHttpResponseParser {

    public Object parseResponse(InputStream is);

}
