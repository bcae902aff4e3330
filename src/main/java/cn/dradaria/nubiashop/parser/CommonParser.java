/*
 * Returns the parsed reply object back as its JSON text, without mapping it to a model.
 */
package cn.dradaria.nubiashop.parser;

import org.json.JSONException;
import org.json.JSONObject;

public class CommonParser extends BaseParser {
	private String mResult;
	@Override
	public Object getResult() {
		return mResult;
	}
	
	@Override
	protected void parseData(JSONObject json) throws JSONException {
		if(json!=null){
			mResult = json.toString();
		}
	}

}
