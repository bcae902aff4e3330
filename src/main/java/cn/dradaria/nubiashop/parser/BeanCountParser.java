/*
 * Reads an integer credit straight from the reply's data field, throwing when ret is nonzero or
 * total is below 1; the credit stays 0 if data is absent.
 */
package cn.dradaria.nubiashop.parser;

import cn.dradaria.nubiashop.utils.AppException;
import cn.dradaria.nubiashop.utils.NeoLog;

import org.json.JSONException;
import org.json.JSONObject;

public class BeanCountParser extends BaseParser {

	private Integer mCredit = 0;

	@Override
	public Object getResult() {
		return mCredit;
	}

	@Override
	public void parse(String strOject) throws AppException {
		try {
			JSONObject json = new JSONObject(strOject);
			if (json.has(RET)) {
				resultCode = json.getInt(RET);
			}
			if (json.has("msg")) {
				NeoLog.i(TAG, "msg" + json.getString("msg"));
			}
			// && binds tighter than ||, so this reads as ret nonzero, or total present and below
			// 1; msg is only logged, not passed on.
			if (resultCode != 0 || json.has(TOTAL) && json.getInt(TOTAL) < 1) {
				throw AppException.appOperate(resultCode);
			}
			parseData(json);
		} catch (JSONException e) {
			throw AppException.json(e);
		}

	}

	@Override
	protected void parseData(JSONObject json) throws JSONException {
		if (json.has("data")) {
			mCredit = json.getInt("data");
		}
	}

}
