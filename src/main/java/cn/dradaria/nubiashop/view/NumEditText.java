/*
 * A quantity stepper built from the child views of an inflated layout: after inflation it finds
 * the plus and minus images and the number field, then wires them together. From then on the
 * field's text holds the value. Button clicks only rewrite the text, and the text watcher clamps
 * it into 1..maxNum, toggles the buttons and reports the value to the listener. getNum and setNum
 * read and write the same field, so the children must be inflated before either is called.
 */
package cn.dradaria.nubiashop.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;

import cn.dradaria.nubiashop.AppContext;
import cn.dradaria.nubiashop.R;
import cn.dradaria.nubiashop.utils.ResourceUtils;

/**
 * NumEditText 商品添加及数量编辑view
 */
@SuppressLint("NewApi")
public class NumEditText extends LinearLayout {

    public ImageView addButton = null;
    public ImageView minusButton = null;
    private EditText editText = null;

    private NumChangedListener numChangedListener = null;

    /**
     * Upper bound used by setNum and the text watcher; setMaxnum only stores it and does not
     * re-check the current text, so a new bound takes effect on the next edit.
     */
    int maxNum = 999999;

    public NumEditText(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public NumEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public NumEditText(Context context) {
        super(context);
    }

    public interface NumChangedListener {
        void onNumChanged(int newNum);
    }

    OnClickListener clickListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            // An empty field counts as 0 here, so plus on empty text writes "1".
            String sVal = editText.getText().toString().trim();
            int iVal = 0;
            if (!"".equals(sVal) && sVal.length() != 0) {
                iVal = Integer.parseInt(sVal);
            }
            // Only the text changes here; clamping and button state are left to the watcher, which
            // runs on each setText.
            editText.clearFocus();
            if (v.getId() == addButton.getId()) {
                addButton.requestFocus();
                editText.setText(String.valueOf(iVal + 1));
            } else if (v.getId() == minusButton.getId()) {
                addButton.requestFocus();
                editText.setText(String.valueOf(iVal - 1));
            }
        }
    };

    public void setNumChangedListener(NumChangedListener listener) {
        numChangedListener = listener;
    }

    public void setNumEditClickListener(OnClickListener listener) {
        editText.setOnClickListener(listener);
    }

    public void setMaxnum(int mNum) {
        maxNum = mNum;
    }

    /**
     * Unlike the click handler, an empty field reads as 1 here, which matches what the watcher
     * reports to the listener for empty text.
     */
    public int getNum() {
        String sVal = editText.getText().toString().trim();
        int iVal;
        if (!"".equals(sVal) && sVal.length() != 0) {
            iVal = Integer.parseInt(sVal);
        } else {
            iVal = 1;
        }
        return iVal;
    }

    /**
     * Clamps into 1..maxNum before writing, e.g. 0 becomes 1, and 1000000 becomes 999999 with the
     * default bound; the write then runs the watcher.
     */
    public void setNum(int number) {
        if (number <= 0) {
            number = 1;
        } else if (number > maxNum) {
            number = maxNum;
        }
        editText.setText(String.valueOf(number));
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate(); // 载入所有子View后会被调用
        // initViews needs the children, so it runs here and not in a constructor; the view relies
        // on being inflated with children that carry these three ids.
        initViews();
    }

    private void initViews() {
        addButton = (ImageView) findViewById(R.id.iv_product_num_add);
        minusButton = (ImageView) findViewById(R.id.iv_product_num_des);
        editText = (EditText) findViewById(R.id.et_product_num);
        addButton.setOnClickListener(clickListener);
        minusButton.setOnClickListener(clickListener);
        // Starts disabled; the watcher enables it once the value is above 1.
        minusButton.setEnabled(false);
        editText.addTextChangedListener(textWatcher);
        editText.setSelection(editText.length()); // 光标移到末尾
    }

    TextWatcher textWatcher = new TextWatcher() {

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void afterTextChanged(Editable s) {
            String sVal = s.toString().trim();

            if ("1".equals(sVal)) {
                editText.setSelection(editText.length()); // 光标移到末尾
                minusButton.setEnabled(false);
            }

            if (!"".equals(sVal) && sVal.length() != 0) {

                editText.setSelection(editText.length()); // 光标移到末尾
                // A typed 0 is replaced by "1"; that setText re-enters this method with "1" before
                // the rest of this pass runs with the old "0".
                if (Integer.parseInt(sVal) == 0) {
                    minusButton.setEnabled(false);
                    editText.setText("1");
                }
                // Above 1 the minus button is enabled and gets one background; at 1 or 0 it gets
                // the other one.
                if (Integer.parseInt(sVal) > 1) {
                    minusButton.setEnabled(true);
                    int icon = R.drawable.ns_decrease_normal;
                    minusButton.setBackground(ResourceUtils.getDrawable(AppContext.getAppContext(), icon));
                } else {
                    int icon = R.drawable.ns_decrease_pressed;
                    minusButton.setBackground(ResourceUtils.getDrawable(AppContext.getAppContext(), icon));
                }

                // At or above maxNum, plus is disabled; above it, the text is also rewritten to
                // maxNum, which again re-enters this method.
                if (Integer.parseInt(sVal) == maxNum) {
                    addButton.setEnabled(false);
                } else if (Integer.parseInt(sVal) < maxNum) {
                    addButton.setEnabled(true);
                } else if (Integer.parseInt(sVal) > maxNum) {
                    addButton.setEnabled(false);
                    editText.setText(String.valueOf(maxNum));
                }
            } else {
                // Empty text disables minus and leaves plus as it was.
                minusButton.setEnabled(false);
            }
            // 0 and empty text report 1, values above maxNum report maxNum, and other values are
            // reported as parsed.
            if (null != numChangedListener) {
                if (!"".equals(sVal) && sVal.length() != 0) {
                    if (Integer.parseInt(sVal) == 0) {
                        numChangedListener.onNumChanged(1);
                    } else if (Integer.parseInt(sVal) > maxNum) {
                        numChangedListener.onNumChanged(maxNum);
                    } else {
                        numChangedListener.onNumChanged(Integer.parseInt(sVal));
                    }
                } else {
                    numChangedListener.onNumChanged(1);
                }
            }
        }
    };
}
