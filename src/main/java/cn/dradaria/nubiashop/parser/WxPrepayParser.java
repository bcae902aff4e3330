package cn.dradaria.nubiashop.parser;

import cn.dradaria.nubiashop.controler.ApiParams;
import cn.dradaria.nubiashop.network.Parameter;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Reads the WeChat prepay order into the parameter bag that the WeChat pay request is built from.
 */
public class WxPrepayParser extends BaseParser {

	private ApiParams mParams;

	@Override
	protected void parseData(JSONObject json) throws JSONException {
		mParams = new ApiParams();
		String[] keys = {Parameter.WxPrepay.APPID, Parameter.WxPrepay.NONCESTR,
				Parameter.WxPrepay.PACKAGE, Parameter.WxPrepay.PARTNERID,
				Parameter.WxPrepay.PREPAYID, Parameter.WxPrepay.TIMESTAMP, Parameter.WxPrepay.SIGN};
		for (String key : keys) {
			mParams.with(key, json.optString(key));
		}
	}

	@Override
	public Object getResult() {
		return mParams;
	}
}
