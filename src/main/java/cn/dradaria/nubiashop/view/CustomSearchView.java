/*
 * A search bar built from an inflated layout: an edit field, a search flag icon, a clear button, a
 * search button and a hidden result-count text. Every text change passes through
 * SearchTextWatcher. It copies the text into searchContent and the static
 * NetworkUtils.searchKeyword, swaps the flag and clear icons, then tells the optional text
 * listener. Submitting, by button or by the keyboard search action, reads that copy, refuses empty
 * input with a toast, and hands the text to the submit listener. Only the two-argument constructor
 * inflates and wires the children; the other constructors leave every child field null.
 */
package cn.dradaria.nubiashop.view;

import android.content.Context;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.dradaria.nubiashop.AppContext;
import cn.dradaria.nubiashop.StatisticsEvent;
import cn.dradaria.nubiashop.R;
import cn.dradaria.nubiashop.utils.Logger;
import cn.dradaria.nubiashop.utils.NetworkUtils;

import java.util.HashMap;

/**
 * Display a customized view of search box this view includes a EditText and a
 * ImageView
 */
public class CustomSearchView extends LinearLayout {
    private OnSearchTextChangedListener searchListener;
    private EditText searchEdit;

    private ImageView flagImage;
    private View deleteButton;
    private String searchContent;
    private Button searchButton;
    private TextView totalSearchText;
    private View searchBarParent;
    private InputMethodManager inputMethodManager;
    private OnSearchSubmitListener searchSubmitListener;
    private OnSearchBarClickListener searchBarClickListener;
    public CustomSearchView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * 设置点击确定键的监听
     */
    public void setOnSubmitListener(OnSearchSubmitListener onSubmitListener) {
        this.searchSubmitListener = onSubmitListener;
    }

    public CustomSearchView(Context context) {
        super(context);
    }

    /**
     * This is the constructor used when inflating with attributes. The submit listener must be set
     * before the search button is pressed with non-empty text, because the button calls it without
     * a null check.
     */
    public CustomSearchView(final Context context, AttributeSet attrs) {
        super(context, attrs);
        final LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.custom_search_bar, this);
        searchBarParent = findViewById(R.id.search_bar_parent);
        deleteButton = findViewById(R.id.delete);
        deleteButton.setOnClickListener(new ClearTextListener());
        //搜索按钮
        searchButton = (Button) findViewById(R.id.searchbutton);
        searchButton.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // Checks the copied searchContent, not the edit field, so it relies on
                // afterTextChanged having run. Before any edit the copy is null and counts as
                // empty.
                if (TextUtils.isEmpty(searchContent)) {
                    XToast.showToast("搜索词不能为空", Toast.LENGTH_SHORT);
                } else {
                    InputMethodManager imm = (InputMethodManager) context
                            .getSystemService(Context.INPUT_METHOD_SERVICE);
                    // Hides the soft keyboard first, then submits. It also records a
                    // search_btn_onclick statistics event with the term under search_name.
                    imm.hideSoftInputFromWindow(getWindowToken(), 0);

                    searchSubmitListener.onSearchSubmit(searchContent);
                    HashMap<String, String> searchBtnMap = new HashMap<String, String>();
                    searchBtnMap.put("search_name", searchContent);
                    StatisticsEvent.statisticesOnEvent(context, "search_btn_onclick",
                            searchBtnMap);
                }
            }
        });

        totalSearchText = (TextView) findViewById(R.id.total_search);
        searchEdit = (EditText) findViewById(R.id.search_name);
        searchEdit.addTextChangedListener(new SearchTextWatcher());
        searchEdit.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if(searchBarClickListener != null) {
                    searchBarClickListener.onSearchBarClick();
                }
            }
        });
        /**
         * 键盘搜索监听
         */
        searchEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {

            @Override
            public boolean onEditorAction(TextView v, int actionId,
                    KeyEvent event) {
                // Empty input shows the toast and returns false. Any action other than
                // IME_ACTION_SEARCH, or a missing submit listener, also returns false, so the
                // editor handles the action as usual. Only a search action with text and a
                // listener submits and returns true. Unlike the button, this path neither hides
                // the keyboard nor records statistics.
                if (TextUtils.isEmpty(searchContent)) {
                    XToast.showToast("搜索词不能为空", Toast.LENGTH_SHORT);
                } else if ((actionId != EditorInfo.IME_ACTION_SEARCH)
                        || (searchSubmitListener == null)) {
                    return false;
                } else {
                    searchSubmitListener.onSearchSubmit(searchContent);
                    return true;
                }
                return false;
            }
        });

        flagImage = (ImageView) findViewById(R.id.flag);
        inputMethodManager = (InputMethodManager) context
                .getSystemService(Context.INPUT_METHOD_SERVICE);
    }

    public void setOnSearchListener(
            OnSearchTextChangedListener searchTextListener) {
        this.searchListener = searchTextListener;
    }

    public interface OnSearchBarClickListener{
        void onSearchBarClick();
    }

    public interface OnSearchSubmitListener {
        void onSearchSubmit(String searchText);
    }

    public interface OnSearchTextChangedListener {
        void onSearchTextChanged(String searchText);
    }

    public String getSearchContent() {
        // Before the first text change searchContent is null. It is replaced with an empty string
        // and kept, so callers never get null.
        if (searchContent == null) {
            searchContent = "";
        }
        return searchContent;
    }

    public void setSearchContent(String content) {
        // Setting the text runs afterTextChanged, which updates searchContent and the icons. The
        // content must not be null, and the cursor goes to its end. Unlike in setEditText, a
        // failure in setSelection is not caught here.
        searchEdit.setText(content);
        searchEdit.setSelection(content.length());
    }

    /**
     * The ClearTextListener is a Listener for when clicking close on widget
     */
    private class ClearTextListener implements OnClickListener {
        @Override
        public void onClick(View v) {
            // Clearing through setText runs the watcher, so searchContent becomes empty, the flag
            // icon returns and the clear button hides.
            searchEdit.setText("");
        }
    }

    /**
     * SearchTextWatcher for searching Override the
     * onTextChanged,afterTextChanged,beforeTextChanged
     */

    private class SearchTextWatcher implements TextWatcher {
        @Override
        public void onTextChanged(CharSequence s, int start, int before,
                int count) {
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count,
                int after) {
        }

        @Override
        public void afterTextChanged(Editable s) {
            Logger.log("zpy", "onTextChanged");
            // searchContent and NetworkUtils.searchKeyword are updated on every edit, including
            // setText calls made from this class.
            searchContent = s.toString();
            NetworkUtils.searchKeyword = searchContent;
            // The flag icon shows only for empty text and the clear button only for non-empty
            // text. The result count is hidden in both cases.
            if (TextUtils.isEmpty(searchContent)) {
                flagImage.setVisibility(View.VISIBLE);
                deleteButton.setVisibility(View.GONE);
                totalSearchText.setVisibility(View.GONE);
            } else {
                flagImage.setVisibility(View.GONE);
                deleteButton.setVisibility(View.VISIBLE);
                totalSearchText.setVisibility(View.GONE);
            }
            // The text listener is told last, after the icons already match the new text.
            if (searchListener != null) {
                searchListener.onSearchTextChanged(searchContent);
            }
        }
    }

    /**
     * 设置默认的搜索词TextView的字符提示也就是特定的默认搜索词
     */
    public void setHint(String hint) {
        // The null checks in this class cover the constructors that skip inflation.
        if (searchEdit != null) {
            searchEdit.setHint(hint);
        }
    }

    public void setHint(int resourceId) {
        setHint(AppContext.getAppContext().getString(resourceId));
    }

    /**
     * 设置搜索词TextView的内容
     */
    public void setEditText(String content) {
        if (searchEdit != null) {
            searchEdit.setText(content);
            // setSelection can throw here, for example when null content was passed, or when a
            // length filter from setMaxLength cut the text. With a maximum of 10 and 15 characters
            // of content, position 15 is past the end. The exception is printed and the text
            // stays.
            try {
                searchEdit.setSelection(content.length());
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * set background resource
     * @param resource the background resource id
     */
    public void setBackgroundRes(int resource) {
        searchBarParent.setBackgroundResource(resource);
    }

    public void setMaxLength(int maxLength) {
        // Replaces any existing input filters with a single length filter.
        searchEdit.setFilters(new InputFilter[] { new InputFilter.LengthFilter(
                maxLength) });
    }

    /**
     * set the text size of the search box
     * @param size the text size in pixels
     */
    public void setTextSize(int size) {
        if (searchEdit != null) {
            searchEdit.setTextSize(TypedValue.COMPLEX_UNIT_PX, size);
        }
    }

    /**
     * set the text color of the search box
     * @param color the text color
     */
    public void setTextColor(int color) {
        if (searchEdit != null) {
            searchEdit.setTextColor(color);
        }
    }

    @Override
    public void setPadding(int left, int top, int right, int bottom) {
        // Padding goes to the edit field, not to this layout; the layout's own padding is never
        // set through this method.
        if (searchEdit != null) {
            searchEdit.setPadding(left, top, right, bottom);
        }
    }

    /**
     * set the total number of the search results
     * @param totalSearch total number of results
     */
    public void setTotalSearch(int totalSearch) {
        // The formatted count is stored in totalSearchText, but the view is hidden on both
        // branches, so this method never shows the number.
        if (TextUtils.isEmpty(searchEdit.getText())) {
            totalSearchText.setVisibility(View.GONE);
        } else {
            /*
             * there is text in searchEdit, so update totalSearchText,
             * the view itself stays hidden
             */
            totalSearchText.setVisibility(View.GONE);
            totalSearchText.setText(String.format(
                    AppContext.getAppContext().getString(R.string.total_search),
                    totalSearch));
        }
    }

    /**
     * hide the totalSearchText view.
     */
    public void hideTotalSearch() {
        totalSearchText.setVisibility(View.GONE);
    }
}
