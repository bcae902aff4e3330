/*
 * Groups category entries from the phone, access and arround arrays into Classification objects
 * titled with those key names. parseData checks the keys in that fixed order and skips missing or
 * empty arrays, and parseArray appends at most one group per key. The result list is therefore
 * ordered phone, access, arround, with absent groups left out.
 */
package cn.dradaria.nubiashop.parser;

import cn.dradaria.nubiashop.model.Classification;
import cn.dradaria.nubiashop.model.ClassificationItem;
import cn.dradaria.nubiashop.utils.NeoLog;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ClassificationParser extends BaseParser {

	private ArrayList<Classification> mArrayList;
	@Override
	public Object getResult() {
		return mArrayList;
	}

	@Override
	protected void parseData(JSONObject json) throws JSONException {
		if(json!=null){
			// A new list per parse, so the result holds only this reply's groups.
			mArrayList = new ArrayList<Classification>();
			if (json.has("phone")) {
				JSONArray array = json.getJSONArray("phone");
				if(array != null && array.length()>0){
					parseArray(array,"phone");
				}
			}
			if (json.has("access")) {
				JSONArray array = json.getJSONArray("access");
				if(array != null && array.length() >0){
					parseArray(array,"access");
				}
			}
			if (json.has("arround")) {
				JSONArray array = json.getJSONArray("arround");
				if(array != null && array.length() > 0){
					parseArray(array,"arround");
				}
			}
		}
	}
	
	/**
	 * Turns each element into a ClassificationItem, where productName becomes the name and url
	 * becomes the link. A JSONException is caught and printed here, and because the group is added
	 * only after the loop, a failing array adds nothing. A non-object element throws an uncaught
	 * ClassCastException at the cast.
	 */
	private void parseArray(JSONArray array,String title){
		if (array == null || array.length() < 1) {
			return;
		}
		ArrayList<ClassificationItem> arrayList = new ArrayList<ClassificationItem>();
		JSONObject js = null;
		ClassificationItem cate;
		try {
			for (int i = 0; i < array.length(); i++) {
				cate = new ClassificationItem();
				js = (JSONObject) array.get(i);
				if (js.has("id")) {
					cate.setId(js.getString("id"));
				}
				if (js.has("productName")) {
					cate.setName(js.getString("productName"));
				}
				if (js.has("pic")) {
					cate.setPic(js.getString("pic"));
				}
				if (js.has("url")) {
					cate.setLink(js.getString("url"));
				}
				NeoLog.v("name,id:" + cate.getName() + "," + cate.getId());
				arrayList.add(cate);
			}
			
			if(arrayList !=null && arrayList.size() >0){
				Classification classification = new Classification();
				classification.setTitle(title);
				classification.setList(arrayList);
				mArrayList.add(classification);
			}

		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
}
