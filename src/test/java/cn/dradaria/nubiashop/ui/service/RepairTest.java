/*
 * Walks the repair booking flow against the stub shop server, screen by screen. The first test
 * signs in and opens the repair orders from the account tab. It then fills the booking form
 * through server-fed list dialogs, date and time pickers and text fields, and follows the success
 * screen, the order list and the detail page through to a cancellation. The second test builds the
 * form on its own and checks what it refuses or filters. The helpers below wrap the Screens waits
 * so that each dialog is present before a row is picked from it.
 */
package cn.dradaria.nubiashop.ui.service;

import static cn.dradaria.nubiashop.ui.service.Screens.await;
import static cn.dradaria.nubiashop.ui.service.Screens.next;
import static cn.dradaria.nubiashop.ui.service.Screens.pick;
import static cn.dradaria.nubiashop.ui.service.Screens.text;
import static cn.dradaria.nubiashop.ui.service.Screens.toast;
import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import cn.dradaria.nubiashop.MainActivity;
import cn.dradaria.nubiashop.R;
import cn.dradaria.nubiashop.SignIn;
import cn.dradaria.nubiashop.model.Account;
import cn.dradaria.nubiashop.ui.account.AccountFragment;
import cn.dradaria.nubiashop.utils.Settings;
import cn.dradaria.nubiashop.view.wheel.WheelView;

import java.util.Calendar;
import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import stubserver.ShopServer;

/** Booking a repair from the account tab's repair orders, then seeing and cancelling it. */
@RunWith(RobolectricTestRunner.class)
public class RepairTest {

    @Before
    public void setUp() {
        // The first test expects the no-record message on an empty list, so the server must hold
        // no booking from an earlier test.
        ShopServer.reset();
    }

    @After
    public void signOut() throws Exception {
        // Pending replies land first, and only then is the account emptied, so the next test
        // starts signed out.
        SignIn.settle();
        Account.INSTANCE.emptyAccount();
    }

    /**
     * Screens.next waits for the list screen's start intent from the main screen, then builds and
     * shows that screen.
     */
    private static RepairOrderListActivity repairOrders() throws Exception {
        MainActivity main = Screens.main(new Intent());
        SignIn.signIn(main);
        Screens.page(main, AccountFragment.class).findViewById(R.id.rl_repair_order).performClick();
        return next(main, RepairOrderListActivity.class);
    }

    /**
     * setText runs through the field's own filters and watchers, so the field holds what the form
     * keeps rather than the raw value.
     */
    private static void fill(Activity activity, int id, String value) {
        ((EditText) activity.findViewById(id)).setText(value);
    }

    /** Waits for the dialog that the server's answer to the action opens. */
    private static void awaitDialog(Runnable action) throws Exception {
        // Only the dialog object's identity is compared, so a newer dialog counts even if it looks
        // the same; if none appears, await gives up after about five seconds and a later pick
        // reads the old dialog.
        final Object before = ShadowDialog.getLatestDialog();
        action.run();
        await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return ShadowDialog.getLatestDialog() != before;
            }
        });
    }

    /**
     * A row of the form opens its choices only after the server answers, so the click is wrapped
     * in the dialog wait.
     */
    private static void open(final Activity activity, final int row) throws Exception {
        awaitDialog(new Runnable() {
            @Override
            public void run() {
                activity.findViewById(row).performClick();
            }
        });
    }

    /**
     * Picking a province or city opens the next level's dialog, so each pick in the chain waits
     * for the dialog that follows.
     */
    private static void pickThenOpen(final String label) throws Exception {
        awaitDialog(new Runnable() {
            @Override
            public void run() {
                pick(label);
            }
        });
    }

    /**
     * Visibility alone is not enough, since the view can turn visible before its text arrives.
     */
    private static void awaitText(final TextView view) throws Exception {
        await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // The loading view's message has its failure text from the start, hidden until an answer.
                return view.getVisibility() == View.VISIBLE && view.getText().length() > 0;
            }
        });
    }

    /** Picks a date that many days from today. */
    private static void pickDate(Activity activity, int days) {
        // Calendar.add rolls over month and year, so one day after the last day of a month gives
        // the first of the next; -1 gives yesterday.
        activity.findViewById(R.id.rl_reservation_date).performClick();
        Calendar day = Calendar.getInstance();
        day.add(Calendar.DAY_OF_MONTH, days);
        DatePickerDialog dialog = (DatePickerDialog) ShadowDialog.getLatestDialog();
        dialog.updateDate(day.get(Calendar.YEAR), day.get(Calendar.MONTH), day.get(Calendar.DAY_OF_MONTH));
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idling runs the date callback, so the date text and any refusal toast are in place
        // before the caller's checks.
        ShadowLooper.idleMainLooper();
    }

    /** Picks the time slots by index on the two wheels. */
    private static void pickTime(Activity activity, int start, int end) {
        // The wheels sit in the activity's own window. From the asserts, start index 1 and end
        // index 3 read "10:00 - 12:00", and 2 and 4 read "11:00 - 13:00".
        activity.findViewById(R.id.rl_reservation_time).performClick();
        View window = activity.getWindow().getDecorView();
        ((WheelView) window.findViewById(R.id.server_start_select_time)).setCurrentItem(start);
        ((WheelView) window.findViewById(R.id.server_end_select_time)).setCurrentItem(end);
        window.findViewById(R.id.footer_confirm_button).performClick();
    }

    @Test
    public void bookedRepairShowsItsSummaryListAndDetailAndCanBeCancelled() throws Exception {
        RepairOrderListActivity list = repairOrders();
        // The list's message view only counts once it shows text, meaning the server's empty
        // answer has arrived.
        awaitText((TextView) list.findViewById(R.id.failed));
        assertEquals(list.getString(R.string.no_record_msg), text(list, R.id.failed));
        list.findViewById(R.id.repair_btn).performClick();
        RepairAppointMentActivity form = next(list, RepairAppointMentActivity.class);

        open(form, R.id.mobile_type);
        pick("星河 X1 8GB+256GB");
        // The centre is chosen in three steps, province, city and district, and the field joins
        // their names.
        open(form, R.id.re_center);
        pickThenOpen("广东");
        pickThenOpen("深圳市");
        pick("南山区");
        assertEquals("广东深圳市南山区", text(form, R.id.txt_center));
        open(form, R.id.re_center_address);
        pick("深圳南山服务中心");
        fill(form, R.id.edt_name, "张三");
        fill(form, R.id.edt_num, "13800138000");
        fill(form, R.id.edt_imei, "861234050000011");
        // Tomorrow, with the second to fourth slots.
        pickDate(form, 1);
        pickTime(form, 1, 3);
        assertEquals("10:00 - 12:00", text(form, R.id.tv_reservation_time));
        fill(form, R.id.content_edit, "屏幕无法点亮");
        // Screens.next waits for the success screen, which starts only after the server accepts
        // the booking.
        form.findViewById(R.id.next_step_btn).performClick();

        RepairAppointSuccessActivity success = next(form, RepairAppointSuccessActivity.class);
        assertEquals("深圳南山服务中心", text(success, R.id.txt_sevicecenter));
        assertEquals("深圳市南山区科技园南区科技南十二路8号", text(success, R.id.txt_address));
        assertEquals("屏幕无法点亮", text(success, R.id.txt_description));
        success.findViewById(R.id.see_btn).performClick();

        RepairOrderListActivity orders = next(success, RepairOrderListActivity.class);
        final ListView rows = (ListView) orders.findViewById(R.id.repair_list);
        // The adapter is set only when the order list reply arrives. After the reset, row 0 is the
        // one booking.
        await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return rows.getAdapter() != null;
            }
        });
        // getView builds a detached row from the adapter, which is enough to read its texts and
        // pass to performItemClick.
        View row = rows.getAdapter().getView(0, null, rows);
        assertEquals("预约成功", ((TextView) row.findViewById(R.id.repair_status)).getText().toString());
        assertEquals("星河 X1", ((TextView) row.findViewById(R.id.repair_model)).getText().toString());
        rows.performItemClick(row, 0, 0);

        RepairOrderDetailActivity detail = next(orders, RepairOrderDetailActivity.class);
        assertEquals("861234050000011", text(detail, R.id.imei));
        assertEquals("13800138000", text(detail, R.id.mobile_num));
        // The bottom bar holding the cancel button shows for a booked order.
        assertEquals(View.VISIBLE, detail.findViewById(R.id.bottom).getVisibility());
        detail.findViewById(R.id.cancel_btn).performClick();
        // Cancelling opens a fresh list, and its row 0 must now carry the cancelled status.
        RepairOrderListActivity after = next(detail, RepairOrderListActivity.class);
        final ListView cancelled = (ListView) after.findViewById(R.id.repair_list);
        await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return cancelled.getAdapter() != null;
            }
        });
        View gone = cancelled.getAdapter().getView(0, null, cancelled);
        assertEquals("已取消", ((TextView) gone.findViewById(R.id.repair_status)).getText().toString());
    }

    @Test
    public void bookingFormRefusesMissingFieldsPastDatesAndBackwardSlots() throws Exception {
        // No sign-in is needed here, because every check in this test stops before anything is
        // sent.
        RepairAppointMentActivity form = Robolectric.buildActivity(RepairAppointMentActivity.class)
                .setup().get();
        // With nothing filled, the first refusal concerns the phone model.
        form.findViewById(R.id.next_step_btn).performClick();
        assertEquals(form.getString(R.string.type_error), toast());

        // Digits and punctuation leave the name; an emoji undoes the description's edit.
        fill(form, R.id.edt_name, "张三3号!");
        // Digits and punctuation are dropped as they are typed, and the other characters stay in
        // order.
        assertEquals("张三号", text(form, R.id.edt_name));
        // The surrogate pair is one emoji. The whole edit is undone, leaving the field empty
        // rather than "屏幕".
        fill(form, R.id.content_edit, "屏幕\uD83D\uDE00");
        assertEquals("", text(form, R.id.content_edit));
        assertEquals(form.getString(R.string.emoji_error), toast());

        // The time picker refuses to open before a date is set.
        form.findViewById(R.id.rl_reservation_time).performClick();
        assertEquals("请先选择预约日期", toast());
        // A past date leaves the date text empty.
        pickDate(form, -1);
        assertEquals("", text(form, R.id.tv_reservation_date));
        assertEquals("预约日期选择错误(不能为过去的时间)", toast());
        pickDate(form, 2);
        // The quiet hours are read first, so the check at the end can show that picking slots
        // leaves them unchanged.
        int quietStart = Settings.INSTANCE.getStartTime();
        int quietEnd = Settings.INSTANCE.getEndTime();
        // Equal start and end slots are refused and the time stays empty. The end must come after
        // the start.
        pickTime(form, 3, 3);
        assertEquals("", text(form, R.id.tv_reservation_time));
        assertEquals(form.getString(R.string.time_error), toast());
        pickTime(form, 2, 4);
        assertEquals("11:00 - 13:00", text(form, R.id.tv_reservation_time));
        // The slots are not the push quiet hours.
        assertEquals(quietStart, Settings.INSTANCE.getStartTime());
        assertEquals(quietEnd, Settings.INSTANCE.getEndTime());
    }
}
