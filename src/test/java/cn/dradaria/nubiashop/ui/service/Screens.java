package cn.dradaria.nubiashop.ui.service;

import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import cn.dradaria.nubiashop.MainActivity;
import cn.dradaria.nubiashop.R;
import cn.dradaria.nubiashop.utils.PrefEditor;

import java.util.concurrent.Callable;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

/** Walks the service screens as a user does: the main screen, then each screen a tap starts. */
class Screens {

    /** The main screen, the start screen's consent given before; it is never destroyed. */
    static MainActivity main(Intent intent) {
        PrefEditor.writePublicInt(RuntimeEnvironment.getApplication(), "permissions_check", 1);
        return Robolectric.buildActivity(MainActivity.class, intent).setup().get();
    }

    /** The view of the main screen's page of that type. */
    static View page(MainActivity main, Class<? extends Fragment> type) {
        for (Fragment fragment : main.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(fragment)) {
                return fragment.getView();
            }
        }
        throw new AssertionError("no page " + type.getSimpleName());
    }

    /** Idles the main looper until the condition holds, for at most five seconds. */
    static void await(Callable<Boolean> condition) throws Exception {
        for (int i = 0; i < 250 && !condition.call(); i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(20);
        }
        ShadowLooper.idleMainLooper();
    }

    /**
     * The next intent that starts a screen of that name (any screen when null), waiting for the
     * replies that lead to it; the screens started before it (the home page's own) are passed over.
     */
    static Intent started(final Activity from, final String name) throws Exception {
        final Intent[] found = new Intent[1];
        await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                Intent intent;
                while (found[0] == null && (intent = shadowOf(from).getNextStartedActivity()) != null) {
                    if (name == null || intent.getComponent() != null
                            && name.equals(intent.getComponent().getClassName())) {
                        found[0] = intent;
                    }
                }
                return found[0] != null;
            }
        });
        assertNotNull("no " + name + " started from " + from.getClass().getSimpleName(), found[0]);
        return found[0];
    }

    static Intent started(Activity from) throws Exception {
        return started(from, null);
    }

    /** The screen the activity starts next, created and shown. */
    static <T extends Activity> T next(Activity from, Class<T> type) throws Exception {
        Intent intent = started(from, type.getName());
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /** Picks the row of the latest dialog's list whose text is the given one. */
    static void pick(String label) {
        ShadowLooper.idleMainLooper();
        ListView list = (ListView) ShadowDialog.getLatestDialog().findViewById(R.id.shop_listview);
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            View row = list.getAdapter().getView(i, null, list);
            if (label.equals(firstText(row))) {
                list.performItemClick(row, i, i);
                return;
            }
        }
        throw new AssertionError("no row " + label);
    }

    private static String firstText(View view) {
        if (view instanceof TextView) {
            return ((TextView) view).getText().toString();
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                String text = firstText(((ViewGroup) view).getChildAt(i));
                if (text != null) {
                    return text;
                }
            }
        }
        return null;
    }

    static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    static String toast() {
        ShadowLooper.idleMainLooper();
        return ((TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.message))
                .getText().toString();
    }
}
