/*
 * Declares setters for a loading layout's last-updated label, drawable, typeface, and the labels
 * for its pull, release and refreshing states.
 */
package cn.dradaria.nubiashop.view.pulltorefresh;

import android.graphics.Typeface;
import android.graphics.drawable.Drawable;

public interface ILoadingLayout {

  public void setLastUpdatedLabel(CharSequence label);

  public void setLoadingDrawable(Drawable drawable);

  public void setPullLabel(CharSequence pullLabel);

  public void setReleaseLabel(CharSequence releaseLabel);

  public void setRefreshingLabel(CharSequence refreshingLabel);

  /**
   * @param tf typeface
   */
  public void setTextTypeface(Typeface tf);

}
