/*
 * Variant of BaseParser.parse for replies whose data field is an array: it checks ret and msg the
 * same way, then hands the array, or null when total is below 1, to the subclass's array
 * parseData.
 */
package cn.dradaria.nubiashop.parser;

import cn.dradaria.nubiashop.utils.AppException;
import cn.dradaria.nubiashop.utils.NeoLog;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public abstract class BaseArrayParser extends BaseParser {

	private String mResult;

	private static final String TOTAL = "total";
	private static final String RET = "ret";
	private static final String DATA = "data";

	private String mDes;

	public Object getResult() {
		return mResult;
	}

	/**
	 * resultCode starts at -1 in BaseParser, so a reply with no ret key throws; when neither total
	 * nor data is present, no parseData runs at all.
	 */
	public void parse(String strOject) throws AppException {
		NeoLog.i(TAG, "BaseArrayParser>" + strOject);
		try {
			JSONObject json = new JSONObject(strOject);
			if (json.has(RET)) {
				resultCode = json.getInt(RET);
			}
			if (json.has("msg")) {
				mDes = json.getString("msg");
				NeoLog.i(TAG, "msg" + json.getString("msg"));
			}
			if (resultCode != 0) {
				throw AppException.appOperate(resultCode, mDes);
			}

			JSONArray data = null;
			if (json.has(TOTAL) && json.getInt(TOTAL) < 1) {
				parseData(data);
			} else if (json.has(DATA)) {
				data = json.getJSONArray(DATA);
				parseData(data);
			}
		} catch (JSONException e) {
			throw AppException.json(e);
		}
	}

	@Override
	protected void parseData(JSONObject json) throws JSONException {
		if (json != null) {
			NeoLog.v("TestParser:" + json.toString());
			mResult = json.toString();
		}
	}

	protected abstract void parseData(JSONArray json) throws JSONException;

}
