package cn.dradaria.nubiashop.ui.account.message;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.BaseAdapter;

import java.util.List;

/**
 * Rows of one message list. The list is the fragment's own, so a change to it shows after
 * notifyDataSetChanged.
 */
public abstract class BaseMessageAdapter<T> extends BaseAdapter {
	protected Context mContext;
	private List<T> mList;
	private LayoutInflater mInflater;

	public BaseMessageAdapter(Context context, List<T> list) {
		mContext = context;
		mList = list;
		mInflater = LayoutInflater.from(context);
	}

	protected LayoutInflater getInflater() {
		return mInflater;
	}

	@Override
	public int getCount() {
		return mList == null ? 0 : mList.size();
	}

	@Override
	public T getItem(int position) {
		return mList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}
}
