/*
 * Converts an array reply into a list of NBCode items, one per element, copying each key that is
 * present. expired is read as an int and every other key as text. The JSONObject overload only
 * logs the object it receives and builds nothing.
 */
package cn.dradaria.nubiashop.parser;

import cn.dradaria.nubiashop.model.NBCode;
import cn.dradaria.nubiashop.utils.NeoLog;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NBCodeParser extends BaseArrayParser {

	private ArrayList<NBCode> mNBCodeList;

	@Override
	public Object getResult() {
		return mNBCodeList;
	}

	@Override
	protected void parseData(JSONArray json) throws JSONException {
		if (json != null) {
			// A fresh list is built on each call. An element that is not an object makes
			// getJSONObject throw, leaving the list holding only the items before it.
			mNBCodeList = new ArrayList<NBCode>();
			for (int i = 0; i < json.length(); i++) {
				JSONObject item = json.getJSONObject(i);
				NBCode nbCode = new NBCode();
				if (item.has("prioritySn")) {
					nbCode.setPrioritySn(item.getString("prioritySn"));
				}
				if(item.has("canUse")){
					nbCode.setCanUse(item.getString("canUse"));
				}
				if(item.has("orderId")){
					nbCode.setOrderId(item.getString("orderId"));
				}
				if(item.has("priorityName")){
					nbCode.setPriorityName(item.getString("priorityName"));
				}
				if(item.has("startTime")){
					nbCode.setStartTime(item.getString("startTime"));
				}
				if(item.has("endTime")){
					nbCode.setEndTime(item.getString("endTime"));
				}
				if(item.has("expired")){
					nbCode.setExpired(item.getInt("expired"));
				}
				if(item.has("opname")){
					nbCode.setOpname(item.getString("opname"));
				}
				if(item.has("opurl")){
					nbCode.setOpurl(item.getString("opurl"));
				}
				// When parsing completes, the list has one item per array element, even for
				// elements with none of these keys.
				mNBCodeList.add(nbCode);
			}
		}
	}

	@Override
	protected void parseData(JSONObject json) throws JSONException {
		if (json != null) {
			NeoLog.v("TestParser:" + json.toString());
		}
	}

}
