/*
 * Turns the checkout reply's JSON object into one CheckoutResult: parseData checks each known key
 * and either fills a scalar field or hands the array to a private helper. Each helper builds a
 * fresh list of model objects from its array and stores it on the shared mResult. Shipping entries
 * nest two levels deep, since each calculator holds its own product list. parseProductItem is
 * public and static, so other code can fill a Production from a single product object without
 * going through this parser.
 */
package cn.dradaria.nubiashop.parser;

import cn.dradaria.nubiashop.model.Address;
import cn.dradaria.nubiashop.model.CheckoutResult;
import cn.dradaria.nubiashop.model.PaymentItem;
import cn.dradaria.nubiashop.model.PriceShowItem;
import cn.dradaria.nubiashop.model.Production;
import cn.dradaria.nubiashop.model.ReceiptTypeInfos;
import cn.dradaria.nubiashop.model.ShippingItem;
import cn.dradaria.nubiashop.model.ShippingItem.Calculators;
import cn.dradaria.nubiashop.model.ShippingItem.ShippingProduct;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CheckoutParser extends BaseParser{

	/**
	 * Created on the first parseData call and kept afterwards, so a later parse on the same
	 * instance overwrites only the keys that reply carries.
	 */
	private CheckoutResult mResult;
	@Override
	public Object getResult() {
		return mResult;
	}

	@Override
	protected void parseData(JSONObject json) throws JSONException {
		// Lazy creation keeps getResult null until some data has been parsed.
		if (mResult == null) {
			mResult = new CheckoutResult();
		}
		// A key that is present replaces the whole list on mResult, even when its array is empty;
		// a missing key leaves the earlier list in place.
		if (json.has("payments")){
			JSONArray array = json.getJSONArray("payments");
			parsePayments(array);
		}
		if (json.has("addresses")){
			JSONArray array = json.getJSONArray("addresses");
			parseAddress(array);
		}
		if (json.has("products")){
			JSONArray array = json.getJSONArray("products");
			parseProduct(array);
		}
		// The identifyNumberLength array holds plain integers and fills the tax list.
		if (json.has("identifyNumberLength")){
			JSONArray array = json.getJSONArray("identifyNumberLength");
			parseTaxList(array);
		}
		if (json.has("shippings")){
			JSONArray array = json.getJSONArray("shippings");
			parseShipping(array);
		}
		if (json.has("receiptTypeInfos")){
			JSONArray array = json.getJSONArray("receiptTypeInfos");
			parseTypeInfo(array);
		}
		if (json.has("priceShow")){
			JSONArray array = json.getJSONArray("priceShow");
			parsePriceShow(array);
		}
		if (json.has("creditNum")){
			mResult.setCreditNum(json.getInt("creditNum"));
		}
		if (json.has("maxCanUseCreditNum")){
			mResult.setMaxUseCreditNum(json.getInt("maxCanUseCreditNum"));
		}
		if (json.has("creditRatio")){
			// Decimal fields are read as text and converted with Float.valueOf. Text that is not a
			// number throws an unchecked NumberFormatException rather than a JSONException.
			mResult.setCreditRatio(Float.valueOf(json.getString("creditRatio")));
		}
		if (json.has("useRecyleAmount")){
			mResult.setUseRecyleAmount(Float.valueOf(json.getString("useRecyleAmount")));
		}
		if (json.has("lastShippingId")){
			mResult.setLastShippingId(json.getInt("lastShippingId"));
		}
		if (json.has("lastAddressId")){
			mResult.setLastAddressId(json.getInt("lastAddressId"));
		}
		if (json.has("lastPaymentCode")){
			mResult.setLastPaymentCode(json.getString("lastPaymentCode"));
		}
		if (json.has("allowUseCoupon")){
			mResult.setAllowUseCoupon(json.getBoolean("allowUseCoupon"));
		}
		if (json.has("allowReceipt")){
			mResult.setAllowReceipt(json.getBoolean("allowReceipt"));
		}
		if (json.has("receiptType")){
			mResult.setReceiptType(json.getInt("receiptType"));
		}
		
		// The same maxCanUseCreditNum key also fills setMaxUsedCreditNum, so both fields end up
		// holding one value.
		if (json.has("maxCanUseCreditNum")){
			mResult.setMaxUsedCreditNum(json.getInt("maxCanUseCreditNum"));
		}
		
		if (json.has("creditAmount")){
			mResult.setCreditAmount(Float.valueOf(json.getString("creditAmount")));
		}

		if (json.has("usedRecyleAmount")){
			mResult.setUsedRecyleAmount(Float.valueOf(json.getString("usedRecyleAmount")));
		}

		if (json.has("maxCanUseRecyleAmount")){
			mResult.setMaxUseRecyleAmount(Float.valueOf(json.getString("maxCanUseRecyleAmount")));
		}

	}	
	
	/**
	 * Each entry becomes a ReceiptTypeInfos, and a missing value or title key leaves that field at
	 * its default. The entry is still added, so the list has as many items as the array.
	 */
	private void parseTypeInfo(JSONArray array) throws JSONException{
		JSONObject index;
		List<ReceiptTypeInfos> list = new ArrayList<ReceiptTypeInfos>();
		for (int i = 0; i < array.length(); i++) {
			ReceiptTypeInfos mInfo = new ReceiptTypeInfos();
			index = array.getJSONObject(i);
			if (index.has("receiptypeValue")){
				mInfo.setReceiptypeValue(index.getString("receiptypeValue"));
			}
			if (index.has("receiptypeTitle")){
				mInfo.setReceiptypeTitle(index.getString("receiptypeTitle"));
			}
			list.add(mInfo);
		}
		mResult.setReceiptTypeInfos(list);
	}
	
	/**
	 * Builds one PaymentItem per array entry, in array order. Each of the three keys is optional.
	 * A non-object element makes getJSONObject throw and stops the whole parse.
	 */
	private void parsePayments(JSONArray array) throws JSONException{
		JSONObject index;
		List<PaymentItem> list = new ArrayList<PaymentItem>();
		for (int i = 0; i < array.length(); i++) {
			PaymentItem item = new PaymentItem();
			index = array.getJSONObject(i);
			if (index.has("bankPayment")){
				item.setBankPayment(index.getBoolean("bankPayment"));
			}
			if (index.has("paymentCode")){
				item.setPaymentCode(index.getString("paymentCode"));
			}
			if (index.has("paymentName")){
				item.setPaymentName(index.getString("paymentName"));
			}
			list.add(item);
		}
		mResult.setPayments(list);
	}
	
	/**
	 * Copying the fields is left to AddressListParser.parseAddress, so this method only creates
	 * each Address and collects it.
	 */
	private void parseAddress(JSONArray array) throws JSONException{
		JSONObject index;
		List<Address> list = new ArrayList<Address>();
		for (int i = 0; i < array.length(); i++) {
			Address item = new Address();
			index = array.getJSONObject(i);
			AddressListParser.parseAddress(item, index);
			list.add(item);
		}
		mResult.setAddressList(list);
	}
	
	private void parseProduct(JSONArray array) throws JSONException{
		JSONObject index;
		List<Production> list = new ArrayList<Production>();
		for (int i = 0; i < array.length(); i++) {
			Production item = new Production();
			index = array.getJSONObject(i);
			parseProductItem(item, index);
			list.add(item);
		}
		mResult.setProductionList(list);
	}
	
	/**
	 * Every element must be numeric: getInt throws on the first element that is not, and no list
	 * is stored.
	 */
	private void parseTaxList(JSONArray array) throws JSONException{
		List<Integer> list = new ArrayList<Integer>();
		for (int i = 0; i < array.length(); i++) {
			list.add(array.getInt(i));
		}
		mResult.setmTaxList(list);
	}
	
	/**
	 * Copies only the keys present in json onto item, so absent keys keep whatever item already
	 * held. The price fields go through Float.valueOf on their string form.
	 */
	public static void parseProductItem(Production item, JSONObject json) throws JSONException{
		if (json.has("sku")) {
			item.setSku(json.getString("sku"));
		}
		if (json.has("additional")) {
			item.setAdditional(json.getInt("additional"));
		}
		if (json.has("brandId")) {
			item.setBrandId(json.getInt("brandId"));
		}
		if (json.has("cateId")) {
			item.setCateId(json.getInt("cateId"));
		}
		if (json.has("imageId")) {
			item.setImageId(json.getString("imageId"));
		}
		if (json.has("marketPrice")) {
			item.setMarketPrice(Float.valueOf(json.getString("marketPrice")));
		}
		if (json.has("number")) {
			item.setNumber(json.getInt("number"));
		}
		if (json.has("parented")) {
			item.setParented(json.getInt("parented"));
		}
		if (json.has("price")) {
			item.setPrice(Float.valueOf(json.getString("price")));
		}
		if (json.has("productId")) {
			item.setProductId(json.getInt("productId"));
		}
		if (json.has("productName")) {
			item.setProductName(json.getString("productName"));
		}
		if (json.has("productType")) {
			item.setProductType(json.getInt("productType"));
		}
		if (json.has("salePrice")) {
			item.setSalePrice(Float.valueOf(json.getString("salePrice")));
		}
		if (json.has("subtotal")) {
			item.setSubtotal(Float.valueOf(json.getString("subtotal")));
		}
		if (json.has("url")) {
			item.setUrl(json.getString("url"));
		}
	}
	
	/**
	 * For each shipping option it reads the name, id, COD flag and fee. When a calculators array
	 * is present, it is turned into a list through paserCalculatorList.
	 */
	private void parseShipping(JSONArray array) throws JSONException{
		JSONObject index;
		List<ShippingItem> list = new ArrayList<ShippingItem>();
		for (int i = 0; i < array.length(); i++) {
			ShippingItem item = new ShippingItem();
			index = array.getJSONObject(i);
			if (index.has("name")){
				item.setName(index.getString("name"));
			}
			if (index.has("id")){
				item.setId(index.getInt("id"));
			}
			if (index.has("supportCod")){
				item.setSupportCod(index.getInt("supportCod"));
			}
			if (index.has("calculators")){
				JSONArray calcList = index.getJSONArray("calculators");
				List<Calculators> clist = paserCalculatorList(calcList);
				item.setCalculatorsList(clist);
			}
			if (index.has("fee")){
				item.setFee(Float.valueOf(index.getString("fee")));
			}
			list.add(item);
		}
		mResult.setShippingItems(list);
	}
	
	/**
	 * Returns a new list with one Calculators per element, filled by paserCalculators. An empty
	 * array gives an empty list, not null.
	 */
	private List<Calculators> paserCalculatorList(JSONArray jsonArray) throws JSONException{
		List<Calculators> list = new ArrayList<ShippingItem.Calculators>();
		for (int i = 0; i < jsonArray.length(); i++) {
			Calculators obj = new Calculators();
			JSONObject item = jsonArray.getJSONObject(i);
			paserCalculators(obj, item);
			list.add(obj);
		}
		return list;
	}
	
	/**
	 * Fills the numeric fields, then builds the nested products array into ShippingProduct
	 * name/num pairs. Without a products key the calculator's product list is left unset.
	 */
	private static void paserCalculators(Calculators calc, JSONObject json) throws JSONException{
		if(json.has("subtotal")){
			calc.setSubtotal(Float.valueOf(json.getString("subtotal")));
		}
		if(json.has("price")){
			calc.setPrice(Float.valueOf(json.getString("price")));
		}
		if(json.has("extraPrice")){
			calc.setExtraPrice(Float.valueOf(json.getString("extraPrice")));
		}
		if(json.has("number")){
			calc.setNumber(json.getInt("number"));
		}
		if(json.has("products")){
			JSONArray products = json.getJSONArray("products");
			List<ShippingProduct> productslist = new ArrayList<ShippingItem.ShippingProduct>();
			for(int i =0; i <products.length(); i++){
				ShippingProduct item = new ShippingProduct();
				JSONObject node = products.getJSONObject(i);
				if (node.has("name")){
					item.setName(node.getString("name"));
				}
				if (node.has("num")){
					item.setNum(node.getInt("num"));
				}
				productslist.add(item);
			}
			calc.setShippingProducts(productslist);
		}
	}
	
	
	/**
	 * Each price-show line carries a numeric value and up to three text fields: title, name and
	 * prefix.
	 */
	private void parsePriceShow(JSONArray array) throws JSONException{
		List<PriceShowItem> list = new ArrayList<PriceShowItem>();
		JSONObject index;
		for(int i =0; i<array.length(); i++){
			PriceShowItem item = new PriceShowItem();
			index = array.getJSONObject(i);
			if (index.has("value")){
				item.setValue(Float.valueOf(index.getString("value")));
			}
			if (index.has("title")){
				item.setTitle(index.getString("title"));
			}
			if (index.has("name")){
				item.setName(index.getString("name"));
			}
			if (index.has("prefix")){
				item.setPrefix(index.getString("prefix"));
			}
			list.add(item);
		}
		
		mResult.setPriceShowList(list);
	}
	
	 
}
