/*
 * Turns the sync_context string array of a reply into a SycContextInfo that holds those strings in
 * array order.
 */
package cn.dradaria.nubiashop.parser;

import cn.dradaria.nubiashop.model.SycContextInfo;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GetSycContextParser extends UserCenterNormalParser {
	private SycContextInfo mInfo = null;

	@Override
	public Object getResult() {
		return mInfo;
	}

	@Override
	protected void parseData(JSONObject json) throws JSONException {
		if (json != null) {
			// Created for any non-null object, so a reply without sync_context still yields an
			// info with no list set.
			mInfo = new SycContextInfo();
			if (json.has("sync_context")) {
				List<String> contexts = new ArrayList<String>();
				JSONArray jsonArr = json.getJSONArray("sync_context");
				for (int i = 0; i < jsonArr.length(); i++) {
					contexts.add(jsonArr.getString(i));
				}
				mInfo.setmSyncContext(contexts);
			}
		}
	}
}
