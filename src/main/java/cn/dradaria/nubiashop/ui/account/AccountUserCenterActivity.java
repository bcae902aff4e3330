/*
 * Shows and edits the signed-in user's profile: avatar, nickname, gender, birthday, password,
 * phone number, delivery addresses and logout. On create, the profile is fetched by one of two
 * routes, chosen by login type, and the result is cached in Account.INSTANCE and shown by
 * updateUserInfoViews. Each row click in onClick opens a dialog or another activity, and results
 * come back through the async HttpCallback/RequestCallback handlers or onActivityResult. The
 * avatar passes from a camera or gallery pick, through a crop and a rescale, to an upload. The
 * phone change needs a verification code, sent with a 60-second resend countdown, before
 * ModifyPhoneNumberActivity opens.
 */
package cn.dradaria.nubiashop.ui.account;

import android.Manifest;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.PermissionChecker;
import android.text.Selection;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.dradaria.accountsdk.aidl.SystemAccountInfo;
import cn.dradaria.accountsdk.aidl.callback.SystemAccountInfoCallback;
import cn.dradaria.accountsdk.http.HttpCallback;
import cn.dradaria.accountsdk.http.model.HttpResponse2;
import cn.dradaria.commonui.app.DialogBuilder;
import cn.dradaria.commonui.widget.DatePickerView;
import cn.dradaria.commonui.widget.DateTimePickerDialog;
import cn.dradaria.nubiashop.AesCrypto;
import cn.dradaria.nubiashop.AppContext;
import cn.dradaria.nubiashop.BaseFragmentActivity;
import cn.dradaria.nubiashop.R;
import cn.dradaria.nubiashop.account.AccountApi;
import cn.dradaria.nubiashop.controler.ApiController;
import cn.dradaria.nubiashop.controler.RequestCallback;
import cn.dradaria.nubiashop.model.Account;
import cn.dradaria.nubiashop.model.AccountInfo;
import cn.dradaria.nubiashop.model.INormalCallback;
import cn.dradaria.nubiashop.ui.account.ssologin.InitActivity;
import cn.dradaria.nubiashop.utils.AppException;
import cn.dradaria.nubiashop.utils.BitmapUtils;
import cn.dradaria.nubiashop.utils.NeoImageLoader;
import cn.dradaria.nubiashop.utils.NetworkUtils;
import cn.dradaria.nubiashop.view.XToast;

import com.nostra13.universalimageloader.core.DisplayImageOptions;

import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Iterator;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class AccountUserCenterActivity extends BaseFragmentActivity implements View.OnClickListener {

    /**
     * Result codes handed to the calling screen through setResult: one after logout or a lost
     * login, the other after a successful avatar upload.
     */
    private static final int INTENT_LOGOUT = 1;
    private static final int INTNT_UPDATE_AVATAR = 2;

    /**
     * Type values sent with profile update calls, telling the server which field the value belongs
     * to.
     */
    private static final int TYPE_NICK_NAME = 1;
    private static final int TYPE_GENDER = 2;
    private static final int TYPE_BIRTHDAY = 3;

    /**
     * Request codes that onActivityResult switches on. INTENT_MODIFY_PWD is used both for the
     * password screen and for the phone-number screen, because both can end the login.
     */
    private static final int INTENT_OPEN_CAMERA = 1;
    private static final int INTENT_OPEN_GALLERY = 2;
    private static final int INTENT_CROP_IMG = 3;
    private static final int INTENT_MODIFY_PWD = 4;

    /**
     * Request code used to match onRequestPermissionsResult to the camera permission request.
     */
    private static final int PERMISSION_REQUEST_CAMERA = 18;

    private ImageView avatarView;
    private TextView nickNameView;
    private TextView genderView;
    private TextView birthdayView;
    /**
     * Birthday string in year-month-day form, split on "-" by showBirthdayPicker. It is replaced
     * by the server value or by the last successful update, and keeps this default until then.
     */
    private String birthday = "1900-01-01";
    private Bitmap avatarBitmap;
    private EditText nickNameInput;
    private EditText passwordInput;
    private TextView verifyCodeButton;
    /**
     * Only one countdown runs at a time. A new one is started only after the old one is cancelled,
     * and onDestroy cancels it.
     */
    private VerifyCodeTimer countDownTimer; 

    /**
     * On successful logout, reports INTENT_LOGOUT to the caller, opens the initial login flow and
     * closes this screen. Errors are ignored, so the user stays here.
     */
    private INormalCallback logoutCallback = new INormalCallback() {
        @Override
        public void onSuccess() {
            setResult(INTENT_LOGOUT);
            Intent intent = new Intent(AccountUserCenterActivity.this, InitActivity.class);
            startActivity(intent);
            finish();
        }

        @Override
        public void onError(String msg) {

        }
    };
    /**
     * Set only by the system-account route and then read by fetchAccountInfoByToken to build the
     * signed token.
     */
    private SystemAccountInfo systemAccountInfo;
    /**
     * Null until one of the fetches completes. showPasswordVerifyDialog reads the mobile number
     * from it, and onClick catches the exception if it is still null.
     */
    private AccountInfo accountInfo;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(R.string.account_manage);
        setContentView(R.layout.account_user_center);
        initViews();
        // The profile load is async. The views keep their layout defaults until a callback calls
        // updateUserInfoViews.
        loadAccountInfo();
    }

    private void initViews() {
        ((RelativeLayout) findViewById(R.id.head_img_item)).setOnClickListener(this);
        ((RelativeLayout) findViewById(R.id.nickname_item)).setOnClickListener(this);
        ((RelativeLayout) findViewById(R.id.sex_item)).setOnClickListener(this);
        ((RelativeLayout) findViewById(R.id.user_birthday_item)).setOnClickListener(this);
        ((RelativeLayout) findViewById(R.id.change_password_item)).setOnClickListener(this);
        ((RelativeLayout) findViewById(R.id.change_phone_item)).setOnClickListener(this);
        ((RelativeLayout) findViewById(R.id.accept_address_item)).setOnClickListener(this);
        ((RelativeLayout) findViewById(R.id.logout_item)).setOnClickListener(this);

        avatarView = (ImageView) findViewById(R.id.iv_head_img);
        birthdayView = (TextView) findViewById(R.id.tv_user_birthday);
        genderView = (TextView) findViewById(R.id.tv_sex);
        nickNameView = (TextView) findViewById(R.id.tv_nick_name);

    }

    /**
     * Copies the non-empty fields of accountInfo into the views, so an empty field leaves the
     * previous text in place. The birthday field is also kept in memory so that the date picker
     * opens on it.
     */
    private void updateUserInfoViews() {
        if (!TextUtils.isEmpty(accountInfo.getAvatar())) {

            DisplayImageOptions options = new DisplayImageOptions.Builder()
                    .showImageOnLoading(R.drawable.ns_account_head_white)
                    .showImageOnFail(R.drawable.ns_account_head_white)
                    .cacheInMemory(false)
                    .cacheOnDisk(false)
                    .considerExifParams(true)
                    .bitmapConfig(Bitmap.Config.RGB_565)
                    .delayBeforeLoading(50)
                    .build();
            // Drops the disk-cached copy first, so an avatar re-uploaded under the same URL is
            // fetched again instead of showing the old image. The options above also turn off both
            // caches for this load.
            NeoImageLoader.getInstance().getDiscCache().remove(accountInfo.getAvatar());
            NeoImageLoader.getInstance().displayImage(accountInfo.getAvatar(), avatarView, options);
        }

        if (!TextUtils.isEmpty(accountInfo.getNickName())) {
            nickNameView.setText(accountInfo.getNickName());
        }

        if (!TextUtils.isEmpty(accountInfo.getGender())) {
            genderView.setText(accountInfo.getGender());
        }

        if (!TextUtils.isEmpty(accountInfo.getBirthday())) {
            birthday = accountInfo.getBirthday();
            birthdayView.setText(accountInfo.getBirthday());
        }
    }

    /**
     * Any exception while choosing or starting a route is swallowed, which leaves the screen
     * unfilled.
     */
    private void loadAccountInfo() {
        try {
            // Login type 0 takes the system-account route (system account, then a signed token
            // request). Any other type fetches the profile for the stored uid.
            if (Account.INSTANCE.getLoginType(AppContext.getAppContext()) == 0) {
                loadSystemAccountInfo();
            } else
                fetchAccountInfoByUid();
        } catch (Exception e) {
        }
    }

    /**
     * Loads the profile for the current uid, stamps it with that uid, persists it, updates the
     * shared Account state and then refreshes the views. A null result changes nothing.
     */
    private void fetchAccountInfoByUid() {
        ApiController.getInstance().getAccountInfo(new RequestCallback() {
            @Override
            public void onComplete(Object data, String msg) {
                if (data != null) {
                    accountInfo = (AccountInfo) data;
                    accountInfo.setUid(Account.INSTANCE.getUid());
                    accountInfo.saveAccountInfo(AppContext.getAppContext());
                    Account.INSTANCE.updateAccountInfo(accountInfo);
                    updateUserInfoViews();
                }
            }

            @Override
            public void onError(AppException exception, String msg) {

                // Error code 2102 gets handleUserNotExist in addition to the toast. Every other
                // error only shows its description.
                if (exception.getCode() == 2102) {
                    XToast.showToast(exception.getDescription(), Toast.LENGTH_SHORT);
                    AccountApi.getInstance(AccountUserCenterActivity.this).handleUserNotExist(AccountUserCenterActivity.this);
                } else {
                    XToast.showToast(exception.getDescription(), Toast.LENGTH_SHORT);
                }
            }
        });
    }

    /**
     * First step of the system-account route: the account info arrives asynchronously and is
     * stored before the token request is made. Errors and exceptions end the route silently.
     */
    private void loadSystemAccountInfo() {
        try {
            AccountApi.getInstance(this).getSystemAccountInfo(new SystemAccountInfoCallback() {
                @Override
                public void onError(int errorCode, String msg) {

                }

                @Override
                public void onSuccess(SystemAccountInfo info) {
                    systemAccountInfo = info;
                    fetchAccountInfoByToken();
                }
            });
        } catch (Exception e) {

        }
    }

    /**
     * Second step of the system-account route. It requests the profile with the stored token id
     * plus a signature, then handles the result the same way as fetchAccountInfoByUid, including
     * the 2102 case.
     */
    private void fetchAccountInfoByToken() {
        // Stays empty when the system account lacks a passport or token id, so the request is
        // still sent, only without a signature.
        String sign = "";
        if (isSystemAccountValid(systemAccountInfo)) {
            sign = buildSignedToken(systemAccountInfo.getTokenId(), systemAccountInfo.getPassport());
        }
        ApiController.getInstance().getAccountInfoByToken(new RequestCallback() {
            @Override
            public void onComplete(Object data, String msg) {
                if (data != null) {
                    accountInfo = (AccountInfo) data;
                    accountInfo.setUid(Account.INSTANCE.getUid());
                    accountInfo.saveAccountInfo(AppContext.getAppContext());
                    Account.INSTANCE.updateAccountInfo(accountInfo);
                    updateUserInfoViews();
                }
            }

            @Override
            public void onError(AppException exception, String msg) {
                if (exception.getCode() == 2102) {
                    XToast.showToast(exception.getDescription(), Toast.LENGTH_SHORT);
                    AccountApi.getInstance(AccountUserCenterActivity.this).handleUserNotExist(AccountUserCenterActivity.this);
                } else {
                    XToast.showToast(exception.getDescription(), Toast.LENGTH_SHORT);
                }
            }
        }, Account.INSTANCE.getTokenId(), sign);
    }

    /**
     * Sends the text from the nickname dialog as a TYPE_NICK_NAME update. The text is captured as
     * name before the call, so the view and Account.INSTANCE get exactly the value that was sent.
     * Error toasts appear only when the exception has a description.
     */
    private void submitNickName() {
        final String name = nickNameInput.getText().toString();
        ApiController.getInstance().updateUserInfo(new RequestCallback() {
            @Override
            public void onError(AppException exception, String msg) {
                if (!TextUtils.isEmpty(exception.getDescription())){
                    XToast.showCenterToast(exception.getDescription(), Gravity.CENTER, Toast.LENGTH_SHORT);
                }
            }

            @Override
            public void onComplete(Object data, String msg) {
                // Any completed response counts as success here. data is not inspected.
                nickNameView.setText(name);
                Account.INSTANCE.saveNickName(name);
                XToast.showCenterToast(R.string.update_info_success, Gravity.CENTER, Toast.LENGTH_SHORT);
            }
        }, TYPE_NICK_NAME, name);
    }

    /**
     * Asks for confirmation. Only the positive button starts the logout, whose result arrives in
     * logoutCallback.
     */
    private void showLogoutDialog() {
        new DialogBuilder.Builder(this)
                .setMessage(R.string.sure_to_logout)
                .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                })
                .setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Account.INSTANCE.logoutNubiaShop(logoutCallback);
                    }
                }).show();
    }

    /**
     * Opens a date-only picker preset to the current birthday. The picked date is saved only if it
     * is not later than today. Parse errors from a malformed birthday string propagate, and
     * onClick catches them.
     */
    private void showBirthdayPicker() {
        // Default parts used for any piece missing after the split. A string with more than three
        // parts makes the loop below go past the array.
        int[] birthdays = new int[] {
                1900, 1, 1
        };
        String[] dates = birthday.split("-");
        for (int i = 0; i < dates.length; i++) {
            birthdays[i] = Integer.parseInt(dates[i]);
        }

        // The picker month is zero-based: the default "1900-01-01" parses to {1900, 1, 1} and is
        // passed as month 0. onDateSet adds 1 back when building the string it sends.
        DateTimePickerDialog dateTimePickerDialog = new DateTimePickerDialog(this, new DateTimePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePickerView picker, int year, int month, int day) {
                long currentTimeL = System.currentTimeMillis();
                Calendar now = Calendar.getInstance();
                now.setTimeInMillis(currentTimeL);
                int nowYear = now.get(Calendar.YEAR);
                int nowMonth = now.get(Calendar.MONTH);
                int nowDay = now.get(Calendar.DAY_OF_MONTH);
                // Compares year, then month (both zero-based, like Calendar.MONTH), then day, so
                // any date up to and including today is accepted. Anything later only shows a
                // toast.
                if (year < nowYear) {
                    updateUserInfo(TYPE_BIRTHDAY, year + "-" + (month + 1) + "-" + day);
                } else if (year == nowYear && month < nowMonth) {
                    updateUserInfo(TYPE_BIRTHDAY, year + "-" + (month + 1) + "-" + day);
                } else if (year == nowYear && month == nowMonth && day <= nowDay) {
                    updateUserInfo(TYPE_BIRTHDAY, year + "-" + (month + 1) + "-" + day);
                } else {
                    XToast.showCenterToast("不能设置未来时间", Gravity.CENTER, Toast.LENGTH_SHORT);
                }
            }
        }, birthdays[0], birthdays[1] - 1, birthdays[2]);
        dateTimePickerDialog.setTimeVisible(false);
        // The year range is bounded here on top of the future-date check in onDateSet.
        dateTimePickerDialog.setYearRange(1900, 2037);
        dateTimePickerDialog.show();
    }

    /**
     * Offers two gender labels. The first item is sent as "1" and the second as "2", and
     * updateUserInfo maps those codes back to the same labels once the server accepts them.
     */
    private void showGenderDialog() {
        String[] items = new String[2];
        items[0] = "男";
        items[1] = "女";
        new DialogBuilder.Builder(this)
                .setItems(items, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        if (which == 0) {
                            updateUserInfo(TYPE_GENDER, "1");
                        } else {
                            updateUserInfo(TYPE_GENDER, "2");
                        }
                    }
                })
                .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                }).show();
    }

    /**
     * The first item goes through the camera permission check before the camera opens. The second
     * opens the gallery picker directly. Both results come back in onActivityResult.
     */
    private void showAvatarSourceDialog() {

        String[] items = new String[2];
        items[0] = "拍照";
        items[1] = "从相册中选择";
        new DialogBuilder.Builder(this)
                .setItems(items, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (which == 0) {
                            dialog.dismiss();
                            AccountUserCenterActivity.this.requestCameraPermission();
                        } else {
                            dialog.dismiss();
                            AccountUserCenterActivity.this.openGallery();
                        }
                    }
                }).setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                }).show();
    }

    /**
     * Inflates a new nickname view on each call and keeps its EditText in nickNameInput, where
     * submitNickName reads it when the user confirms.
     */
    private void showNickNameDialog() {
        View dialogView = getLayoutInflater().inflate(R.layout.commom_ui_nick_name, null);
        nickNameInput = (EditText) dialogView.findViewById(R.id.ev_nick_name);
        new DialogBuilder.Builder(this)
                .setView(dialogView)
                .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                }).setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        submitNickName();
                    }
                }).show();
        // Called after show(), once the input is attached to a visible dialog, so that focus and
        // the keyboard go to it.
        focusAndShowKeyboard(nickNameInput);
    }

    /**
     * Sends one profile field through AccountApi, with type as one of the TYPE_ constants. The
     * matching view is updated only when the response code is 0. Any other code shows the server
     * message instead.
     */
    private void updateUserInfo(final int type, final String value) {
        AccountApi.getInstance(this).modifyUserInfo(Account.INSTANCE.getTokenId(), value, type, new HttpCallback<HttpResponse2>() {
            @Override
            public void onResponse(HttpResponse2 response) {
                if (response.getCode() == 0) {
                    switch (type) {
                    case TYPE_NICK_NAME:
                        nickNameView.setText(value);
                        break;
                    case TYPE_GENDER:
                        // Only the two codes from showGenderDialog change the label. Any other
                        // value leaves the view as it was, though the success toast still shows.
                        if (value.equals("1")) {
                            genderView.setText("男");
                        } else if (value.equals("2")) {
                            genderView.setText("女");
                        }
                        break;
                    case TYPE_BIRTHDAY:
                        birthdayView.setText(value);
                        // Keeps the in-memory birthday in sync, so the next picker opens on the
                        // date just saved.
                        birthday = value;
                        break;
                    }
                    XToast.showCenterToast(R.string.update_info_success, Gravity.CENTER, Toast.LENGTH_SHORT);
                } else {
                    XToast.showCenterToast(response.getMessage(), Gravity.CENTER, Toast.LENGTH_LONG);
                }
            }
        });
    }

    /**
     * Phone-change step 1: a dialog that shows the account mobile and takes a verification code,
     * which has to be requested first with the side button. Confirm runs checkVerifyCode. Any
     * exception from it is swallowed.
     */
    private void showPasswordVerifyDialog() {
        View dialogView = getLayoutInflater().inflate(R.layout.common_ui_input_password, null);
        TextView tipView = (TextView) dialogView.findViewById(R.id.tv_passwd_tip);
        tipView.setText("编辑账户信息需要输入原手机验证码验证\n\t            手机号：" + accountInfo.getMobile());
        passwordInput = (EditText) dialogView.findViewById(R.id.ev_passwd);
        passwordInput.setHint(R.string.input_verifycode);

        // The layout's side text view is relabeled and reused as the send-code button. Its text
        // and enabled state are then driven by requestVerifyCode and VerifyCodeTimer.
        verifyCodeButton = (TextView) dialogView.findViewById(R.id.tv_forget_passwd);
        verifyCodeButton.setText(R.string.next);
        new DialogBuilder.Builder(this)
                .setView(dialogView)
                .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                }).setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        try {
                            checkVerifyCode();
                        } catch (Exception e) {
                        }
                    }
                }).show();
        focusAndShowKeyboard(passwordInput);

        verifyCodeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                requestVerifyCode();
            }
        });
    }

    /**
     * Asks the server to send a code for the current token. On success it starts a fresh 60-second
     * countdown and disables the button, so a new request cannot be made until onFinish enables it
     * again.
     */
    private void requestVerifyCode() {
        AccountApi.getInstance(this).sendVerifyCode(Account.INSTANCE.getTokenId(), new HttpCallback<HttpResponse2>() {
            @Override
            public void onResponse(HttpResponse2 response) {
                if (response.getCode() == 0) {
                    XToast.showCenterToast(R.string.verification_code_success, Gravity.CENTER, Toast.LENGTH_LONG);
                    // Null after onDestroy, so a response that arrives after the screen is closed
                    // stops here, before the timer is touched.
                    if (verifyCodeButton == null) {
                        return;
                    }
                    // Cancels any running countdown first, so two timers never write to the same
                    // button.
                    if (countDownTimer != null) {
                        countDownTimer.cancel();
                    }
                    startCountDown(60);
                    verifyCodeButton.setEnabled(false);
                } else {
                    XToast.showCenterToast(response.getMessage(), Gravity.CENTER, Toast.LENGTH_LONG);
                }
            }
        });
    }

    /**
     * Checks the network and that the code is not empty before calling the server. A valid code
     * opens ModifyPhoneNumberActivity, which is given the verify_code value returned by the
     * server.
     */
    private void checkVerifyCode() {
        if (!NetworkUtils.isNetworkAvailable(this)) {
            XToast.showToast(R.string.network_is_invalid, Toast.LENGTH_SHORT);
            return;
        } else if (passwordInput.getText().toString().length() == 0) {
            XToast.showToast(R.string.verification_code_empty, Toast.LENGTH_SHORT);
            return;
        }
        AccountApi.getInstance(this).checkVerifyCode(Account.INSTANCE.getTokenId(), passwordInput.getText().toString(), new HttpCallback<HttpResponse2>() {
            @Override
            public void onResponse(HttpResponse2 response) {
                if (response.getCode() == 0) {
                    Intent intent = new Intent(AccountUserCenterActivity.this, ModifyPhoneNumberActivity.class);
                    intent.putExtra("account_verify_code", (String) response.getData("verify_code"));
                    // Uses INTENT_MODIFY_PWD, so coming back runs the same login-status check as
                    // the password screen.
                    startActivityForResult(intent, INTENT_MODIFY_PWD);
                } else {
                    XToast.showCenterToast(response.getMessage(), Gravity.CENTER, Toast.LENGTH_LONG);
                }
            }
        });
    }

    /**
     * The camera writes its full-size photo to a fixed file on external storage. onActivityResult
     * reads the photo back from that same path, so the two must match.
     */
    private void openCamera() {
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(Environment.getExternalStorageDirectory(), "shopphoto.jpg")));
        startActivityForResult(intent, INTENT_OPEN_CAMERA);
    }

    private void openGallery() {
        Intent intent = new Intent(Intent.ACTION_PICK, null);
        intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
        startActivityForResult(intent, INTENT_OPEN_GALLERY);
    }

    /**
     * Drives the avatar chain (camera or gallery, then crop, then upload) and handles the return
     * from the password and phone screens. Canceled camera results and null data end the chain
     * quietly.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
        case INTENT_OPEN_CAMERA:
            switch (resultCode) {
            case RESULT_OK:
                // The photo is read from the file given as EXTRA_OUTPUT, because the camera intent
                // returns no data here. A missing file stops the chain.
                File f = new File(Environment.getExternalStorageDirectory() + "/shopphoto.jpg");
                if (f.exists()) {
                    cropImage(Uri.fromFile(f));
                }
                break;
            default:
                break;
            }
            break;

        case INTENT_OPEN_GALLERY:
            if (data != null) {
                cropImage(data.getData());
            }
            break;

        // The crop returns a bitmap in the "data" extra because cropImage set return-data. It is
        // rescaled to 500, saved to a file and uploaded, and the scaled bitmap is kept for display
        // after the upload succeeds.
        case INTENT_CROP_IMG:
            if (data != null) {
                Bundle extras = data.getExtras();
                if (extras != null) {
                    Bitmap bitmap = extras.getParcelable("data");
                    avatarBitmap = BitmapUtils.scaleBitmap(bitmap, 500.0);
                    uploadAvatar(BitmapUtils.saveToFile(avatarBitmap));
                }
            }
            break;
        // On return from the password or phone screen, a lost login means this screen also reports
        // INTENT_LOGOUT and closes.
        case INTENT_MODIFY_PWD:
            if (!Account.INSTANCE.getLoginStatus()) {
                setResult(INTENT_LOGOUT);
                finish();
            }
            break;
        }
    }

    /**
     * Asks a crop activity for a square crop, using a 1:1 aspect ratio and 150x150 output. The
     * image comes back as a bitmap extra rather than a file, and is delivered under
     * INTENT_CROP_IMG.
     */
    private void cropImage(Uri uri) {
        Intent intent = new Intent("com.android.camera.action.CROP");
        intent.setDataAndType(uri, "image/*");
        intent.putExtra("crop", "true");
        intent.putExtra("aspectX", 1);
        intent.putExtra("aspectY", 1);
        intent.putExtra("outputX", 150);
        intent.putExtra("outputY", 150);
        intent.putExtra("return-data", true);
        startActivityForResult(intent, INTENT_CROP_IMG);
    }

    /**
     * Uploads the saved avatar file. It does nothing when saving failed (null file) or when there
     * is no token id. Success shows avatarBitmap right away and reports INTNT_UPDATE_AVATAR to the
     * caller.
     */
    private void uploadAvatar(File file) {
        if (file == null || TextUtils.isEmpty(Account.INSTANCE.getTokenId())) {
            return;
        }
        AccountApi.getInstance(this).uploadAvatar(Account.INSTANCE.getTokenId(), file, new HttpCallback<HttpResponse2>() {
            @Override
            public void onResponse(HttpResponse2 response) {
                if (response.getCode() == 0) {
                    avatarView.setImageBitmap(avatarBitmap);
                    XToast.showCenterToast(R.string.update_avatar_success, Gravity.CENTER, Toast.LENGTH_SHORT);
                    setResult(INTNT_UPDATE_AVATAR);
                } else {
                    XToast.showCenterToast(response.getMessage(), Gravity.CENTER, Toast.LENGTH_LONG);
                }
            }
        });
    }

    @Override
    public void onClick(View v) {
        // Only the password and address rows use this intent. The other rows open dialogs.
        Intent intent = new Intent();
        switch (v.getId()) {
        case R.id.head_img_item:
            showAvatarSourceDialog();
            break;
        case R.id.nickname_item:
            showNickNameDialog();
            break;
        case R.id.sex_item:
            showGenderDialog();
            break;
        case R.id.user_birthday_item:
            // Exceptions from parsing the stored birthday are swallowed, so the tap does nothing.
            try {
                showBirthdayPicker();
            } catch (Exception e) {
            }
            break;
        case R.id.change_password_item:
            intent.setClass(this, ModifyPasswordActivity.class);
            startActivityForResult(intent, INTENT_MODIFY_PWD);
            break;
        case R.id.change_phone_item:
            // Swallows exceptions such as accountInfo still being null before the profile has
            // loaded.
            try {
                showPasswordVerifyDialog();
            } catch (Exception e) {
            }
            break;
        case R.id.accept_address_item:
            intent.setClass(this, AddressListActivity.class);
            startActivity(intent);
            break;
        case R.id.logout_item:
            showLogoutDialog();
            break;
        }
    }

    /**
     * Selects all existing text, then focuses the field. The keyboard is requested after a 200 ms
     * delay so that the dialog window can take focus first.
     */
    private void focusAndShowKeyboard(final EditText editText) {
        Selection.selectAll(editText.getText());
        /**
         * 必须request
         */
        if (editText != null) {
            editText.setFocusable(true);
            editText.setFocusableInTouchMode(true);
            editText.requestFocus();
            // A one-shot Timer that cancels itself when its task runs, so it does not keep its
            // thread alive.
            final Timer keyboardTimer = new Timer();
            keyboardTimer.schedule(new TimerTask() {
                @Override
                public void run() {
                    keyboardTimer.cancel();
                    try {
                        InputMethodManager imm =
                            (InputMethodManager) editText.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                        assert imm != null;
                        imm.showSoftInput(editText, 0);
                    } catch (Exception e) {
                    }
                }
            }, 200);
        }

    }

    /**
     * Converts seconds to milliseconds and ticks once a second. startCountDown(60) runs for 60000
     * ms.
     */
    private void startCountDown(int seconds) {
        countDownTimer = new VerifyCodeTimer(seconds * 1000L, 1000);
        countDownTimer.start();
    }

    /**
     * Shows the remaining whole seconds on the send-code button and enables it again with its
     * original label when time runs out. It is cancelled in onDestroy, before the button reference
     * would be used.
     */
    class VerifyCodeTimer extends CountDownTimer {
        public VerifyCodeTimer(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        @Override
        public void onTick(long millisUntilFinished) {
            // Integer division truncates: for example, 45300 ms left shows 45 followed by the
            // seconds suffix.
            verifyCodeButton.setText(millisUntilFinished / 1000 + "秒");
        }

        @Override
        public void onFinish() {
            verifyCodeButton.setEnabled(true);
            verifyCodeButton.setText(R.string.next);
        }
    }

    /**
     * Both passport and token id have to be non-empty before buildSignedToken may use them.
     */
    private boolean isSystemAccountValid(SystemAccountInfo systemAccountInfo) {
        return systemAccountInfo != null && !TextUtils.isEmpty(systemAccountInfo.getPassport())
            && !TextUtils.isEmpty(systemAccountInfo.getTokenId());
    }

    /**
     * Builds a plaintext "token_id=<id>&time=<unix seconds>" and encrypts it with AesCrypto. The
     * first 16 characters of passport and of tokenId are the first two arguments, so both strings
     * need at least 16 characters or substring throws.
     */
    private String buildSignedToken(String tokenId, String passport) {
        String fields = "token_id=" + tokenId + "&time=" + System.currentTimeMillis() / 1000;
        return AesCrypto.encrypt(passport.substring(0, 16), tokenId.substring(0, 16), fields);
    }

    /**
     * Releases the avatar bitmap and nulls the send-code button, so late verify-code responses
     * return early. It also stops the countdown so that no tick touches a destroyed view.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (avatarBitmap != null) {
            avatarBitmap.recycle();
        }
        verifyCodeButton = null;
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
    }

    /**
     * Filters the camera permission out of the list if it is already granted. The camera opens
     * immediately when nothing is left to ask for. Otherwise a request is made, and its answer
     * arrives in onRequestPermissionsResult.
     */
    private void requestCameraPermission() {

        List<String> permissions = new ArrayList<String>() {
            private static final long serialVersionUID = 1L;
            {
                add(Manifest.permission.CAMERA);
            }
        };

        Iterator<String> iterator = permissions.iterator();
        while (iterator.hasNext()) {
            String permission = iterator.next();
            if (PermissionChecker.checkSelfPermission(this, permission) == PermissionChecker.PERMISSION_GRANTED) {
                iterator.remove();
            }
        }
        String[] permissionArray = new String[permissions.size()];
        permissions.toArray(permissionArray);
        if (permissionArray.length > 0) {
            ActivityCompat.requestPermissions(this,
                    permissionArray,
                    PERMISSION_REQUEST_CAMERA);
        } else {
            openCamera();
        }
    }

    /**
     * For the camera request, a single denied result shows the settings dialog. When all are
     * granted the camera opens, and a failure to open it leads to the same dialog.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (permissions != null) {
            switch (requestCode) {
                case PERMISSION_REQUEST_CAMERA:
                    for (int grantResult : grantResults) {
                        if (grantResult != PackageManager.PERMISSION_GRANTED) {
                            showPermissionDeniedDialog();
                            return;
                        }
                    }
                    try {
                        openCamera();
                    } catch (Exception e) {
                        showPermissionDeniedDialog();
                        e.printStackTrace();
                    }
                    break;
            }
        }
    }

    /**
     * Explains that the camera permission is needed. The positive button opens this app's details
     * page in system settings, where the permission can be granted.
     */
    private void showPermissionDeniedDialog(){
        DialogBuilder.Builder builder = new DialogBuilder.Builder(this)
                .setMessage(R.string.open_camera_permissions)
                .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                }).setPositiveButton(R.string.to_setting, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Intent intent = new Intent();
                        intent.setAction("android.settings.APPLICATION_DETAILS_SETTINGS");
                        Uri uri = Uri.fromParts("package", getPackageName(), null);
                        intent.setData(uri);
                        startActivity(intent);
                        dialog.dismiss();
                    }
                });
        builder.setCancelable(true);
        builder.create().show();
    }
}
