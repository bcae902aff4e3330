/*
 * Test parser that collects the strings of a "sync_context" array into a new SyncInfo on each
 * call.
 */
package cn.dradaria.nubiashop.parser;

import cn.dradaria.nubiashop.model.SyncInfo;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TestParser2 extends BaseParser {
    private SyncInfo mInfo = null;

    @Override
    public Object getResult() {
        return mInfo;
    }

    @Override
    protected void parseData(JSONObject json) throws JSONException {
        mInfo = new SyncInfo();
        // Without the key, the SyncInfo is still created, but its context list is never set.
        if (json.has("sync_context")) {
            List<String> mSyncContext = new ArrayList<String>();
            JSONArray jsonArr = json.getJSONArray("sync_context");
            
            for(int i=0; i<jsonArr.length(); i++){
                // Values are read with getString and keep the array's order.
                mSyncContext.add(jsonArr.getString(i));
            }
            mInfo.setmSyncContext(mSyncContext);
        }

    }

}
