package cn.dradaria.nubiashop.parser;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Reads the result of a lucky draw: the data object as JSON text.
 */
public class doLuckDrawParser extends BaseParser {

	private String mResult;

	@Override
	protected void parseData(JSONObject json) throws JSONException {
		mResult = json.toString();
	}

	@Override
	public Object getResult() {
		return mResult;
	}
}
