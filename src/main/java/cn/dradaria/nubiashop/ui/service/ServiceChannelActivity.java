/*
 * Shows a fixed two-entry contact list: online service and phone service. Tapping online service
 * asks ApiController for the online service URL and opens it in WebActivity. Tapping phone service
 * records a statistics event and opens the dialer. Each row is identified by its icon resource id,
 * which both the click switch and getItemId use.
 */
package cn.dradaria.nubiashop.ui.service;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import cn.dradaria.nubiashop.AppContext;
import cn.dradaria.nubiashop.BaseFragmentActivity;
import cn.dradaria.nubiashop.StatisticsEvent;
import cn.dradaria.nubiashop.R;
import cn.dradaria.nubiashop.WebActivity;
import cn.dradaria.nubiashop.controler.ApiController;
import cn.dradaria.nubiashop.controler.RequestCallback;
import cn.dradaria.nubiashop.gson.OnlineService;
import cn.dradaria.nubiashop.model.ServiceChannel;
import cn.dradaria.nubiashop.utils.AppException;
import cn.dradaria.nubiashop.utils.ResourceUtils;
import cn.dradaria.nubiashop.view.XToast;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class ServiceChannelActivity extends BaseFragmentActivity {
    private ListView channelList;
    private LayoutInflater inflater;
    /**
     * Built once in onCreate in a fixed order; the adapter and the click handler both read it by
     * position.
     */
    private  List<ServiceChannel> channels;
    private OnlineService onlineService;
    /**
     * Time of the last online-service click that actually sent a request; zero lets the first
     * click through.
     */
    private long lastOnlineClickTime = 0;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.service_channel);
        setTitle(R.string.contact_customer_title);
        channelList = (ListView) findViewById(R.id.service_channel_list);
        inflater = (LayoutInflater) this
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        channels = new ArrayList<ServiceChannel>();
        channels.add(new ServiceChannel(R.drawable.ns_onlince_service,
                R.string.online_service_title, R.string.online_service_detail));
        channels.add(new ServiceChannel(R.drawable.ns_call_service,
                R.string.call_service_title, R.string.call_service_detail));
        channelList.setAdapter(new ChannelAdapter());
        channelList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Rows are told apart by icon resource id rather than position, so reordering the
                // list keeps each action attached to its row.
                switch (channels.get(position).getIcon()) {
                    case R.drawable.ns_onlince_service:
                        // ignore repeated clicks within one second
                        long time = System.currentTimeMillis();
                        // For example, a click 800 ms after the last accepted one is ignored,
                        // while one at 1001 ms passes. The time is updated only when a request
                        // goes out, so ignored clicks do not extend the window.
                        if (time - lastOnlineClickTime > 1000) {
                            loadOnlineService();
                            lastOnlineClickTime = time;
                        }
                        break;

                    case R.drawable.ns_call_service:
                        // ACTION_DIAL opens the dialer with the number filled in, and the user
                        // still places the call. The statistics event is logged before the dialer
                        // starts.
                        Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:4000000000"));
                        HashMap<String, String> map = new HashMap<>();
                        map.put("key_customer_service", "access_telephone_customer");
                        StatisticsEvent.statisticesOnEvent(AppContext.getAppContext(), "customer_service", map);
                        startActivity(intent);
                        break;
                    default:
                        break;
                }

            }
        });
    }
    /**
     * Errors show a long toast. A result is cast to OnlineService and stored in the field, then
     * read on the UI thread. A null result or empty URL does nothing; otherwise WebActivity opens
     * the URL passed as load_url, and an online_service event is logged.
     */
    private void loadOnlineService() {
        ApiController.getInstance().requestOnlineService(new RequestCallback() {
            @Override
            public void onError(AppException e, String order) {
                XToast.showToast("网络异常或服务器异常，请稍后重试！", Toast.LENGTH_LONG);
            }

            @Override
            public void onComplete(Object result, String order) {
                onlineService = (OnlineService) result;
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (onlineService != null && !TextUtils.isEmpty(onlineService.getUrl())) {
                            Intent intent = new Intent(ServiceChannelActivity.this, WebActivity.class);
                            intent.putExtra("load_url",
                                    onlineService.getUrl());
                            startActivity(intent);
                            HashMap<String, String> map = new HashMap<>();
                            map.put("online_service", "online_service");
                            StatisticsEvent.statisticesOnEvent(AppContext.getAppContext(), "online_service", map);
                        }
                    }
                });
            }
        });
    }

    private class ChannelAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return channels.size();
        }

        @Override
        public Object getItem(int position) {
            return channels.get(position);
        }

        @Override
        public long getItemId(int position) {
            // The icon resource id doubles as the item id, matching the key the click switch uses.
            return channels.get(position).getIcon();
        }

        @Override@SuppressWarnings("deprecation")
        public View getView(int position, View convertView, ViewGroup parent) {
            // Recycled rows skip inflation, but the three view lookups run again on every call
            // because no holder is cached.
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.service_channel_item, null);
            }
            View channelIcon = convertView.findViewById(R.id.channel_icon);
            TextView channelTitle = (TextView) convertView.findViewById(R.id.channel_title);
            TextView channelDetail = (TextView) convertView.findViewById(R.id.channel_detail);
            ServiceChannel channel = channels.get(position);
            channelIcon.setBackground(convertView.getContext().getResources().getDrawable(channel.getIcon()));
            channelIcon.setBackground(ResourceUtils.getDrawable(convertView.getContext(), channel.getIcon()));
            // Title and detail are both string resource ids. The title is resolved here, while
            // setText with an int id resolves the detail itself.
            channelTitle.setText(convertView.getContext().getResources().getString(channel.getTitle()));
            channelDetail.setText(channel.getDetail());
            return convertView;
        }
    }
}
