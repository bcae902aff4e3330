/*
 * Builds a Cart from a cart reply: data entries become CartItems, each wrapping a Merchandise
 * built from the same JSON object with optional children and one service, and activity entries
 * become MinusInfo records with sorted price lists. parse checks only ret, so msg and total are
 * ignored, and the whole reply, not just its data, reaches parseData. Each field is copied only
 * when its key is present.
 */
package cn.dradaria.nubiashop.parser;

import cn.dradaria.nubiashop.model.Cart;
import cn.dradaria.nubiashop.model.CartItem;
import cn.dradaria.nubiashop.model.Merchandise;
import cn.dradaria.nubiashop.model.MerchandiseType;
import cn.dradaria.nubiashop.model.MinusInfo;
import cn.dradaria.nubiashop.utils.AppException;
import cn.dradaria.nubiashop.utils.NeoLog;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CartParser extends BaseParser {

	/**
	 * Hides BaseParser's TAG, so this class logs under its fully qualified name.
	 */
	private static final String TAG = CartParser.class.getName();

	private Cart mCart;

	@Override
	public Object getResult() {
		return mCart;
	}

	@Override
	public void parse(String strOject) throws AppException {
		NeoLog.i(TAG, strOject);
		try {
			JSONObject json = new JSONObject(strOject);
			if (json.has(RET)) {
				resultCode = json.getInt(RET);
			}
			// Unlike BaseParser.parse, this passes no msg to the exception.
			if (resultCode != 0) {
				throw AppException.appOperate(resultCode);
			}
			// With no total check, an empty cart reply still runs parseData and gets a Cart.
			parseData(json);

		} catch (JSONException e) {
			throw AppException.json(e);
		}
	}

	@Override
	protected void parseData(JSONObject json) throws JSONException {
		// A new Cart replaces any earlier one on each call.
		mCart = new Cart();

		List<CartItem> cartItems = null;
		if(json.has(DATA)){
			cartItems = parseMerchandiseList(json.getJSONArray(DATA));
		}

		List<MinusInfo> minusInfos = null;
		if (json.has("activity")) {
			minusInfos = parseActivityList(json.getJSONArray("activity"));
		}

		// Missing data or activity keys set null lists on the Cart, not empty ones; present but
		// empty arrays give empty lists.
		mCart.setCartItemList(cartItems);
		mCart.setActivityList(minusInfos);

		NeoLog.i(TAG, mCart.toString());
	}

	private List<CartItem> parseMerchandiseList(JSONArray array)
			throws JSONException {

		List<CartItem> list = new ArrayList<CartItem>();

		// Entries must be JSON objects; otherwise getJSONObject throws JSONException and the whole
		// cart parse fails.
		for (int i = 0; i < array.length(); i++) {
			JSONObject json = array.getJSONObject(i);

			// The Merchandise is built from the same object, so id ends up as the cart id of both
			// the item and the merchandise, and number is read twice: as an int here and through a
			// string in parseMerchandise.
			CartItem cartItem = new CartItem(parseMerchandise(json));

			if (json.has("id")) {
				cartItem.setCartId(json.getInt("id"));
			}

			if (json.has("number")) {
				cartItem.setNumber(json.getInt("number"));
			}

			if (json.has("minusId")) {
				cartItem.setMinusId(json.getInt("minusId"));
			}

			if (json.has("url")) {
				cartItem.setUrl(json.getString("url"));
			}

			if (json.has("isInStock")) {
				cartItem.setInStock(json.getBoolean("isInStock"));
			}

			NeoLog.d(TAG, cartItem.toString());

			list.add(cartItem);
		}

		return list;
	}

	private List<MinusInfo> parseActivityList(JSONArray array)
			throws JSONException {
		
		List<MinusInfo> minusInfos = new ArrayList<MinusInfo>();

		for (int i = 0; i < array.length(); i++) {
			JSONObject json = array.getJSONObject(i);
			MinusInfo minusInfo = new MinusInfo();
			if (json.has("id")) {
				minusInfo.setId(json.getInt("id"));
			}
			if (json.has("name")) {
				minusInfo.setName(json.getString("name"));
			}
			if (json.has("price")) {
				JSONArray priceArray = json.getJSONArray("price");
				ArrayList<Integer> priceList = new ArrayList<Integer>();

				for (int j = 0; j < priceArray.length(); j++) {
					priceList.add(priceArray.getInt(j));
				}

				// Sorted ascending, so prices [300, 100, 200] are stored as [100, 200, 300];
				// totalPrice below is handled the same way.
				Collections.sort(priceList);

				minusInfo.setPrice(priceList);
			}
			if (json.has("totalPrice")) {
				JSONArray priceArray = json.getJSONArray("totalPrice");
				ArrayList<Integer> priceList = new ArrayList<Integer>();

				for (int j = 0; j < priceArray.length(); j++) {
					priceList.add(priceArray.getInt(j));
				}

				Collections.sort(priceList);
				minusInfo.setTotalPrice(priceList);
			}
			
			minusInfos.add(minusInfo);
		}
		return minusInfos;
	}

	private Merchandise parseMerchandise(JSONObject json) throws JSONException {
		Merchandise merchandise = new Merchandise();

		if (json.has("id")) {
			merchandise.setCartId(json.getInt("id"));
		}
		
		if(json.has("productId")){
			merchandise.setProductId(json.getInt("productId"));
		}

		if (json.has("salePrice")) {
			merchandise.setPrice(json.getDouble("salePrice"));
			NeoLog.i(TAG,"parseMerchandise price->"+merchandise.calculatePrice());
		}

		if (json.has("productName")) {
			merchandise.setName(json.getString("productName"));
		}
		if (json.has("productType")) {
			merchandise.setType(MerchandiseType.parseType(json
					.getInt("productType")));
		}
		if (json.has("imageId")) {
			merchandise.setPic(json.getString("imageId"));
		}
		if (json.has("number")) {
			// Integer.valueOf throws NumberFormatException on non-integer text, and since that is
			// not a JSONException it passes through the catch in parse unwrapped.
			merchandise.setNumber(Integer.valueOf(json.getString("number")));
		}
		if (json.has("children")) {
			parseChildren(merchandise, json.getJSONArray("children"));
		}
		if (json.has("service")) {
			// The reply carries a single service object, which is stored as a one-element list.
			List<Merchandise> serviceList = new ArrayList<Merchandise>();
			serviceList.add(parseService(json.getJSONObject("service")));

			merchandise.setService(serviceList);
		}

		NeoLog.i(TAG, merchandise.toString());

		return merchandise;
	}

	/**
	 * Reads the same eight keys as each child in parseChildren; neither looks for nested children
	 * or services.
	 */
	private Merchandise parseService(JSONObject json) throws JSONException {
		Merchandise service = new Merchandise();

		if (json.has("id")) {
			service.setCartId(json.getInt("id"));
		}
		if (json.has("salePrice")) {
			service.setPrice(json.getDouble("salePrice"));
		}
		if (json.has("productName")) {
			service.setName(json.getString("productName"));
		}
		if (json.has("productType")) {
			service.setType(MerchandiseType.parseType(json
					.getInt("productType")));
		}
		if (json.has("imageId")) {
			service.setPic(json.getString("imageId"));
		}
		if (json.has("productId")) {
			service.setProductId(json.getInt("productId"));
		}
		if (json.has("number")) {
			service.setNumber(Integer.valueOf(json.getString("number")));
		}
		if (json.has("isInStock")) {
			service.setInStock(json.getBoolean("isInStock"));
		}

		return service;
	}

	/**
	 * The children list is set even when the array is empty, giving an empty list rather than
	 * none.
	 */
	private void parseChildren(Merchandise merchandise, JSONArray children)
			throws JSONException {
		List<Merchandise> list = new ArrayList<Merchandise>();

		for (int i = 0; i < children.length(); i++) {
			Merchandise child = new Merchandise();
			JSONObject json = children.getJSONObject(i);
			if (json.has("id")) {
				child.setCartId(json.getInt("id"));
			}
			if (json.has("salePrice")) {
				child.setPrice(json.getDouble("salePrice"));
			}
			if (json.has("productName")) {
				child.setName(json.getString("productName"));
			}
			if (json.has("productType")) {
				child.setType(MerchandiseType.parseType(json
						.getInt("productType")));
			}
			if (json.has("imageId")) {
				child.setPic(json.getString("imageId"));
			}
			if (json.has("productId")) {
				child.setProductId(json.getInt("productId"));
			}
			if (json.has("number")) {
				child.setNumber(Integer.valueOf(json.getString("number")));
			}
			if (json.has("isInStock")) {
				child.setInStock(json.getBoolean("isInStock"));
			}

			list.add(child);
		}

		merchandise.setChildren(list);
	}

}
