/*
 * Builds a DepositeReservationList from two passes over one reply. The array overload turns each
 * element into a DepositeReservationInfo. parse then re-reads the whole text as an object so the
 * JSONObject overload can set the total. Both overloads share mData, each creating it only when it
 * is still null, so whichever pass runs first owns the instance and the other fills it in.
 */
package cn.dradaria.nubiashop.parser;

import cn.dradaria.nubiashop.model.DepositeReservationInfo;
import cn.dradaria.nubiashop.model.DepositeReservationList;
import cn.dradaria.nubiashop.utils.AppException;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DepositeReservationListParser extends BaseArrayParser {

	/**
	 * Shared by both parseData overloads. It stays null only when the list is empty and the object
	 * pass never ran.
	 */
	private DepositeReservationList mData = null;
	@Override
	protected void parseData(JSONArray json) throws JSONException {
		if (json!= null) {
			List<DepositeReservationInfo> list = new ArrayList<DepositeReservationInfo>();
			for (int i = 0; i< json.length(); i++) {
				DepositeReservationInfo item = new DepositeReservationInfo();
				parserBeans(item, json.getJSONObject(i));
				list.add(item);
			}
			// An empty array neither creates mData nor replaces its list.
			if (list.size() != 0) {
				if (mData == null) {
					mData = new DepositeReservationList();
				}
				mData.setList(list);
			}
		}
		
	}

	@Override
	public Object getResult() {
		return mData;
	}

	private void parserBeans(DepositeReservationInfo item, JSONObject json) throws JSONException{
		
		// Amounts are read as doubles, so numeric text or numbers are both accepted by getDouble.
		if (json.has("discountAmount")) {
			item.setDiscountAmount(json.getDouble("discountAmount"));
		}
		
		if (json.has("bookId")) {
			item.setBookId(json.getInt("bookId"));
		}
		
		if (json.has("bookFlag")) {
			item.setBookFlag(json.getString("bookFlag"));
		}

		if (json.has("orderAmount")) {
			item.setOrderAmount(json.getDouble("orderAmount"));
		}
		
		if (json.has("earnestId")) {
			item.setEarnestId(json.getInt("earnestId"));
		}
		
		if (json.has("defaultImage")) {
			item.setDefaultImage(json.getString("defaultImage"));
		}

		if (json.has("statusDesc")) {
			item.setStatusDesc(json.getString("statusDesc"));
		}
		
		if (json.has("operate")) {
			item.setOperate(json.getInt("operate"));
		}
		
		// A JSON null id is skipped, because getInt throws on null.
		if (json.has("id") && (!json.isNull("id"))) {
			item.setId(json.getInt("id"));
		}
		
		if (json.has("specId")) {
			item.setSpecId(json.getString("specId"));
		}
		
		if (json.has("mobile")) {
			item.setMobile(json.getString("mobile"));
		}
		
		if (json.has("addTime")) {
			item.setAddTime(json.getString("addTime"));
		}
		
		// activityDesc is stored as the product name.
		if (json.has("activityDesc")) {
			item.setProductName(json.getString("activityDesc"));
		}
		
		if (json.has("orderSn")) {
			item.setOrderSn(json.getString("orderSn"));
		}
		
		if (json.has("url")) {
			item.setUrl(json.getString("url"));
		}
		
		if (json.has("earnestOrderSn")) {
			item.setEarnestOrderSn(json.getString("earnestOrderSn"));
		}
		
	}

	@Override
	protected void parseData(JSONObject json) throws JSONException {
		// Creating mData here means a reply with an empty array still returns an object carrying
		// its total.
		if (mData == null) {
			mData = new DepositeReservationList();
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
		// Running the object pass after super.parse keeps the list that the array pass stored,
		// because mData is only created when null.
		super.parse(strOject);
		try {
			parseData(new JSONObject(strOject));
		} catch (JSONException e) {
			throw AppException.json(e);
		}
	}
}
