/*
 * Turns address replies into an ArrayList of Address, either from a data array (reached through
 * BaseArrayParser.parse) or from a JSON object in which every value is one address. Both paths
 * share parseAddress, which copies only the keys that are present, so absent fields keep whatever
 * Address starts with.
 */
package cn.dradaria.nubiashop.parser;

import cn.dradaria.nubiashop.model.Address;

import java.util.ArrayList;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AddressListParser extends BaseArrayParser {
	private ArrayList<Address> mAddressesList;

	@Override
	public Object getResult() {
		return mAddressesList;
	}

	@Override
	protected void parseData(JSONArray json) throws JSONException {
		// The list is replaced on each call; a null array, passed when total is below 1, leaves it
		// empty rather than null.
		mAddressesList = new ArrayList<Address>();
		if (json == null) {
			return;
		}
		for (int i = 0; i < json.length(); i++) {
			Address address = new Address();
			parseAddress(address, json.getJSONObject(i));
			mAddressesList.add(address);

		}
	}

	@Override
    protected void parseData(JSONObject json) throws JSONException {
		mAddressesList = new ArrayList<Address>();
        if(json !=null){
        	// Keys are walked in the object's own iteration order, not sorted; each value must be
        	// a JSON object or the cast fails.
        	Iterator it = json.keys();
        	while(it.hasNext()){
        		JSONObject obj = (JSONObject) json.get(it.next().toString());
            	Address address = new Address();
            	parseAddress(address,obj);
            	mAddressesList.add(address);
        	}

        }
    }

	/**
	 * A present key whose value can't be read as the requested type raises JSONException, which
	 * the parse methods wrap as an AppException.
	 */
	public static void parseAddress(Address address, JSONObject json)
			throws JSONException {
		if (json.has("id")) {
			address.setID(json.getInt("id"));
		}

		if (json.has("address")) {
			address.setAddress(json.getString("address"));
		}

		if (json.has("consignee")) {
			address.setConsignee(json.getString("consignee"));
		}

		if (json.has("email")) {
			address.setEmail(json.getString("email"));
		}

		if (json.has("isDefault")) {
			address.setIsDefault(json.getInt("isDefault"));
		}

		if (json.has("memberId")) {
			address.setMemberId(json.getInt("memberId"));
		}

		if (json.has("mobile")) {
			address.setMobile(json.getString("mobile"));
		}
		
		if (json.has("shippingTime")) {
			address.setShippingTime(json.getString("shippingTime"));
		}

		if (json.has("phone")) {
			address.setPhone(json.getString("phone"));
		}

		if (json.has("regionId")) {
			address.setRegionId(json.getInt("regionId"));
		}

		if (json.has("regionName")) {
			address.setRegionName(json.getString("regionName"));
		}

		if (json.has("username")) {
			address.setUsername(json.getString("username"));
		}

		if (json.has("zipcode")) {
			address.setZipcode(json.getString("zipcode"));
		}

	}

}
