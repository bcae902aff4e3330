/*
 * Exercises a signed-in user's address book against the stub server. Reached from the account tab,
 * addresses are added through the edit form and the region dialog, one is made the default and
 * moves to the top, one is edited and one is deleted after a confirmation. A second test gives the
 * device a GPS fix and the location permission, checks that the locate screen lists it, then still
 * picks the region by hand and reads the result handed back. Helpers build list rows through the
 * adapter, type into form rows and walk the three-level region dialog, while Screens handles taps,
 * started screens and toasts.
 */
package cn.dradaria.nubiashop.ui.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.view.View;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import cn.dradaria.nubiashop.MainActivity;
import cn.dradaria.nubiashop.R;
import cn.dradaria.nubiashop.SignIn;
import cn.dradaria.nubiashop.model.Account;

import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** The address book: add with the region picker, the default first, edit and delete. */
@RunWith(RobolectricTestRunner.class)
public class AddressTest {

    @After
    public void logOut() throws Exception {
        SignIn.settle();
        Account.INSTANCE.emptyAccount();
    }

    private static View row(ListView list, int position) {
        // Builds the row through the adapter with no view to recycle, so a position can be read or
        // clicked without the list having been laid out; each call builds a new view.
        return list.getAdapter().getView(position, null, list);
    }

    /**
     * Every form row holds an edit_name field. As used below, position 0 is the consignee, 1 the
     * phone and 4 the street.
     */
    private static void type(ListView form, int position, String text) {
        ((EditText) row(form, position).findViewById(R.id.edit_name)).setText(text);
    }

    /** Picks the first entry at each level of the manual region dialog. */
    private static void pickRegion(Dialog dialog) throws Exception {
        final ListView list = (ListView) dialog.findViewById(R.id.select_address);
        // last starts empty, so at the first level the wait only needs the list to fill.
        String last = "";
        for (int level = 0; level < 3; level++) {
            // Copied into a final local because the anonymous Callable can't read the reassigned
            // last. Each level waits until the first entry differs from the one picked before,
            // which shows the next level's list has arrived.
            final String before = last;
            Screens.await(new Callable<Boolean>() {
                @Override
                public Boolean call() {
                    return list.getAdapter().getCount() > 0 && !name(list).equals(before);
                }
            });
            last = name(list);
            // Clicking the first entry chooses it and moves the dialog to the next level; after
            // three levels the complete button is pressed.
            row(list, 0).findViewById(R.id.detail_select_item).performClick();
        }
        Screens.settle();
        dialog.findViewById(R.id.btn_complete).performClick();
        Screens.settle();
    }

    private static String name(ListView list) {
        return ((TextView) row(list, 0).findViewById(R.id.detail_select_item)).getText().toString();
    }

    /** Adds an address through the form, its region from the manual picker. */
    private static void add(AddressListActivity book, String name) throws Exception {
        Screens.tap(book, R.id.new_address);
        EditAddressActivity edit = Screens.next(book, EditAddressActivity.class);
        ListView form = (ListView) edit.findViewById(R.id.edit_address_list);
        type(form, 0, name);
        type(form, 1, "13712345678");
        // Position 3 of the form opens the locate screen; the row, position 3 and id 3 are passed
        // as a real click would pass them.
        form.performItemClick(row(form, 3), 3, 3);
        LocateAddressActivity locate = Screens.next(edit, LocateAddressActivity.class);
        Screens.tap(locate, R.id.btn_manual_select);
        pickRegion(ShadowDialog.getLatestDialog());
        // Completing the manual pick finishes the locate screen; returnTo then goes back to the
        // form before the street is typed.
        assertTrue(locate.isFinishing());
        Screens.returnTo(edit, locate);
        type(form, 4, "科技园一路1号");
        Screens.tap(edit, R.id.save_button);
        // The save is confirmed by its toast before going back to the book, whose list the test
        // reads next.
        assertEquals("添加成功", Screens.toast());
        Screens.returnTo(book, edit);
    }

    private static String consignee(ListView list, int position) {
        return ((TextView) row(list, position).findViewById(R.id.name)).getText().toString();
    }

    @Test
    public void addressesAreAddedMadeDefaultEditedAndDeleted() throws Exception {
        MainActivity main = Screens.startSignedIn();
        Screens.accountTab(main).findViewById(R.id.rl_receiving_address).performClick();
        AddressListActivity book = Screens.next(main, AddressListActivity.class);
        ListView list = (ListView) book.findViewById(R.id.address_list);
        // The signed-in account starts with an empty address book on the stub server.
        assertEquals(0, list.getAdapter().getCount());

        // A form without a consignee is refused with the screen's message.
        Screens.tap(book, R.id.new_address);
        EditAddressActivity empty = Screens.next(book, EditAddressActivity.class);
        Screens.tap(empty, R.id.save_button);
        assertEquals(book.getString(R.string.add_address_error11), Screens.toast());

        add(book, "张三");
        add(book, "李四");
        ListAdapter rows = list.getAdapter();
        assertEquals(2, rows.getCount());
        // The first address became the default and comes first; its region is the picker's.
        assertEquals("张三", consignee(list, 0));
        String region = ((TextView) row(list, 0).findViewById(R.id.address)).getText().toString();
        // The region text must end with the typed street and be longer than 10 characters. The
        // street has 7, so at least 4 characters of the picked region must come before it.
        assertTrue(region, region.endsWith("科技园一路1号") && region.length() > 10);

        // Checking the other one makes it the default: it moves to the top.
        row(list, 1).findViewById(R.id.select).performClick();
        Screens.settle();
        assertEquals("李四", consignee(list, 0));

        // Edit the second row.
        row(list, 1).findViewById(R.id.edit).performClick();
        EditAddressActivity edit = Screens.next(book, EditAddressActivity.class);
        type((ListView) edit.findViewById(R.id.edit_address_list), 0, "张三丰");
        Screens.tap(edit, R.id.save_button);
        assertEquals("修改成功", Screens.toast());
        Screens.returnTo(book, edit);
        assertEquals("张三丰", consignee(list, 1));

        // Delete it, confirming.
        row(list, 1).findViewById(R.id.delete).performClick();
        Screens.settle();
        // After the settle the confirmation shows in the book's window, so its confirm button is
        // looked up from the decor view.
        book.getWindow().getDecorView().findViewById(R.id.footer_confirm_button).performClick();
        Screens.settle();
        assertEquals(1, list.getAdapter().getCount());
        assertEquals("李四", consignee(list, 0));
    }

    @Test
    public void locatingListsTheFixAndThePickerStillServes() throws Exception {
        MainActivity main = Screens.startSignedIn();
        // The user allows the location permission; the device has a GPS fix.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        LocationManager manager = (LocationManager) main.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(manager).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        // The fix is stored as GPS's last known location, so the locate screen can read it at once
        // without waiting for a location update.
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(22.54);
        fix.setLongitude(113.95);
        shadowOf(manager).setLastKnownLocation(LocationManager.GPS_PROVIDER, fix);

        Screens.accountTab(main).findViewById(R.id.rl_receiving_address).performClick();
        AddressListActivity book = Screens.next(main, AddressListActivity.class);
        Screens.tap(book, R.id.new_address);
        EditAddressActivity edit = Screens.next(book, EditAddressActivity.class);
        ListView form = (ListView) edit.findViewById(R.id.edit_address_list);
        form.performItemClick(row(form, 3), 3, 3);
        LocateAddressActivity locate = Screens.next(edit, LocateAddressActivity.class);
        ListView places = (ListView) locate.findViewById(R.id.locate_recycler);
        // With the permission and a fix, the located area is visible and lists exactly one place.
        assertEquals(View.VISIBLE, locate.findViewById(R.id.activity_loacte).getVisibility());
        assertEquals(1, places.getAdapter().getCount());

        // No geocoder names the place here, so the user picks the region by hand instead.
        Screens.tap(locate, R.id.tv_manual_select);
        pickRegion(ShadowDialog.getLatestDialog());
        // The locate screen ends with result code 8 and puts the picked region in the
        // auto_locate_result_date extra, whose text must mention region_id.
        assertEquals(8, shadowOf(locate).getResultCode());
        String picked = shadowOf(locate).getResultIntent().getStringExtra("auto_locate_result_date");
        assertTrue(picked, picked.contains("region_id"));
    }
}
