/*
 * Parses user-centre replies whose status is a "result" field and whose only output is the
 * "error_description" text. parse reads the status and keeps any description. It throws an
 * application exception on a non-zero status, and otherwise calls the empty parseData hook for
 * subclasses to override.
 */
package cn.dradaria.nubiashop.parser;

import cn.dradaria.nubiashop.utils.AppException;
import cn.dradaria.nubiashop.utils.NeoLog;

import org.json.JSONException;
import org.json.JSONObject;

public class UserCenterNormalParser extends BaseParser {
    private static final String RESULT = "result";
    private static final String ERROR_DESCRIPTION = "error_description";
    private String mErrorDescription = null;

    @Override
    public void parse(String strOject) throws AppException {
        NeoLog.i(TAG, "parse>" + strOject);
        try {
            JSONObject json = new JSONObject(strOject);

            // "result" is required: without it getString throws, and parse rethrows that as a JSON
            // application exception. The text is then converted, e.g. "0" becomes 0.
            String s = json.getString(RESULT);
            resultCode = Integer.valueOf(s);

            // The description is captured before the status check so that the thrown exception can
            // carry it.
            if (json.has(ERROR_DESCRIPTION)) {
                mErrorDescription = json.getString(ERROR_DESCRIPTION);
            }
            if ( resultCode != 0) {
                throw AppException.appOperate(resultCode, mErrorDescription);
            }
            parseData(json);

        } catch (JSONException e) {
            NeoLog.i(TAG, "json exception+++");
            throw AppException.json(e);
        }
    }

    @Override
    public Object getResult() {
        return mErrorDescription;
    }

    @Override
    protected void parseData(JSONObject json) throws JSONException {
    }

}
