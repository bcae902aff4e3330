/*
 * Parses a reservation list reply into one NormalReservationList holding both the reservation
 * items and the total count. The inherited parse handles the array, which parseData(JSONArray)
 * turns into items through parserBeans. The overriding parse then parses the same text again as an
 * object to read total. Both parseData overloads create mData lazily, so whichever runs first, the
 * list and the total end up on the same instance.
 */
package cn.dradaria.nubiashop.parser;

import cn.dradaria.nubiashop.model.NormalReservationInfo;
import cn.dradaria.nubiashop.model.NormalReservationList;
import cn.dradaria.nubiashop.utils.AppException;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NormalReservationListParser extends BaseArrayParser {

	private NormalReservationList mData = null;

	@Override
	protected void parseData(JSONArray json) throws JSONException {
		if (json != null) {
			List<NormalReservationInfo> list = new ArrayList<NormalReservationInfo>();
			for (int i = 0; i < json.length(); i++) {
				NormalReservationInfo item = new NormalReservationInfo();
				parserBeans(item, json.getJSONObject(i));
				list.add(item);
			}
			// An empty array sets no list; mData may still be created later by the total step,
			// leaving its list unset.
			if(list.size() != 0){
				if(mData == null){
					mData = new NormalReservationList();
				}
				mData.setList(list);
			}
		}
	}

	@Override
	public Object getResult() {
		return mData;
	}

	/**
	 * Copies each key present in one reservation object onto the item; memberId, canBuy and id are
	 * read as ints, the rest as text.
	 */
	private void parserBeans(NormalReservationInfo item,
			JSONObject json) throws JSONException{
		if (json.has("memberId"))
			item.setMemberId(json.getInt("memberId"));
		if (json.has("flag"))
			item.setFlag(json.getString("flag"));
		if (json.has("email"))
			item.setEmail(json.getString("email"));
		if (json.has("canBuy"))
			item.setCanBuy(json.getInt("canBuy"));
		if (json.has("id"))
			item.setId(json.getInt("id"));
		if (json.has("specId"))
			item.setSpecId(json.getString("specId"));
		if (json.has("mobile"))
			item.setMobile(json.getString("mobile"));
		if (json.has("addTime"))
			item.setAddTime(json.getString("addTime"));
		if (json.has("productName"))
			item.setProductName(json.getString("productName"));
		if (json.has("url"))
			item.setUrl(json.getString("url"));
	}

	@Override
	protected void parseData(JSONObject json) throws JSONException {
		if (mData == null) {
			mData = new NormalReservationList();
		}
		if (json.has("total")) {
			mData.setTotal(json.getInt("total"));
		}
	}

	/**
	 * The total stands beside the data array, so it is read from the whole reply after the list.
	 */
	@Override
	public void parse(String strOject) throws AppException {
		super.parse(strOject);
		try {
			parseData(new JSONObject(strOject));
		} catch (JSONException e) {
			throw AppException.json(e);
		}
	}
}
