/*
 * Same flow as the cow-bean screen, but for a fractional voucher amount. The limit comes from the
 * "max_vouchers" float argument, and the field is prefilled with it. checkInputValid compares with
 * a 0.000001 tolerance instead of requiring an even whole number. A passing amount hides the
 * keyboard and goes to the parent fragment or activity listener, with no statistics event. Parse
 * errors are logged, shown as a toast and clear the field.
 */
package cn.dradaria.nubiashop;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import cn.dradaria.nubiashop.utils.Logger;
import cn.dradaria.nubiashop.view.XToast;

public class UseVouchersFragment extends Fragment implements View.OnClickListener {

	private static final String TAG = UseVouchersFragment.class.getSimpleName();
	private EditText numberInput;
	private Button submitButton;
	private float maxVouchers;
	private OnVouchersUsedListener listener = null;

	public interface OnVouchersUsedListener {
		public void onUsed(float number);
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		if (getParentFragment() instanceof OnVouchersUsedListener) {
			listener = (OnVouchersUsedListener) getParentFragment();
		} else if (activity instanceof OnVouchersUsedListener) {
			listener = (OnVouchersUsedListener) activity;
		}
	}

	@Override
	public void onDetach() {
		super.onDetach();
		listener = null;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Bundle arguments = getArguments();
		maxVouchers = arguments.getFloat("max_vouchers");
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		View contentView = inflater.inflate(R.layout.use_vouchers_layout, null);
		numberInput = (EditText) contentView.findViewById(R.id.input_number);
		// Prefilling with the maximum means submitting the field unchanged offers the whole limit,
		// e.g. a max of 12.5 shows "12.5".
		numberInput.setText(String.valueOf(maxVouchers));
		submitButton = (Button) contentView.findViewById(R.id.submit);
		submitButton.setOnClickListener(this);
		return contentView;
	}

	private boolean checkInputValid(float number) {
		boolean ret = false;
		Logger.d(TAG, "checkInputValid->number:" + number + " mMax:" + maxVouchers);
		// Amounts below 0.000001, including 0 and negatives, are rejected. Above that, the amount
		// may exceed maxVouchers by at most 0.000001. With a max of 10.0, the value 10.0 passes
		// and 10.5 fails as too large.
		if (number < 0.000001) {
			XToast.showToast(AppContext.getAppResources().getString(R.string.input_invalid_vouchers), Toast.LENGTH_SHORT);
		} else if (number - maxVouchers > 0.000001) {
			XToast.showToast(AppContext.getAppResources().getString(R.string.beyond_max_number_vouchers),
					Toast.LENGTH_SHORT);
		} else {
			ret = true;
		}
		return ret;
	}

	@Override
	public void onClick(View v) {

		boolean valid = false;
		boolean clear = false;
		String text = numberInput.getText().toString();
		try {
			if (TextUtils.isEmpty(text)) {
				XToast.showToast(AppContext.getAppResources().getString(R.string.please_input_vouchers),
						Toast.LENGTH_SHORT);
				return;
			}

			// Unparseable text throws here and is handled by the catch below.
			float number = Float.valueOf(text);
			valid = checkInputValid(number);
			if (listener != null && valid) {
				InputMethodManager imm = (InputMethodManager) getActivity()
						.getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(numberInput.getWindowToken(), 0);
				listener.onUsed(number);
			}
		} catch (Exception e) {
			Logger.error(TAG, "exception:" + e.getMessage());
			XToast.showToast(AppContext.getAppResources().getString(R.string.invalid_input),
					Toast.LENGTH_SHORT);
			clear = true;
		} finally {
			// As on the cow-bean screen, a passing amount or a parse error empties the field,
			// while a rejected amount stays for correction.
			if (valid || clear) {
				numberInput.setText("");
			}
		}

	}

}
