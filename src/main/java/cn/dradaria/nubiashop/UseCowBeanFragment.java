/*
 * Collects a cow-bean count from an EditText and hands a valid one to the host. onAttach takes the
 * parent fragment as listener if it implements OnCowBeanUsedListener, otherwise the activity.
 * onCreate reads the upper limit from the "max_cowbeans" argument, and onCreateView wires the
 * submit button to onClick. On click the text is parsed and checked by checkInputValid. A passing
 * count hides the keyboard, is reported to the listener and is sent as a "use_cowbean" statistics
 * event. The field is cleared after a passing count or a parse failure, and kept after a rejected
 * count so the user can correct it.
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

import java.util.HashMap;

public class UseCowBeanFragment extends Fragment implements View.OnClickListener {


    private EditText numberInput;
    private Button submitButton;
    /**
     * Upper bound used by checkInputValid, read once in onCreate; getArguments must carry
     * "max_cowbeans", since onCreate reads it with no null check.
     */
    private int maxCowBeans;
    private OnCowBeanUsedListener listener = null;

    public interface OnCowBeanUsedListener {
        public void onUsed(int number);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The parent fragment wins, so a nested instance reports to its enclosing fragment even
        // when the activity also implements the interface. If neither implements it, listener
        // stays null: input is still checked and cleared, but not reported.
        if (getParentFragment() instanceof OnCowBeanUsedListener) {
            listener = (OnCowBeanUsedListener) getParentFragment();
        } else if (activity instanceof OnCowBeanUsedListener) {
            listener = (OnCowBeanUsedListener) activity;
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Cleared on detach so the fragment holds no reference to the host it has left.
        listener = null;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle arguments = getArguments();
        maxCowBeans = arguments.getInt("max_cowbeans");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {

        // Inflated without a parent, so the layout root's own layout params are not resolved
        // against the container.
        View contentView = inflater.inflate(R.layout.usecowbean_layout, null);
        numberInput = (EditText) contentView.findViewById(R.id.input_number);
        submitButton = (Button) contentView.findViewById(R.id.submit);
        submitButton.setOnClickListener(this);
        return contentView;
    }

    /**
     * A count passes only if it is positive, not above maxCowBeans, and even. With a maximum of 10,
     * 4 passes, 3 fails as odd and 12 fails as too large. Each failure shows its own toast.
     */
    private boolean checkInputValid(int number) {
        boolean ret = false;
        Logger.d("UseCowBeanFragment", "checkInputValid->number:" + number + " mMax:" + maxCowBeans);
        if (number <= 0) {
            XToast.showToast(AppContext.getAppResources().getString(R.string.input_invalid), Toast.LENGTH_SHORT);
        } else if (number > maxCowBeans) {
            XToast.showToast(AppContext.getAppResources().getString(R.string.beyond_max_number),
                    Toast.LENGTH_SHORT);
        } else if (number % 2 != 0) {
            XToast.showToast(AppContext.getAppResources().getString(R.string.please_input_even_number),
                    Toast.LENGTH_SHORT);
        } else {
            ret = true;
        }
        return ret;
    }

    @Override
    public void onClick(View v) {

        // Both flags are read in the finally block, which also runs on the early return for empty
        // text. Both are still false there, so the field is left as it is.
        boolean valid = false;
        boolean clear = false;
        String text = numberInput.getText().toString();
        try {
            if (TextUtils.isEmpty(text)) {
                XToast.showToast(AppContext.getAppResources().getString(R.string.please_input_bean),
                        Toast.LENGTH_SHORT);
                return;
            }

            // Text such as "abc", or a number beyond int range, throws here; the catch shows the
            // invalid-input toast and sets clear.
            int number = Integer.valueOf(text);
            valid = checkInputValid(number);
            // With no listener a passing count is neither reported nor recorded, but the field is
            // still cleared because valid is true.
            if (listener != null && valid) {
                InputMethodManager imm = (InputMethodManager) getActivity()
                        .getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(numberInput.getWindowToken(), 0);
                listener.onUsed(number);
                HashMap<String,String> map = new HashMap<String,String>();
                // The count goes into the event map as a string, e.g. 4 becomes "4".
                map.put("use_cowbean", "" + number);
                StatisticsEvent.statisticesOnEvent(AppContext.getAppContext(), "use_cowbean", map);
            }
        } catch (Exception e) {
            XToast.showToast(AppContext.getAppResources().getString(R.string.invalid_input),
                    Toast.LENGTH_SHORT);
            clear = true;
        } finally {
            if (valid || clear) {
                numberInput.setText("");
            }
        }
    }

}
