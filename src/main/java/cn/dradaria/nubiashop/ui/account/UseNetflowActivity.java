/*
 * Confirms use of a netflow item for a phone number. The item name and serial come from intent
 * extras, and the user enters a number and confirms it in a dialog. ApiController.useNetflow then
 * receives the id extra, the serial and the number. The loading view covers the request; success
 * shows a toast and finishes, while an error toasts its code. Both callbacks skip view work once
 * the activity is finishing.
 */
package cn.dradaria.nubiashop.ui.account;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import cn.dradaria.nubiashop.BaseFragmentActivity;
import cn.dradaria.nubiashop.R;
import cn.dradaria.nubiashop.controler.ApiController;
import cn.dradaria.nubiashop.controler.RequestCallback;
import cn.dradaria.nubiashop.utils.AppException;
import cn.dradaria.nubiashop.utils.Logger;
import cn.dradaria.nubiashop.view.LoadingView;
import cn.dradaria.nubiashop.view.XToast;

import com.orhanobut.dialogplus.DialogPlus;
import com.orhanobut.dialogplus.OnClickListener;
import com.orhanobut.dialogplus.ViewHolder;

public class UseNetflowActivity extends BaseFragmentActivity {
	private EditText phoneEdit;
	private Button confirmButton;
	private TextView netflowNameText;
	private TextView netflowSnText;
	private String netflowSn;
	private String netflowName;
	private String userId;
	private LoadingView loadingView;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.use_netflow_layout);
		setTitle(R.string.netflow_title);
		this.verifySignature();
	}

	/**
	 * Binds the views, formats the name and serial extras into their labels and wires the confirm
	 * button. It runs once, from onCreate.
	 */
	private void verifySignature() {
		netflowNameText = (TextView) findViewById(R.id.netflow_name);
		netflowSnText = (TextView) findViewById(R.id.netflow_sn);
		phoneEdit = (EditText) findViewById(R.id.bind_phone);
		confirmButton = (Button) findViewById(R.id.btn_confirm);
		loadingView = (LoadingView) findViewById(R.id.loading);
		netflowName = getIntent().getStringExtra("netflow_name");
		String netflowText = String.format(getResources().getString(
				R.string.netflow_name), netflowName);
		netflowNameText.setText(netflowText);
		netflowSn = getIntent().getStringExtra("netflow_sn");
		String netflowsnstr = String.format(getResources().getString(
				R.string.netflow_sn), netflowSn);
		netflowSnText.setText(netflowsnstr);

		userId = getIntent().getStringExtra("id");
		confirmButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				final String phone = phoneEdit.getText().toString();
				// An empty number shows the hint toast and opens no dialog.
				if (TextUtils.isEmpty(phone)) {
					XToast.showToast(R.string.bind_phone_hint, Toast.LENGTH_SHORT);
				} else {
					// Hides the soft keyboard before showing the confirmation dialog.
					InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
					imm.hideSoftInputFromWindow(getCurrentFocus()
							.getWindowToken(),
							InputMethodManager.HIDE_NOT_ALWAYS);
					LayoutInflater inflater = LayoutInflater
							.from(UseNetflowActivity.this);
					View use_netflow_dlg_view = inflater.inflate(
							R.layout.use_netflow_dlg_layout, null);
					String f = String.format(getResources().getString(
							R.string.use_netflow_dlg_confirm), phone);
					TextView text = (TextView) use_netflow_dlg_view
							.findViewById(R.id.message);
					text.setText(f);
					DialogPlus.newDialog(
							UseNetflowActivity.this).setContentHolder(new ViewHolder(
							use_netflow_dlg_view)).setCancelable(true).setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(DialogPlus dialog, View view) {
							switch (view.getId()) {

							case R.id.cancle:
								dialog.dismiss();
								break;
							case R.id.confirm:
								// Loading is shown before the request. The dialog is dismissed
								// right after the call is issued, without waiting for the
								// response.
								loadingView.showLoading();
								ApiController.getInstance().useNetflow(
										new RequestCallback() {
											@Override
											public void onError(
													AppException error,
													String tag) {
												Logger.log("UseNetflowActivity", "" + error.getMessage());
												// Callbacks can arrive after the user has left. This
												// check avoids touching views of a finishing
												// activity.
												if (!isFinishing()) {
													loadingView.hideLoading();
													// The error toast embeds error.getCode() into the
													// use_netflow_error format string.
													XToast.showToast(String.format(
																	getResources()
																			.getString(
																					R.string.use_netflow_error),
																	error
																			.getCode()),
																	Toast.LENGTH_SHORT);
												}
											}

											@Override
											public void onComplete(Object data,
													String tag) {
												// On completion, loading is hidden, the tag is
												// logged, and the activity closes after a success
												// toast.
												if (!isFinishing()) {
													loadingView.hideLoading();
													Logger.log("UseNetflowActivity",
															"" + tag);
													XToast.showToast(R.string.use_netflow_success,
																	Toast.LENGTH_SHORT);
													finish();
												}
											}
										}, userId, netflowSn,
										phoneEdit.getText()
												.toString());
								dialog.dismiss();
								break;
							default:
								break;
							}
						}

					}).setFooter(R.layout.remove_cart_item_footer).create().show();
				}
			}

		});

	}
}
