/*
 * The home page fragment. It asks DataManager for the phone page and the footer menu, and the
 * callbacks post the results as messages to a Handler created in onCreate. For the phone page, the
 * Handler flattens the exhibit sections and the information entries into one list on the page,
 * hands the page to ExhibitListAdapter and adds every adapter view, in order, to a LinearLayout
 * inside a pull-to-refresh scroll view. The footer menu is stored in FootStyle. Failures from
 * either request switch the loading view to its error state. The first load starts when the view
 * is created, and later ones come from retry or a pull-down.
 */
package cn.dradaria.nubiashop.ui.homepage;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.Toast;

import homelist.ExhibitListAdapter;

import cn.dradaria.nubiashop.R;
import cn.dradaria.nubiashop.WebActivity;
import cn.dradaria.nubiashop.controler.DataManager;
import cn.dradaria.nubiashop.controler.ResultCallback;
import cn.dradaria.nubiashop.gson.main.FooterMenu;
import cn.dradaria.nubiashop.gson.main.PhonePage;
import cn.dradaria.nubiashop.ui.BaseFragment;
import cn.dradaria.nubiashop.utils.FootStyle;
import cn.dradaria.nubiashop.utils.AppException;
import cn.dradaria.nubiashop.utils.AppUtils;
import cn.dradaria.nubiashop.utils.DensityUtils;
import cn.dradaria.nubiashop.view.LoadingView;
import cn.dradaria.nubiashop.view.pulltorefresh.PullToRefreshBase;
import cn.dradaria.nubiashop.view.pulltorefresh.PullToRefreshScrollView;

import com.bumptech.glide.Glide;

import java.lang.ref.WeakReference;
import java.util.List;

import session.SessionUtils;
import cn.dradaria.nubiashop.view.XToast;

public class RMagicHomeFragment extends BaseFragment {

	private PullToRefreshScrollView refreshScrollView;
	private LoadingView loadingView;
	private LinearLayout contentLayout;
	private ExhibitListAdapter contentAdapter;
	/**
	 * Created in onCreate, before onCreateView runs initViews, so it already exists when the first
	 * requests are sent.
	 */
	private HomeMessageHandler handler;
	private ImageView suspensionView;

	private static class HomeMessageHandler extends Handler {

		/**
		 * A static nested class holding only a weak reference, so pending messages do not keep the
		 * fragment alive.
		 */
		private WeakReference<RMagicHomeFragment> fragmentRef;

		public HomeMessageHandler(RMagicHomeFragment fragment) {
			fragmentRef = new WeakReference<RMagicHomeFragment>(fragment);
		}

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			RMagicHomeFragment fragment = fragmentRef.get();
			// Messages arriving after the fragment is collected or no longer added are dropped.
			if(fragment == null || !fragment.isAdded()) {
				return;
			}
			// 7: footer menu loaded, 8: footer menu or phone page failed, 11: phone page loaded
			switch (msg.what) {
				case 7:
					FooterMenu footerMenu = (FooterMenu) msg.obj;
					// Only a footer menu with at least one result replaces the shared FootStyle
					// value; a null or empty one keeps whatever was stored before.
					if(footerMenu != null && footerMenu.getResult() != null && footerMenu.getResult().size() > 0){
						FootStyle.footerMenu = footerMenu;
					}
					break;
				// A footer menu or phone page failure ends any running pull-to-refresh and switches
				// the loading view to its error state.
				case 8:
					if (fragmentRef.get().refreshScrollView.isRefreshing()) {
						fragmentRef.get().refreshScrollView.onRefreshComplete();
					}
					fragmentRef.get().loadingView.showFailedView();
					break;
				case 11:
					PhonePage page = (PhonePage) msg.obj;
					// With no page or no exhibit sections, only the refresh and loading indicators
					// are stopped, and the content already shown stays in place.
					if(page == null || page.getExhibitInfo().isEmpty()) {
						if (fragment.refreshScrollView.isRefreshing()) {
							fragment.refreshScrollView.onRefreshComplete();
						}
						fragment.loadingView.hideLoading();
						return;
					}
					// Collects the 2105 section. It is appended last, after the information block,
					// and is appended even when no 2105 section exists; in that case it is an
					// empty entry with no type set.
					PhonePage.Information call = new PhonePage.Information();

					SessionUtils.setCsLink(page.getCsLink());
					// Flatten the exhibit sections into the page's display list
					for (PhonePage.ExhibitInfo exhibitInfo : page.getExhibitInfo()) {
						// Sections at 2101 and 2102 are kept whole as one entry each, with the
						// position number as the entry type; every other non-2105 section is split
						// into one entry per exhibit.
						if (exhibitInfo.getPosition() == 2101 || exhibitInfo.getPosition() == 2102) {
							PhonePage.Information content = new PhonePage.Information();
							content.setExhibitInfo(exhibitInfo);
							content.setType(exhibitInfo.getPosition());
							page.getAllInfo().add(content);
						} else if (exhibitInfo.getPosition() == 2105) {
							call.setExhibitInfo(exhibitInfo);
							call.setType(exhibitInfo.getPosition());
						} else {
							for (PhonePage.Exhibit exhibit : exhibitInfo.getExhibitItems()) {
								PhonePage.Information i = new PhonePage.Information();
								// Expanded entries use the exhibit's small image, and the section
								// position becomes their type.
								i.setImage(exhibit.getSmallImage());
								i.setDetailLink(exhibit.getLink());
								i.setType(exhibitInfo.getPosition());
								i.setTitle(exhibit.getTitle());
								i.setSubTitle(exhibit.getSubTitle());
								i.setTips(exhibit.getTips());
								i.setPrice(exhibit.getPrice());
								i.setTips(exhibit.getTips());
								page.getAllInfo().add(i);
							}
						}
					}

					// Example of the resulting order: sections 2101, 2300 with three items and
					// 2105, plus two information entries, give 2101, three 2300 entries, one 2001
					// entry holding both informations, then the 2105 entry.
					List<PhonePage.Information> informations = page.getInformation();
					if(informations != null && informations.size() != 0) {
						PhonePage.Information content = new PhonePage.Information();
						content.setType(2001);
						content.setInformationList(informations);
						page.getAllInfo().add(content);
					}
					page.getAllInfo().add(call);
					fragment.contentAdapter.setData(page);
					// The content is rebuilt from scratch on every successful load, so a refresh
					// replaces the old views instead of adding to them.
					fragment.contentLayout.removeAllViews();

					LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
					// A 15 dp margin on each side applies to every view that is not tagged "full".
					int leftMargin = DensityUtils.dp2px(15.0F);
					int rightMargin = DensityUtils.dp2px(15.0F);
					lp.setMargins(leftMargin, 0, rightMargin, 0);
					for (int i = 0; i < fragment.contentAdapter.getCount(); i++) {
						View convertView = fragment.contentAdapter.getView(i,null, fragmentRef.get().contentLayout);
						// Views tagged "full" are added without these margin parameters, so they
						// span the whole width.
						if("full".equals(convertView.getTag())) {
							fragment.contentLayout.addView(convertView);
						}else {
							fragment.contentLayout.addView(convertView, lp);
						}
					}
					// The view_rm_home_root layout is attached after all adapter views, as the
					// last child.
					LayoutInflater.from(fragment.getContext()).inflate(R.layout.view_rm_home_root, fragment.contentLayout,true);
					fragment.showSuspension(page);
					// The refresh indicator is closed only after the new content is in place.
					if (fragmentRef.get().refreshScrollView.isRefreshing()) {
						fragmentRef.get().refreshScrollView.onRefreshComplete();
					}
					fragmentRef.get().loadingView.hideLoading();
					break;
			}
		}
	}

	public static Fragment newInstance() {
		return new RMagicHomeFragment();
	}

	@Nullable
	@Override
	public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		rootView = inflater.inflate(R.layout.fragment_rm_home, container, false);
		initViews();
		return rootView;
	}

	@Override
	public void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The Handler is created on the thread running onCreate, so the request callbacks are
		// handled through that thread's looper.
		handler = new HomeMessageHandler(this);
	}

	private void initViews() {
		RelativeLayout titleLayout = (RelativeLayout) findView(R.id.fragment_tab_layout);
		suspensionView = (ImageView) findView(R.id.suspension);
		loadingView = (LoadingView) findView(R.id.loading);
		// A retry shows the loading view again and then sends both requests.
		loadingView.setRefreshClick(v -> onRetry(v));
		refreshScrollView = (PullToRefreshScrollView) findView(R.id.list);
		// Only a pull from the top triggers a refresh; onPullUpToRefresh is never reached in this
		// mode.
		refreshScrollView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
		refreshScrollView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ScrollView>(){

			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ScrollView> refreshView) {
				// Without a network connection the refresh indicator is stopped at once and a
				// toast is shown instead of sending requests.
				if (AppUtils.isNetworkAvailable(getContext())) {
					loadPhonePage();
					loadFooterMenu();
				} else {
					refreshScrollView.onRefreshComplete();
					XToast.showToast(R.string.network_is_invalid, Toast.LENGTH_SHORT);
				}
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ScrollView> refreshView) {

			}
		});
		contentLayout = (LinearLayout) findView(R.id.ll_content);
		contentAdapter = new ExhibitListAdapter(getActivity());
		RmHeadView mainHead = (RmHeadView) findView(R.id.main_head);
		// Both requests run on first view creation and may finish in either order; each is handled
		// by its own message code.
		loadPhonePage();
		loadFooterMenu();
	}

	private void onRetry(View v) {
		loadingView.showLoading();
		loadPhonePage();
		loadFooterMenu();
	}

	/**
	 * Shows the loading view, then posts a completed result to the handler as message 11
	 * and a failure as message 8.
	 */
	private void loadPhonePage() {
		// Called on every load, including a pull-down, so the loading view reappears during a
		// refresh.
		loadingView.showLoading();
		DataManager.getInstance().requestPhonePage(new ResultCallback() {
			@Override
			public void onComplete(Object object, String msg) {
				Message message = Message.obtain();
				message.what = 11;
				message.obj = object;
				handler.sendMessage(message);
			}

			@Override
			public void onError(AppException exception, String msg) {
				Message message = Message.obtain();
				// Failures carry no object. The footer menu failure uses the same code, so either
				// request failing shows the failed view even if the other one succeeded.
				message.what = 8;
				handler.sendMessage(message);
			}
		});
	}

	private void loadFooterMenu(){
		DataManager.getInstance().requestFooterMenu(new ResultCallback() {
			@Override
			public void onComplete(Object o, String msg) {
				Message message = Message.obtain();
				message.what = 7;
				message.obj = o;
				handler.sendMessage(message);
			}

			@Override
			public void onError(AppException exception, String msg) {
				Message message = Message.obtain();
				message.what = 8;
				handler.sendMessage(message);
			}
		});
	}

	private void showSuspension(final PhonePage page) {
		// An empty or null link hides the floating image. Otherwise a tap opens WebActivity with
		// the link under "load_url", and Glide loads the floating image from the page.
		if(TextUtils.isEmpty(page.getSuspensionLink())) {
			suspensionView.setVisibility(View.GONE);
		}else {
			suspensionView.setVisibility(View.VISIBLE);
			suspensionView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(getContext(),WebActivity.class);
					intent.putExtra("load_url",page.getSuspensionLink());
					startActivity(intent);
				}
			});
			Glide.with(this).load(page.getSuspensionImg()).into(suspensionView);
		}
	}
}
