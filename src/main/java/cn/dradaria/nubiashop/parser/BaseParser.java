/*
 * Common flow for the shop's JSON replies: parse reads ret and msg, throws an AppException unless
 * ret is 0, then passes the data object, or null when total is below 1, to the subclass's
 * parseData, and getResult exposes what that stored.
 */
package cn.dradaria.nubiashop.parser;

import cn.dradaria.nubiashop.utils.AppException;
import cn.dradaria.nubiashop.utils.NeoLog;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class BaseParser {
	public static final String TAG = BaseParser.class.getSimpleName();
	public static final String TOTAL = "total";
	public static final String RET = "ret";
	public static final String DATA = "data";

	/**
	 * Stays -1 until a ret key is read, so replies lacking ret fail; the value carries over
	 * between parse calls on the same instance.
	 */
	protected int resultCode = -1;
	protected String mDes;

	public void parse(String strOject) throws AppException {
		NeoLog.i(TAG, "parse>" + strOject);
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
			if (json.has(TOTAL) && json.getInt(TOTAL) < 1) {
				parseData(null);
			} else if (json.has(DATA)) {
				JSONObject data = json.getJSONObject(DATA);
				parseData(data);
			}
		} catch (JSONException e) {
			throw AppException.json(e);
		}
	}

	protected abstract void parseData(JSONObject json) throws JSONException;

	public int getResultCode() {
		return resultCode;
	}

	public abstract Object getResult();

}
