/*
 * Reads the instalment payment options of an order into an OrderHuabe. parseData first reads
 * issupport, and only when it is true does it go further. It turns the hbFenqi and
 * hbSellerPercents values, each a JSON object serialised in a string, into maps through getMap. It
 * pairs them by key into HBInfo entries sorted by issue count, then reads the default count and
 * due amount.
 */
package cn.dradaria.nubiashop.parser;

import cn.dradaria.nubiashop.model.HBInfo;
import cn.dradaria.nubiashop.model.OrderHuabe;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 花呗解析
 */
public class OrderHuabeParser extends BaseParser {

    private OrderHuabe mOrderHuabe;

    @Override
    public Object getResult() {
        return mOrderHuabe;
    }

    @Override
    protected void parseData(JSONObject json) throws JSONException {
        mOrderHuabe = new OrderHuabe();

        if (json != null) {
            // optBoolean gives false when issupport is missing, which skips everything below.
            mOrderHuabe.setIssupport(json.optBoolean("issupport"));

            if (mOrderHuabe.isIssupport()) {
                HashMap<String, String> fenqiMap = new HashMap<>();
                HashMap<String, String> sellerFercents = new HashMap<>();

                // isNull is true both for a missing key and for an explicit JSON null, so either
                // leaves the empty map and no entries are built.
                if (!json.isNull("hbFenqi")) {
                    fenqiMap = getMap(json.getString("hbFenqi"));
                }

                if (!json.isNull("hbSellerPercents")) {
                    sellerFercents = getMap(json.getString("hbSellerPercents"));
                }

                // getMap returns null when the value is not a JSON object
                if (fenqiMap != null && sellerFercents != null
                        && !fenqiMap.isEmpty() && !sellerFercents.isEmpty()
                        && fenqiMap.size() == sellerFercents.size()) {
                    List<HBInfo> hbInfos = new ArrayList<>();

                    // Keys are matched by name, so both maps must hold the same keys: a key
                    // missing from the second passes null to parseInt, which throws
                    // NumberFormatException. For fenqi {"6":"0.045"} and percents {"6":"100"}, the
                    // entry is issue 6, rate 0.045, merchant rate 100.
                    for (String key : fenqiMap.keySet()) {
                        HBInfo hbInfo = new HBInfo();
                        hbInfo.setIssue(Integer.parseInt(key));
                        hbInfo.setRate(Double.parseDouble(fenqiMap.get(key)));
                        hbInfo.setMechant_rate(Integer.parseInt(sellerFercents.get(key)));
                        hbInfo.setSelect(false);

                        hbInfos.add(hbInfo);
                    }

                    // HashMap iteration order is unspecified, so the list is sorted ascending by
                    // issue and the smallest issue is then preselected; keys 12, 3 and 6 give 3,
                    // 6, 12 with 3 selected.
                    Collections.sort(hbInfos, new Comparator<HBInfo>() {
                        @Override
                        public int compare(HBInfo o1, HBInfo o2) {
                            return o1.getIssue() > o2.getIssue() ? 1
                                    : o1.getIssue() == o2.getIssue() ? 0 : -1;
                        }
                    });

                    hbInfos.get(0).setSelect(true);
                    mOrderHuabe.setHbInfos(hbInfos);
                }

                if (!json.isNull("hbDefaultCnt")) {
                    mOrderHuabe.setHbDefaultCnt(json.getInt("hbDefaultCnt"));
                }

                if (!json.isNull("hbDefaultDue")) {
                    mOrderHuabe.setHbDefaultDue(json.getDouble("hbDefaultDue"));
                }
            }
        }
    }

    /**
     * Parses the string as a JSON object and copies each value as text under its key. Input that
     * cannot be parsed prints the stack trace and returns null instead of throwing.
     */
    public static HashMap<String, String> getMap(String jsonString) {
        JSONObject jsonObject;
        HashMap<String, String> map = null;
        try {
            jsonObject = new JSONObject(jsonString);
            Iterator<String> keyIter = jsonObject.keys();
            String key;
            String value;
            map = new HashMap<String, String>();
            while (keyIter.hasNext()) {
                key = keyIter.next();
                value = jsonObject.getString(key);
                map.put(key, value);
            }
        } catch (JSONException e) {
            e.printStackTrace();
            map = null;
        }

        return map;
    }
}
