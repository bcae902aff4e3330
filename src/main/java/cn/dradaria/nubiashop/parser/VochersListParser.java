/*
 * Parses the voucher account reply into a Vochers object: the total, a link, and a list of income
 * records. parseData creates the Vochers if needed and fills it. It uses parserVochers to copy
 * each list entry's income, time and note into a VocherItem.
 */
package cn.dradaria.nubiashop.parser;

import cn.dradaria.nubiashop.model.VocherItem;
import cn.dradaria.nubiashop.model.Vochers;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class VochersListParser extends BaseParser {
    /**
     * Created on the first parse and reused afterwards, so fields absent from later replies keep
     * their earlier values.
     */
    private Vochers mVochers = null;

    @Override
    public Object getResult() {
        return mVochers;
    }

    /**
     * Fills the given item in place and copies only the keys present, all as strings.
     */
    private void parserVochers(VocherItem item, JSONObject json)
            throws JSONException {
        if (json.has("income")) {
            item.setIncome(json.getString("income"));
        }
        if (json.has("incomeTime")) {
            item.setIncomeTime(json.getString("incomeTime"));
        }
        if (json.has("note")) {
            item.setNote(json.getString("note"));
        }
    }

    @Override
    protected void parseData(JSONObject json) throws JSONException {
        // Created even for a null reply, so after any parse getResult returns a Vochers object
        // rather than null.
        if (mVochers == null) {
            mVochers = new Vochers();
        }
        
        if(json != null)
        {
            if (json.has("total")) {
                // total is read as a double.
                mVochers.setTotal(json.getDouble("total"));
            }
            // The help page's address, which the screen's help button opens.
            if (json.has("link")) {
                mVochers.setLink(json.getString("link"));
            }
            if (json.has("list")) {
                JSONArray array = json.getJSONArray("list");
                if (array != null) {
                    List<VocherItem> list = new ArrayList<VocherItem>();
                    for (int i = 0; i < array.length(); i++) {
                        VocherItem item = new VocherItem();
                        parserVochers(item, array.getJSONObject(i));
                        list.add(item);
                    }
                    // An empty "list" leaves any earlier item list in place instead of clearing
                    // it.
                    if (list.size() != 0) {
                        if(mVochers == null)
                        {
                            mVochers = new Vochers();
                        }
                        mVochers.setVocherItemList(list);
                    }
                }
            }
        }
    }
}
