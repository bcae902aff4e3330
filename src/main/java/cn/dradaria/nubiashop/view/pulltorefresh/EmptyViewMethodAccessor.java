/*
 * Declares two methods that each take a View to set as an empty view.
 */
package cn.dradaria.nubiashop.view.pulltorefresh;

import android.view.View;

public interface EmptyViewMethodAccessor {

    public void setEmptyView(View emptyView);

    public void setEmptyViewInternal(View emptyView);

}
