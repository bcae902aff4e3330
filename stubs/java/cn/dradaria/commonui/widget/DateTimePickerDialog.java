/*
 * Stand-in for the maker's common-UI date and time picker dialog (cn.dradaria.commonui.widget),
 * which no registry serves: the platform's DatePickerDialog, which has no time part. The picked
 * date goes to the listener with no picker view.
 */
package cn.dradaria.commonui.widget;

import android.app.DatePickerDialog;
import android.content.Context;
import android.widget.DatePicker;

import java.util.Calendar;

public class DateTimePickerDialog extends DatePickerDialog {

    public interface OnDateSetListener {
        void onDateSet(DatePickerView picker, int year, int month, int day);
    }

    public DateTimePickerDialog(Context context, final OnDateSetListener listener, int year,
                                int month, int day) {
        super(context, null, year, month, day);
        setOnDateSetListener(new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker view, int y, int m, int d) {
                listener.onDateSet(null, y, m, d);
            }
        });
    }

    public void setTimeVisible(boolean visible) {
    }

    public void setYearRange(int minYear, int maxYear) {
        Calendar calendar = Calendar.getInstance();
        calendar.set(minYear, Calendar.JANUARY, 1);
        getDatePicker().setMinDate(calendar.getTimeInMillis());
        calendar.set(maxYear, Calendar.DECEMBER, 31);
        getDatePicker().setMaxDate(calendar.getTimeInMillis());
    }
}
