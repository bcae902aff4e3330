/*
 * Maps a JSON array of coupons to a list of Coupon models, one per element, in order. Each known
 * key is copied only when present. Nearly every value is kept as a string, including numeric ones
 * like couponValue and minAmount, while isExpire and isNetflow are read as integers. The
 * JSONObject overload only logs the object.
 */
package cn.dradaria.nubiashop.parser;

import cn.dradaria.nubiashop.model.Coupon;
import cn.dradaria.nubiashop.utils.NeoLog;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/*{
	couponId:'TestData',
	couponSn:'TestData',
	couponName:'TestData',
	couponValue:'TestData',
	canUse:'TestData',
	startTime:'TestData',
	endTime:'TestData'
}*/
public class CouponParser extends BaseArrayParser{
	
	/**
	 * Replaced on every array parse, and stays null until one runs.
	 */
	private ArrayList<Coupon> mCouponList;
	@Override
	public Object getResult() {
		return mCouponList;
	}

	@Override
	protected void parseData(JSONArray json) throws JSONException {
		if(json!=null){
			mCouponList = new ArrayList<Coupon>();
			for(int i=0;i<json.length();i++) {
				JSONObject item = json.getJSONObject(i);
				Coupon coupon = new Coupon();
				
				if(item.has("id")){
					coupon.setId(item.getString("id"));
				}
				
				if(item.has("couponId")){
					coupon.setCouponId(item.getString("couponId"));
				}
				
				if(item.has("couponName")){
					coupon.setCouponName(item.getString("couponName"));
				}
				
				if(item.has("couponSn")){
					coupon.setCouponSn(item.getString("couponSn"));
				}
				
				if(item.has("couponType")){
					coupon.setCouponType(item.getString("couponType"));
				}
				
				if(item.has("couponValue")){
					coupon.setCouponValue(item.getString("couponValue"));
				}

				if(item.has("canUse")){
					coupon.setCanUse(item.getString("canUse"));
				}
				
				if(item.has("startTime")){
					coupon.setStartTime(item.getString("startTime"));
				}

				if(item.has("endTime")){
					coupon.setEndTime(item.getString("endTime"));
				}
				
				// The JSON key isExpire fills setIsExpired. A value that is not an integer makes
				// getInt throw and stops the whole list.
				if(item.has("isExpire")){
					coupon.setIsExpired(item.getInt("isExpire"));
				}
				
				if(item.has("couponDisplayName")){
					coupon.setCouponDisplayName(item.getString("couponDisplayName"));
				}
				
				if(item.has("isNetflow")){
					coupon.setIsNetflow(item.getInt("isNetflow"));
				}
				
				if(item.has("netflowDisplayName")){
					coupon.setNetflowDisplayName(item.getString("netflowDisplayName"));
				}
				
				if(item.has("netflowId")){
					coupon.setNetflowId(item.getString("netflowId"));
				}
				
				if(item.has("netflowSn")){
					coupon.setNetflowSn(item.getString("netflowSn"));
				}
				
				if(item.has("netflowValue")){
					coupon.setNetflowValue(item.getString("netflowValue"));
				}
				
				if(item.has("minAmount")){
					coupon.setMinAmount(item.getString("minAmount"));
				}
				
				if(item.has("packageItemIds")){
					coupon.setPackageItemIds(item.getString("packageItemIds"));
				}
				
				if(item.has("productSpecIds")){
					coupon.setProductSpecIds(item.getString("productSpecIds"));
				}
				
				mCouponList.add(coupon);
			}
			

		}
	}

	/**
	 * Only logs the object, so coupon data must come through the array overload.
	 */
	@Override
	protected void parseData(JSONObject json) throws JSONException {
		if(json!=null){
			NeoLog.v("TestParser:"+json.toString());
		}
		
	}
}
