/*
 * Parses the voucher-description reply into its "data" text. parse logs any "msg" and throws an
 * application exception for a non-zero "ret". It treats a "total" below 1 as no content; otherwise
 * parseData copies "data" as a string.
 */
package cn.dradaria.nubiashop.parser;

import cn.dradaria.nubiashop.utils.AppException;
import cn.dradaria.nubiashop.utils.NeoLog;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * @ClassName: VocherDescParser
 * @Description: 代金券说明
 */
public class VocherDescParser extends BaseParser {

    /**
     * Stays null until a reply with content and a "data" key is parsed.
     */
    private String mContent = null;
    @Override
    public Object getResult() {
        return mContent;
    }

    @Override
    public void parse(String strOject) throws AppException {
       try
        {
            JSONObject json = new JSONObject(strOject);
            if(json.has("ret"))
            {    
                resultCode = json.getInt("ret");              
            }
            if(json.has("msg"))
            {
                NeoLog.i(TAG, "msg"+json.getString("msg"));
            }
            if(resultCode != 0)
            {
                // Only the code is passed; the logged "msg" is not attached to the exception.
                throw AppException.appOperate(resultCode);
            }
            
            if(json.has("total"))
            {
                int total = json.getInt("total");
                // A total of 0 makes parse pass null, so parseData leaves mContent as it was and
                // returns.
                if(total<1)
                {
                    parseData(null);
                    return;
                }
            }
            
            // Replies without a "total" key also reach this step.
            parseData(json);
            
        }catch(JSONException e)
        {
            throw AppException.json(e);
        }
    }

 

    @Override
    protected void parseData(JSONObject json) throws JSONException {
        if(json != null && json.has("data"))
        {
            mContent = json.getString("data");
        }
        
    }

}
