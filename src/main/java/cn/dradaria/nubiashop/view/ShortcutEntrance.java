/*
 * A row of shortcut entries built from an EntranceItemList: addItems inflates one item per icon
 * into a layout the caller supplies, binding each item's title and image by index. Tapping an item
 * opens its target, either a web page in WebActivity or an in-app link. For the first five
 * positions the tap also sends a statistics event carrying the item's id. Every per-item step
 * reads entranceList by index, so it must be set, as addItems does, before any item is built or
 * clicked.
 */
package cn.dradaria.nubiashop.view;

import android.content.Context;
import android.content.Intent;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.dradaria.nubiashop.AppContext;
import cn.dradaria.nubiashop.StatisticsEvent;
import cn.dradaria.nubiashop.R;
import cn.dradaria.nubiashop.WebActivity;
import cn.dradaria.nubiashop.gson.EntranceItemInfo;
import cn.dradaria.nubiashop.gson.EntranceItemList;
import cn.dradaria.nubiashop.utils.NeoImageLoader;
import cn.dradaria.nubiashop.utils.NetworkUtils;

import java.util.HashMap;

public class ShortcutEntrance extends LinearLayout {
    /**
     * Kept so that click handlers can look items up by index after addItems returns.
     */
    private EntranceItemList entranceList;

    public ShortcutEntrance(Context context) {
        super(context);
    }

    public ShortcutEntrance(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public ShortcutEntrance(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public ShortcutEntrance(Context context, AttributeSet attrs, int defStyleAttr,
            int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    /**
     * Item views go into the given parent, not into this view. The parent is cleared first, so
     * repeated calls replace its items. entranceList is read by index on every
     * click, so replacing it changes what existing items open.
     */
    public void addItems(LinearLayout parent, EntranceItemList items) {
        parent.removeAllViews();
        this.entranceList = items;
        // Each item gets width MATCH_PARENT with weight 1, so equal weights give equal shares of a
        // horizontal parent.
        LinearLayout.LayoutParams p = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT,
                LayoutParams.WRAP_CONTENT, 1);

        for (int i = 0; i < items.getIcons().size(); ++i) {
            parent.addView(createItemView(i), p);
        }
    }

    private View createItemView(final int index) {
        // Inflated without a root, so the layout's own root params are dropped and the weighted
        // params from addItems apply instead.
        LinearLayout child = (LinearLayout) inflate(getContext(), R.layout.shortcut_entrance,
                null);
        child.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // openItem runs first, so if it throws, the statistics event for this click is
                // skipped too; the catch keeps any exception from leaving onClick.
                try {
                    openItem(index);
                    // Positions 0 to 4 report events named shortcut_entrance_1 to
                    // shortcut_entrance_5, with the item's id as active_id; position 5 and later
                    // report nothing.
                    if (index == 0) {
                        // 推荐位1的点击事件上传数据
                        HashMap<String, String> extras = new HashMap<>();
                        extras.put("shortcut_entrance_id", "shortcut_entrance_1");
                        extras.put("active_id", entranceList.getIcons()
                                .get(index).getId());
                        StatisticsEvent.statisticesOnEvent(AppContext.getAppContext(),
                            "shortcut_entrance_1",
                                extras);
                    } else if (index == 1) {
                        // 推荐位2的点击事件上传数据
                        HashMap<String, String> extras = new HashMap<>();
                        extras.put("shortcut_entrance_id", "shortcut_entrance_2");
                        extras.put("active_id", entranceList.getIcons()
                                .get(index).getId());
                        StatisticsEvent.statisticesOnEvent(AppContext.getAppContext(),
                            "shortcut_entrance_2",
                                extras);
                    } else if (index == 2) {
                        // 推荐位3的点击事件上传数据
                        HashMap<String, String> extras = new HashMap<>();
                        extras.put("shortcut_entrance_id", "shortcut_entrance_3");
                        extras.put("active_id", entranceList.getIcons()
                                .get(index).getId());
                        StatisticsEvent.statisticesOnEvent(AppContext.getAppContext(),
                            "shortcut_entrance_3",
                                extras);
                    } else if (index == 3) {
                        // 推荐位4的点击事件上传数据
                        HashMap<String, String> extras = new HashMap<>();
                        extras.put("shortcut_entrance_id", "shortcut_entrance_4");
                        extras.put("active_id", entranceList.getIcons()
                                .get(index).getId());
                        StatisticsEvent.statisticesOnEvent(AppContext.getAppContext(),
                            "shortcut_entrance_4",
                                extras);
                    } else if (index == 4) {
                        // 推荐位5的点击事件上传数据
                        HashMap<String, String> extras = new HashMap<>();
                        extras.put("shortcut_entrance_id", "shortcut_entrance_5");
                        extras.put("active_id", entranceList.getIcons()
                                .get(index).getId());
                        StatisticsEvent.statisticesOnEvent(AppContext.getAppContext(),
                            "shortcut_entrance_5",
                                extras);
                    }
                } catch (Exception e) {
                }
            }
        });
        bindTitle(index, child);
        loadIcon(index, child);
        return child;
    }

    private void openItem(int index) {
        // A non-empty web link with app link 0 opens WebActivity with the URL as load_url. An
        // empty web link with a non-zero app link opens the intent NetworkUtils builds for it, or
        // shows a short toast if that intent is null. When both are set or both are empty, the tap
        // opens nothing.
        if (!TextUtils.isEmpty(entranceList.getIcons().get(index).getWebLink())
                && entranceList.getIcons().get(index).getAppLink() == 0) {
            Intent intentWeb = new Intent(AppContext.getAppContext(), WebActivity.class);
            intentWeb.putExtra("load_url", entranceList.getIcons().get(index)
                    .getWebLink());
            // Needed because the activity is started from the application context rather than from
            // an Activity.
            intentWeb.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            AppContext.getAppContext().startActivity(intentWeb);
        } else if (TextUtils.isEmpty(entranceList.getIcons().get(index).getWebLink())
                && entranceList.getIcons().get(index).getAppLink() != 0) {
            Intent intentNApp = NetworkUtils.getAppLinkIntent(entranceList.getIcons()
                    .get(index).getAppLink());
            if (intentNApp != null) {
                intentNApp.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                AppContext.getAppContext().startActivity(intentNApp);
            } else {
                XToast.showToast("此功能需新版本才能使用，请更新到最新版！", Toast.LENGTH_SHORT);
            }
        }
    }

    private void loadIcon(int index, LinearLayout parent) {
        ImageView icon = (ImageView) parent.findViewById(R.id.iv_entrance_item);
        // Loads the item's image into the icon with the app's display options and no loading
        // listener.
        NeoImageLoader.getInstance().displayImage(entranceList.getIcons().get(index).getImage(), icon,
                NetworkUtils.getDisplayOptions(AppContext.getAppContext()), null);
        icon.setVisibility(VISIBLE);
    }

    private void bindTitle(int index, LinearLayout parent) {
        TextView title = (TextView) parent.findViewById(R.id.tv_entrance_item);
        title.setText(entranceList.getIcons().get(index).getTitle());
        title.setVisibility(VISIBLE);
    }
}
