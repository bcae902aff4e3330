/*
 * Shows the user's bean balance with income and expense record pages, and opens a help page on
 * request. onCreate wires the views and requests the count. beansCallback posts each reply to the
 * handler as a message: 0 for a count, 1 for an error and 2 for a help link. handleMessage calls
 * refreshBeans first for every message, so a spinner left by resetView is cleared by any reply.
 * The destroyed flag and removeCallbacksAndMessages stop messages from touching views after
 * onDestroy.
 */
package cn.dradaria.nubiashop;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.e;
import android.support.v4.view.ViewPager;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.dradaria.nubiashop.b.AddressService;
import cn.dradaria.nubiashop.f.Logger;
import cn.dradaria.nubiashop.model.AccountManager;
import cn.dradaria.nubiashop.model.BeanRecord;
import cn.dradaria.nubiashop.model.BeansCallback;
import cn.dradaria.nubiashop.view.LoadingView;
import cn.dradaria.nubiashop.view.XToast;

public class MyCowBeansActivity extends BaseFragmentActivity {
    private ViewPager pager;
    private BeansPagerAdapter pagerAdapter;
    private String[] tabTitles;
    private TextView balanceText;
    private TextView incomeTab;
    private TextView expenseTab;
    private ImageView helpButton;
    private TextView noBeansText;
    private RelativeLayout beansLayout;
    private LoadingView loadingView;
    /**
     * Last balance received. It stays 0 until the first count reply, so refreshBeans shows the
     * no-beans state until then.
     */
    private int beanCount = 0;
    private boolean destroyed = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.my_cow_beans_layout);
        setTitle(R.string.mycowbean);
        beansLayout = (RelativeLayout) findViewById(R.id.beans_layout);
        loadingView = (LoadingView) findViewById(R.id.loading);
        balanceText = (TextView) findViewById(R.id.number);
        noBeansText = (TextView) findViewById(R.id.no_beans_txt2);
        SpannableStringBuilder style = new SpannableStringBuilder(noBeansText.getText().toString());
        // Colors characters 2 and 3 of the no-beans text, since end index 4 is exclusive; the text
        // from the layout needs at least four characters or setSpan throws.
        style.setSpan(new ForegroundColorSpan(AppContext.getAppResources().getColor(R.color.cowbean_blue)),2,4, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        noBeansText.setText(style);
        noBeansText.setOnClickListener(clickListener);
        incomeTab = (TextView) findViewById(R.id.beans_in);
        incomeTab.setOnClickListener(clickListener);
        expenseTab = (TextView) findViewById(R.id.beans_out);
        expenseTab.setOnClickListener(clickListener);
        helpButton = (ImageView) findViewById(R.id.beans_help);
        helpButton.setOnClickListener(clickListener);
        tabTitles = new String[]{"income", "expense"};
        // Income is highlighted before any data arrives.
        highlightTab(0);
        pager = (ViewPager) findViewById(R.id.beans_in_and_out);
        // The loading view stays up while the count request is out.
        resetView();
        AddressService.INSTANCE.requestBeanCount(beansCallback, AccountManager.INSTANCE.getToken());
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        refreshBeans();
        destroyed = true;
        // removeCallbacksAndMessages drops the messages queued now, while the destroyed flag makes
        // handleMessage ignore any message the callback posts later.
        handler.removeCallbacksAndMessages(null);
    }
    private final BeansCallback beansCallback = new BeansCallback() {
        @Override
        public void onRecord(BeanRecord beans) {

        }

        @Override
        public void onBeanCount(int beanCount) {
            // The count is boxed into obj and unboxed again by the (int) cast in case 0.
            Message message = handler.obtainMessage(0);
            message.obj = beanCount;
            handler.sendMessage(message);
        }

        @Override
        public void onError(BeansCallback.BeanErrorType errorType, String msg) {
            // The message text goes in obj and the error type's ordinal goes in arg1.
            Message message = handler.obtainMessage(1);
            message.obj = msg;
            message.arg1 = errorType.ordinal();
            handler.sendMessage(message);
        }

        @Override
        public void onInstruction(String msg) {
            Logger.info("beans_tag", "instruction: " + msg);
            Message message = handler.obtainMessage(2);
            message.obj = msg;
            handler.sendMessage(message);
        }
    };
    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.beans_in:
                    pager.a(0, true);
                    highlightTab(0);
                    break;
                case R.id.beans_out:
                    pager.a(1, true);
                    highlightTab(1);
                    break;
                case R.id.beans_help:
                // Both the help icon and the no-beans text show the loading view and ask for the
                // help link; refreshBeans clears the spinner when any reply is handled.
                case R.id.no_beans_txt2:
                    resetView();
                    AddressService.INSTANCE.requestBeanInstruction(beansCallback, AccountManager.INSTANCE.getToken());
                    break;
                default:
                    break;
            }
        }
    };
    /**
     * Created while the activity is constructed, so it is bound to that thread's looper.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (destroyed) {
                return;
            }
            // Runs before the switch, so in case 0 it still uses the previous count; the branch
            // below then sets the views for the new count.
            refreshBeans();
            switch (msg.what) {
                case 0:
                    int count = (int) msg.obj;
                    beanCount = count;
                    // A zero or negative count hides the balance layout and shows the no-beans
                    // text; a count of 12 shows the layout with "12".
                    if (beanCount <= 0) {
                        loadingView.showErrorWithIcon(R.string.no_beans);
                        beansLayout.setVisibility(View.GONE);
                        noBeansText.setVisibility(View.VISIBLE);
                    } else {
                        loadingView.hideLoading();
                        beansLayout.setVisibility(View.VISIBLE);
                        noBeansText.setVisibility(View.GONE);
                        balanceText.setText(String.valueOf(beanCount));
                    }
                    // Runs on every count reply and replaces the adapter each time, so the record
                    // pages are built anew.
                    pager.a(pageListener);
                    pagerAdapter = new BeansPagerAdapter(getSupportFragmentManager());
                    pager.a(pagerAdapter);
                    break;
                case 1:
                    String errorMsg = (String) msg.obj;
                    XToast.showToast(errorMsg, Toast.LENGTH_SHORT);
                    break;
                case 2:
                    String instruction = (String) msg.obj;
                    if(instruction != null && instruction.startsWith("http://")) {
                        Intent i = new Intent(MyCowBeansActivity.this, PrivacyStatementActivity.class);
                        i.putExtra("url",instruction);
                        startActivity(i);
                    }
                    break;
                default:
                    break;
            }
        }
    };

    private void resetView() {
        loadingView.showLoading();
        noBeansText.setVisibility(View.GONE);
    }

    /**
     * Shows the no-beans error and text when the count is 0 or less, otherwise only hides the
     * loading view; it does not touch beansLayout or the balance text.
     */
    public final synchronized void refreshBeans() {
        if (beanCount <= 0) {
            loadingView.showErrorWithIcon(R.string.no_beans);
            noBeansText.setVisibility(View.VISIBLE);
        } else {
            loadingView.hideLoading();
        }
    }

    /**
     * Index 0 colors income red and index 1 colors expense red, with the other tab gray; any other
     * index grays both tabs.
     */
    private void highlightTab(int index) {
        incomeTab.setTextColor(getResources().getColor(index == 0 ? R.color.ark_color_red_light : R.color
                .ark_color_gray_light));
        expenseTab.setTextColor(getResources().getColor(index == 1 ? R.color.ark_color_red_light : R.color
                .ark_color_gray_light));
    }
    private final class BeansPagerAdapter extends e {

        public BeansPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        /**
         * Positions 0 and 1 each get a new BeanRecordsFragment with an "isIncome" argument of true
         * or false; any other position returns null.
         */
        @Override
        public final Fragment a(int position) {
            Fragment f = null;
            Bundle args;
            switch (position) {
                case 0:
                    f = new BeanRecordsFragment();
                    args = new Bundle();
                    args.putBoolean("isIncome", true);
                    f.a(args);
                    break;
                case 1:
                    f = new BeanRecordsFragment();
                    args = new Bundle();
                    args.putBoolean("isIncome", false);
                    f.a(args);
                    break;
            }
            return f;
        }

        // -2 (POSITION_NONE): pages are always recreated
        @Override
        public final int b(Object object) {
            return -2;
        }

        /**
         * The page count follows tabTitles, which onCreate fills with two titles.
         */
        @Override
        public final int b() {
            return tabTitles.length;
        }

        /**
         * The modulo keeps the index in range, so position 3 with two titles gives "expense".
         */
        @Override
        public final CharSequence b(int position) {
            return tabTitles[position % tabTitles.length];
        }
    }

    private ViewPager.e pageListener = new ViewPager.e() {

        // Recolors the tabs for the given position, the same way a tab click does.
        @Override
        public void a(int position) {
            highlightTab(position);
        }

        @Override
        public void a(int position, float positionOffset) {
        }

        @Override
        public void b(int state) {
        }

    };
}
