/*
 * Hosts a web page inside a DiscoverFragment and keeps the header's cart badge up to date.
 * onCreate registers a receiver for cart-count broadcasts, reads the "load_url" extra and swaps in
 * a fragment for it. onNewIntent repeats the load with the new intent's URL, replacing the
 * fragment, and onDestroy unregisters the receiver.
 */
package cn.dradaria.nubiashop;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.TextUtils;

import cn.dradaria.nubiashop.model.Account;
import cn.dradaria.nubiashop.ui.homepage.HeadView;
import cn.dradaria.nubiashop.ui.service.DiscoverFragment;

public class AggregateWebActivity extends BaseFragmentActivity {
    private HeadView headView;
    private String loadUrl;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.aggregate_web_layout);
        IntentFilter intent = new IntentFilter();
        intent.addAction("action_refresh_cart_count");
        registerReceiver(cartReceiver, intent);
        loadUrl = getIntent().getStringExtra("load_url");
        initHeadView();
        loadFragment();
    }

    private void initHeadView() {
        headView = findViewById(R.id.main_head);
        // The badge starts from the account's stored cart count, and broadcasts update it later.
        headView.setCartTab(Account.INSTANCE.getCartNum());
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        loadUrl = intent.getStringExtra("load_url");
        loadFragment();
    }

    /**
     * An empty or missing URL leaves the current fragment in place, so a new intent without
     * load_url does not clear the page.
     */
    private void loadFragment() {
        if (!TextUtils.isEmpty(loadUrl)) {
            DiscoverFragment fragment = new DiscoverFragment();
            fragment.setUrl(loadUrl);
            fragment.loadPage();
            getSupportFragmentManager().beginTransaction().replace(R.id.aggregate_web, fragment).commit();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (cartReceiver != null) {
            unregisterReceiver(cartReceiver);
        }
    }

    /**
     * The receiver is registered in onCreate and updates headView, which initHeadView sets right
     * after registration.
     */
    private BroadcastReceiver cartReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if ("action_refresh_cart_count".equals(intent.getAction())) {
                // A broadcast with no count extra sets the badge to 0.
                int count = intent.getIntExtra("count", 0);
                headView.setCartTab(count);
            }
        }
    };
}
