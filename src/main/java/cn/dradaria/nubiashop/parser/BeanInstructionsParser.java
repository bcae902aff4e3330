/*
 * Reads the reply's data field as a string; a nonzero ret throws, and a total below 1 or a missing
 * data key leaves the result null.
 */
package cn.dradaria.nubiashop.parser;

import cn.dradaria.nubiashop.utils.AppException;
import cn.dradaria.nubiashop.utils.NeoLog;

import org.json.JSONException;
import org.json.JSONObject;

public class BeanInstructionsParser extends BaseParser {
	private String mContent = null;

	@Override
	public Object getResult() {
		return mContent;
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
			if (resultCode != 0) {
				throw AppException.appOperate(resultCode);
			}

			if (json.has(TOTAL) && json.getInt(TOTAL) < 1) {
				parseData(null);
			} else {
				// The whole reply goes to parseData here rather than its data member, because the
				// wanted value is data itself.
				parseData(json);
			}
		} catch (JSONException e) {
			throw AppException.json(e);
		}

	}

	@Override
	protected void parseData(JSONObject json) throws JSONException {
		if (json != null && json.has("data")) {
			mContent = json.getString("data");
		}
	}

}
