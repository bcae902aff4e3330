/*
 * Account management screen that shows the signed-in user's avatar, nickname, gender and birthday
 * and lets the user edit them, change password or phone number, open the address list and log out.
 * onCreate binds every row to onClick and loads the profile through one of two fetch paths, both
 * of which end in showAccountInfo. Edits go to the server, and labels change only when the server
 * reports success. The avatar change chains a permission check, the camera or gallery, a crop,
 * scaling and an upload through onActivityResult request codes. The change-phone dialog,
 * requestVerifyCode and VerifyCodeTimer share forgetPasswordView and passwordInput, and onDestroy
 * clears that view and cancels the timer.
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

import cn.dradaria.nubiashop.utils.NetworkUtils;
import cn.dradaria.accountsdk.aidl.SystemAccountCallbacks;
import cn.dradaria.accountsdk.aidl.SystemAccountInfo;
import cn.dradaria.accountsdk.http.ResponseCallback;
import cn.dradaria.accountsdk.http.model.ApiResponse;
import cn.dradaria.commonui.app.dialog.AlertDialogBuilder;
import cn.dradaria.commonui.widget.DatePickerDialog;
import cn.dradaria.commonui.widget.DatePickerView;
import cn.dradaria.nubiashop.AppContext;
import cn.dradaria.nubiashop.BaseFragmentActivity;
import cn.dradaria.nubiashop.CryptoUtils;
import cn.dradaria.nubiashop.R;
import cn.dradaria.nubiashop.account.AccountHttpClient;
import cn.dradaria.nubiashop.controler.AccountController;
import cn.dradaria.nubiashop.controler.ControllerCallback;
import cn.dradaria.nubiashop.model.Account;
import cn.dradaria.nubiashop.model.AccountInfo;
import cn.dradaria.nubiashop.model.INormalCallback;
import cn.dradaria.nubiashop.ui.account.ssologin.InitActivity;
import cn.dradaria.nubiashop.utils.AppException;
import cn.dradaria.nubiashop.utils.BitmapUtils;
import cn.dradaria.nubiashop.utils.NeoImageLoader;
import cn.dradaria.nubiashop.view.XToast;

import com.nostra13.universalimageloader.core.DisplayImageOptions;

import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Iterator;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Registered as the click listener of every row, so onClick dispatches on the view id; result
 * codes set here tell the launching screen about a logout or an avatar change.
 */
public class AccountUserCenter extends BaseFragmentActivity implements
		View.OnClickListener {

	/** 请求相机权限 */
	private static final int REQUEST_CODE_ASK_PERMISSIONS_CAMERA = 18;
	/** 相册 */
	private static final int PHOTO_REQUEST_GALLERY = 2;
	/** 照相 */
	private static final int PHOTO_REQUEST_CAMERA = 1;
	/** 裁剪 */
	private static final int PHOTO_REQUEST_CUT = 3;
	/** 页面返回结果 */
	private static final int PAGE_RESULT_BACK_LOGOUT = 1;
	/**
	 * Set after a successful avatar upload so the caller can tell the avatar changed.
	 */
	private static final int PAGE_RESULT_BACK_UPDATE_AVATAR = 2;
	/**
	 * Request code shared by the password and phone modification screens; when either returns,
	 * onActivityResult checks whether the user is still logged in.
	 */
	private static final int MODIFY_PASSWD_SUCCESS = 4;
	/**
	 * Countdown length in seconds; startVerifyCodeCountDown turns 60 into 60000 ms with 1000 ms
	 * ticks.
	 */
	private static final int VERIFYCODE_VALID_TIME = 60;
	/**
	 * Label in the change-phone dialog that requests a verify code when tapped and also shows the
	 * countdown; onDestroy sets it to null, and requestVerifyCode checks for that before starting
	 * a timer.
	 */
	private TextView forgetPasswordView;
	private ImageView avatarView;
	private TextView nickNameView;
	private TextView genderView;
	private TextView birthdayView;
	/**
	 * Holds the verify-code input of the change-phone dialog; verifyCodeAndNext reads it.
	 */
	private EditText passwordInput;
	/**
	 * Reassigned each time the nickname dialog is inflated, so updateNickName reads the input of
	 * the dialog most recently shown.
	 */
	private EditText nickNameInput;
	/**
	 * Cropped and scaled in onActivityResult, shown only after a successful upload and recycled in
	 * onDestroy.
	 */
	private Bitmap avatarBitmap;
	/**
	 * Year-month-day string parsed by showBirthdayPicker; replaced by the loaded profile or by a
	 * successful birthday update.
	 */
	private String birthday = "1900-01-01";

	private VerifyCodeTimer verifyCodeTimer;// 生成验证码的计时器
	/**
	 * Null until one of the two profile fetch callbacks sets it; showAccountInfo and
	 * showChangePhoneDialog read it.
	 */
	private AccountInfo accountInfo;
	/**
	 * Set by loadSystemAccount just before fetchAccountInfoWithSignature reads it to build the
	 * encrypted token.
	 */
	private SystemAccountInfo systemAccountInfo;

	/**
	 * Passed to Account.INSTANCE.logoutNubiaShop from the logout dialog.
	 */
	private INormalCallback logoutCallback = new INormalCallback() {

		@Override
		public void onSuccess() {
			// The result is set before finish so the caller receives the logout code; InitActivity
			// is then started in place of this screen.
			AccountUserCenter.this.setResult(PAGE_RESULT_BACK_LOGOUT);
			Intent mIntent = new Intent(AccountUserCenter.this,
					InitActivity.class);
			startActivity(mIntent);

			AccountUserCenter.this.finish();
		}

		@Override
		public void onError(String reason) {
		}

	};

	/**
	 * Plaintext is "token_id=<id>&time=<seconds>", where the current milliseconds are divided by
	 * 1000 (for example 1500 ms gives 1). The first 16 characters of tokenKey and of tokenId are
	 * the first two arguments to CryptoUtils.encrypt, so both strings must be at least 16
	 * characters long, or substring throws StringIndexOutOfBoundsException.
	 */
	private String buildEncryptedToken(String tokenId, String tokenKey) {
		String tokenPlain = "token_id=" + tokenId + "&time="
				+ System.currentTimeMillis() / 1000L;
		return CryptoUtils.encrypt(tokenKey.substring(0, 16),
				tokenId.substring(0, 16), tokenPlain);
	}

	/**
	 * Hooks all eight rows to onClick, then caches the four value labels that showAccountInfo and
	 * updateUserInfo write.
	 */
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
	 * 开始验证码倒计时
	 * 
	 * @param seconds 倒计时秒数
	 */
	private void startVerifyCodeCountDown(int seconds) {
		// Converts seconds to milliseconds, so 60 gives 60000 ms ticking every 1000 ms; the field
		// is overwritten, so callers cancel any earlier timer first.
		verifyCodeTimer = new VerifyCodeTimer(seconds * 1000L, 1000L);
		verifyCodeTimer.start();
	}

	/**
	 * Sends one profile field through AccountHttpClient. As the switch shows, type 1 is the
	 * nickname, 2 a gender code and 3 the birthday string. Labels change only on response code 0;
	 * any other code shows the server message in a long toast.
	 */
	private void updateUserInfo(final int type, final String value) {
		AccountHttpClient.getInstance(this).updateUserInfo(Account.INSTANCE.getTokenId(), value, type,
				new ResponseCallback<ApiResponse>() {

					@Override
					public void onResponse(ApiResponse response) {
						if (response.getCode() == 0) {
							switch (type) {
							case 1:
								nickNameView.setText(value);
								break;
							case 2:
								// Codes "1" and "2" map to the two gender labels; any other value
								// leaves the label unchanged but still shows the success toast.
								if (value.equals("1")) {
									genderView
											.setText("男");
								} else if (value
										.equals("2")) {
									genderView
											.setText("女");
								}
								break;
							case 3:
								birthdayView.setText(value);
								// Keeping the field in sync makes the next picker open at the date
								// just saved.
								birthday = value;
								break;
							default:
								break;
							}
							XToast.showCenterToast(R.string.update_info_success,
									Gravity.CENTER, Toast.LENGTH_SHORT);
						} else {
							XToast.showCenterToast(response.getMessage(),
									Gravity.CENTER, Toast.LENGTH_LONG);
						}
					}

				});
	}

	/**
	 * 裁剪图片
	 * 
	 * @param uri 待裁剪图片
	 */
	private void cropImage(Uri uri) {
		// Asks a crop activity for a 1:1, 150x150 image. return-data makes it arrive inline as the
		// "data" extra, under PHOTO_REQUEST_CUT.
		Intent intent = new Intent("com.android.camera.action.CROP");
		intent.setDataAndType(uri, "image/*");
		intent.putExtra("crop", "true");
		intent.putExtra("aspectX", 1);
		intent.putExtra("aspectY", 1);
		intent.putExtra("outputX", 150);
		intent.putExtra("outputY", 150);
		intent.putExtra("return-data", true);
		startActivityForResult(intent, PHOTO_REQUEST_CUT);

	}

	/**
	 * 全选输入框内容并弹出软键盘
	 * 
	 * @param editText 输入框
	 */
	private void focusAndShowKeyboard(final EditText editText) {
		// Selecting all the text first makes typing replace the current value.
		Selection.selectAll(editText.getText());
		if (editText != null) {
			/**
			 * 调用View的requestFocus()方法,为了得到焦点 调用方法后若返回值为false,则表示不能获取焦点.
			 */
			editText.setFocusable(true);
			editText.setFocusableInTouchMode(true);
			/**
			 * 请求获得焦点
			 */
			editText.requestFocus();
			// 200毫秒后使用显示软键盘
			final Timer keyboardTimer = new Timer();
			// The keyboard is shown after 200 ms on a Timer thread. The task cancels its own timer
			// so the thread ends after one run, and any exception from the input manager is
			// swallowed.
			keyboardTimer.schedule(new TimerTask() {
				@Override
				public void run() {
					keyboardTimer.cancel();
					try {

						InputMethodManager inputMethodManager = (InputMethodManager) editText.getContext()
								.getSystemService(Context.INPUT_METHOD_SERVICE);
						assert inputMethodManager != null;
						inputMethodManager.showSoftInput(editText, 0);
					} catch (Exception e) {

					}
				}
			}, 200);
		}
	}

	// 上传头像到服务器
	private void uploadAvatar(File file) {
		// Does nothing without a file or a token id. On code 0 the already prepared avatarBitmap
		// is displayed and PAGE_RESULT_BACK_UPDATE_AVATAR is set as the result.
		if (file == null || TextUtils.isEmpty(Account.INSTANCE.getTokenId())) {
			return;
		}
		AccountHttpClient.getInstance(this).uploadAvatar(Account.INSTANCE.getTokenId(), file,
				new ResponseCallback<ApiResponse>() {

					@Override
					public void onResponse(ApiResponse response) {
						if (response.getCode() == 0) {
							avatarView.setImageBitmap(avatarBitmap);
							XToast.showCenterToast(R.string.update_avatar_success,
									Gravity.CENTER, Toast.LENGTH_SHORT);
							setResult(PAGE_RESULT_BACK_UPDATE_AVATAR);
						} else {
							XToast.showCenterToast(response.getMessage(),
									Gravity.CENTER, Toast.LENGTH_LONG);
						}
					}

				});
	}

	/**
	 * True only when the info is non-null and both the token key and the token id are non-empty.
	 */
	private boolean isSystemAccountValid(SystemAccountInfo systemAccountInfo) {
		return systemAccountInfo != null
				&& !TextUtils.isEmpty(systemAccountInfo.getTokenKey())
				&& !TextUtils.isEmpty(systemAccountInfo.getTokenId());
	}

	/**
	 * Fills the labels from accountInfo and skips empty fields so the layout defaults stay. Gender
	 * is shown as the server returns it; it is not mapped from a code as in updateUserInfo.
	 */
	private void showAccountInfo() {
		if (!TextUtils.isEmpty(accountInfo.getAvatar())) {
			DisplayImageOptions options;
			options = new DisplayImageOptions.Builder()
					.showImageOnLoading(R.drawable.ns_account_head_white)
					.showImageOnFail(R.drawable.ns_account_head_white)
					.cacheInMemory(false).cacheOnDisk(false)
					.considerExifParams(true).bitmapConfig(Bitmap.Config.RGB_565)
					.delayBeforeLoading(50).build();
			// Removing the disk-cache entry, together with options that turn caching off, makes
			// the loader fetch the avatar from its URL, so a new upload under the same URL shows
			// up.
			NeoImageLoader.getInstance().getDiscCache().remove(accountInfo.getAvatar());
			NeoImageLoader.getInstance().displayImage(accountInfo.getAvatar(), avatarView,
					options);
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
	 * Login type 0 takes the system-account path (load the system account, then the signed fetch);
	 * any other type fetches by token id alone. Exceptions are swallowed, which leaves the labels
	 * at their defaults.
	 */
	private void loadAccountInfo() {
		try {
			if (Account.INSTANCE
					.getLoginType(AppContext.getAppContext()) == 0) {
				loadSystemAccount();
			} else {
				fetchAccountInfoByToken();
			}
		} catch (Exception e) {

		}
	}

	/**
	 * On non-null data, stamps the uid from Account.INSTANCE, persists the info, pushes it into
	 * Account.INSTANCE and then displays it; null data changes nothing.
	 */
	private void fetchAccountInfoByToken() {
		AccountController.getInstance().getAccountInfo(new ControllerCallback() {

			@Override
			public void onComplete(Object data, String message) {
				if (data != null) {
					AccountUserCenter.this.accountInfo = (AccountInfo) data;
					AccountUserCenter.this.accountInfo.setUid(Account.INSTANCE
							.getUid());
					AccountUserCenter.this.accountInfo
							.saveAccountInfo(AppContext.getAppContext());
					Account.INSTANCE
							.updateAccountInfo(AccountUserCenter.this.accountInfo);
					showAccountInfo();
				}
			}

			@Override
			public void onError(AppException e, String message) {

				// Code 2102 shows the description and then calls relogin; every other code only
				// shows the description.
				if (e.getCode() == 2102) {
					XToast.showToast(e.getDescription(), Toast.LENGTH_SHORT);
					AccountHttpClient.getInstance(AccountUserCenter.this).relogin(
							AccountUserCenter.this);
				} else {
					XToast.showToast(e.getDescription(), Toast.LENGTH_SHORT);
				}

			}
		});

	}

	private void loadSystemAccount() {
		try {
			// The signed fetch runs only from onSuccess, so systemAccountInfo is set before
			// fetchAccountInfoWithSignature reads it; errors are ignored silently.
			AccountHttpClient.getInstance(this).loadSystemAccountInfo(new SystemAccountCallbacks.SystemAccountListener() {
				@Override
				public void onError(int code, String message) {
				}

				@Override
				public void onSuccess(SystemAccountInfo info) {
					AccountUserCenter.this.systemAccountInfo = info;
					fetchAccountInfoWithSignature();
				}
			});
		} catch (Exception e) {

		}
	}

	/**
	 * Builds the encrypted token only for a valid system account, otherwise the token argument
	 * stays empty; success and error handling match fetchAccountInfoByToken.
	 */
	private void fetchAccountInfoWithSignature() {
		String encryptedToken = "";
		if (isSystemAccountValid(systemAccountInfo)) {
			encryptedToken = buildEncryptedToken(systemAccountInfo.getTokenId(),
					systemAccountInfo.getTokenKey());
		}
		AccountController.getInstance().getAccountInfoWithSignature(new ControllerCallback() {

			@Override
			public void onComplete(Object data, String message) {
				if (data != null) {
					AccountUserCenter.this.accountInfo = (AccountInfo) data;
					AccountUserCenter.this.accountInfo.setUid(Account.INSTANCE
							.getUid());
					AccountUserCenter.this.accountInfo
							.saveAccountInfo(AppContext.getAppContext());
					Account.INSTANCE
							.updateAccountInfo(AccountUserCenter.this.accountInfo);
					showAccountInfo();
				}
			}

			@Override
			public void onError(AppException e, String message) {
				if (e.getCode() == 2102) {
					XToast.showToast(e.getDescription(), Toast.LENGTH_SHORT);
					AccountHttpClient.getInstance(AccountUserCenter.this).relogin(
							AccountUserCenter.this);
				} else {
					XToast.showToast(e.getDescription(), Toast.LENGTH_SHORT);
				}

			}
		}, Account.INSTANCE.getTokenId(), encryptedToken);
	}

	private void updateNickName() {
		// The text is read when confirm is pressed and captured as final, so the callback shows
		// exactly what was sent. Unlike updateUserInfo, this goes through AccountController with
		// type 1, runs onComplete without inspecting data and also stores the nickname in
		// Account.INSTANCE.
		final String nickName = nickNameInput.getText().toString();
		AccountController.getInstance().updateUserInfo(new ControllerCallback() {

			@Override
			public void onComplete(Object data, String message) {
				nickNameView.setText(nickName);
				Account.INSTANCE.saveNickName(nickName);
				XToast.showCenterToast(R.string.update_info_success, Gravity.CENTER,
						Toast.LENGTH_SHORT);

			}

			@Override
			public void onError(AppException e, String message) {

				// An error with an empty description shows nothing.
				if (!TextUtils.isEmpty(e.getDescription())) {
					XToast.showCenterToast(e.getDescription(), Gravity.CENTER, Toast.LENGTH_SHORT);
				}

			}
		}, 1, nickName);

	}

	private void showLogoutDialog() {
		AlertDialogBuilder builder = new AlertDialogBuilder(this);
		builder.setMessage(R.string.sure_to_logout);
		builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});

		builder.setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				// The outcome arrives in logoutCallback, which returns PAGE_RESULT_BACK_LOGOUT and
				// opens InitActivity.
				Account.INSTANCE.logoutNubiaShop(logoutCallback);
			}
		});
		builder.show();
	}

	private void showBirthdayPicker() {
		// Defaults fill any part missing from birthday; splitting "1990-5-20" gives {1990, 5, 20}.
		// A non-numeric part throws NumberFormatException, and more than three parts throws
		// ArrayIndexOutOfBoundsException; onClick catches both silently.
		int[] birthdayNum = new int[]{1900, 1, 1};
		String[] dateNum = birthday.split("-");
		for (int i=0; i<dateNum.length; i++) {
		    birthdayNum[i] = Integer.parseInt(dateNum[i]);
		}
		// The month is passed as birthdayNum[1] - 1 because the picker counts months from zero, so
		// a stored 5 opens at 4.
		DatePickerDialog datePickerDialog = new DatePickerDialog(this,
				new DatePickerDialog.OnDateSetListener() {

					@Override
					public void onDateSet(DatePickerView view, int year,
							int monthOfYear, int dayOfMonth) {
					    // Dates up to and including today are accepted. Calendar.MONTH and
					    // monthOfYear both count from zero, so they are compared directly; only
					    // the saved string adds 1, so monthOfYear 4 with day 9 gives "<year>-5-9"
					    // with no zero padding.
					    long current = System.currentTimeMillis();
				        Calendar calendarCurrent = Calendar.getInstance();
				        calendarCurrent.setTimeInMillis(current);
				        int currentYear = calendarCurrent.get(Calendar.YEAR);
				        int currentMonth = calendarCurrent.get(Calendar.MONTH);
				        int currentDay = calendarCurrent.get(Calendar.DAY_OF_MONTH);
				        
				        if (year < currentYear) {
				            updateUserInfo(3, 
				                    year + "-" + (monthOfYear + 1) + "-" + dayOfMonth);
				        } else if (year == currentYear && monthOfYear < currentMonth) {
				            updateUserInfo(3, 
                                year + "-" + (monthOfYear + 1) + "-" + dayOfMonth);
				        } else if (year == currentYear && monthOfYear == currentMonth && dayOfMonth <= currentDay) {
				            updateUserInfo(3, 
                                year + "-" + (monthOfYear + 1) + "-" + dayOfMonth);
				        } else {
				            // A later date only shows this toast, and nothing is sent.
				            XToast.showCenterToast("不能设置未来时间", Gravity.CENTER, Toast.LENGTH_SHORT);
				        }
					}
				}, birthdayNum[0], birthdayNum[1] - 1, birthdayNum[2]);
		// The calendar view is hidden, so only the wheel picker is shown.
		datePickerDialog.setCalendarViewShown(false);
		// 可以时间范围限制
		datePickerDialog.setYearRange(1900, 2037);
		datePickerDialog.show();
	}

	private void showGenderDialog() {
		// Index 0 sends code "1" and index 1 sends "2", the codes whose labels updateUserInfo
		// sets.
		String[] users = { "男", "女"};// 性别选项

		AlertDialogBuilder builder = new AlertDialogBuilder(this);
		builder.setItems(users, new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				if (which == 0) {
					updateUserInfo(2,
							"1");
				} else {
					updateUserInfo(2,
							"2");
				}

			}
		});
		builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		builder.show();

	}

	private void showAvatarSourceDialog() {
		String[] headImgChooseArray = { "拍照", "从相册中选择" };

		AlertDialogBuilder builder = new AlertDialogBuilder(this);
		builder.setItems(headImgChooseArray, new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				// The camera choice goes through the permission check first; the gallery opens
				// directly.
				if (which == 0) {
					dialog.dismiss();
					requestCameraPermission();
				} else {
					dialog.dismiss();
					openGallery();
				}
			}
		});

		builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		builder.show();
	}

	private void showNickNameDialog() {

		// This local variable shadows the field of the same name; the field still refers to the
		// label in the main layout.
		View nickNameView = (View) getLayoutInflater().inflate(R.layout.commom_ui_nick_name,
				null);

		nickNameInput = (EditText) nickNameView.findViewById(R.id.ev_nick_name);

		AlertDialogBuilder builder = new AlertDialogBuilder(this);
		builder.setView(nickNameView);
		builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});

		builder.setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {

				updateNickName();
			}
		});
		builder.show();

		// Called after show so the input can take focus inside the displayed dialog.
		focusAndShowKeyboard(nickNameInput);

	}

	/**
	 * Reuses the password input layout. The tip shows the mobile number from accountInfo, the
	 * input hint becomes the verify-code prompt and tv_forget_passwd becomes the send button. A
	 * null accountInfo throws here, and onClick swallows it.
	 */
	private void showChangePhoneDialog() {
		View changePhoneView = (View) getLayoutInflater()
				.inflate(R.layout.common_ui_input_password, null);
		TextView changePhoneTipView = (TextView) changePhoneView
				.findViewById(R.id.tv_passwd_tip);
		String tip = "编辑账户信息需要输入原手机验证码验证\n\t            手机号："
				+ accountInfo.getMobile();
		changePhoneTipView.setText(tip);
		passwordInput = (EditText) changePhoneView.findViewById(R.id.ev_passwd);
		passwordInput.setHint(R.string.input_verifycode);
		forgetPasswordView = (TextView) changePhoneView
				.findViewById(R.id.tv_forget_passwd);
		forgetPasswordView.setText(R.string.next);
		AlertDialogBuilder builder = new AlertDialogBuilder(this);
		builder.setView(changePhoneView);
		builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});

		builder.setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				try {
					// Exceptions from the check are swallowed with no message.
					verifyCodeAndNext();
				} catch (Exception e) {

				}

			}
		});
		builder.show();
		focusAndShowKeyboard(passwordInput);
		// Tapping the label requests a code; requestVerifyCode disables it for the countdown.
		forgetPasswordView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				requestVerifyCode();

			}
		});

	}

	/**
	 * 请求发送手机验证码
	 */
	private void requestVerifyCode() {
		// On code 0, returns early if onDestroy has already cleared the label. Otherwise it
		// cancels any running timer so only one writes the label, starts a fresh 60-second
		// countdown and disables the label until VerifyCodeTimer.onFinish.
		AccountHttpClient.getInstance(this).requestVerifyCode(Account.INSTANCE.getTokenId(),
				new ResponseCallback<ApiResponse>() {

					@Override
					public void onResponse(ApiResponse response) {
						if (response.getCode() == 0) {
							XToast.showCenterToast(R.string.verification_code_success,
									Gravity.CENTER, Toast.LENGTH_LONG);

							if (forgetPasswordView == null) {
								return;
							}
							if (verifyCodeTimer != null) {
								verifyCodeTimer.cancel();
							}
							startVerifyCodeCountDown(VERIFYCODE_VALID_TIME);
							forgetPasswordView.setEnabled(false);
						} else {
							XToast.showCenterToast(response.getMessage(),
									Gravity.CENTER, Toast.LENGTH_LONG);
						}
					}

				});
	}

	/**
	 * 校验原手机验证码，通过后进入修改手机号页面
	 */
	private void verifyCodeAndNext() {

		// Network and a non-empty code are checked locally before the server is called.
		if (!NetworkUtils.isNetworkAvailable(AccountUserCenter.this)) {
			XToast.showToast(R.string.network_is_invalid, Toast.LENGTH_SHORT);
			return;
		}
		if (passwordInput.getText().toString().length() == 0) {
			XToast.showToast(R.string.verification_code_empty, Toast.LENGTH_SHORT);
			return;
		}

		AccountHttpClient.getInstance(this).checkVerifyCode(Account.INSTANCE.getTokenId(),
				passwordInput.getText().toString(),
				new ResponseCallback<ApiResponse>() {

					@Override
					public void onResponse(ApiResponse response) {
						if (response.getCode() == 0) {
							Intent intent = new Intent(
									AccountUserCenter.this,
									ModifyPhoneNumberActivity.class);
							// The verify_code value from the server is handed to
							// ModifyPhoneNumberActivity; its result returns under
							// MODIFY_PASSWD_SUCCESS.
							intent.putExtra(
									"account_verify_code",
									(String) response
											.getValue("verify_code"));
							startActivityForResult(intent, MODIFY_PASSWD_SUCCESS);
						} else {
							XToast.showCenterToast(response.getMessage(),
									Gravity.CENTER, Toast.LENGTH_LONG);
						}

					}

				});
	}

	// 调用系统相机拍照
	private void openCamera() {
		Intent openCameraIntent = new Intent(
				MediaStore.ACTION_IMAGE_CAPTURE);
		// Fixed file in the external storage root; onActivityResult rebuilds the same path to find
		// the photo, so the two names must match.
		File tempFile = new File(Environment.getExternalStorageDirectory(),
				"shopphoto.jpg");
		openCameraIntent.putExtra(MediaStore.EXTRA_OUTPUT,
				Uri.fromFile(tempFile));
		startActivityForResult(openCameraIntent, PHOTO_REQUEST_CAMERA);
	}

	// 调用系统相册-打开图库浏览
	private void openGallery() {
		// Picks from the external MediaStore images; the chosen URI comes back through
		// data.getData().
		Intent openGalleryIntent = new Intent(Intent.ACTION_PICK, null);
		openGalleryIntent.setDataAndType(
				MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
		startActivityForResult(openGalleryIntent, PHOTO_REQUEST_GALLERY);
	}

	// 请求权限
	private void requestCameraPermission() {
		// The list is built by an anonymous ArrayList subclass with an instance initializer.
		List<String> permissions = new ArrayList<String>() {
			/**
			 * 表明类是否可以使用java.io.
			 * Serializable接口的serialization子系统进行序列化或反序列化，底层类来实现这个接口。
			 */
			private static final long serialVersionUID = 1L;
			{
				add(Manifest.permission.CAMERA);
			}
		};

		// Removing through the iterator avoids ConcurrentModificationException and leaves only
		// permissions not yet granted.
		Iterator<String> iterator = permissions.iterator();
		while (iterator.hasNext()) {
			String permission = iterator.next();
			if (PermissionChecker.checkSelfPermission(this, permission) == PermissionChecker.PERMISSION_GRANTED) {
				iterator.remove();
			}
		}
		String[] permissionReq = new String[permissions.size()];
		permissions.toArray(permissionReq);

		// If everything is already granted, the camera opens at once; otherwise it opens from
		// onRequestPermissionsResult.
		if (permissionReq.length > 0) {
			ActivityCompat.requestPermissions(this, permissionReq,
					REQUEST_CODE_ASK_PERMISSIONS_CAMERA);
		} else {
			openCamera();
		}

	}

	/**
	 * 选择"拍照/从相册中选择"后的回调
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Request codes chain the avatar flow: camera or gallery leads to crop, and crop leads to
		// upload. MODIFY_PASSWD_SUCCESS serves both modification screens.
		switch (requestCode) {

		case PHOTO_REQUEST_CAMERA:
			switch (resultCode) {
			case RESULT_OK:
				final File amplifierPhoto = new File(
						Environment.getExternalStorageDirectory()
								+ "/shopphoto.jpg");
				// Proceeds only on RESULT_OK when the photo file exists; any other result does
				// nothing.
				if (amplifierPhoto.exists()) {
					cropImage(Uri.fromFile(amplifierPhoto));
				}
			break;
			default:
			break;
			}
		break;

		case PHOTO_REQUEST_GALLERY:
			// The gallery result is cropped without checking resultCode; only null data is
			// skipped.
			if (data != null) {
				cropImage(data.getData());
			}
		break;

		case PHOTO_REQUEST_CUT:
			if (data != null) {
				Bundle extras = data.getExtras();
				if (extras != null) {
					// The crop's inline bitmap is scaled with 500.0, written to a file and
					// uploaded; uploadAvatar returns early on a null file.
					Bitmap bitmap = extras.getParcelable("data");
					// 开始压缩图片
					avatarBitmap = BitmapUtils.scaleBitmap(bitmap, 500.0);
					uploadAvatar(BitmapUtils.saveBitmapToFile(avatarBitmap));
				}
			}
			break;
		case MODIFY_PASSWD_SUCCESS:
			// If the user is no longer logged in after a password or phone change, the logout code
			// goes back to the caller and this screen closes.
			if (!Account.INSTANCE.getLoginStatus()) {
			     setResult(PAGE_RESULT_BACK_LOGOUT);
			     this.finish();
			}
            break;
		default:
			break;
		}
	}

	@Override
	public void onClick(View v) {
		// The intent is used only by the password and address cases.
		Intent intent = new Intent();
		switch (v.getId()) {
			// 修改头像
			case R.id.head_img_item:
				showAvatarSourceDialog();
				break;
			// 修改用户昵称
			case R.id.nickname_item:
				showNickNameDialog();
				break;
			// 修改用户性别
			case R.id.sex_item:
				showGenderDialog();
				break;
			// 修改用户出生年月
			case R.id.user_birthday_item:
				// Birthday parsing errors from showBirthdayPicker are swallowed here.
				try {
					showBirthdayPicker();
				} catch (Exception e) {

                }
                break;
            // 修改用户登录密码
            case R.id.change_password_item:
                intent.setClass(AccountUserCenter.this, ModifyPasswordActivity.class);
                startActivityForResult(intent, MODIFY_PASSWD_SUCCESS);
                break;
            // 修改用户登录手机
            case R.id.change_phone_item:
                try {
                    showChangePhoneDialog();
                } catch (Exception e) {

                }
                break;
            // 跳转至收货地址界面
            case R.id.accept_address_item:
                intent.setClass(AccountUserCenter.this, AddressListActivity.class);
                startActivity(intent);
                break;
            case R.id.logout_item:
                showLogoutDialog();
                break;
            
            default:
            break;
        }

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before initViews looks up views, and the labels must exist before
        // loadAccountInfo's callbacks write them.
        this.setTitle(R.string.account_manage);
        setContentView(R.layout.account_user_center);
        initViews();
        loadAccountInfo();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Recycles the avatar, then nulls forgetPasswordView so a late verify-code response won't
        // start a timer, and cancels a running countdown.
        if (null != avatarBitmap) {
            avatarBitmap.recycle();
        }
        forgetPasswordView = null;
        if (verifyCodeTimer != null) {
            verifyCodeTimer.cancel();
        }
    }

    /**
     * 验证码延时Timer
     */
    class VerifyCodeTimer extends CountDownTimer {

        /**
         * Inner class, so each tick and the finish write the activity's forgetPasswordView.
         */
        public VerifyCodeTimer(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        @Override
        public void onFinish() {
            forgetPasswordView.setEnabled(true);
            forgetPasswordView.setText(R.string.next);

        }

        @Override
        public void onTick(long millisUntilFinished) {
            // Integer division truncates, so 59500 ms remaining shows "59秒".
            forgetPasswordView.setText(millisUntilFinished / 1000 + "秒");

        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // A null permissions array ends handling with no camera and no dialog.
        if (permissions == null) {
            return;
        }
        switch (requestCode) {
            case REQUEST_CODE_ASK_PERMISSIONS_CAMERA:
                boolean permissionStatus = grantResults.length > 0;
                // An empty grantResults array leaves permissionStatus false, so the camera is
                // not opened in that case.
                for (int grantResult : grantResults) {
                    if (grantResult != PackageManager.PERMISSION_GRANTED) {
                        permissionStatus = false;
                        break;
                    } else {
                        permissionStatus = true;
                    }
                }
                // The camera opens only when every result is granted; otherwise a dialog offers
                // the app's settings page.
                if (permissionStatus) {
                    openCamera();
                } else {
                    AlertDialogBuilder mDialogBuilder = new AlertDialogBuilder(
                            this)
                    .setMessage(R.string.open_camera_permissions)
                    .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(
                                DialogInterface dialog,
                                int which) {
                            dialog.dismiss();
                        }
                    })
                    .setPositiveButton(R.string.to_setting,
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    Intent intent = new Intent();
                                    // Opens the settings details page for this package, built from
                                    // the package name.
                                    intent.setAction("android.settings.APPLICATION_DETAILS_SETTINGS");
                                    intent.setData(Uri.fromParts("package", getPackageName(), null));
                                    startActivity(intent);
                                    dialog.dismiss();
                                }
                            });
                    mDialogBuilder.setCancelable(true);
                    mDialogBuilder.create().show();
                }
                break;
            default:
                break;
        }
    }

}
