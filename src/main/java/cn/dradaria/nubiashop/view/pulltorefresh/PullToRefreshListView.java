/*
 * Puts a ListView inside the pull-to-refresh base and reports when a pull may start.
 * createRefreshableView builds the list that the base keeps as refreshableView, and the public
 * setters pass straight through to that list. The two isReadyForPull checks say whether the list
 * shows its first or last item fully, with its edge inside the padding.
 */
package cn.dradaria.nubiashop.view.pulltorefresh;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListAdapter;
import android.widget.ListView;

public class PullToRefreshListView extends PullToRefreshBase<ListView> {

    public PullToRefreshListView(Context context) {
        super(context);
    }

    public PullToRefreshListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected ListView createRefreshableView(Context context, AttributeSet attrs) {
        // The attributes go to the ListView, so the list attributes set in XML apply to the inner
        // list.
        ListView listView = new ListView(context, attrs);
        // The list takes this view's id so that its position is saved and restored.
        listView.setId(android.R.id.list);
        return listView;
    }

    @Override
    public final Orientation getPullToRefreshScrollDirection() {
        // Only vertical pulls make sense for a list.
        return Orientation.VERTICAL;
    }

    public void setAdapter(ListAdapter adapter) {
        refreshableView.setAdapter(adapter);
    }

    public void setOnItemClickListener(AdapterView.OnItemClickListener listener) {
        refreshableView.setOnItemClickListener(listener);
    }

    public void setEmptyView(View emptyView) {
        refreshableView.setEmptyView(emptyView);
    }

    @Override
    protected boolean isReadyForPullStart() {
        ListAdapter adapter = refreshableView.getAdapter();
        // A list with no adapter, no items or no laid-out children counts as being at its top, so
        // a pull can start at once. The child-count test also keeps getChildAt(0) below from
        // returning null before the first layout.
        if (adapter == null || adapter.isEmpty() || refreshableView.getChildCount() == 0) {
            return true;
        }
        // The first item must be shown with its top edge inside the list.
        return refreshableView.getFirstVisiblePosition() == 0
                && refreshableView.getChildAt(0).getTop() >= refreshableView.getPaddingTop();
    }

    @Override
    protected boolean isReadyForPullEnd() {
        ListAdapter adapter = refreshableView.getAdapter();
        if (adapter == null || adapter.isEmpty() || refreshableView.getChildCount() == 0) {
            return true;
        }
        // The last item must be shown with its bottom edge inside the list.
        int lastIndex = refreshableView.getChildCount() - 1;
        return refreshableView.getLastVisiblePosition() == refreshableView.getCount() - 1
                && refreshableView.getChildAt(lastIndex).getBottom()
                <= refreshableView.getHeight() - refreshableView.getPaddingBottom();
    }
}
