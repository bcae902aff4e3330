package cn.dradaria.nubiashop.ui.account.message;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.TextView;

import cn.dradaria.nubiashop.BaseFragmentActivity;
import cn.dradaria.nubiashop.MainActivity;
import cn.dradaria.nubiashop.R;
import cn.dradaria.nubiashop.controler.ApiController;
import cn.dradaria.nubiashop.controler.BusinessControler;
import cn.dradaria.nubiashop.controler.IRequestListener;
import cn.dradaria.nubiashop.controler.RequestCallback;
import cn.dradaria.nubiashop.gson.CartCount;
import cn.dradaria.nubiashop.model.Account;
import cn.dradaria.nubiashop.utils.AppException;
import cn.dradaria.nubiashop.utils.EventBusHelper;
import cn.dradaria.nubiashop.utils.PrefEditor;

/**
 * Message centre: activity, logistics and notice messages on three pages. The messages of a page
 * are marked read on the server once the page is shown, and the main screen's message icons then
 * show the number still unread.
 */
public class MessageActivity extends BaseFragmentActivity {

	private ViewPager pager;
	private TextView[] tabs;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTitle(R.string.message_center);
		setContentView(R.layout.message_center);
		tabs = new TextView[] { (TextView) findViewById(R.id.message_tab_active),
				(TextView) findViewById(R.id.message_tab_logistics),
				(TextView) findViewById(R.id.message_tab_notice) };
		pager = (ViewPager) findViewById(R.id.message_pager);
		pager.setOffscreenPageLimit(tabs.length);
		pager.setAdapter(new FragmentPagerAdapter(getSupportFragmentManager()) {

			@Override
			public Fragment getItem(int position) {
				// Page i holds message type i + 1.
				return MessageFragmentFactory.newInstance(position + 1);
			}

			@Override
			public int getCount() {
				return tabs.length;
			}
		});
		pager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				showPage(position);
			}
		});
		for (int i = 0; i < tabs.length; i++) {
			final int page = i;
			tabs[i].setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					pager.setCurrentItem(page);
				}
			});
		}
		showPage(0);
	}

	private void showPage(int position) {
		for (int i = 0; i < tabs.length; i++) {
			tabs[i].setSelected(i == position);
		}
		BusinessControler.getInstance().updateUnReadCount(new IRequestListener() {
			@Override
			public void onError(AppException exception, String requestCode) {
			}

			@Override
			public void onComplete(Object data, String requestCode) {
				refreshUnreadCount();
			}
		}, position + 1);
	}

	/**
	 * Asks the server for the messages still unread, and hands the number to the message icons of
	 * the main screen's tabs the way the main screen does.
	 */
	private void refreshUnreadCount() {
		ApiController.getInstance().getUnreadNumber(new RequestCallback() {
			@Override
			public void onError(AppException exception, String requestCode) {
			}

			@Override
			public void onComplete(Object info, String requestCode) {
				int unreadCount = ((CartCount) info).getUnreadnumber();
				PrefEditor.writePrivateInt(MessageActivity.this, "unreadnumber", unreadCount);
				MainActivity.messageCount = MainActivity.unreadMessageCount = MainActivity.cartUnreadCount = unreadCount;
				EventBusHelper.post(3, unreadCount);
			}
		}, Account.INSTANCE.getTokenId());
	}
}
