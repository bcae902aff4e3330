/*
 * Serializable holder for a product's name, id, url, picture and action type. Its showDetail
 * method opens ProductDetailActivity on the stored url and then sends a statistics event. It
 * reads, and may set, the shared static NetworkUtils.searchKeyword, so the keyword it reports
 * depends on earlier calls.
 */
package cn.dradaria.nubiashop.model;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import cn.dradaria.nubiashop.ProductDetailActivity;
import cn.dradaria.nubiashop.R;
import cn.dradaria.nubiashop.StatisticsEvent;
import cn.dradaria.nubiashop.utils.NetworkUtils;

import java.io.Serializable;
import java.util.HashMap;

public class HotMerchandise implements Serializable {

	
	private String mProductName;
	private int mProductId;
	private String mUrl;
	private String mPic;
	private int mActionType;

	
	public String getProductName() {
		return mProductName;
	}

	public void setProductName(String productName) {
		this.mProductName = productName;
	}

	public int getProductId() {
		return mProductId;
	}

	public void setProductId(int productId) {
		this.mProductId = productId;
	}

	public String getUrl() {
		return mUrl;
	}

	public void setUrl(String url) {
		this.mUrl = url;
	}


	public String getPic() {
		return mPic;
	}

	public void setPic(String pic) {
		this.mPic = pic;
	}
	

	public int getActionType() {
		return mActionType;
	}

	public void setActionType(int action_type) {
		this.mActionType = action_type;
	}
	
	/**
	 * Opens the detail page for mUrl, then reports a "search" event to StatisticsEvent.
	 */
	public void showDetail(Context context) {
		Intent intent = new Intent(context, ProductDetailActivity.class);
		// The activity receives the page title from a string resource under "title" and the url
		// under "load_url".
		intent.putExtra("title", context.getString(R.string.product_detail));
		intent.putExtra("load_url", mUrl);
		context.startActivity(intent);
		
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("search", mProductName);
		// The keyword is filled only when empty, so the first product name stored sticks until
		// something else clears it. For example, with no keyword set, opening product A sets it to
		// A, and opening B afterwards still reports A as search_name.
		if (TextUtils.isEmpty(NetworkUtils.searchKeyword)) {
			NetworkUtils.searchKeyword = mProductName;
		}
		params.put("search_name", NetworkUtils.searchKeyword);
		StatisticsEvent.statisticesOnEvent(context, "search", params);
    }

	@Override
	public String toString() {
		return "HotMerchandise{" +
				"productName='" + mProductName + '\'' +
				", productId=" + mProductId +
				", url='" + mUrl + '\'' +
				", pic='" + mPic + '\'' +
				'}';
	}
}
