package cn.dradaria.nubiashop.ui;

import android.support.v4.app.Fragment;

/**
 * Base of the app's page fragments.
 */
public class BaseFragment extends Fragment {
}
