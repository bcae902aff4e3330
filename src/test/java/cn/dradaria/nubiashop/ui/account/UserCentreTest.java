/*
 * Tests the user centre, opened by tapping the avatar on the account tab of a signed-in main
 * screen. Nickname, sex and birthday are changed through the dialogs the centre shows. The avatar
 * is replaced by feeding the gallery and crop results back to the screen by hand. The password
 * screen is checked for mismatched and wrong input before a change succeeds. The phone change
 * needs one code sent for the current account and another sent to the new number, both read back
 * from AccountFullClient.sentCode. A password or phone change signs the user out, and both screens
 * report this through their result codes.
 */
package cn.dradaria.nubiashop.ui.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.widget.EditText;
import android.widget.TextView;

import cn.dradaria.accountsdk.fullclient.AccountFullClient;
import cn.dradaria.nubiashop.MainActivity;
import cn.dradaria.nubiashop.R;
import cn.dradaria.nubiashop.SignIn;
import cn.dradaria.nubiashop.model.Account;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** The user centre: profile values, the avatar, the password and the phone number. */
@RunWith(RobolectricTestRunner.class)
public class UserCentreTest {

    /**
     * AccountFullClient is reset as well, since passwordIsChangedOnlyWithTheOldOne changes the
     * password held there; its last check signs in with the new one.
     */
    @After
    public void logOut() throws Exception {
        SignIn.settle();
        Account.INSTANCE.emptyAccount();
        AccountFullClient.reset();
    }

    private static String text(Activity screen, int id) {
        // Fails with a ClassCastException if the id does not name a TextView.
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    private static AccountUserCenterActivity open(MainActivity main) throws Exception {
        // The tap only asks for the centre; Screens.next builds it from the started intent and
        // fails the test if none was started.
        Screens.accountTab(main).findViewById(R.id.iv_ivatar).performClick();
        return Screens.next(main, AccountUserCenterActivity.class);
    }

    private static void type(Activity screen, int id, String text) {
        ((EditText) screen.findViewById(id)).setText(text);
    }

    private static void pickDate(int year, int month, int day) throws Exception {
        // Takes whatever dialog came last, so it must follow directly on the tap that showed the
        // picker.
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // Months count from zero here: pickDate(1991, 6, 15) is July and shows as 1991-7-15.
        picker.updateDate(year, month, day);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Screens.settle();
    }

    @Test
    public void profileValuesAndTheAvatarAreChanged() throws Exception {
        MainActivity main = Screens.startSignedIn();
        AccountUserCenterActivity centre = open(main);
        // The starting values come from the signed-in account.
        assertEquals("星河用户", text(centre, R.id.tv_nick_name));
        assertEquals("男", text(centre, R.id.tv_sex));

        Screens.tap(centre, R.id.nickname_item);
        // The nickname dialog is the latest one shown, and its positive button submits the new
        // name.
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.ev_nick_name)).setText("星河新名");
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Screens.settle();
        assertEquals("星河新名", text(centre, R.id.tv_nick_name));

        Screens.tap(centre, R.id.sex_item);
        // Item 1 of the sex list is 女, as the check below shows.
        shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).clickOnItem(1);
        Screens.settle();
        assertEquals("女", text(centre, R.id.tv_sex));

        // No birthday in the future.
        Screens.tap(centre, R.id.user_birthday_item);
        // Month 0 of 2035 is January 2035; the centre refuses a future birthday with a toast.
        pickDate(2035, 0, 1);
        assertEquals("不能设置未来时间", Screens.toast());
        Screens.tap(centre, R.id.user_birthday_item);
        pickDate(1991, 6, 15);
        assertEquals("1991-7-15", text(centre, R.id.tv_user_birthday));

        // A picture from the gallery, cropped, is uploaded.
        Screens.tap(centre, R.id.head_img_item);
        // Item 1 of the avatar menu is the gallery, which starts an ACTION_PICK intent.
        shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).clickOnItem(1);
        Intent pick = shadowOf(centre).getNextStartedActivity();
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        // Returns a picked image's content uri; the centre answers by starting the crop intent
        // read next.
        shadowOf(centre).receiveResult(pick, Activity.RESULT_OK,
                new Intent().setData(Uri.parse("content://media/external/images/media/7")));
        Intent crop = shadowOf(centre).getNextStartedActivity();
        assertEquals("com.android.camera.action.CROP", crop.getAction());
        // The crop result carries a 150 by 150 bitmap in its data extra, which the centre uploads.
        shadowOf(centre).receiveResult(crop, Activity.RESULT_OK,
                new Intent().putExtra("data", Bitmap.createBitmap(150, 150, Bitmap.Config.ARGB_8888)));
        Screens.settle();
        assertEquals(centre.getString(R.string.update_avatar_success), Screens.toast());
        // After the upload the centre sets result code 2 for the screen that opened it.
        assertEquals(2, shadowOf(centre).getResultCode());

        // Opened again, the screen shows the values the account service now holds.
        AccountUserCenterActivity again = open(main);
        // A second centre, opened from the main screen, shows the sex and birthday saved above.
        assertEquals("女", text(again, R.id.tv_sex));
        assertEquals("1991-7-15", text(again, R.id.tv_user_birthday));
    }

    @Test
    public void passwordIsChangedOnlyWithTheOldOne() throws Exception {
        AccountUserCenterActivity centre = open(Screens.startSignedIn());
        Screens.tap(centre, R.id.change_password_item);
        ModifyPasswordActivity modify = Screens.next(centre, ModifyPasswordActivity.class);
        // shop1234 is the current password; the last attempt below succeeds with it.
        type(modify, R.id.input_old_password, "shop1234");
        type(modify, R.id.input_new_password, "newpass99");
        type(modify, R.id.confirm_password, "newpass98");
        Screens.tap(modify, R.id.btn_confirm);
        // Mismatched new passwords are caught before the old password is checked.
        assertEquals(modify.getString(R.string.psw_not_same), Screens.toast());

        // With the new ones matching, a wrong old password reaches the account service, whose
        // message is shown.
        type(modify, R.id.input_old_password, "wrong123");
        type(modify, R.id.confirm_password, "newpass99");
        Screens.tap(modify, R.id.btn_confirm);
        assertEquals("原密码错误", Screens.toast());

        type(modify, R.id.input_old_password, "shop1234");
        Screens.tap(modify, R.id.btn_confirm);
        assertEquals(modify.getString(R.string.change_password_success), Screens.toast());
        // A successful change signs the user out, and the password screen sets result code 4.
        assertFalse(Account.INSTANCE.getLoginStatus());
        assertEquals(4, shadowOf(modify).getResultCode());
        // Passing that result back makes the centre set its own result to 1.
        Screens.returnTo(centre, modify);
        assertEquals(1, shadowOf(centre).getResultCode());
        // The new password signs in.
        assertEquals(0, AccountFullClient.checkSignIn(SignIn.ACCOUNT, "newpass99", ""));
    }

    @Test
    public void phoneNumberIsChangedWithBothCodes() throws Exception {
        AccountUserCenterActivity centre = open(Screens.startSignedIn());
        // Kept because the code for the current account is filed under the session token, not a
        // phone number.
        String token = Account.INSTANCE.getTokenId();
        Screens.tap(centre, R.id.change_phone_item);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        // The link asks for a code for the current account; typing that code and confirming opens
        // the phone change screen.
        dialog.findViewById(R.id.tv_forget_passwd).performClick();
        Screens.settle();
        ((EditText) dialog.findViewById(R.id.ev_passwd)).setText(AccountFullClient.sentCode(token));
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Screens.settle();
        ModifyPhoneNumberActivity change = Screens.next(centre, ModifyPhoneNumberActivity.class);

        type(change, R.id.input_phone_number, "13712345678");
        Screens.tap(change, R.id.get_identifying_code);
        // The code for the new number is read back once the get-code tap has asked for it.
        type(change, R.id.input_identifying_code, AccountFullClient.sentCode("13712345678"));
        // Without the agreement ticked, nothing is sent.
        Screens.tap(change, R.id.btn_confirm);
        // Unticked, the agreement blocks the change with the authorize toast.
        assertEquals(change.getString(R.string.nubia_authorize), Screens.toast());
        Screens.tap(change, R.id.authorize);
        Screens.tap(change, R.id.btn_confirm);
        assertEquals(change.getString(R.string.chagne_uesr_phone_success), Screens.toast());
        // As with the password, the change signs the user out and sets result code 4.
        assertEquals(4, shadowOf(change).getResultCode());
        assertFalse(Account.INSTANCE.getLoginStatus());
    }
}
