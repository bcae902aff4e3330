/*
 * Stand-in for the account SDK's request encoding (no registry serves the SDK): encodes the
 * parameters before they are sent and decodes the reply.
 */
package cn.dradaria.accountsdk.http.util;

import java.util.Map;

interface FormatData {
    void encodeParms(Map<String, Object> params, String key, String iv);

    String decodeOuput(String output, String key, String iv);
}
