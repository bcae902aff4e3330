package cn.dradaria.nubiashop.ui.service;

import android.support.v4.app.Fragment;

/**
 * A pager page that loads its content only once the user sees it: onLazyLoad runs each time the
 * page becomes visible, and visibleToUser tells whether it is.
 */
public abstract class LazyFragment extends Fragment {
    protected boolean visibleToUser;

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        visibleToUser = isVisibleToUser;
        if (isVisibleToUser) {
            onLazyLoad();
        }
    }

    public abstract void onLazyLoad();
}
