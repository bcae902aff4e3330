/*
 * Stand-in for the maker's common-UI date picker view (cn.dradaria.commonui.widget), which no
 * registry serves: the platform's DatePicker.
 */
package cn.dradaria.commonui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.DatePicker;

public class DatePickerView extends DatePicker {
    public DatePickerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
