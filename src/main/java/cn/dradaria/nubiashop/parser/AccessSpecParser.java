/*
 * Builds a Spec from a reply's data object: the top-level stock flag and url, then one SpecItem
 * per entry of the allColor array, kept both as an ordered list of color names and as a map from
 * color name to a one-item list. The first entry becomes the default item.
 */
package cn.dradaria.nubiashop.parser;

import cn.dradaria.nubiashop.model.Spec;
import cn.dradaria.nubiashop.model.SpecItem;
import cn.dradaria.nubiashop.utils.NeoLog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AccessSpecParser extends BaseParser {
	private Spec accessSpec;

	@Override
	public Object getResult() {
		return accessSpec;
	}

	@Override
	protected void parseData(JSONObject json) throws JSONException {
		NeoLog.i("AccessSpecParser", String.valueOf(json));
		// A fresh Spec is made even for a null object, so a reply with total below 1 still yields
		// an empty Spec.
		accessSpec = new Spec();
		if(json!=null){
			accessSpec.setStock((json.optBoolean("stock")));
			accessSpec.setUrl(json.optString("url"));

			JSONArray allColorArray = json.optJSONArray("allColor");

			// A missing allColor array counts as length 0, which leaves both the color list and
			// the map empty.
			int lengthColor = allColorArray == null ? 0 : allColorArray.length();
			List<String> colorList = new ArrayList<String>();
			HashMap<String, List<SpecItem>> colorSpecList = new HashMap<String, List<SpecItem>>();
			for (int i = 0; i < lengthColor; i++) {
				List<SpecItem> specItemList = new ArrayList<SpecItem>();
				JSONObject jsonObject = allColorArray.optJSONObject(i);
				SpecItem specItem = parseItem(jsonObject);
				specItemList.add(specItem);
				// Two entries with the same colorName both appear in colorList, but the map keeps
				// only the later item.
				colorSpecList.put(specItem.getColorName(), specItemList);
				colorList.add(specItem.getColorName());
				if (i == 0) {
					accessSpec.setDefaultSpecItem(specItem);
				}
			}
			accessSpec.setColors(colorList);
			accessSpec.setColorSpecList(colorSpecList);}
	}

	private SpecItem parseItem(JSONObject jsonObject) {
		SpecItem phoneSpecItem = new SpecItem();
		phoneSpecItem.setId(jsonObject.optString("id"));
		phoneSpecItem.setColorName(jsonObject.optString("colorName"));
		phoneSpecItem.setColorValue(jsonObject.optString("colorValue"));
		phoneSpecItem.setPrice(jsonObject.optString("price"));
		phoneSpecItem.setStock(jsonObject.optBoolean("stock"));
		phoneSpecItem.setDefaultImage(jsonObject.optString("defaultImage"));
		return phoneSpecItem;
	}
}
