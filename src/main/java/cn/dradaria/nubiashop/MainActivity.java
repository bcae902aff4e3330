/*
 * Hosts the shop's main screen: a five-page pager that only the tab bar moves, plus startup work
 * and routing of incoming intents. onCreate sends runs whose stored permissions_check is 0 to
 * ShopStartActivity. Otherwise it builds the views, registers a broadcast receiver and EventBus,
 * and starts an install report, an upgrade check, a region data refresh, link handling and a
 * login-state refresh. Network and upgrade callbacks reach the UI through MainHandler, which holds
 * the activity weakly and drops messages once it is finishing. Shared state includes
 * latestVersion, which is set before the dialog message is posted, and the static unread counters,
 * which updateLoginState clears or refetches.
 */
package cn.dradaria.nubiashop;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import cn.dradaria.nubiashop.controler.ApiController;
import cn.dradaria.nubiashop.controler.RequestCallback;
import cn.dradaria.nubiashop.db.RegionDbHelper;
import cn.dradaria.nubiashop.gson.CartCount;
import cn.dradaria.nubiashop.gson.EventInfo;
import cn.dradaria.nubiashop.gson.FileRequest;
import cn.dradaria.nubiashop.gson.Region;
import cn.dradaria.nubiashop.gson.Regions;
import cn.dradaria.nubiashop.gson.Result;
import cn.dradaria.nubiashop.model.Account;
import cn.dradaria.nubiashop.ui.account.AccountFragment;
import cn.dradaria.nubiashop.ui.account.message.MessageActivity;
import cn.dradaria.nubiashop.ui.account.ssologin.InitActivity;
import cn.dradaria.nubiashop.ui.cart.CartFragment;
import cn.dradaria.nubiashop.ui.classify.ClassificationFragment;
import cn.dradaria.nubiashop.ui.homepage.ChoicenessFragment;
import cn.dradaria.nubiashop.ui.service.DiscoverActivity;
import cn.dradaria.nubiashop.ui.service.ServiceChannelActivity;
import cn.dradaria.nubiashop.ui.service.ServiceFragment;
import cn.dradaria.nubiashop.utils.AppException;
import cn.dradaria.nubiashop.utils.DebugUtils;
import cn.dradaria.nubiashop.utils.EventBusHelper;
import cn.dradaria.nubiashop.utils.FileDownloader;
import cn.dradaria.nubiashop.utils.FootStyle;
import cn.dradaria.nubiashop.utils.NeoImageLoader;
import cn.dradaria.nubiashop.utils.Logger;
import cn.dradaria.nubiashop.utils.NetworkUtils;
import cn.dradaria.nubiashop.utils.NoScrollViewPager;
import cn.dradaria.nubiashop.utils.PrefEditor;
import cn.dradaria.nubiashop.view.LoadingView;
import cn.dradaria.nubiashop.view.TabView;
import cn.dradaria.upgrade.api.NubiaUpdateConfiguration;
import cn.dradaria.upgrade.api.NubiaUpgradeManager;
import cn.dradaria.upgrade.api.RunMode;
import cn.dradaria.upgrade.http.IDownLoadListener;
import cn.dradaria.upgrade.http.IGetVersionListener;
import cn.dradaria.upgrade.model.VersionData;

import com.sina.weibo.sdk.utils.LogUtil;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.lang.ref.WeakReference;
import java.text.DecimalFormat;
import java.util.HashMap;
import java.util.List;

public class MainActivity extends BaseFragmentActivity {
    private static final String logTag = MainActivity.class.getSimpleName();
    /**
     * Tab icon backgrounds by tab index 0–4. The order must match the pages in
     * MainPagerAdapter.getItem and the main_tab_texts array.
     */
    private static final int[] tabBackgrounds = new int[]{
            R.drawable.ns_choiceness_tab_bg, R.drawable.ns_classfication_tab_bg, R.drawable.ns_service_tab_bg,
            R.drawable.ns_cart_tab_bg, R.drawable.ns_account_tab_bg};
    private MainPagerAdapter pagerAdapter;
    private TabView tabView;
    private NoScrollViewPager viewPager;
    private long lastExitTime = 0;

    /**
     * Set only on the full onCreate path. onDestroy uses it to skip unregistering the receiver and
     * removing the download listener after the first-run path, where upgradeManager is never
     * assigned.
     */
    private boolean receiverRegistered = false;
    private NubiaUpgradeManager upgradeManager;
    private NubiaUpdateConfiguration upgradeConfig;
    /**
     * Written by the upgrade check callback before UPDATE_HANDLER_SHOW_DIALOG is posted. The
     * dialog text, its buttons and the install step all read it.
     */
    VersionData latestVersion;
    private LoadingView loadingView;
    private Dialog updateDialog;

    /**
     * Read once in onCreate; 0, which is also the default when unset, means the start screen runs
     * first. onDestroy also uses it to decide whether to end the process.
     */
    private int permissionsCheck;
    private MainHandler handler;
    /**
     * Process-wide unread counts. fetchUnreadCount sets all three to the same server value, and
     * updateLoginState resets them to 0 on logout.
     */
    public static int cartUnreadCount = 0, messageCount = 0, unreadMessageCount = 0;

    /**
     * Routes a launcher shortcut: the account action selects page 4, the cart action page 3, and
     * the service action starts ServiceChannelActivity. Each clears the stored query that
     * MainHandler later passes back in here. Every non-empty action is reported to statistics,
     * including ones that match no branch.
     */
    private void handleShortcut(String action) {
        if (!TextUtils.isEmpty(action)) {
            HashMap<String, String> map = new HashMap<>();
            map.put("key_pressure_type", action);
            StatisticsEvent.statisticesOnEvent(getApplicationContext(), "pressure_keyboard", map);
            if ("cn.dradaria.action.SHORTCUT_ACCOUNT".equals(action)) {
                viewPager.setCurrentItem(4);
                AppContext.setCurrentQuery(null);
            } else if ("cn.dradaria.action.SHORTCUT_CART".equals(action)) {
                viewPager.setCurrentItem(3);
                AppContext.setCurrentQuery(null);
            } else if ("cn.dradaria.action.SHORTCUT_SERVICE".equals(action)) {
                AppContext.setCurrentQuery(null);
                startActivity(new Intent(MainActivity.this, ServiceChannelActivity.class));
            }
        }
    }

    /**
     * Reads the int extra type, which is -1 when absent and opens nothing. Type 0 opens messages
     * if logged in; otherwise it opens the login screen with request code 9, and onActivityResult
     * opens messages after a non-cancelled result. Type 1 opens WebActivity with the passed
     * load_url. Type 2 starts the class named in activity_name, resolved against this app's
     * package through the application context.
     */
    private void handleIntentType(Intent intent) {
        int type = intent.getIntExtra("type", -1);
        Intent jumpIntent = null;
        switch (type) {
            case 0: {
                jumpIntent = new Intent();
                if (Account.INSTANCE.getLoginStatus()) {
                    jumpIntent.setClass(MainActivity.this, MessageActivity.class);
                } else {
                    jumpIntent.setClass(MainActivity.this, InitActivity.class);
                    startActivityForResult(jumpIntent, 9);
                    // Cleared so the shared startActivity below does not launch the login screen a
                    // second time.
                    jumpIntent = null;
                }
                break;
            }
            case 1:
                jumpIntent = new Intent(this, WebActivity.class);
                jumpIntent.putExtra("load_url", intent.getStringExtra("load_url"));
                break;
            case 2:
                jumpIntent = new Intent();
                jumpIntent.setClassName(AppContext.getAppContext(), intent.getStringExtra("activity_name"));
                break;
        }
        if (jumpIntent != null) {
            startActivity(jumpIntent);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Logger.info(logTag, "onCreate");
        setContentView(R.layout.main_layout);
        // Asks for dark status bar icons over content laid out behind the status bar. The tab
        // listeners switch this per tab.
        getWindow().getDecorView().setSystemUiVisibility(
                View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
        permissionsCheck = PrefEditor.readPublicInt(getApplicationContext(), "permissions_check", 0);
        // This path finishes without registering the receiver, creating the handler or checking
        // upgrades, and onDestroy accounts for that.
        if (permissionsCheck == 0) {
            startActivity(new Intent(this, ShopStartActivity.class));
            finish();
        } else {
            EventBusHelper.register(this);
            Intent intent = getIntent();
            String action = intent.getAction();
            // Stored so the shortcut is applied by MainHandler once the upgrade check has
            // answered, rather than here.
            if (!TextUtils.isEmpty(action)) {
                AppContext.setCurrentQuery(action);
            }
            Logger.info(logTag, "action:" + action);

            // Must exist before checkUpgrade, whose callbacks post to it.
            handler = new MainHandler(this);
            initViews();
            recordInstalled();
            IntentFilter filter = new IntentFilter();
            filter.addAction("action_refresh_cart_count");
            filter.addAction("cn.dradaria.loginstate.change");
            this.registerReceiver(cartReceiver, filter);
            receiverRegistered = true;
            // Shows the loading view; MainHandler hides it when the check reports any outcome.
            checkUpgrade();

            // onSaveInstanceState removes this extra, so an instance recreated from saved state
            // does not reopen the page.
            if (getIntent().hasExtra("splash_url")) {
                String url = getIntent().getStringExtra("splash_url");
                Intent loadWebIntent = new Intent(MainActivity.this, WebActivity.class);
                loadWebIntent.putExtra("load_url", url);
                startActivity(loadWebIntent);
            }
            handleIntentType(intent);

            //onCreate中判断是否登录，读取本地信息
            Account.INSTANCE.reStoreAccountInfo(AppContext.getAppContext());
            AppContext.registerPush();
            checkRegionUpdate();
            handleViewIntent(getIntent());
            // Runs after the account is restored, so the badges match the restored login status.
            updateLoginState();
        }
    }

    /**
     * Handles a VIEW intent that carries data. The intent is made current because openLinkFromUri
     * reads getIntent(). Logged-out users log in first with request code 10, and the link then
     * opens from onActivityResult. Exceptions, such as a bad linkType, are caught and only
     * printed.
     */
    private void handleViewIntent(Intent intent) {
        try {
            //处理H5跳转
            if (Intent.ACTION_VIEW.equals(intent.getAction()) && intent.getData() != null) {
                setIntent(intent);
                if (!Account.INSTANCE.getLoginStatus()) {
                    Intent initActivity = new Intent(MainActivity.this, InitActivity.class);
                    initActivity.putExtra("sync_login", true);
                    startActivityForResult(initActivity, 10);
                } else {
                    openLinkFromUri();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onStart() {
        super.onStart();

    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Removing the extra from the activity's intent is what keeps onCreate from reopening the
        // splash page after recreation.
        if (getIntent() != null && getIntent().hasExtra("splash_url")) {
            getIntent().removeExtra("splash_url");
        }
    }

    /**
     * With five pages and an offscreen limit of 4, the pager keeps every page attached instead of
     * tearing pages down on tab switches. Swiping is disabled, so pages change only through tab
     * clicks and setCurrentItem.
     */
    @SuppressLint("ResourceAsColor")
    private void initViews() {
        TabView.TabConfig tabConfig;
        loadingView = (LoadingView) findViewById(R.id.loading);
        viewPager = (NoScrollViewPager) findViewById(R.id.main_view_pager);
        viewPager.setScanScroll(false);
        tabView = (TabView) findViewById(R.id.tabView);
        pagerAdapter = new MainPagerAdapter(getSupportFragmentManager());
        viewPager.setOffscreenPageLimit(4);
        // currentTab is still 0 here, so the first page starts selected.
        tabConfig = new TabView.TabConfig(this).setPageCount(5)
                .setCurrentIndex(currentTab).setIconResIds(tabBackgrounds)
                .setTabTexts(getResources().getStringArray(R.array.main_tab_texts));
        // The account tab's flag is restored from preferences; onEventMainThread type 4 changes it
        // later.
        boolean isAccount = PrefEditor.readPrivateBoolean(getApplicationContext(), "isRedPotVisiable", false);
        tabView.setup(tabConfig, isAccount);
        tabView.setOnTabClickListener(tabClickListener);
        viewPager.setAdapter(pagerAdapter);
        viewPager.setOnPageChangeListener(pageChangeListener);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        if ("continue_buy".equals(intent.getAction())) {
            Logger.trace(logTag, "onNewIntent mViewPager.setCurrentItem(0)");
            viewPager.setCurrentItem(0);
        } else if ("classification".equals(intent.getAction())) {
            Logger.trace(logTag, "onNewIntent mViewPager.setCurrentItem(1)");
            viewPager.setCurrentItem(1);
        } else {
            // 处理3D Touch hotshortcuts
            String action = intent.getAction();
            handleShortcut(action);
            // a tapped push or widget, while the main screen runs
            handleIntentType(intent);
            // a link (a tapped notification, a browser) while the main screen runs
            handleViewIntent(intent);
        }
    }

    /**
     * Index of the page last shown; both the tab click listener and the page change listener write
     * it.
     */
    private int currentTab = 0;
    /**
     * Tab 2 never moves the pager: it opens DiscoverActivity unless discovery is blocked, and page
     * and tab selection stay as they were. Tab 3 also broadcasts a cart list refresh. Every index
     * is reported to statistics under its own event name.
     */
    private TabView.OnTabClickListener tabClickListener = new TabView.OnTabClickListener() {

        @Override
        public void onTabClick(int index) {
            Logger.trace(logTag, "onPageSelected->" + index);
            if (index == 2) {
                if (!NetworkUtils.isDiscoverBlocked()) {
                    Intent intent = new Intent(MainActivity.this, DiscoverActivity.class);
                    startActivity(intent);
                }
            } else {
                viewPager.setCurrentItem(index);
                currentTab = index;
                tabView.setCurrentTab(index);
            }
            if (index == 3) {
                Logger.trace(logTag, "sendBroadcast ACTION_REFRESH_CART_LIST");
                sendBroadcast(new Intent("action_refresh_cart_list"));
            }
            if (index == 0) {
                StatisticsEvent.statisticesOnEvent(AppContext.getAppContext(), "click_home");
            } else if (index == 1) {
                StatisticsEvent.statisticesOnEvent(AppContext.getAppContext(), "click_classification");
            } else if (index == 2) {
                StatisticsEvent.statisticesOnEvent(AppContext.getAppContext(), "home_discover");
            } else if (index == 3) {
                StatisticsEvent.statisticesOnEvent(AppContext.getAppContext(), "click_cart");
            } else if (index == 4) {
                StatisticsEvent.statisticesOnEvent(AppContext.getAppContext(), "click_account");
            }
            // From Android M on, the account page drops the light status bar flag to get light
            // icons; every other case restores dark icons.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && index == 4) {
                getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
            } else {
                getWindow().getDecorView().setSystemUiVisibility(
                        View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
            }
        }

    };

    /**
     * Reads the current intent's data. A non-empty linkUrl parameter opens in WebActivity.
     * Otherwise linkType is parsed: type 1 opens nothing, and other types use
     * NetworkUtils.getLinkIntent, which may yield nothing. A missing or non-numeric linkType makes
     * parseInt throw, and both callers catch that.
     */
    private void openLinkFromUri() {
        Uri uri = getIntent().getData();
        String linkUrl = uri.getQueryParameter("linkUrl");
        if (!TextUtils.isEmpty(linkUrl)) {
            Intent intent = new Intent(this, WebActivity.class);
            intent.putExtra("load_url", linkUrl);
            startActivity(intent);
        } else {
            int linkType = Integer.parseInt(uri.getQueryParameter("linkType"));
            Intent intent = linkType != 1 ? NetworkUtils.getLinkIntent(linkType) : null;
            if (intent != null) {
                startActivity(intent);
            }
        }
    }

    /**
     * Keeps currentTab and the tab bar in step with the shown page, reports page 2, and applies
     * the same per-page status bar flags as the click listener.
     */
    private ViewPager.OnPageChangeListener pageChangeListener = new ViewPager.OnPageChangeListener() {

        @Override
        public void onPageSelected(int index) {
            currentTab = index;
            tabView.setCurrentTab(index);
            Logger.trace(logTag, "onPageSelected->" + index);
            if (index == 2) {
                HashMap<String, String> map = new HashMap<>();
                map.put("home_discover", "home_discover");
                StatisticsEvent.statisticesOnEvent(AppContext.getAppContext(), "home_discover", map);
            }
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && index == 4) {
                getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
            } else {
                getWindow().getDecorView().setSystemUiVisibility(
                        View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
            }
        }

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

        }

        @Override
        public void onPageScrollStateChanged(int state) {

        }

    };

    /**
     * Undoes what onCreate set up and drops any messages still queued in the handler. When the
     * full path ran (permissionsCheck not 0), the process ends with System.exit after
     * super.onDestroy. The first-run path skips that so ShopStartActivity keeps running.
     */
    @Override
    protected void onDestroy() {
        NeoImageLoader.getInstance().clearMemoryCache();
        EventBusHelper.unregister(this);
        if (receiverRegistered) {
            unregisterReceiver(cartReceiver);
            upgradeManager.removeDownloadListener(downloadListener);
        }
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
        }
        NetworkUtils.stateFlag = 0;
        NetworkUtils.stateText = "";
        super.onDestroy();
        if (permissionsCheck != 0) {
            System.exit(0);
        }
    }

    /**
     * Reports device and app details until one report succeeds. new_recordedInstalled is written
     * only in onComplete, so a failed report is sent again on the next full onCreate.
     */
    private void recordInstalled() {
        if (!PrefEditor.readPublicBoolean(this, "new_recordedInstalled", false)) {
            Logger.trace("zpy", "recordInstalled");
            ApiController.getInstance().recordInstalled(new RequestCallback() {

                @Override
                public void onError(AppException exception, String reqId) {
                    Logger.trace(MainActivity.logTag, "recordInstalled onError requestCode:" + reqId);
                }

                @Override
                public void onComplete(Object info, String reqId) {
                    Logger.trace(MainActivity.logTag, "recordInstalled onComplete");
                    PrefEditor.writePublicBoolean(
                            MainActivity.this, "new_recordedInstalled", true);

                }
            }, NetworkUtils.getImei(), NetworkUtils.getModel(),
                    NetworkUtils.getAndroidVersion(), NetworkUtils.getRomVersion(),
                    NetworkUtils.getMac(),
                    NetworkUtils.getAppVersion(AppContext.getAppContext()),
                    NetworkUtils.getChannel());
        }
    }

    /**
     * Asks the server for the region file's md5 and download path. RegionLoadTask starts only when
     * both are non-empty and the md5 differs, ignoring case, from the stored region_md5. For
     * example, a stored "ABC" and a server "abc" count as equal, so nothing is downloaded.
     */
    private void checkRegionUpdate() {
        ApiController.getInstance().getAllRegions(new RequestCallback() {

            @Override
            public void onError(AppException exception, String reqId) {
                Logger.trace(MainActivity.logTag, "getAllRegions onError:" + exception.getMessage());
            }

            @Override
            public void onComplete(Object info, String reqId) {
                Logger.trace(MainActivity.logTag, "getAllRegions onComplete");
                if (info != null) {
                    FileRequest fileRequest = (FileRequest) info;
                    Logger.trace(MainActivity.logTag,
                            "md5:" + fileRequest.getFileMd5()
                                    + "  downloadPath:" + fileRequest.getDownloadPath());
                    boolean condition = !TextUtils.isEmpty(fileRequest.getFileMd5())
                            && !TextUtils.isEmpty(fileRequest.getDownloadPath());
                    if (condition) {
                        String oldMd5 = PrefEditor.readPrivateString(AppContext.getAppContext(),
                                "region_md5", "");
                        Logger.trace(MainActivity.logTag, "oldMd5:" + oldMd5);
                        Logger.trace(MainActivity.logTag,
                                "oldMd5 equal fileMd5:" + oldMd5.toLowerCase()
                                        .equals(fileRequest.getFileMd5().toLowerCase()));
                        if (!oldMd5.toLowerCase().equals(fileRequest.getFileMd5().toLowerCase())) {
                            LogUtil.i(logTag, "equal");
                            new RegionLoadTask().execute(fileRequest);
                        }
                    }
                }

            }
        });

    }

    /**
     * A static nested class, so the task holds no reference to the activity. It downloads the file
     * (code 0 means success), reads it back, parses it with Gson into Regions and passes a
     * non-empty list to RegionDbHelper.update. region_md5 is written only when that update returns
     * true, so a failed download, parse or update leaves the old md5 and the download runs again
     * on a later start.
     */
    private static class RegionLoadTask extends AsyncTask<FileRequest, Void, String> {

        @Override
        protected String doInBackground(FileRequest... fileRequests) {
            String result = "GetRegionTask: Task complete.";
            if (fileRequests != null && fileRequests.length > 0) {
                FileRequest fileRequest = fileRequests[0];
                int code = FileDownloader.download(fileRequest);
                Logger.trace(logTag, "code:" + code);
                if (code == 0) {
                    // The file is read from the data directory under its md5, e.g.
                    // <dataDir>abc.data for md5 abc.
                    String downloadPath = NetworkUtils.getDataDir() + fileRequest.getFileMd5() + ".data";
                    Logger.trace(logTag, "regionFile:" + downloadPath);
                    StringBuffer buffer = readFileToBuffer(downloadPath);
                    try {
                        Regions regions = new Regions();
                        // A missing or unparseable file makes this or the next lines throw, and
                        // the catch below leaves region_md5 unchanged.
                        regions = AppContext.getGson().fromJson(buffer.toString(), Regions.class);
                        List<Region> list = regions.getRegioninfo();
                        if (regions.getRegioninfo().size() > 0) {
                            boolean ret = RegionDbHelper.update(list);
                            Logger.trace(logTag, "ret:" + ret);
                            if (ret) {
                                PrefEditor.writePrivateString(
                                        AppContext.getAppContext(), "region_md5", fileRequest.getFileMd5());
                            }
                        }
                    } catch (Exception e) {
                        LogUtil.i(logTag, e.getMessage());
                        e.printStackTrace();
                    }
                }
            } else {
                result = "GetRegionTask:Params error.";
            }
            return result;
        }

    }

    /**
     * Joins the lines with no separators because readLine strips line breaks; JSON stays valid,
     * since its string values cannot hold raw line breaks. A missing file gives an empty buffer,
     * and a read error partway gives a partial one, instead of throwing.
     */
    private static StringBuffer readFileToBuffer(String fileName) {
        StringBuffer sb = new StringBuffer();
        BufferedReader reader = null;
        try {
            reader = new BufferedReader(new FileReader(new File(fileName)));
            String tempString = null;

            while ((tempString = reader.readLine()) != null) {
                sb.append(tempString);
            }
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (reader != null) {
                try {
                    reader.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return sb;
    }

    /**
     * Creates the fragment for each of the five positions when the pager first asks for it. The
     * order must match tabBackgrounds and the tab texts. Positions outside 0–4 throw.
     */
    private class MainPagerAdapter extends FragmentPagerAdapter {

        private MainPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            Fragment f;
            switch (position) {
                case 0:
                    f = ChoicenessFragment.newInstance();
                    break;
                case 1:
                    f = ClassificationFragment.newInstance();
                    break;
                case 2:
                    f = ServiceFragment.newInstance();
                    break;
                case 3:
                    f = CartFragment.newInstance();
                    break;
                case 4:
                    f = AccountFragment.newInstance();
                    break;
                default:
                    throw new UnsupportedOperationException();
            }
            return f;
        }

        @Override
        public int getCount() {
            return 5;
        }

    }

    /**
     * Handles the two actions registered in onCreate. A cart count broadcast stores cart_count, 0
     * when the extra is missing, and updates the badge. A login-state change reruns
     * updateLoginState, which clears or refetches the counts.
     */
    private BroadcastReceiver cartReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            Logger.trace(logTag, "BroadcastReceiver action:" + action);

            if ("action_refresh_cart_count".equals(action)
                    && tabView != null) {
                int count = intent.getIntExtra("count", 0);
                PrefEditor.writePrivateInt(context, "cart_count", count);
                tabView.setCartTab(count);
            } else if ("cn.dradaria.loginstate.change".equals(action)) {
                updateLoginState();
            }
        }
    };

    /**
     * Stores the server's unread number, posts it on EventBus as type 3 and copies it into all
     * three static counters. Errors are ignored, so the previous values remain.
     */
    private void fetchUnreadCount() {
        ApiController.getInstance().getUnreadNumber(new RequestCallback() {
            @Override
            public void onError(AppException exception, String reqId) {

            }

            @Override
            public void onComplete(Object info, String reqId) {
                int unreadCount = ((CartCount) info).getUnreadnumber();
                PrefEditor.writePrivateInt(MainActivity.this,
                        "unreadnumber",
                        unreadCount);
                EventBusHelper.post(3, unreadCount);
                messageCount = unreadMessageCount = cartUnreadCount = unreadCount;
            }
        }, Account.INSTANCE.getTokenId());
    }

    /**
     * Applies the result on the UI thread because it touches tabView. Errors leave the badge and
     * the stored count as they were.
     */
    private void fetchCartCount() {
        ApiController.getInstance().getCartCount(new RequestCallback() {
            @Override
            public void onError(AppException exception, String reqId) {

            }

            @Override
            public void onComplete(final Object info, String reqId) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        int count = ((Result) info).getResult();
                        PrefEditor.writePrivateInt(MainActivity.this, "cart_count", count);
                        if (tabView != null) {
                            tabView.setCartTab(count);
                        }
                    }
                });
            }
        }, Account.INSTANCE.getTokenId());
    }

    /**
     * EventBus delivers this on the main thread. Type 4 carries a Boolean passed to setAccountTab,
     * the same kind of flag initViews restores from preferences; other types are ignored here.
     */
    public void onEventMainThread(EventInfo info) {
        switch (info.getType()) {
            case 4:
                tabView.setAccountTab((Boolean) info.getObject());
                break;
        }
    }

    /**
     * Logged out: clears the cart badge, zeroes the counters and the stored unread number, and
     * posts 0 as type 3, the same event a fetch posts. Logged in: fetches both counts from the
     * server.
     */
    private void updateLoginState() {
        if (!Account.INSTANCE.getLoginStatus()) {
            tabView.setCartTab(0);
            messageCount = unreadMessageCount = cartUnreadCount = 0;
            PrefEditor.writePrivateInt(this, "unreadnumber", 0);
            EventBusHelper.post(3, 0);
            Logger.log("log out");
        } else {
            Logger.log("log in");
            fetchCartCount();
            fetchUnreadCount();
        }
    }

    /**
     * Builds a non-cancellable dialog from latestVersion. The update button starts a foreground
     * download with a notification and registers downloadListener, whose callbacks drive
     * MainHandler. The close button dismisses it; for a forced version it also writes 0 to
     * ignore_version_flag and finishes every activity in ActivityStackManager.
     */
    private void showUpdateDialog(String description) {
        LayoutInflater inflater = LayoutInflater.from(this);
        View updateView = inflater.inflate(R.layout.update_dialog, null);
        Button button = (Button) updateView.findViewById(R.id.update_button);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                updateDialog.dismiss();
                NubiaUpgradeManager instance = NubiaUpgradeManager.getInstance(AppContext.getAppContext(),
                        FootStyle.getAppKey(), FootStyle.getAppSecret());
                instance.debug(!DebugUtils.isReleaseBuild());
                NubiaUpdateConfiguration.Builder builder = new NubiaUpdateConfiguration.Builder();
                upgradeConfig = builder.setIcon(R.drawable.ns_icon)
                        .setNotificationTitle("商城新版本升级")
                        .setNotificationUpdateOffset(200).setShowNotification(true)
                        .setSilentDownload(false).setSilentInstall(false)
                        .setDownloadRunMode(new RunMode.ForegroundRunMode(
                                R.drawable.ns_icon, "商城新版本升级"))
                        .setInstallRunMode(new RunMode.ForegroundRunMode(
                                R.drawable.ns_icon, "商城新版本升级")).build();
                loadingView.showLoading();
                instance.setConfiguration(upgradeConfig);
                instance.addDownLoadListener(downloadListener);
                instance.startDownload(AppContext.getAppContext(), latestVersion);
            }
        });

        Button closeView = (Button) updateView.findViewById(R.id.update_close);
        closeView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                updateDialog.dismiss();
                if (latestVersion.isForce()) {
                    PrefEditor.writePublicInt(MainActivity.this, "ignore_version_flag", 0);
                    ActivityStackManager.getInstance().finishAll();
                }
            }
        });

        TextView descript = (TextView) updateView.findViewById(R.id.update_context);
        descript.setText("新版本号：" + latestVersion.getVersion() + "\n" + description);
        // Bytes to megabytes with one decimal: 5,242,880 bytes gives 5.0, so the button ends in
        // (5.0M). The "#.0" pattern prints 524,288 bytes as .5, with no leading zero.
        double a = latestVersion.getFileSize() / 1024.0 / 1024.0;
        DecimalFormat b = new DecimalFormat("#.0");
        String size = b.format(a);
        button.setText("立即更新(" + size + "M)");
        updateDialog = new Dialog(this, R.style.ctaDialog);
        updateDialog.setContentView(updateView);
        updateDialog.setCancelable(false);
        updateDialog.show();
    }

    /**
     * Turns each download event into a MainHandler message: start and resume hide the loading
     * view, completion installs, and pause or error removes this listener.
     */
    private IDownLoadListener downloadListener = new IDownLoadListener() {

        @Override
        public void onStartDownload() {
            Logger.debug(logTag, "onStartDownload");
            Message message = Message.obtain();
            message.what = MainHandler.UPDATE_HANDLER_HIDE_LOADING;
            handler.sendMessage(message);
        }

        @Override
        public void onResumeDownload() {
            Logger.debug(logTag, "onResumeDownload");
            Message message = Message.obtain();
            message.what = MainHandler.UPDATE_HANDLER_HIDE_LOADING;
            handler.sendMessage(message);
        }

        @Override
        public void onDownloadProgress(int progress) {
            Logger.debug(logTag, "onDownloadProgress:" + progress);
            Message message = Message.obtain();
            message.what = MainHandler.UPDATE_HANDLER_PROGRESS;
            message.arg1 = progress;
            handler.sendMessage(message);
        }

        @Override
        public void onDownloadComplete(String downloadPath) {
            Logger.debug(logTag, "onDownloadComplete");
            Message message = Message.obtain();
            message.what = MainHandler.UPDATE_HANDLER_INSTALL;
            handler.sendMessage(message);
        }

        @Override
        public void onDownloadPause() {
            Logger.debug(logTag, "onDownloadPause");
            Message message = Message.obtain();
            message.what = MainHandler.UPDATE_HANDLER_END;
            handler.sendMessage(message);
        }

        @Override
        public void onDownloadError(int errCode) {
            Logger.debug(logTag, "onDownloadError");
            Message message = Message.obtain();
            message.what = MainHandler.UPDATE_HANDLER_END;
            handler.sendMessage(message);
        }
    };

    /**
     * Every outcome posts one message. A non-null version is stored in latestVersion before the
     * dialog message is sent. Null data, no version and an error all post
     * UPDATE_HANDLER_NO_VERSION. Both messages hide the loading view shown here and then apply the
     * deferred shortcut.
     */
    private void checkUpgrade() {
        upgradeManager = NubiaUpgradeManager.getInstance(AppContext.getAppContext(),
                FootStyle.getAppKey(), FootStyle.getAppSecret());
        upgradeManager.debug(!DebugUtils.isReleaseBuild());
        loadingView.showLoading();
        upgradeManager.getVersion(AppContext.getAppContext(), new IGetVersionListener() {
            @Override
            public void onGetNewVersion(VersionData versionData) {
                if (versionData != null) {
                    Logger.debug(logTag, "onGetNewVersion success");
                    latestVersion = versionData;
                    handler.sendEmptyMessage(MainHandler.UPDATE_HANDLER_SHOW_DIALOG);

                } else {
                    Logger.debug(logTag, "versionData is null");
                    handler.sendEmptyMessage(MainHandler.UPDATE_HANDLER_NO_VERSION);
                }
            }

            @Override
            public void onGetNoVersion() {
                Logger.debug(logTag, "no new version");
                handler.sendEmptyMessage(MainHandler.UPDATE_HANDLER_NO_VERSION);
            }

            @Override
            public void onError(int code) {
                Logger.debug(logTag, "onError:" + code);
                handler.sendEmptyMessage(MainHandler.UPDATE_HANDLER_NO_VERSION);
            }
        });
    }

    /**
     * Request 9 comes from the message jump in handleIntentType and 10 from the link login in
     * handleViewIntent. Any result other than 0 (RESULT_CANCELED) continues to messages or to the
     * stored link.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Intent intent = new Intent();
        switch (requestCode) {
            case 9:
                if (resultCode != 0) {
                    intent.setClass(MainActivity.this, MessageActivity.class);
                    startActivity(intent);
                }
                break;
            case 10:
                if (resultCode != 0) {
                    try {
                        openLinkFromUri();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                break;
            default:
                break;
        }
    }

    /**
     * Static with a weak reference, so queued messages cannot keep a destroyed activity in memory.
     * Each message is dropped once the activity is collected or finishing. The codes come from
     * downloadListener and checkUpgrade.
     */
    private static class MainHandler extends Handler {
        private static final int UPDATE_HANDLER_HIDE_LOADING = 1;
        private static final int UPDATE_HANDLER_PROGRESS = 3;
        private static final int UPDATE_HANDLER_END = 4;
        private static final int UPDATE_HANDLER_INSTALL = 2;
        private static final int UPDATE_HANDLER_SHOW_DIALOG = 5;
        private static final int UPDATE_HANDLER_NO_VERSION = 6;

        private WeakReference<MainActivity> activityRef;

        public MainHandler(MainActivity activity) {
            super();
            this.activityRef = new WeakReference<MainActivity>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (activityRef.get() != null && !activityRef.get().isFinishing()) {
                switch (msg.what) {
                    case UPDATE_HANDLER_HIDE_LOADING:
                        activityRef.get().loadingView.hideLoading();
                        break;
                    case UPDATE_HANDLER_PROGRESS:
                        int progress = msg.arg1;
                        break;
                    case UPDATE_HANDLER_END:
                        activityRef.get().upgradeManager.removeDownloadListener(
                                activityRef.get().downloadListener);
                        break;
                    case UPDATE_HANDLER_INSTALL:
                        // Installs the version the dialog offered, then stops listening and hides
                        // the loading view shown when the update button was pressed.
                        activityRef.get().upgradeManager.install(activityRef.get(),
                                activityRef.get().latestVersion);
                        activityRef.get().upgradeManager.removeDownloadListener(
                                activityRef.get().downloadListener);
                        activityRef.get().loadingView.hideLoading();
                        break;
                    // The launcher shortcut stored in onCreate is applied only here or under
                    // NO_VERSION, that is, after the upgrade check has answered.
                    case UPDATE_HANDLER_SHOW_DIALOG:
                        activityRef.get().showUpdateDialog(
                                activityRef.get().latestVersion.getUpgradeContent());
                        activityRef.get().loadingView.hideLoading();
                        activityRef.get().handleShortcut(
                                AppContext.getCurrentQuery());
                        break;
                    case UPDATE_HANDLER_NO_VERSION:
                        activityRef.get().loadingView.hideLoading();
                        activityRef.get().upgradeManager.removeDownloadListener(
                                activityRef.get().downloadListener);
                        activityRef.get().handleShortcut(
                                AppContext.getCurrentQuery());
                        break;
                    default:
                        break;
                }

            }
        }
    }
}
