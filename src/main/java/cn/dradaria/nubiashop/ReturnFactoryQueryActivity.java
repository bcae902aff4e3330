/*
 * Looks up a device sent back for factory repair by IMEI, contact phone or express number, and
 * lets the user rate the repair. The query button checks the input and then calls
 * queryReturnFactory. The LoadingView retry repeats the call with the current field text and no
 * checks. Every result goes to one shared handler: 1 carries records, 2 is a failed query, and 3
 * or 4 is the outcome of submitting a rating. Only the first record is shown, and its status picks
 * the layout. The rating field is shared by setRating, the star clicks and the submit.
 */
package cn.dradaria.nubiashop;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import cn.dradaria.nubiashop.api.ApiClient;
import cn.dradaria.nubiashop.api.ResultCallback;
import cn.dradaria.nubiashop.util.ApiError;
import cn.dradaria.nubiashop.util.CommonUtils;
import cn.dradaria.nubiashop.util.Logger;
import cn.dradaria.nubiashop.model.RepairFactoryRecord;
import cn.dradaria.nubiashop.view.LoadingView;
import cn.dradaria.nubiashop.view.XToast;

import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class ReturnFactoryQueryActivity extends BaseFragmentActivity implements View.OnClickListener {

	/**
	 * These fields are package-private and are read at click time from the anonymous listeners.
	 */
	EditText imeiEdit;
	EditText phoneEdit;
	EditText expressEdit;
	private Button queryButton;
	LoadingView loadingView;
	private View resultView;
	private List<ImageView> starViews;
	/**
	 * 0 means no star chosen yet. setRating stores index + 1, so a chosen rating is 1 to 5.
	 */
	private int rating;

	private RepairFactoryRecord queryResult;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.return_factory_query);
		setTitle(R.string.return_factory_query);
		imeiEdit = (EditText) findViewById(R.id.imei);
		phoneEdit = (EditText) findViewById(R.id.contact_phone);
		expressEdit = (EditText) findViewById(R.id.express);
		queryButton = (Button) findViewById(R.id.query);
		queryButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				String imei = imeiEdit.getText().toString();
				String phone = phoneEdit.getText().toString();
				String express = expressEdit.getText().toString();
				boolean fieldsEnabled = true;

				// The checks run in order and only the first failure is reported. Any single
				// non-empty field is enough. A phone is checked only if given, and an IMEI only if
				// given. Example: IMEI "12345", empty phone and express "A1" pass the first two
				// checks and fail on length 5 ≠ 15.
				if (TextUtils.isEmpty(imei) && TextUtils.isEmpty(phone)
						&& TextUtils.isEmpty(express)) {
					XToast.showToast(R.string.query_content_empty, Toast.LENGTH_SHORT);
					fieldsEnabled = false;
				} else if (!TextUtils.isEmpty(phone)
						&& !CommonUtils.isPhoneNumber(phone)) {
					XToast.showToast(R.string.phone_number_error, Toast.LENGTH_SHORT);
					fieldsEnabled = false;
				} else if (!TextUtils.isEmpty(imei)
						&& imei.length() != 15) {
					XToast.showToast(R.string.imei_error, Toast.LENGTH_SHORT);
					fieldsEnabled = false;
				}

				if (fieldsEnabled) {
					// loadingView is assigned later in onCreate. That is safe because it is only
					// read when the button is clicked.
					loadingView.showLoading();
					ResultCallback callback = new ResultCallback() {

						@Override
						public void onSuccess(Object data, String id) {
							if (data != null) {
								// A non-null result travels as message 1 with the record list as
								// obj. Null data and errors both become 2.
								handler.obtainMessage(1, data).sendToTarget();
							} else {
								handler.sendEmptyMessage(2);
							}
						}

						@Override
						public void onError(ApiError error, String msg) {
							handler.sendEmptyMessage(2);
						}
					};
					ApiClient.getInstance().queryReturnFactory(callback, imei, phone, express);
				}
			}
		});
		resultView = findViewById(R.id.query_view);
		loadingView = (LoadingView) findViewById(R.id.loading);
		loadingView.setRefreshClick(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The retry reuses whatever is in the fields now and skips the checks above.
				loadingView.showLoading();
				ResultCallback callback = new ResultCallback() {

					@Override
					public void onSuccess(Object data, String id) {
						if (data != null) {
							handler.obtainMessage(1, data).sendToTarget();
						} else {
							handler.sendEmptyMessage(2);
						}
					}

					@Override
					public void onError(ApiError error, String msg) {
						handler.sendEmptyMessage(2);
					}
				};
				ApiClient.getInstance().queryReturnFactory(callback, imeiEdit.getText()
						.toString(), phoneEdit.getText().toString(),
						expressEdit.getText().toString());

			}
		});

		// The list order star_1 to star_5 matches the zero-based indexes that setRating and
		// onClick use.
		starViews = new ArrayList<ImageView>();
		starViews.add((ImageView) findViewById(R.id.star_1));
		starViews.add((ImageView) findViewById(R.id.star_2));
		starViews.add((ImageView) findViewById(R.id.star_3));
		starViews.add((ImageView) findViewById(R.id.star_4));
		starViews.add((ImageView) findViewById(R.id.star_5));

	}

	/**
	 * The handler is created while the activity is constructed on the main thread, so its
	 * no-argument constructor binds it to the main looper.
	 */
	Handler handler = new Handler() {

		@SuppressWarnings("unchecked")
		@Override
		public void handleMessage(Message msg) {
			// Results that arrive after the screen is closing are dropped, so no views of a
			// finishing activity are touched.
			if (isFinishing()) {
				return;
			}

			switch (msg.what) {
			case 1:
				setTitle(R.string.query_result);
				loadingView.hideLoading();
				resultView.setVisibility(View.GONE);
				List<RepairFactoryRecord> results = (List<RepairFactoryRecord>) msg.obj;
				// An empty or null list counts as "no record" and shows an error with an icon
				// instead of the failed/retry view.
				if (results == null || results.size() == 0) {
					loadingView.showErrorWithIcon(R.string.return_factory_empty);
				} else {
					loadingView.hideLoading();
					// Only the first record is shown. Its id is later used when submitting the
					// rating.
					queryResult = results.get(0);
					Logger.debug("devlog", queryResult.toString());

					// Statuses 1 and 2 show received-only details. Statuses 3 and 4 add the
					// send-back time and express number. For any other status, neither block runs
					// and the two result layouts keep their layout-file visibility.
					if (queryResult.getStatus() == 1 || queryResult.getStatus() == 2) {
						findViewById(R.id.query_result_1).setVisibility(View.VISIBLE);
						findViewById(R.id.query_result_2).setVisibility(View.GONE);

						((TextView) findViewById(R.id.imei_1)).setText(String
								.format(getResources().getString(R.string.repair_imei),
										queryResult.getImei()));
						((TextView) findViewById(R.id.time_1)).setText(queryResult.getReceiveTime());
					} else if (queryResult.getStatus() == 3 || queryResult.getStatus() == 4) {
						findViewById(R.id.query_result_1).setVisibility(View.GONE);
						findViewById(R.id.query_result_2).setVisibility(View.VISIBLE);

						((TextView) findViewById(R.id.imei_2)).setText(String
								.format(getResources().getString(R.string.repair_imei),
										queryResult.getImei()));
						((TextView) findViewById(R.id.time_2)).setText(queryResult.getReceiveTime());
						((TextView) findViewById(R.id.time_3)).setText(queryResult.getSendBackTime());
						((TextView) findViewById(R.id.ems)).setText(String
								.format(getResources().getString(R.string.repair_ems),
										queryResult.getExpressNumber()));
						// status 3 can still be rated, status 4 shows the submitted evaluation
						if (queryResult.getStatus() == 3) {
							findViewById(R.id.evaluate_layout).setVisibility(View.VISIBLE);
							findViewById(R.id.evaluate_content).setVisibility(View.GONE);
							// Star and submit listeners are attached only in the rateable case.
							// Until then, onClick is never called for them.
							findViewById(R.id.submit_evaluate).setOnClickListener(ReturnFactoryQueryActivity.this);

							for (ImageView v : starViews) {
								v.setOnClickListener(ReturnFactoryQueryActivity.this);
							}
						} else {
							findViewById(R.id.evaluate_layout).setVisibility(View.GONE);
							findViewById(R.id.evaluate_content).setVisibility(View.VISIBLE);
							((TextView) findViewById(R.id.evaluate_content)).setText(queryResult
									.getEvaluation());
							try {
								// A score such as "3" gives setRating(2), which lights stars 1 to
								// 3. A non-numeric score is swallowed by the catch. A score above
								// 5 lights all five stars, then throws inside setRating, and that
								// is caught too.
								int grade = Integer.parseInt(queryResult.getScore());
								if (grade > 0) {
									setRating(grade - 1);
								}
							} catch (Exception e) {
							}
						}
					}
					// The analytics event is logged for any non-empty result, keyed by product
					// name.
					HashMap<String, String> map = new HashMap<String, String>();
					map.put("key_return_factory", queryResult.getProductName());
					MobclickAgent.onEvent(AppContext.getAppContext(), "return_factory", map);
				}
				break;
			case 2:
				// The failed view offers the retry button wired in onCreate.
				loadingView.showFailedView();
				resultView.setVisibility(View.GONE);
				setTitle(R.string.query_result);
				break;

			case 3:
				loadingView.hideLoading();
				XToast.showToast(R.string.repair_evaluate_success, Toast.LENGTH_SHORT);
				// After a successful rating the screen closes. A failure, case 4, keeps it open so
				// the user can retry.
				finish();
				break;

			case 4:
				loadingView.hideLoading();
				XToast.showToast(R.string.repair_evaluate_fail, Toast.LENGTH_SHORT);
				break;
			}
		};
	};

	/**
	 * Takes a zero-based star index. Example: setRating(2) stores rating 3, sets stars 0 to 2 to
	 * the enabled image and stars 3 to 4 to the normal one.
	 */
	private void setRating(int rating) {
		this.rating = rating + 1;
		for (int index = 0; index <= rating; ++index) {
			starViews.get(index).setImageResource(R.drawable.ns_star_enabled);
		}
		for (int index = rating + 1; index < starViews.size(); ++index) {
			starViews.get(index).setImageResource(R.drawable.ns_star_normal);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.star_1:
			setRating(0);
			break;
		case R.id.star_2:
			setRating(1);
			break;
		case R.id.star_3:
			setRating(2);
			break;
		case R.id.star_4:
			setRating(3);
			break;
		case R.id.star_5:
			setRating(4);
			break;
		case R.id.submit_evaluate:
			String content = ((EditText) findViewById(R.id.evaluate_edit)).getText()
					.toString();
			// A rating is required, but the comment text may be empty. The score is sent as a
			// decimal string such as "4".
			if (rating > 0) {
				loadingView.showLoading();
				ResultCallback callback = new ResultCallback() {
					@Override
					public void onSuccess(Object data, String id) {
						handler.sendEmptyMessage(3);
					}

					@Override
					public void onError(ApiError error, String msg) {
						handler.sendEmptyMessage(4);
					}
				};
				// queryResult is always set here, because the submit listener is only attached
				// after a record was shown.
				ApiClient.getInstance().submitRepairEvaluation(callback, queryResult.getId(), rating + "",
						content);
			} else {
				XToast.showToast(R.string.repair_evaluate_score_empty, Toast.LENGTH_SHORT);
			}
			break;
		}

	}

}
