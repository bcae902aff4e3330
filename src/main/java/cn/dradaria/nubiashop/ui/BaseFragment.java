package cn.dradaria.nubiashop.ui;

import android.support.v4.app.Fragment;
import android.view.View;

/**
 * Base of the app's page fragments: a subclass inflates rootView in onCreateView and looks its
 * views up in it.
 */
public class BaseFragment extends Fragment {
    protected View rootView;

    protected View findView(int id) {
        return rootView.findViewById(id);
    }

    /**
     * Runs the task on the main thread once the root view is free to change.
     */
    protected void post(Runnable task) {
        if (rootView != null) {
            rootView.post(task);
        }
    }
}
