/*
 * Parses the reply to applying a coupon: coupon identifiers, the credit and recycle-amount limits,
 * and a "priceShow" breakdown of labelled price lines. parseData fills a UseCouponResult and hands
 * the array to parseArray, which builds one PriceShowItem per entry.
 */
package cn.dradaria.nubiashop.parser;

import cn.dradaria.nubiashop.model.PriceShowItem;
import cn.dradaria.nubiashop.model.UseCouponResult;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class UseCouponParser extends BaseParser {
    /**
     * Created on the first parse and then reused, so if a later reply lacks a key, the value from
     * the earlier reply stays.
     */
    private UseCouponResult mResult = null;

    @Override
    public Object getResult() {
        return mResult;
    }

    @Override
    protected void parseData(JSONObject json) throws JSONException {
        if (mResult == null) {
            mResult = new UseCouponResult();
        }
        if (json.has("couponSn")) {
            mResult.setCouponSn(json.getString("couponSn"));
        }
        if (json.has("couponId")) {
            mResult.setCouponId(json.getString("couponId"));
        }
        if (json.has("maxCanUseCreditNum")) {
            mResult.setMaxUseCreditNum(json.getInt("maxCanUseCreditNum"));
        }
        if (json.has("maxCanUseRecyleAmount")) {
            // The amount is read as text and then converted, e.g. "12.5" becomes 12.5f.
            mResult.setMaxUseRecyleAmount(Float.valueOf(json
                    .getString("maxCanUseRecyleAmount")));
        }
        if (json.has("priceShow")) {
            JSONArray array = json.getJSONArray("priceShow");
            parseArray(array);
        }
    }

    private void parseArray(JSONArray array) throws JSONException {

        // A fresh list replaces any earlier breakdown as a whole.
        List<PriceShowItem> mPriceShow = new ArrayList<PriceShowItem>();
        for (int i = 0; i < array.length(); i++) {
            JSONObject index = array.getJSONObject(i);
            // Null entries are skipped instead of being added as empty items.
            if (index != null) {
                PriceShowItem item = new PriceShowItem();
                if (index.has("value")) {
                    String value = index.getString("value");
                    // The value arrives as text and is converted to a float, e.g. "-10" becomes
                    // -10.0f.
                    item.setValue(Float.valueOf(value));
                }
                if (index.has("title")) {
                    item.setTitle(index.getString("title"));
                }
                if (index.has("name")) {
                    item.setName(index.getString("name"));
                }
                if (index.has("prefix")) {
                    item.setPrefix(index.getString("prefix"));
                }
                mPriceShow.add(item);
            }
        }
        mResult.setPriceShow(mPriceShow);
    }

}
