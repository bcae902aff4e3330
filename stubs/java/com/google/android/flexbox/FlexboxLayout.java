/*
 * Stand-in for the flexbox library's FlexboxLayout (only an androidx build of it is served).
 * It holds only what the app uses: a layout that places its children left to right and wraps
 * them onto new lines, honouring the children's margins, which is the app's own LinewrapLayout.
 */
package com.google.android.flexbox;

import android.content.Context;
import android.util.AttributeSet;

import cn.dradaria.nubiashop.view.LinewrapLayout;

public class FlexboxLayout extends LinewrapLayout {

    public FlexboxLayout(Context context) {
        super(context);
    }

    public FlexboxLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
