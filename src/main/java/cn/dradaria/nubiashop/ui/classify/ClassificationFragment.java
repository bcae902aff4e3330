/*
 * Builds the classification tab: a search bar whose hint comes from cached hot products, a message
 * badge, and a DiscoverFragment loaded from UrlConfig into the category area. Badge counts arrive
 * from the event bus while the fragment is registered, between onCreate and onDetach. A separate
 * category path runs from categoryCallback through FragmentHandler on the main looper into
 * showCategories, which stores the list that CategoryAdapter reads. Each adapter row calls
 * bindCategory to fill a grid of product tiles that open WebActivity. One root view is kept and
 * reused across view recreations.
 */
package cn.dradaria.nubiashop.ui.classify;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import cn.dradaria.nubiashop.AppContext;
import cn.dradaria.nubiashop.MainActivity;
import cn.dradaria.nubiashop.R;
import cn.dradaria.nubiashop.StatisticsEvent;
import cn.dradaria.nubiashop.WebActivity;
import cn.dradaria.nubiashop.config.UrlConfig;
import cn.dradaria.nubiashop.gson.EventInfo;
import cn.dradaria.nubiashop.model.Account;
import cn.dradaria.nubiashop.model.Classification;
import cn.dradaria.nubiashop.model.ClassificationItem;
import cn.dradaria.nubiashop.model.HotMerchandise;
import cn.dradaria.nubiashop.model.ICategoryCallback;
import cn.dradaria.nubiashop.ui.account.message.MessageActivity;
import cn.dradaria.nubiashop.ui.account.ssologin.InitActivity;
import cn.dradaria.nubiashop.ui.homepage.SearchActivity;
import cn.dradaria.nubiashop.ui.service.DiscoverFragment;
import cn.dradaria.nubiashop.utils.AppException;
import cn.dradaria.nubiashop.utils.EventBusHelper;
import cn.dradaria.nubiashop.utils.NeoImageLoader;
import cn.dradaria.nubiashop.utils.NetworkUtils;
import cn.dradaria.nubiashop.utils.SearchHistoryUtils;
import cn.dradaria.nubiashop.view.LoadingView;
import cn.dradaria.nubiashop.view.XToast;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class ClassificationFragment extends Fragment {
    private ListView listView;
    private View rootView;
    private LoadingView loadingView;
    /**
     * showCategories replaces this list, and CategoryAdapter and bindCategory read it. Null means
     * nothing has loaded yet, and the adapter then reports zero rows.
     */
    private ArrayList<Classification> categories;
    private FragmentHandler handler;
    /**
     * Taken from the activity in onCreate and used for adapter rows and product tiles, separately
     * from the inflater passed to onCreateView.
     */
    private LayoutInflater inflater;
    private CategoryAdapter adapter;
    /**
     * Set from MainActivity.messageCount when the view is built, and updated later by event type
     * 3.
     */
    private TextView messageBadge;

    /**
     * 获取实例
     *
     * @return 实例的引用
     */
    public static Fragment newInstance() {
        return new ClassificationFragment();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        inflater = LayoutInflater.from(getActivity());
        // Bound to the main looper, so categoryCallback results are handled on the UI thread
        // whatever thread delivers them.
        handler = new FragmentHandler(getActivity().getMainLooper(), this);
        EventBusHelper.register(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The root view is built only once. When the fragment's view is recreated, the old view is
        // first detached from its previous parent, because a view that already has a parent cannot
        // be added to another one.
        if (rootView != null) {
            if (rootView.getParent() != null) {
                ((ViewGroup) rootView.getParent()).removeView(rootView);
            }
        } else {
            rootView = createContentView(inflater, container);
        }
        return rootView;
    }

    /**
     * 创建父组件
     *
     * @param inflate   布局填充器
     * @param container 父容器
     * @return 父组件
     */
    private View createContentView(LayoutInflater inflate, ViewGroup container) {
        View layout = inflate.inflate(R.layout.classification, container, false);
        TextView search = (TextView) layout.findViewById(R.id.search);
        messageBadge = (TextView) layout.findViewById(R.id.message_symbol);
        search.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                Intent intent = new Intent(getActivity(), SearchActivity.class);
                startActivity(intent);
            }
        });
        // This default hint is replaced by the first cached hot product's name. Any failure, such
        // as no cache, an empty list or another element type, keeps the default.
        String title = "搜索商品";
        try {
            List<?> products = SearchHistoryUtils.getHotMerchandiseCache();
            title = ((HotMerchandise) products.get(0)).getProductName();
        } catch (Exception e) {
            // 保留默认提示
        }
        // Two leading spaces pad the hint, and an empty product name leaves the layout's own hint.
        if (!TextUtils.isEmpty(title))
            search.setHint("  " + title);
        // A count of 0 hides the badge; any other value shows it as text.
        if (MainActivity.messageCount == 0) {
            messageBadge.setVisibility(View.GONE);
        } else {
            messageBadge.setVisibility(View.VISIBLE);
            messageBadge.setText("" + MainActivity.messageCount);
        }

        layout.findViewById(R.id.iv_msg).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                // Signed-in users open their messages; everyone else is sent through InitActivity
                // to log in first.
                if (Account.INSTANCE.getLoginStatus()) {
                    intent.setClass(getActivity(), MessageActivity.class);
                    startActivity(intent);
                } else {
                    intent.setClass(getActivity(), InitActivity.class);
                    startActivity(intent);
                }
            }
        });

        DiscoverFragment mDiscoverfragment = new DiscoverFragment();
        mDiscoverfragment.setUrl(UrlConfig.getDiscoverUrl());
        // Uses the activity's fragment manager, not a child manager; commit only schedules the
        // transaction, so it runs later rather than inside this call.
        getActivity().getSupportFragmentManager().beginTransaction().replace(R.id.category_layout, mDiscoverfragment)
                .commit();
        return layout;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    /**
     * @param event 事件
     */
    public void onEventMainThread(EventInfo event) {
        // Type 3 carries the unread count as an Integer, and any other object type would fail the
        // cast. All other event types are ignored.
        switch (event.getType()) {
            case 3:
                // messageBadge is null until the view has been created, so events that arrive
                // earlier are dropped.
                if (messageBadge != null) {
                    int count = (Integer) event.getObject();
                    if (count == 0) {
                        messageBadge.setVisibility(View.GONE);
                    } else {
                        messageBadge.setText("" + count);
                        messageBadge.setVisibility(View.VISIBLE);
                    }
                }
                break;
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Pairs with onCreate: it clears posted category results so none reach a detached
        // fragment, and it stops badge events.
        handler.removeCallbacksAndMessages(null);
        EventBusHelper.unregister(this);
    }

    /**
     * Does no UI work itself: it forwards data as message 0 and errors as message 1, and
     * FragmentHandler applies them on the main looper.
     */
    private ICategoryCallback categoryCallback = new ICategoryCallback() {

        @Override
        public void onComplete(Object data, String url) {
            Message msg = handler.obtainMessage(0);
            msg.obj = data;
            handler.sendMessage(msg);
        }

        @Override
        public void onError(AppException e, String url) {
            Message msg = handler.obtainMessage(1);
            msg.obj = e;
            handler.sendMessage(msg);
        }
    };

    /**
     * 展示分类
     *
     * @param data 获取到的数据源
     */
    private void showCategories(ArrayList<Classification> data) {
        // Null means the load failed, whether from an error message or a missing payload, and
        // shows the load_fail text instead of a list.
        if (data == null) {
            loadingView.showErrorMessage(AppContext.getAppContext().getResources().getString(R.string.load_fail));
        } else {
            categories = data;
            loadingView.hideLoading();
            // The adapter is created on the first successful load. Later loads only notify it,
            // because it reads the categories field directly.
            if (null == adapter) {
                adapter = new CategoryAdapter();
                listView.setAdapter(adapter);
            } else {
                adapter.notifyDataSetChanged();
            }
        }
    }

    /**
     * 绑定数据源
     *
     * @param nameView      名称
     * @param productLayout 产品列表
     * @param type          类型
     */
    private void bindCategory(TextView nameView, GridLayout productLayout, int type) {
        // Binding is skipped while categories is null or type is negative; type is the list
        // position of the row being drawn.
        if (categories != null && type >= 0 && type <= categories.size()) {
            // Rows are recycled, so tiles from the category previously shown in this row are
            // removed before new ones are added.
            productLayout.removeAllViews();
            String title = categories.get(type).getTitle();
            // Only "phone", "access" and "arround" map to string resources. An empty title clears
            // the text, and any other title leaves nameView as it was.
            if (TextUtils.isEmpty(title)) {
                nameView.setText("");
            } else if ("phone".equals(title)) {
                nameView.setText(AppContext.getAppResources().getString(R.string.phone));
            } else if ("access".equals(title)) {
                nameView.setText(AppContext.getAppResources().getString(R.string.access));
            } else if ("arround".equals(title)) {
                nameView.setText(AppContext.getAppResources().getString(R.string.arround));
            }
            // Adds one tile per ClassificationItem, each showing its picture through
            // NeoImageLoader and its name.
            for (int i = 0; i < categories.get(type).getList().size(); i++) {
                View view = inflater.inflate(R.layout.classification_product, null);
                ImageView imageview = (ImageView) view.findViewById(R.id.product_img);
                // Copied into finals so that each tile's click listener keeps its own link and
                // name.
                final String url = ((ClassificationItem) categories.get(type).getList().get(i)).getLink();
                final String name = ((ClassificationItem) categories.get(type).getList().get(i)).getName();
                NeoImageLoader.getInstance().displayImage(((ClassificationItem) categories.get(type).getList().get(i)).getPic(), imageview,
                        NetworkUtils.getDisplayOptions(AppContext.getAppContext()));
                TextView textview = (TextView) view.findViewById(R.id.product_text);
                textview.setText(((ClassificationItem) categories.get(type).getList().get(i)).getName());
                view.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        // Without network, a toast is shown and nothing is opened or recorded.
                        if (!NetworkUtils.isNetworkAvailable(AppContext.getAppContext())) {
                            XToast.showToast(R.string.network_is_invalid, Toast.LENGTH_SHORT);
                        } else {
                            Intent intent = new Intent(getActivity(), WebActivity.class);
                            intent.putExtra("load_url", url);
                            startActivity(intent);
                            // Each opened tile is recorded as a "classification_name" statistics
                            // event that carries the item name.
                            HashMap<String, String> param = new HashMap<String, String>();
                            param.put("key_classification_name", name);
                            StatisticsEvent.statisticesOnEvent(AppContext.getAppContext(),
                                    "classification_name", param);
                        }

                    }
                });
                productLayout.addView(view);

            }

        }
    }

    @Override

    public void onDestroy() {
        // Hides the loading indicator only if one exists.
        if (loadingView != null) {
            loadingView.hideLoading();
        }
        super.onDestroy();

    }

    /**
     * 主UI事件处理
     *
     */
    private static class FragmentHandler extends Handler {
        /**
         * Weak, so messages waiting in the queue don't keep a destroyed fragment alive; messages
         * that arrive after it is collected are dropped.
         */
        WeakReference<ClassificationFragment> fragmentRef;

        public FragmentHandler(Looper looper, ClassificationFragment fragment) {
            super(looper);
            fragmentRef = new WeakReference<ClassificationFragment>(fragment);
        }

        @SuppressWarnings("unchecked")
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            ClassificationFragment fragmentObj = fragmentRef.get();
            if (fragmentObj != null) {
                switch (msg.what) {
                    case 0:
                        // Message 0 carries the callback's data, cast unchecked to a category
                        // list. A null payload is passed on as null and shows the error state, the
                        // same as message 1.
                        ArrayList<Classification> categories = msg.obj != null ? (ArrayList<Classification>) msg.obj
                                : null;
                        fragmentObj.showCategories(categories);
                        break;
                    case 1:
                        fragmentObj.showCategories(null);
                        break;
                    default:
                        break;
                }
            }
        }
    }

    /**
     * Shows one row per Classification in the categories field, and delegates all row content to
     * bindCategory.
     */
    private class CategoryAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            // Reports zero rows until showCategories has stored a list.
            return categories != null ? categories.size() : 0;
        }

        @Override
        public Object getItem(int position) {
            return categories != null ? categories.get(position) : null;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int pos, View convertView, ViewGroup parent) {
            ViewHolder holder;
            // New rows inflate classification_item and cache the name view and grid in a
            // ViewHolder tag; recycled rows reuse that holder. Every row is rebound because the
            // holder still holds the previous category's content.
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.classification_item, null);
                holder = new ViewHolder();
                holder.nameView = (TextView) convertView.findViewById(R.id.cate_name);
                holder.productGrid = (GridLayout) convertView.findViewById(R.id.cate_product);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            bindCategory(holder.nameView, holder.productGrid, pos);
            return convertView;
        }

        private class ViewHolder {
            TextView nameView;
            GridLayout productGrid;
        }
    }

}
