/*
 * Keeps one process-wide registry of open activities, created on first use, in the order they were
 * added. Callers add and remove activities to keep it current, and containsActivity looks for an
 * exact class match. finishAll empties the registry and finishes each listed activity that is not
 * already finishing.
 */
package cn.dradaria.nubiashop;

import android.app.Activity;
import android.content.Context;

import java.util.ArrayList;
import java.util.List;

/**
 * The screens that are open, in the order they were created. Leaving the app finishes them all;
 * the process itself is left to the system.
 */
public class ActivityStackManager {
    private static ActivityStackManager instance;
    private final List<Activity> activities = new ArrayList<Activity>();

    public static synchronized ActivityStackManager getInstance() {
        if (instance == null) {
            instance = new ActivityStackManager();
        }
        return instance;
    }

    public synchronized void addActivity(Activity activity) {
        activities.add(activity);
    }

    public synchronized void removeActivity(Activity activity) {
        activities.remove(activity);
    }

    public synchronized boolean containsActivity(Class<?> cls) {
        for (Activity activity : activities) {
            // Compares runtime classes exactly, so an instance of a subclass of cls does not count
            // as a match.
            if (activity.getClass().equals(cls)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Copies and clears the list under the lock, then finishes activities outside it. The loop
     * works on a snapshot that later add or remove calls cannot change, and finish() runs without
     * the lock held.
     */
    public void finishAll() {
        List<Activity> open;
        synchronized (this) {
            open = new ArrayList<Activity>(activities);
            activities.clear();
        }
        for (Activity activity : open) {
            if (!activity.isFinishing()) {
                activity.finish();
            }
        }
    }

    public void exitApp() {
        finishAll();
    }

    public void exitApp(Context context) {
        finishAll();
    }
}
