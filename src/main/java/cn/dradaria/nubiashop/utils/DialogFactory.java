package cn.dradaria.nubiashop.utils;

import android.app.DialogFragment;

/**
 * Builds the app's shared dialogs.
 */
public class DialogFactory {

    public static DialogFragment createMenuDialog() {
        return new MenuDialogFragment();
    }
}
