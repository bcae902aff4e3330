/*
 * Parses a reply whose data is an array of promoted products into a list of HotMerchandise. parse
 * logs the raw text, checks ret, and calls parseData only when data exists. parseData then reads
 * that array and fills one model per element, logging each one.
 */
package cn.dradaria.nubiashop.parser;

import cn.dradaria.nubiashop.model.HotMerchandise;
import cn.dradaria.nubiashop.utils.AppException;
import cn.dradaria.nubiashop.utils.NeoLog;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HotMerchandiseParser extends BaseParser {

	private static final String TAG = HotMerchandiseParser.class.getName();
	private List<HotMerchandise> mList;

	@Override
	public Object getResult() {
		return mList;
	}

	@Override
	public void parse(String strOject) throws AppException {
		NeoLog.i(TAG, strOject);
		try {
			JSONObject json = new JSONObject(strOject);
			if (json.has("ret")) {
				resultCode = json.getInt("ret");
			}
			// A nonzero ret becomes an operation error that carries only the code; a missing ret
			// leaves resultCode at its prior value.
			if (resultCode != 0) {
				throw AppException.appOperate(resultCode);
			}
			// Without a data key, parseData is never called and getResult stays null.
			if (json.has("data")) {
				parseData(json);
			}
		} catch (JSONException e) {
			throw AppException.json(e);
		}

	}

	@Override
	protected void parseData(JSONObject json) throws JSONException {

		JSONArray array = json.getJSONArray("data");
		// Each call replaces any earlier result with a new list; an empty array yields an empty
		// list, not null.
		mList = new ArrayList<HotMerchandise>();
		NeoLog.i(TAG, "" + array.length());
		for (int i = 0; i < array.length(); i++) {
			HotMerchandise merchandise = new HotMerchandise();
			JSONObject object = array.getJSONObject(i);
			if (object.has("productName")) {
				merchandise.setProductName(object.getString("productName"));
			}
			if (object.has("productId")) {
				merchandise.setProductId(object.getInt("productId"));
			}
			if (object.has("url")) {
				merchandise.setUrl(object.getString("url"));
			}
			if (object.has("picUrl")) {
				merchandise.setPic(object.getString("picUrl"));
			}
			if (object.has("action_type")) {
				merchandise.setActionType(object.getInt("action_type"));
			}
			NeoLog.i(TAG, merchandise.toString());
			mList.add(merchandise);
		}

	}
}
