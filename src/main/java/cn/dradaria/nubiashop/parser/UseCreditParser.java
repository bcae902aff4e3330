/*
 * Parses the reply to using credit into one UseCreditResult: the credit and recycle-amount limits
 * and a "priceShow" breakdown. parseData reads the single-value keys and passes the array to
 * parsePriceShow.
 */
package cn.dradaria.nubiashop.parser;

import cn.dradaria.nubiashop.model.PriceShowItem;
import cn.dradaria.nubiashop.model.UseCreditResult;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class UseCreditParser extends BaseParser {
    /**
     * Created with the parser and reused, so keys absent from a later reply keep their earlier
     * values.
     */
    private UseCreditResult mResult = new UseCreditResult();

    @Override
    public Object getResult() {
        return mResult;
    }

    @Override
    protected void parseData(JSONObject json) throws JSONException {
        if (json.has("maxCanUseCreditNum")) {
            // The maximum usable credit is stored through the used-credit setter, and the maximum
            // recycle amount below goes through setUsedVouchers.
            mResult.setUsedCreditNum(json.getInt("maxCanUseCreditNum"));
        }
        if (json.has("maxCanUseRecyleAmount")) {
            mResult.setUsedVouchers(Float.valueOf(json
                    .getString("maxCanUseRecyleAmount")));
        }
        if (json.has("priceShow")) {
            JSONArray array = json.getJSONArray("priceShow");
            parsePriceShow(array);
        }

    }

    private void parsePriceShow(JSONArray array) throws JSONException {
        // Each entry becomes one item, and missing keys leave that item's defaults. value is
        // converted from text, e.g. "5" becomes 5.0f, and the new list replaces any earlier one.
        List<PriceShowItem> list = new ArrayList<PriceShowItem>();
        for (int i = 0; i < array.length(); i++) {
            PriceShowItem item = new PriceShowItem();
            JSONObject index = array.getJSONObject(i);
            if (index.has("value")) {
                item.setValue(Float.valueOf(index.getString("value")));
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
            list.add(item);
        }
        mResult.setPriceShowItems(list);

    }

}
