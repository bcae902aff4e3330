/*
 * Lists the user's saved items page by page and lets them be removed in bulk. Pages of 10 are
 * fetched through ApiController with this activity as the RequestCallback, and the two request
 * types are told apart by tag. Loaded pages are appended to collectList through mHandler and shown
 * by CollectAdapter. Pulling from the bottom loads the next page, and a short page turns pulling
 * off. In edit mode items are checked singly or all at once; deleting sends their ids joined by
 * commas, and the list then reloads from page 1.
 */
package cn.dradaria.nubiashop.ui.account;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Toast;

import cn.dradaria.nubiashop.BaseFragmentActivity;
import cn.dradaria.nubiashop.R;
import cn.dradaria.nubiashop.adapter.CollectAdapter;
import cn.dradaria.nubiashop.controler.ApiController;
import cn.dradaria.nubiashop.controler.RequestCallback;
import cn.dradaria.nubiashop.gson.CollectInfo;
import cn.dradaria.nubiashop.gson.CollectList;
import cn.dradaria.nubiashop.model.ISelectCallback;
import cn.dradaria.nubiashop.utils.AppException;
import cn.dradaria.nubiashop.utils.EventBusHelper;
import cn.dradaria.nubiashop.view.LoadingView;
import cn.dradaria.nubiashop.view.XToast;
import cn.dradaria.nubiashop.view.pulltorefresh.PullToRefreshBase;
import cn.dradaria.nubiashop.view.pulltorefresh.PullToRefreshListView;

import java.util.ArrayList;
import java.util.List;

public class MyCollectionActivity extends BaseFragmentActivity implements
        View.OnClickListener, RequestCallback, ISelectCallback,
        PullToRefreshBase.OnRefreshListener2<ListView> {
    private final static String TAG11 = MyCollectionActivity.class
            .getSimpleName();
    private LoadingView mLoadingView;
    private PullToRefreshListView mPullRefreshList;
    private ListView mListView;
    private Button mRightButton;
    private LinearLayout mDeleteLayout;
    private CheckBox mCheckAll;
    /**
     * Comma-joined ids of the items checked at the last delete attempt.
     */
    private String ids;
    private CollectAdapter mCollectAdapter;
    /**
     * 1 for normal browsing and 2 for edit mode; toggled by toggleEditMode and passed on to the
     * adapter.
     */
    private int currentMode;
    /**
     * One-based number of the last requested page; it advances on pull-up and steps back when that
     * request fails.
     */
    private int pageIndex = 1;
    private List<CollectInfo> selectInfoList = new ArrayList<CollectInfo>();
    /**
     * Every item loaded so far across pages, in load order; the adapter is handed this list.
     */
    private List<CollectInfo> collectList = new ArrayList<CollectInfo>();
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Message 1 carries one page from onComplete: it is appended, the adapter gets the
            // whole list, and an empty total switches to the empty view.
            switch (msg.what) {
            case 1:
                List<CollectInfo> list = (List<CollectInfo>) msg.obj;
                if (list != null) {
                    collectList.addAll(list);
                }
                mCollectAdapter.setList(collectList);
                if (collectList.size() == 0) {
                    showEmptyView();
                }
                break;
            default:
                break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(R.string.mycollection);
        setContentView(R.layout.activity_mycollection);
        verifySignature();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (mHandler != null) {
            // Drops messages already queued so they are not handled after the screen is destroyed.
            mHandler.removeCallbacksAndMessages(null);
        }

        EventBusHelper.post(2, "");
    }

    /**
     * Binds the views and listeners, starts in mode 1 with the delete bar hidden, and lets the
     * list be refreshed only by pulling up from the end.
     */
    private void verifySignature() {
        currentMode = 1;
        mRightButton = (Button) findViewById(R.id.btn_edit);
        mRightButton.setOnClickListener(this);
        mDeleteLayout = (LinearLayout) findViewById(R.id.ll_delete);
        mCheckAll = (CheckBox) findViewById(R.id.cb_select_all);
        mCheckAll.setOnClickListener(this);
        findViewById(R.id.btn_delete).setOnClickListener(this);
        findViewById(R.id.tv_collect).setOnClickListener(this);
        mLoadingView = (LoadingView) findViewById(R.id.loading);
        mLoadingView.setRefreshClick(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loadCollection();
            }
        });

        mPullRefreshList = (PullToRefreshListView) findViewById(R.id.lv_mycollects);
        mPullRefreshList.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
        mPullRefreshList.setOnRefreshListener(MyCollectionActivity.this);
        mListView = mPullRefreshList.getRefreshableView();
        mCollectAdapter = new CollectAdapter(this, currentMode, this);
        mListView.setAdapter(mCollectAdapter);
        // mode 2 is the delete/edit mode
        mDeleteLayout
                .setVisibility(currentMode == 2 ? View.VISIBLE
                        : View.GONE);
        collectList.clear();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Clears loaded items and resets to page 1 on every resume, so coming back to this screen
        // refetches from the start instead of appending the same pages again.
        if (collectList != null && collectList.size() >= 0) {
            collectList.clear();
            pageIndex = 1;
        }
        loadCollection();
    }

    @Override
    public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
    }

    @Override
    public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
        // Advances before loading; if the request fails, onError steps pageIndex back so the next
        // pull asks for the same page.
        pageIndex++;
        loadCollection();
    }

    private void loadCollection() {
        mLoadingView.showLoading();
        ApiController.getInstance().getCollectList(MyCollectionActivity.this,
                pageIndex, 10);
    }

    /**
     * Walks the items in list order, writing the first checked id bare and prefixing later ones
     * with a comma, so checked ids 5, 9 and 12 give "5,9,12". With nothing checked the string
     * stays empty and only a toast is shown.
     */
    private void deleteSelected() {
        ids = "";
        StringBuilder idsBuilder = new StringBuilder();
        selectInfoList.clear();
        boolean appendComma = false;
        for (CollectInfo info : collectList) {
            if (info.isCheck()) {
                if (!appendComma) {
                    appendComma = true;
                    idsBuilder.append(info.getId());
                    selectInfoList.add(info);
                } else {
                    idsBuilder.append(",").append(info.getId());
                    selectInfoList.add(info);
                }
            }
        }
        ids = idsBuilder.toString();
        if (!TextUtils.isEmpty(ids)) {
            mLoadingView.showLoading();
            ApiController.getInstance().cancelCollect(MyCollectionActivity.this,
                    ids);
        } else {
            XToast.showToast(R.string.select_none_cancel_collect, Toast.LENGTH_SHORT);
        }
    }

    @Override
    public void onComplete(Object o, String requestTag) {
        if (requestTag.equals("collect_list")) {
            mLoadingView.hideLoading();
            mLoadingView.setVisibility(View.GONE);
            mPullRefreshList.onRefreshComplete();
            mRightButton.setVisibility(View.VISIBLE);
            if (o != null) {
                // This local shadows the collectList field: it is the response wrapper, while the
                // field holds the accumulated items.
                CollectList collectList = (CollectList) o;
                Message msg = Message.obtain();
                msg.obj = collectList.getList();
                // Fewer than 10 items, the requested page size, marks the last page: a page of 7
                // disables pulling, while a full page of 10 keeps pull-up on.
                if (collectList.getList() == null || collectList.getList().size() < 10) {
                    mPullRefreshList.setMode(PullToRefreshBase.Mode.DISABLED);
                } else {
                    mPullRefreshList.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
                }
                msg.what = 1;
                mHandler.sendMessage(msg);
            }
        } else if (requestTag.equals("collect_cancel")) {
            // After a successful delete the list is refetched from page 1 rather than having rows
            // removed locally.
            collectList.clear();
            pageIndex = 1;
            loadCollection();
        }
    }

    @Override
    public void onError(AppException e, String requestTag) {
        if (requestTag.equals("collect_list")) {
            mLoadingView.hideLoading();
            // The failure view replaces the list only when nothing has been loaded; a failed later
            // page leaves the loaded items visible.
            if (collectList.size() == 0) {
                mLoadingView.showFailedView();
                mRightButton.setVisibility(View.GONE);
            }
            if (pageIndex > 1) {
                pageIndex--;
            }
            mPullRefreshList.onRefreshComplete();
        } else if (requestTag.equals("collect_cancel")) {
            mLoadingView.hideLoading();
            XToast.showToast(R.string.get_collect_next,
                    Toast.LENGTH_SHORT);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.btn_edit:
            toggleEditMode();
            break;
        case R.id.cb_select_all:
            // Copies the select-all box's new state onto every loaded item, then redraws the list.
            boolean isChecked = mCheckAll.isChecked();
            if (collectList != null) {
                for (CollectInfo info : collectList) {
                    info.setCheck(isChecked);
                }
                mCollectAdapter.notifyDataSetChanged();
            }
            break;
        case R.id.btn_delete:
            deleteSelected();
            break;
        case R.id.tv_collect:
            finish();
            break;
        default:
            break;
        }
    }

    private void toggleEditMode() {
        // Flips between 1 and 2; the button reads complete in edit mode and edit otherwise.
        currentMode = currentMode == 2 ? 1 : 2;
        boolean isEditMode = currentMode == 2;
        mRightButton
                .setText(isEditMode ? R.string.complete : R.string.edit);
        mDeleteLayout.setVisibility(isEditMode ? View.VISIBLE : View.GONE);
        mCollectAdapter.changeMode(currentMode);
    }

    private void showEmptyView() {
        mLoadingView.showErrorWithIcon(R.string.collection_empty);
        mRightButton.setVisibility(View.GONE);
    }

    /**
     * This activity is passed to CollectAdapter as its ISelectCallback; the value reported there
     * is mirrored into the select-all box.
     */
    @Override
    public void onChecked(boolean isChecked) {
        mCheckAll.setChecked(isChecked);
    }

}
