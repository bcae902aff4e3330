/*
 * Checks only the status of a reply and produces no data object. parse reads ret into resultCode
 * and msg into mDes, and throws an AppException when the code is not zero.
 */
package cn.dradaria.nubiashop.parser;

import cn.dradaria.nubiashop.utils.AppException;
import cn.dradaria.nubiashop.utils.NeoLog;

import org.json.JSONException;
import org.json.JSONObject;

public class CodeParser extends BaseParser {

	public CodeParser() {
	}

	@Override
	public Object getResult() {
		return null;
	}

	/**
	 * Replaces the inherited parse entirely. With no ret key, resultCode keeps its previous value,
	 * and that value decides whether the method throws.
	 */
	@Override
	public void parse(String strOject) throws AppException {
		JSONObject json;
		try {
			json = new JSONObject(strOject);
			if (json.has("ret")) {
				resultCode = json.getInt("ret");
			}
			if (json.has("msg")) {
				mDes = json.getString("msg");
				NeoLog.i(TAG, "msg"+json.getString("msg"));
			}
			
			if (resultCode != 0) {
				throw AppException.appOperate(resultCode,mDes);
			}
		} catch (JSONException e) {
			// Malformed JSON text is reported as an AppException wrapping the JSONException.
			throw AppException.json(e);
		}
	}

	/**
	 * Left empty, because parse above never calls it.
	 */
	@Override
	protected void parseData(JSONObject json) throws JSONException {

	}

}
