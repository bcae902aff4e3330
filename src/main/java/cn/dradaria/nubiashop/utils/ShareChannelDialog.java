/*
 * Builds the share picker and shows it at once. The constructor inflates the layout and hides each
 * channel view whose 1-based position in CHANNEL_VIEWS is not listed. It then inserts the extra
 * text lines and shows a DialogPlus whose click listener forwards view ids to onChannelClick. That
 * method hands the share to ShareHelper, copies the link or opens the shares screen. It dismisses
 * the picker only when one of these handled the click.
 */
package cn.dradaria.nubiashop.utils;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.orhanobut.dialogplus.DialogPlus;
import com.orhanobut.dialogplus.OnClickListener;
import com.orhanobut.dialogplus.ViewHolder;

import java.util.Arrays;
import java.util.List;

import cn.dradaria.nubiashop.R;
import cn.dradaria.nubiashop.share.ShareHelper;
import cn.dradaria.nubiashop.share.ShareInfo;
import cn.dradaria.nubiashop.share.listener.ShareCallback;
import cn.dradaria.nubiashop.ui.account.reservation.MyShareActivity;
import cn.dradaria.nubiashop.view.XToast;

/**
 * The share channel picker, shown at once. channels lists the channels to offer, as "1,2,3":
 * 1 WeChat, 2 WeChat moments, 3 Weibo, 4 QQ friends, 5 QQ zone, 6 copy the link, 7 my shares.
 * Any lines are shown under the heading.
 */
public class ShareChannelDialog {

    /**
     * Index i stands for channel number i + 1 in the channels string, so reordering this array
     * changes which number shows which view.
     */
    private static final int[] CHANNEL_VIEWS = {R.id.share_weixin, R.id.share_weixinfriend, R.id.share_sina,
            R.id.share_friends, R.id.share_qzone, R.id.copy_link, R.id.click_share};

    private final Activity activity;

    private final ShareInfo shareInfo;

    private final ShareCallback callback;

    /**
     * Kept so that onChannelClick can dismiss the picker after handling a click.
     */
    private DialogPlus dialog;

    public ShareChannelDialog(Activity activity, String channels, ShareInfo shareInfo, ShareCallback callback,
                              String... lines) {
        this.activity = activity;
        this.shareInfo = shareInfo;
        this.callback = callback;
        View content = LayoutInflater.from(activity).inflate(R.layout.share_dialog, null);
        // Spaces are stripped and the text is split on commas, so " 1, 3" becomes ["1","3"] and
        // only i = 0 (WeChat) and i = 2 (Weibo) stay visible. Matching is by exact string, so "01"
        // matches no channel. A null channels string throws here.
        List<String> offered = Arrays.asList(channels.replace(" ", "").split(","));
        for (int i = 0; i < CHANNEL_VIEWS.length; i++) {
            content.findViewById(CHANNEL_VIEWS[i]).setVisibility(
                    offered.contains(String.valueOf(i + 1)) ? View.VISIBLE : View.GONE);
        }
        for (int i = 0; i < lines.length; i++) {
            TextView line = new TextView(activity);
            line.setGravity(Gravity.CENTER);
            line.setText(lines[i]);
            ((ViewGroup) content).addView(line, i + 1);
        }
        dialog = DialogPlus.newDialog(activity).setContentHolder(new ViewHolder(content)).setCancelable(true)
                .setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(DialogPlus dialogPlus, View view) {
                        // Clicks inside the content reach onChannelClick by their view id.
                        onChannelClick(view.getId());
                    }
                }).create();
        dialog.show();
    }

    private void onChannelClick(int id) {
        ShareHelper helper = ShareHelper.getInstance();
        switch (id) {
            case R.id.share_weixin:
                helper.shareWeixin(activity, shareInfo, false, callback);
                break;
            case R.id.share_weixinfriend:
                helper.shareWeixin(activity, shareInfo, true, callback);
                break;
            case R.id.share_sina:
                helper.shareSina(activity, shareInfo, callback);
                break;
            case R.id.share_friends:
                helper.shareQQ(activity, shareInfo, false, callback);
                break;
            case R.id.share_qzone:
                helper.shareQQ(activity, shareInfo, true, callback);
                break;
            case R.id.copy_link:
                ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
                // The clip's label is the share title and its text is the share URL.
                clipboard.setPrimaryClip(ClipData.newPlainText(shareInfo.title, shareInfo.getUrl()));
                XToast.showToast("链接已复制", Toast.LENGTH_SHORT);
                break;
            case R.id.click_share:
                activity.startActivity(new Intent(activity, MyShareActivity.class));
                break;
            // Clicks on any other view, such as the added lines, return here and leave the picker
            // open.
            default:
                return;
        }
        // Reached only after one of the channel branches, so each handled choice closes the
        // picker.
        dialog.dismiss();
    }
}
