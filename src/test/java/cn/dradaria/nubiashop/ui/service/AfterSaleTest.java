/*
 * Walks an after-sale protection order through its screens under Robolectric, against a stub
 * server reset before each test. The order moves from the account tab's order list to the add
 * form, with its IMEI lookup, plan choice and camera photos, back to the list, then through
 * editing, the payment screens and the detail screen. A small content provider is registered under
 * the MediaStore authority so the camera flow has a media store to call. takePhoto writes the
 * picture into external storage before it delivers the camera result. await polls each condition
 * until the asynchronous server answers have landed.
 */
package cn.dradaria.nubiashop.ui.service;

import static cn.dradaria.nubiashop.ui.service.Screens.await;
import static cn.dradaria.nubiashop.ui.service.Screens.next;
import static cn.dradaria.nubiashop.ui.service.Screens.pick;
import static cn.dradaria.nubiashop.ui.service.Screens.started;
import static cn.dradaria.nubiashop.ui.service.Screens.text;
import static cn.dradaria.nubiashop.ui.service.Screens.toast;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import cn.dradaria.nubiashop.MainActivity;
import cn.dradaria.nubiashop.PayActivity;
import cn.dradaria.nubiashop.R;
import cn.dradaria.nubiashop.SignIn;
import cn.dradaria.nubiashop.SelectPayActivity;
import cn.dradaria.nubiashop.model.Account;
import cn.dradaria.nubiashop.ui.account.AccountFragment;
import cn.dradaria.nubiashop.view.pulltorefresh.PullToRefreshListView;

import java.io.File;
import java.io.FileOutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import stubserver.ShopServer;

/** An after-sale protection order: added with its photos, listed, paid (not paid) and shown. */
@RunWith(RobolectricTestRunner.class)
public class AfterSaleTest {

    /** The media store the platform hands the camera's output file to. */
    public static class MediaStoreProvider extends ContentProvider {
        @Override
        public Bundle call(String method, String arg, Bundle extras) {
            Bundle out = new Bundle();
            out.putParcelable(Intent.EXTRA_STREAM, Uri.parse("content://media/external/images/media/1"));
            return out;
        }

        @Override
        public boolean onCreate() {
            // Returning true lets the provider count as started. The remaining methods answer with
            // no rows, no type and zero changes.
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            return null;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    @Before
    public void setUp() {
        ShopServer.reset();
        // The provider is registered for each test, so resolver calls to the MediaStore authority
        // reach this class.
        Robolectric.setupContentProvider(MediaStoreProvider.class, MediaStore.AUTHORITY);
    }

    @After
    public void signOut() throws Exception {
        SignIn.settle();
        Account.INSTANCE.emptyAccount();
    }

    private static void fill(Activity activity, int id, String value) {
        ((EditText) activity.findViewById(id)).setText(value);
    }

    private static void awaitText(final TextView view) throws Exception {
        // Fields that a server answer fills are awaited until they are both visible and non-empty.
        await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // The loading view's message has its failure text from the start, hidden until an answer.
                return view.getVisibility() == View.VISIBLE && view.getText().length() > 0;
            }
        });
    }

    private static void awaitToast(final String text) throws Exception {
        // The toast follows an asynchronous reply, so the test polls until the latest toast
        // matches exactly.
        await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return text.equals(toast());
            }
        });
    }

    /** The camera takes a picture into the file that the form names. */
    private static void takePhoto(AddAfterSaleOrderActivity form) throws Exception {
        // started returns the intent the form launched, which must be the image capture action.
        Intent camera = started(form);
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        FileOutputStream out = new FileOutputStream(new File(Environment.getExternalStorageDirectory(), "shopphoto.jpg"));
        // A 40×30 bitmap is saved as a JPEG at quality 90, into the file the camera would have
        // written.
        Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        out.close();
        // The result is delivered only after the stream is closed, so the JPEG is complete when
        // the form handles it.
        shadowOf(form).receiveResult(camera, Activity.RESULT_OK, null);
    }

    private static ListView awaitRows(Activity list) throws Exception {
        // The pull-to-refresh view wraps the real ListView, and its adapter is polled until at
        // least one row has loaded.
        final ListView rows = ((PullToRefreshListView) list.findViewById(R.id.sale_order_list)).getRefreshableView();
        await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return rows.getAdapter().getCount() > 0;
            }
        });
        return rows;
    }

    /** Signed in, the account tab's after-sale orders (none yet), then the button for a new one. */
    private static AddAfterSaleOrderActivity newOrderForm() throws Exception {
        MainActivity main = Screens.main(new Intent());
        // The user signs in before the account tab is used, since the after-sale orders belong to
        // the signed-in account.
        SignIn.signIn(main);
        Screens.page(main, AccountFragment.class).findViewById(R.id.rl_after_sales_order).performClick();
        AfterSaleOrderListActivity list = next(main, AfterSaleOrderListActivity.class);
        awaitText((TextView) list.findViewById(R.id.failed));
        // A new account has no orders, so the list shows the no-order text before the add button
        // is pressed.
        assertEquals(list.getString(R.string.no_order), text(list, R.id.failed));
        list.findViewById(R.id.sale_order_btn).performClick();

        final AddAfterSaleOrderActivity form = next(list, AddAfterSaleOrderActivity.class);
        await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // The loading view hides once the server's create data (dates, channels) is in.
                return form.findViewById(R.id.loading).getVisibility() == View.GONE;
            }
        });
        return form;
    }

    @Test
    public void orderAddedWithPhotosIsListedLeftUnpaidAndShownOncePaid() throws Exception {
        final AddAfterSaleOrderActivity form = newOrderForm();
        fill(form, R.id.ev_user_name, "张三");
        fill(form, R.id.ev_phone_number, "13800138000");
        form.findViewById(R.id.order_time).performClick();
        // pick chooses the dialog entry with exactly this text.
        pick("购机30天内");
        form.findViewById(R.id.buy_channel).performClick();
        pick("官方商城");
        // Leaving the IMEI field looks up the phone's model and the plans it can have.
        form.findViewById(R.id.ev_phone_iemi).requestFocus();
        fill(form, R.id.ev_phone_iemi, "861234050000011");
        // The first click takes focus off the IMEI field, which starts the lookup. The second
        // click, after the model is in, opens the plan list.
        form.findViewById(R.id.security_service).performClick();
        awaitText((TextView) form.findViewById(R.id.phone_model));
        assertEquals("星河 X1", text(form, R.id.phone_model));
        form.findViewById(R.id.security_service).performClick();
        pick("碎屏保障一年");
        // The price shown here is the 199 that later reaches the payment screen.
        assertEquals("199.0", text(form, R.id.service_price));

        // The camera opens once its permission is granted.
        form.findViewById(R.id.upload_photos_1).performClick();
        // Item 0 of the photo source dialog asks for the camera.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        // The grant is set on the application before the permission callback is called by hand
        // with request code 18.
        form.onRequestPermissionsResult(18, new String[] {Manifest.permission.CAMERA},
                new int[] {PackageManager.PERMISSION_GRANTED});
        takePhoto(form);
        // Once the photo is taken, the upload button shows the file name.
        assertEquals("shopphoto.jpg", text(form, R.id.upload_photos_1));
        form.findViewById(R.id.upload_bill).performClick();
        // The bill photo needs no second permission step, because the camera permission is already
        // granted.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        takePhoto(form);
        ((CheckBox) form.findViewById(R.id.authorize)).setChecked(true);
        // A changed IMEI is looked up before the order goes, so the old phone's plan is not sent.
        form.findViewById(R.id.ev_phone_iemi).requestFocus();
        fill(form, R.id.ev_phone_iemi, "861234059999999");
        // The changed IMEI is looked up on submit and the server does not know it. The second
        // submit then finds the earlier plan cleared.
        form.findViewById(R.id.submit).performClick();
        awaitToast("未查询到该设备");
        form.findViewById(R.id.submit).performClick();
        assertEquals("请选择保障服务", toast());
        form.findViewById(R.id.ev_phone_iemi).requestFocus();
        // With the known IMEI restored, the lookup and the plan choice are redone before a submit
        // that succeeds.
        fill(form, R.id.ev_phone_iemi, "861234050000011");
        form.findViewById(R.id.security_service).performClick();
        awaitText((TextView) form.findViewById(R.id.phone_model));
        form.findViewById(R.id.security_service).performClick();
        pick("碎屏保障一年");
        form.findViewById(R.id.submit).performClick();

        // A successful submit opens the order list again.
        AfterSaleOrderListActivity orders = next(form, AfterSaleOrderListActivity.class);
        ListView rows = awaitRows(orders);
        assertEquals(1, rows.getAdapter().getCount());
        View row = rows.getAdapter().getView(0, null, rows);
        assertEquals("订单号: BZ7001", ((TextView) row.findViewById(R.id.order_id)).getText().toString());
        assertEquals("碎屏保障一年", ((TextView) row.findViewById(R.id.server_name)).getText().toString());
        // An unpaid order offers editing on its row.
        assertEquals("编辑", ((TextView) row.findViewById(R.id.look_edit_detail)).getText().toString());

        // Editing keeps the photos and changes the name.
        row.findViewById(R.id.look_edit_detail).performClick();
        AddAfterSaleOrderActivity edit = next(orders, AddAfterSaleOrderActivity.class);
        // The edit form is filled from the server, so the test waits until the stored name has
        // arrived.
        awaitText((TextView) edit.findViewById(R.id.ev_user_name));
        assertEquals("碎屏保障一年", text(edit, R.id.security_service));
        fill(edit, R.id.ev_user_name, "李四");
        ((CheckBox) edit.findViewById(R.id.authorize)).setChecked(true);
        edit.findViewById(R.id.submit).performClick();
        AfterSaleOrderListActivity edited = next(edit, AfterSaleOrderListActivity.class);
        rows = awaitRows(edited);
        row = rows.getAdapter().getView(0, null, rows);

        // Paying goes through the payment screens; the payment app answers not paid.
        row.findViewById(R.id.pay_order).performClick();
        SelectPayActivity select = next(edited, SelectPayActivity.class);
        // The order's 199 plan price reaches the payment chooser as a float extra.
        assertEquals(199f, select.getIntent().getFloatExtra("price", 0), 0.001);
        final ListView payments = (ListView) select.findViewById(R.id.select_pay_list);
        await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return payments.getAdapter().getCount() > 0;
            }
        });
        // The first payment channel is chosen through the list's item click, as a user tap would
        // be.
        payments.performItemClick(payments.getAdapter().getView(0, null, payments), 0, 0);
        final PayActivity pay = next(select, PayActivity.class);
        await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // The payment screen finishes itself once the payment app answers. The not-paid
                // answer then shows as the pay_fail toast.
                return pay.isFinishing();
            }
        });
        assertEquals(pay.getString(R.string.pay_fail), toast());

        // Once the payment has come in, the order is no longer editable and shows its detail.
        ShopServer.payOrder("BZ7001");
        AfterSaleOrderListActivity paid = Robolectric.buildActivity(AfterSaleOrderListActivity.class).setup().get();
        ListView paidRows = awaitRows(paid);
        View paidRow = paidRows.getAdapter().getView(0, null, paidRows);
        // A paid order hides its pay button, and the same row button now opens the detail.
        assertEquals(View.GONE, paidRow.findViewById(R.id.pay_order).getVisibility());
        paidRow.findViewById(R.id.look_edit_detail).performClick();
        final AfterSaleOrderDetailActivity detail = next(paid, AfterSaleOrderDetailActivity.class);
        awaitText((TextView) detail.findViewById(R.id.after_order_number));
        assertEquals("BZ7001", text(detail, R.id.after_order_number));
        assertEquals("861234050000011", text(detail, R.id.imei));
        // The detail shows the name changed in the edit, while the IMEI is the one looked up at
        // submit.
        assertEquals("李四", text(detail, R.id.user_name));
        assertEquals("已支付", text(detail, R.id.payment_state));
        // The server keeps the uploaded photo.
        HttpURLConnection photo = (HttpURLConnection) new URL(ShopServer.BASE_URL + "/upload/BZ7001_phoneImg.jpg").openConnection();
        assertEquals(200, photo.getResponseCode());
        photo.disconnect();
    }

    @Test
    public void orderFormNamesTheFirstMissingFieldAndAnUnknownDevice() throws Exception {
        final AddAfterSaleOrderActivity form = newOrderForm();
        form.findViewById(R.id.submit).performClick();
        // An empty form fails first on the user name.
        assertEquals("请输入用户名", toast());
        fill(form, R.id.ev_user_name, "张三");
        // Ten digits fail the mobile number check.
        fill(form, R.id.ev_phone_number, "1380013800");
        form.findViewById(R.id.submit).performClick();
        assertEquals(form.getString(R.string.section_register_by_mobile_number_error), toast());
        fill(form, R.id.ev_phone_number, "13800138000");
        form.findViewById(R.id.order_time).performClick();
        pick("购机30天内");
        form.findViewById(R.id.buy_channel).performClick();
        pick("官方商城");
        fill(form, R.id.ev_phone_iemi, "861234050000011");
        form.findViewById(R.id.submit).performClick();
        // With every text field and choice filled but no photo taken, the form stops at the first
        // photo.
        assertEquals("请上传主屏照片", toast());

        // A device the server does not know: its message shows and no plan can be chosen.
        form.findViewById(R.id.ev_phone_iemi).requestFocus();
        // The IMEI is replaced by one the server does not know, with focus on the field so that
        // the next click starts a lookup.
        fill(form, R.id.ev_phone_iemi, "861234059999999");
        form.findViewById(R.id.security_service).performClick();
        awaitToast("未查询到该设备");
        form.findViewById(R.id.security_service).performClick();
        // No model was found, so choosing a plan asks for an IMEI first.
        assertEquals("请先输入IMEI，再选择保障服务", toast());
    }
}
