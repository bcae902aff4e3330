/*
 * Loads the member center from the server each time the screen resumes. It shows the member's rank
 * card, progress toward the next rank, and the list of benefits. requestMemberCenter's callback
 * posts either the result or an error description to MemberCenterHandler, which then runs
 * showMemberCenter or shows a toast on the handler's thread. showMemberCenter stores the data,
 * builds a map from rank to name, sorts the benefits, calls updateRankInfo and then notifies
 * PrivilegeAdapter, which reads memberCenter directly. Clicking a row opens
 * PrivilegeDetailActivity with the whole data and the benefit id.
 */
package cn.dradaria.nubiashop.ui.account;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.dradaria.nubiashop.AppContext;
import cn.dradaria.nubiashop.BaseFragmentActivity;
import cn.dradaria.nubiashop.R;
import cn.dradaria.nubiashop.controler.ApiController;
import cn.dradaria.nubiashop.controler.RequestCallback;
import cn.dradaria.nubiashop.gson.Benefits;
import cn.dradaria.nubiashop.gson.MemberCenter;
import cn.dradaria.nubiashop.gson.MemberRanks;
import cn.dradaria.nubiashop.utils.AppException;
import cn.dradaria.nubiashop.utils.PointLineView;
import cn.dradaria.nubiashop.view.XToast;

import java.lang.ref.WeakReference;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;

/**
 * 加载会员中心
 *
 */
public class MemberCenterActivity extends BaseFragmentActivity {
    private TextView rankView;
    private TextView creditView;
    private TextView upgradeView;
    private ImageView cardImage;
    private PointLineView pointLineView;
    private ListView privilegeList;
    private PrivilegeAdapter adapter;
    /**
     * Latest server response. It stays null until the first successful request, which keeps
     * PrivilegeAdapter at zero rows.
     */
    private MemberCenter memberCenter;
    private ImageView closeLoopButton;
    private TextView loopText;
    /**
     * Created in verifySignature on the UI thread, so the messages it receives are handled on that
     * thread.
     */
    private MemberCenterHandler handler;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(R.string.member_center);
        setContentView(R.layout.activity_member_center);
        // Views and the adapter are set up before any request is made, since onResume follows
        // onCreate and the response handler writes to these views.
        verifySignature();
    }

    /**
     * 填充布局后初始化各个view
     */
    private void verifySignature() {
        handler = new MemberCenterHandler(this);
        rankView = (TextView) findViewById(R.id.member_rank);
        cardImage = (ImageView) findViewById(R.id.member_card_item);
        creditView = (TextView) findViewById(R.id.my_cow_number);
        upgradeView = (TextView) findViewById(R.id.cow_upgrade_number);
        pointLineView = (PointLineView) findViewById(R.id.point_line_view);
        privilegeList = (ListView) findViewById(R.id.privilege);
        loopText = (TextView) findViewById(R.id.loop_text);
        closeLoopButton = (ImageView) findViewById(R.id.close_loop);
        // Closing the banner clears and hides both its text and the close button; showMemberCenter
        // reuses this by calling performClick when there is no message.
        closeLoopButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loopText.setText("");
                loopText.setVisibility(View.GONE);
                closeLoopButton.setVisibility(View.GONE);
            }
        });
        adapter = new PrivilegeAdapter();
        privilegeList.setAdapter(adapter);
    }

    /**
     * 更新卡片信息及进度条信息
     */
    private void updateRankInfo() {
        // Sorting runs before the level search, so every index used below refers to the sorted
        // list.
        Collections.sort(memberCenter.getMemberRanks(), new Comparator() {
            @Override
            public int compare(Object o1, Object o2) {
                MemberRanks m1 = (MemberRanks) o1;
                MemberRanks m2 = (MemberRanks) o2;
                return m1.getRank() > m2.getRank() ? m2.getRank() : (m1.getRank() == m2.getRank() ? 0 : -1);
            }
        });
        // Falls back to index 0 when no rank's value equals the member's rank id.
        int currentLevel = 0;
        for (int i = 0; i < memberCenter.getMemberRanks().size(); i++) {
            if (memberCenter.getMember().getMemberRankId() == memberCenter.getMemberRanks().get(i).getRank()) {
                currentLevel = i;
                break;
            }
        }
        int softtoalnumber = memberCenter.getMemberRanks().size();
        int softcurrent = memberCenter.getMember().getMemberRankId();
        // Progress inside the current level is the credit minus the current level's growth
        // threshold. Integer.parseInt throws on a non-numeric credit, and showMemberCenter catches
        // that.
        int agomount = Integer.parseInt(memberCenter.getMember().getCredit()) - memberCenter.getMemberRanks().get(currentLevel).getGrowth();
        int TheAmount;
        // The span of a level is the gap to the next threshold. At the last level there is no next
        // threshold, so the span equals the progress and the remaining amount shown is zero.
        // Example: thresholds 0, 100 and 500 with credit 250 at index 1 give progress 150 and span
        // 400, and the text asks for 250 more to reach the index-2 rank.
        if (currentLevel < softtoalnumber - 1) {
            TheAmount = memberCenter.getMemberRanks().get(currentLevel + 1).getGrowth() - memberCenter.getMemberRanks().get(currentLevel).getGrowth();
        } else {
            TheAmount = agomount;
        }
        // The bar receives the number of ranks, the member's rank id, the progress and the span.
        pointLineView.setParam(softtoalnumber, softcurrent, agomount, TheAmount);
        rankView.setText(memberCenter.getMemberRanks().get(currentLevel).getRankName() + "  ");
        creditView.setText("我的牛气值  " + memberCenter.getMember().getCredit());
        // Math.min keeps the next-rank lookup in range at the top level, where the text names the
        // current rank instead.
        upgradeView.setText("再获" + (TheAmount - agomount) + "成长值升级为"
                + memberCenter.getMemberRanks().get(Math.min(currentLevel + 1, softtoalnumber - 1)).getRankName());
        // These casts need GradientDrawable backgrounds; showMemberCenter's catch also covers a
        // ClassCastException here. The colours are fixed grays whatever the rank.
        GradientDrawable gradientDrawable = (GradientDrawable) cardImage.getBackground();
        gradientDrawable.setColor(Color.parseColor("#AAAAAA"));
        gradientDrawable = (GradientDrawable) rankView.getBackground();
        gradientDrawable.setStroke(5, Color.parseColor("#C2C2C2"));
        gradientDrawable.setColor(Color.parseColor("#8F8F8F"));
        Drawable drawable = AppContext.getAppContext().getResources().getDrawable(R.drawable.ns_ordinary_member);
        // setCompoundDrawables uses the drawable's bounds as they stand, so the bounds are set to
        // its minimum size first.
        drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
        rankView.setCompoundDrawables(drawable, null, null, null);
    }

    /**
     * 向服务器请求会员中心信息
     */

    private void requestMemberCenter() {
        // The callback only posts messages: what 1 carries the MemberCenter result and what 2
        // carries the error description, and MemberCenterHandler handles both.
        ApiController.getInstance().getMemberCenter(new RequestCallback() {
            @Override
            public void onError(AppException e, String code) {
                Message message = handler.obtainMessage();
                message.what = 2;
                message.obj = e.getDescription();
                handler.sendMessage(message);
            }

            @Override
            public void onComplete(Object result, String code) {
                Message message = handler.obtainMessage();
                message.what = 1;
                message.obj = (MemberCenter) result;
                handler.sendMessage(message);
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Requesting on every resume refreshes the data when the user returns from another screen,
        // such as the benefit detail.
        requestMemberCenter();
    }

    /**
     * 数据更新后刷新界面
     */

    private void showMemberCenter(MemberCenter center) {
        this.memberCenter = center;
        // An empty message hides the banner through the close button's listener, so that logic
        // lives in one place.
        if (!TextUtils.isEmpty(memberCenter.getMessage())) {
            loopText.setText(memberCenter.getMessage());
        } else {
            closeLoopButton.performClick();
        }
        // Maps each rank value, as a string, to its rank name and stores the map on memberCenter
        // so the adapter can name the rank a benefit requires; a duplicate rank value keeps the
        // later name.
        HashMap<String, String> hashMap = new HashMap<String, String>();
        for (int i = 0; i < memberCenter.getMemberRanks().size(); i++) {
            hashMap.put(memberCenter.getMemberRanks().get(i).getRank() + "", memberCenter.getMemberRanks().get(i).getRankName());
        }
        memberCenter.setMap(hashMap);
        // Benefits are shown in ascending sortNum order; equal values keep their relative order
        // because Collections.sort is stable.
        Collections.sort(memberCenter.getBenefits(), new Comparator() {
            @Override
            public int compare(Object o1, Object o2) {
                Benefits m1 = (Benefits) o1;
                Benefits m2 = (Benefits) o2;
                return m1.getSortNum() > m2.getSortNum() ? 1 : (m1.getSortNum() == m2.getSortNum() ? 0 : -1);
            }
        });
        // Any exception from the rank card update, such as a non-numeric credit or an empty rank
        // list, becomes a toast, and the benefit list below is still refreshed.
        try {
            updateRankInfo();
        } catch (Exception e) {
            XToast.showCenterToast("请升级版本", Gravity.CENTER, Toast.LENGTH_LONG);
        }
        adapter.notifyDataSetChanged();
    }

    @Override
    protected void onDestroy() {
        if (handler != null) {
            // Dropping queued messages stops a response that arrives after destroy from updating
            // the views.
            handler.removeCallbacksAndMessages(null);
        }
        super.onDestroy();
    }

    private static class MemberCenterHandler extends Handler {
        /**
         * A weak reference means pending messages do not keep a finished activity in memory;
         * messages are ignored once the activity has been collected.
         */
        private WeakReference<MemberCenterActivity> activityRef;

        public MemberCenterHandler(MemberCenterActivity activity) {
            activityRef = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (activityRef.get() != null) {
                MemberCenterActivity activity = activityRef.get();
                switch (msg.what) {
                    case 1:
                        // Null objects are skipped in both cases, so a missing result or
                        // description shows nothing.
                        if (msg.obj != null) {
                            activity.showMemberCenter((MemberCenter) msg.obj);
                        }
                        break;
                    case 2:
                        if (msg.obj != null) {
                            XToast.showToast((String) msg.obj, Toast.LENGTH_LONG);
                        }
                        break;
                }
            }
        }
    }


    private class PrivilegeViewHolder {
        private RelativeLayout itemLayout;
        private ImageView iconView;
        private TextView titleView;
        private TextView accessLevelView;
    }

    /**
     * Rows read memberCenter directly; showMemberCenter replaces it and then calls
     * notifyDataSetChanged.
     */
    private class PrivilegeAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            if (memberCenter != null) {
                return memberCenter.getBenefits().size();
            } else {
                return 0;
            }

        }

        @Override
        public Object getItem(int position) {
            return memberCenter != null ? memberCenter.getBenefits().get(position) : null;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            PrivilegeViewHolder holder;
            if (convertView == null) {
                holder = new PrivilegeViewHolder();
                LayoutInflater inflater = (LayoutInflater) getApplication().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                convertView = inflater.inflate(R.layout.member_privilege_item, null);
                holder.iconView = (ImageView) convertView.findViewById(R.id.member_icon);
                holder.titleView = (TextView) convertView.findViewById(R.id.member_title);
                holder.accessLevelView = (TextView) convertView.findViewById(R.id.member_access_level);
                holder.itemLayout = (RelativeLayout) convertView.findViewById(R.id.member_item);
                convertView.setTag(holder);
            } else {
                holder = (PrivilegeViewHolder) convertView.getTag();
            }
            // New and recycled rows alike show and open the benefit of their position.
            holder.titleView.setText(memberCenter.getBenefits().get(position).getTitle());
            // A benefit whose rankid is above the member's rank id is locked: the row is dimmed
            // and shows the required rank name from the map. The else branch resets the text and
            // alpha because a recycled row may still carry a locked state.
            if (memberCenter.getBenefits().get(position).getRankid() > memberCenter.getMember().getMemberRankId()) {
                holder.accessLevelView.setText((CharSequence) memberCenter.getMap().get(memberCenter.getBenefits().get(position).getRankid() + ""));
                holder.itemLayout.setAlpha((float) 0.5);
            } else {
                holder.accessLevelView.setText("");
                holder.itemLayout.setAlpha(1f);
            }
            // The whole memberCenter is passed as an extra along with the benefit id, and the
            // listener is replaced on each bind.
            holder.itemLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(MemberCenterActivity.this, PrivilegeDetailActivity.class);
                    intent.putExtra("privilege_date", memberCenter);
                    intent.putExtra("privilege_id", memberCenter.getBenefits().get(position).getId());
                    startActivity(intent);
                }
            });

            return convertView;
        }
    }
}
