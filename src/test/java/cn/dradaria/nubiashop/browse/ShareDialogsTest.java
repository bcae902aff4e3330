/*
 * Tests the share dialogs by opening WebActivity or ProductDetailActivity on a local page and
 * pushing share data into it through the page's script hooks with js. Each test then clicks a
 * channel view and reads what that channel left behind: the next started intent, the latest toast,
 * the clipboard or the latest dialog. tap looks the channel up from the activity window's decor
 * view and calls SignIn.idle after the click, before any assertion reads a result.
 */
package cn.dradaria.nubiashop.browse;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.webkit.WebView;

import cn.dradaria.nubiashop.ProductDetailActivity;
import cn.dradaria.nubiashop.R;
import cn.dradaria.nubiashop.SignIn;
import cn.dradaria.nubiashop.WebActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The share dialogs and the outside apps each channel hands the page to. */
@RunWith(RobolectricTestRunner.class)
public class ShareDialogsTest extends BrowseTestBase {

    /**
     * The needshare=1 query is the one WebPagesTest shows makes web_share visible on page finish,
     * and this same string is the link every channel must hand on.
     */
    private static final String PAGE = "http://127.0.0.1:18080/h5/event.html?needshare=1";
    private static final String IMAGE = "http://127.0.0.1:18080/img/banner_new.png";

    /** Taps a channel of the dialog the activity shows. */
    private static void tap(Activity activity, int channel) {
        // A null here means no share layout is in that view tree; the assertion then fails with
        // "no share dialog" rather than a NullPointerException on the click.
        View view = activity.getWindow().getDecorView().findViewById(channel);
        assertNotNull("no share dialog", view);
        view.performClick();
        SignIn.idle();
    }

    @Test
    public void eachChannelGetsThePagesTitleAndLink() throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), WebActivity.class)
                .putExtra("load_url", PAGE);
        WebActivity web = Robolectric.buildActivity(WebActivity.class, intent).setup().get();
        WebView page = page(web);
        // getShareContent gets link, image and title in that order; the web_sina check below
        // expects title and link joined by one space, "新品首发 " followed by PAGE.
        js(page, "getShareContent", PAGE, IMAGE, "新品首发");
        View share = web.findViewById(R.id.web_share);

        // Weibo gets the text and the link in its share screen.
        share.performClick();
        // The dialog opened from the web screen keeps its click_share view hidden.
        assertEquals(View.GONE, web.getWindow().getDecorView().findViewById(R.id.click_share).getVisibility());
        tap(web, R.id.share_sina);
        // getNextStartedActivity takes the intent off the shadow's queue, so it cannot be mistaken
        // for a later channel's start.
        Intent weibo = shadowOf(web).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, weibo.getAction());
        assertEquals("com.sina.weibo", weibo.getPackage());
        assertEquals("新品首发 " + PAGE, weibo.getStringExtra(Intent.EXTRA_TEXT));

        // QQ takes the page at once; WeChat is not installed here.
        share.performClick();
        tap(web, R.id.share_friends);
        assertEquals(web.getString(R.string.share_success), SignIn.latestToast());
        // Clears recorded toasts so the next latestToast can only come from the share_weixin tap,
        // not from the earlier success toast.
        ShadowToast.reset();
        share.performClick();
        tap(web, R.id.share_weixin);
        assertEquals(web.getString(R.string.share_fail), SignIn.latestToast());

        // The dialog is opened again before each channel tap.
        share.performClick();
        tap(web, R.id.copy_link);
        ClipboardManager clipboard = (ClipboardManager) web.getSystemService(Context.CLIPBOARD_SERVICE);
        // copy_link puts the bare link, without the title, in the first clip item.
        assertEquals(PAGE, clipboard.getPrimaryClip().getItemAt(0).getText().toString());
    }

    @Test
    public void groupBuyDialogShowsItsLinesAndASharedGroupIsCelebrated() throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ProductDetailActivity.class)
                .putExtra("load_url", "http://127.0.0.1:18080/h5/product.html?id=101");
        ProductDetailActivity product = Robolectric.buildActivity(ProductDetailActivity.class, intent).setup().get();
        // toCollageShopping takes seven arguments here; the group-buy dialog it opens hides
        // copy_link and shows "两人成团" as the full text of some TextView in the window.
        js(page(product), "toCollageShopping", PAGE, IMAGE, "两人成团", "一起拼星河 X1", IMAGE, "差1人成团", PAGE);
        View window = product.getWindow().getDecorView();
        assertEquals(View.GONE, window.findViewById(R.id.copy_link).getVisibility());
        assertTrue(hasText(window, "两人成团"));
        // Sharing through share_qzone on this dialog leads to a further dialog with a to_continue
        // view, which must be showing.
        tap(product, R.id.share_qzone);
        assertNotNull(ShadowDialog.getLatestDialog().findViewById(R.id.to_continue));
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
    }

    /**
     * Depth-first search: a TextView matches only on its exact full text, a ViewGroup matches when
     * any descendant does, and any other view never matches.
     */
    private static boolean hasText(View view, String text) {
        if (view instanceof android.widget.TextView) {
            return text.equals(((android.widget.TextView) view).getText().toString());
        }
        if (view instanceof android.view.ViewGroup) {
            android.view.ViewGroup group = (android.view.ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                if (hasText(group.getChildAt(i), text)) {
                    return true;
                }
            }
        }
        return false;
    }
}
