/*
 * Reads the boolean exists flag from the object that UserCenterNormalParser passes in; the flag
 * stays false when that object is null or lacks the key.
 */
package cn.dradaria.nubiashop.parser;

import org.json.JSONException;
import org.json.JSONObject;

public class CheckAccountParser extends UserCenterNormalParser {
	private boolean mExist = false;

	@Override
	public Object getResult() {
		return mExist;
	}

	@Override
	protected void parseData(JSONObject json) throws JSONException {
		if (json != null && json.has("exists")) {
			mExist = json.getBoolean("exists");
		}
	}

}
