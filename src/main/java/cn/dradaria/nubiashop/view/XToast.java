/*
 * Shows app toasts built from text, a string resource or a caller's view, replacing the previous
 * one on each call. Every show call discards requests still queued on the main-thread handler,
 * then posts a task that cancels the current toast and stores a new one in the shared mToast.
 * Creation and display always run on the main looper, so callers may be on any thread. The synObj
 * lock guards the swap of mToast inside those tasks.
 */
package cn.dradaria.nubiashop.view;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import cn.dradaria.nubiashop.AppContext;
import cn.dradaria.nubiashop.R;

public class XToast {

    /**
     * Bound to the main looper, so toast views are inflated and shown on the UI thread whatever
     * thread calls in.
     */
    private static Handler mHandler = new Handler(Looper.getMainLooper());
    private static Toast mToast = null;
    private static Object synObj = new Object();

    public static void showToast(int resId, int duration) {
        String text = AppContext.getAppContext().getString(resId);
        showToast(text, duration);
    }

    public static void showCenterToast(int resId, int gravity, int duration) {
        String text = AppContext.getAppContext().getString(resId);
        showCenterToast(text, gravity, duration);
    }

    public static void showImageCenterToast(int resId, int gravity, int duration) {
        String text = AppContext.getAppContext().getString(resId);
        // Uses the image layout with the caller's gravity and no offset.
        showImageToast(text, gravity, 0, 0, duration);
    }

    public static void showToast(final String text, final int duration) {
        // Passing null removes every pending post on this handler, including those from the other
        // show methods, so in a burst of calls only the last one's task runs.
        mHandler.removeCallbacksAndMessages(null);
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                synchronized (synObj) {
                    // Cancel the previous toast before the field is overwritten, since afterwards
                    // no reference to it remains here; on the first call mToast is null.
                    if (mToast != null) {
                        mToast.cancel();
                    }
                    mToast = createToast(text, duration);
                    mToast.show();
                }
            }
        });
    }

    public static void showCenterToast(final String text, final int gravity, final int duration) {
        mHandler.removeCallbacksAndMessages(null);
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                synchronized (synObj) {
                    if (mToast != null) {
                        mToast.cancel();
                    }
                    mToast = createCenterToast(text, gravity, duration);
                    mToast.show();
                }
            }
        });
    }

    public static void showImageToast(final String text, final int gravity, final int x, final int y, final int duration) {
        mHandler.removeCallbacksAndMessages(null);
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                synchronized (synObj) {
                    if (mToast != null) {
                        mToast.cancel();
                    }
                    mToast = createImageToast(text, gravity, x, y, duration);
                    mToast.show();
                }
            }
        });
    }

    /**
     * The caller's view is set on the toast unchanged, with gravity and x, y offsets applied by
     * the toast.
     */
    public static void showToast(final View view, final int gravity, final int x, final int y, final int duration) {
        mHandler.removeCallbacksAndMessages(null);
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                synchronized (synObj) {
                    if (mToast != null) {
                        mToast.cancel();
                    }
                    mToast = createToast(view, gravity, x, y, duration);
                    mToast.show();
                }
            }
        });
    }

    /**
     * No gravity is set here, so the toast keeps its default position.
     */
    private static Toast createToast(String text, int duration) {
        Toast toast = new Toast(AppContext.getAppContext());
        View v = ((LayoutInflater) AppContext.getAppContext().getSystemService(
                Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.layout_xtoast, null);
        TextView tv = (TextView) v.findViewById(R.id.message);
        tv.setText(text);
        toast.setView(v);
        toast.setDuration(duration);
        return toast;
    }

    private static Toast createCenterToast(String text, int gravity, int duration) {
        Toast toast = new Toast(AppContext.getAppContext());
        View v = ((LayoutInflater) AppContext.getAppContext().getSystemService(
                Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.center_toast, null);
        TextView tv = (TextView) v.findViewById(R.id.message);
        tv.setText(text);
        // Caller's gravity with zero x and y offset.
        toast.setGravity(gravity, 0, 0);
        toast.setView(v);
        toast.setDuration(duration);
        return toast;
    }

    private static Toast createToast(View toastView, int gravity, int x, int y, int duration) {
        Toast toast = new Toast(AppContext.getAppContext());
        toast.setView(toastView);
        toast.setGravity(gravity, x, y);
        toast.setDuration(duration);
        return toast;
    }

    private static Toast createImageToast(String text, int gravity, int x, int y, int duration) {
        Toast toast = new Toast(AppContext.getAppContext());
        View v = ((LayoutInflater) AppContext.getAppContext().getSystemService(
                Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.center_image_toast, null);
        TextView tv = (TextView) v.findViewById(R.id.message);
        tv.setText(text);
        toast.setGravity(gravity, x, y);
        toast.setView(v);
        toast.setDuration(duration);
        return toast;
    }

    /**
     * Runs on the calling thread without the lock and leaves queued posts in place, so a show
     * request posted but not yet run still appears after this call.
     */
    public static void cancel() {
        if (mToast != null) {
            mToast.cancel();
        }
    }

}
