/*
 * Builds CowBeans from a paged reply in two passes over the same text: the inherited array parse
 * turns each data entry into a CowBeanItem, then a second pass reads total from the whole reply.
 */
package cn.dradaria.nubiashop.parser;

import cn.dradaria.nubiashop.model.CowBeanItem;
import cn.dradaria.nubiashop.model.CowBeans;
import cn.dradaria.nubiashop.utils.AppException;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BeanListParser extends BaseArrayParser {

	/**
	 * Stays null until a parse; after a successful parse the total pass has always created it.
	 */
	private CowBeans mBeans = null;

	@Override
	protected void parseData(JSONArray json) throws JSONException {
		if (json != null) {
			List<CowBeanItem> list = new ArrayList<CowBeanItem>();
			for (int i = 0; i < json.length(); i++) {
				CowBeanItem item = new CowBeanItem();
				parserBeans(item, json.getJSONObject(i));
				list.add(item);
			}

			// An empty array leaves mBeans untouched.
			if (list.size() != 0) {
				if (mBeans == null) {
					mBeans = new CowBeans();
				}

				mBeans.setCowBeanItemList(list);
			}
		}
	}

	@Override
	public Object getResult() {
		return mBeans;
	}

	/**
	 * Copies only the keys that are present; a value of the wrong type raises JSONException, which
	 * parse wraps as an AppException.
	 */
	private void parserBeans(CowBeanItem item, JSONObject json)
			throws JSONException {

		if (json.has("id")) {
			item.setID(json.getInt("id"));
		}
		if (json.has("memberId")) {
			item.setMemberId(json.getInt("memberId"));
		}

		if (json.has("effectiveTime")) {
			item.setEffectiveTime(json.getString("effectiveTime"));

		}
		if (json.has("income")) {
			item.setIncome(json.getInt("income"));

		}
		if (json.has("incomeTime")) {
			item.setIncomeTime(json.getString("incomeTime"));
		}
		if (json.has("note")) {
			item.setNote(json.getString("note"));
		}
		if (json.has("isExpire")) {
			item.setIsExpire(json.getInt("isExpire"));
		}

	}

	@Override
	protected void parseData(JSONObject json) throws JSONException {
		// Creating the object here means a reply with no items still yields CowBeans; for example
		// {"ret":0,"total":0} gives total 0 and no item list.
		if (mBeans == null) {
			mBeans = new CowBeans();
		}
		if (json.has(BaseParser.TOTAL)) {
			mBeans.setTotal(json.getInt(BaseParser.TOTAL));
		}
	}

	/**
	 * The total stands beside the data array, so it is read from the whole reply after the list.
	 */
	@Override
	public void parse(String strOject) throws AppException {
		// super.parse throws on a nonzero ret, so the total pass runs only for accepted replies.
		super.parse(strOject);
		try {
			parseData(new JSONObject(strOject));
		} catch (JSONException e) {
			throw AppException.json(e);
		}
	}
}
