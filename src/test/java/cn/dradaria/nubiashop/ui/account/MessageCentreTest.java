package cn.dradaria.nubiashop.ui.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import cn.dradaria.nubiashop.MainActivity;
import cn.dradaria.nubiashop.R;
import cn.dradaria.nubiashop.WebActivity;
import cn.dradaria.nubiashop.controler.ApiController;
import cn.dradaria.nubiashop.controler.RequestCallback;
import cn.dradaria.nubiashop.model.Account;
import cn.dradaria.nubiashop.ui.account.message.MessageActivity;
import cn.dradaria.nubiashop.ui.account.message.MessageNoticeFragment;
import cn.dradaria.nubiashop.ui.classify.ClassificationFragment;
import cn.dradaria.nubiashop.ui.homepage.ChoicenessFragment;
import cn.dradaria.nubiashop.utils.AppException;
import cn.dradaria.nubiashop.utils.PrefEditor;
import cn.dradaria.nubiashop.view.pulltorefresh.PullToRefreshListView;

import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import stubserver.ShopServer;

/** The message centre, opened from the categories tab's message icon of a signed-in user. */
@RunWith(RobolectricTestRunner.class)
public class MessageCentreTest {

    private MainActivity main;

    @Before
    public void setUp() throws Exception {
        ShopServer.reset();
        PrefEditor.writePublicInt(RuntimeEnvironment.getApplication(), "permissions_check", 1);
        signIn();
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    @After
    public void logOut() {
        Account.INSTANCE.emptyAccount();
    }

    // TODO the shared sign-in helper
    private static void signIn() throws Exception {
        ApiController.getInstance().login(new RequestCallback() {
            @Override
            public void onComplete(Object data, String requestCode) {
                if (requestCode.equals("request_login_user_center")) {
                    Account.INSTANCE.onLoginSuccess(data, 0);
                }
            }

            @Override
            public void onError(AppException exception, String requestCode) {
            }
        }, "13800138000", "shop1234");
        await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return Account.INSTANCE.getLoginStatus();
            }
        });
    }

    static void await(Callable<Boolean> condition) throws Exception {
        for (int i = 0; i < 250 && !condition.call(); i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(20);
        }
        ShadowLooper.idleMainLooper();
    }

    private View page(android.support.v4.app.FragmentActivity activity, Class<? extends Fragment> type) {
        for (Fragment fragment : activity.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(fragment)) {
                return fragment.getView();
            }
        }
        throw new AssertionError("no page " + type.getSimpleName());
    }

    private static String badge(View page) {
        TextView badge = (TextView) page.findViewById(R.id.message_symbol);
        return badge.getVisibility() == View.VISIBLE ? badge.getText().toString() : "";
    }

    @Test
    public void readingThePagesClearsTheUnreadCountAndRowsOpenTheirLinks() throws Exception {
        final View home = page(main, ChoicenessFragment.class);
        final View categories = page(main, ClassificationFragment.class);
        // The server holds one activity and two notices for everyone, none read.
        await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return badge(categories).equals("3");
            }
        });
        assertEquals("3", badge(home));

        categories.findViewById(R.id.iv_msg).performClick();
        Intent open = shadowOf(main).getNextStartedActivity();
        assertEquals(MessageActivity.class.getName(), open.getComponent().getClassName());
        MessageActivity centre = Robolectric.buildActivity(MessageActivity.class, open).setup().get();
        // The first page, the activities, is read as soon as it shows.
        await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return badge(categories).equals("2");
            }
        });
        assertEquals("2", badge(home));

        centre.findViewById(R.id.message_tab_notice).performClick();
        await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return badge(categories).isEmpty();
            }
        });
        assertEquals("", badge(home));

        ListView list = ((PullToRefreshListView) page(centre, MessageNoticeFragment.class)
                .findViewById(R.id.message_list)).getRefreshableView();
        ListAdapter rows = list.getAdapter();
        assertEquals(2, rows.getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount());
        // The newest first: a notice with a link opens its page, one without opens the screen of
        // its kind (3: beans).
        View linked = rows.getView(list.getHeaderViewsCount(), null, list);
        assertEquals("配件满减开启", ((TextView) linked.findViewById(R.id.message_notice_title)).getText().toString());
        linked.findViewById(R.id.message_notice_item).performClick();
        Intent web = shadowOf(centre).getNextStartedActivity();
        assertEquals(WebActivity.class.getName(), web.getComponent().getClassName());
        assertTrue(web.getStringExtra("load_url").endsWith("/h5/accessory.html"));
        rows.getView(list.getHeaderViewsCount() + 1, null, list).findViewById(R.id.message_notice_item).performClick();
        assertEquals(MyCowBeansActivity.class.getName(),
                shadowOf(centre).getNextStartedActivity().getComponent().getClassName());
    }
}
