/*
 * Shows a two-entry menu: tapping the flow record row opens MyNetflowActivity and tapping the
 * award row opens GiftVoucherActivity, each through a fresh explicit intent built in onClick.
 */
package cn.dradaria.nubiashop.ui.account;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;

import cn.dradaria.nubiashop.BaseFragmentActivity;
import cn.dradaria.nubiashop.R;

public class MyAwardActivity extends BaseFragmentActivity implements View.OnClickListener{

    private RelativeLayout flowRecordItem;
    private RelativeLayout awardItem;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.my_award_activity);
        setTitle(getText(R.string.my_award));
        verifySignature();
    }

    /**
     * Despite its name, it only looks up the two rows and registers this activity as their click
     * listener; it must run after setContentView.
     */
    private void verifySignature() {
        flowRecordItem = (RelativeLayout) findViewById(R.id.my_flow_cord_item);
        flowRecordItem.setOnClickListener(this);
        awardItem = (RelativeLayout) findViewById(R.id.my_award_item);
        awardItem.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // One intent is built per tap, and it is only started for the two known row ids.
        Intent intent = new Intent();
        switch (v.getId()) {
            case R.id.my_flow_cord_item:
                intent.setClass(MyAwardActivity.this, MyNetflowActivity.class);
                startActivity(intent);
                break;
            case R.id.my_award_item:
                intent.setClass(MyAwardActivity.this, GiftVoucherActivity.class);
                startActivity(intent);
                break;
            default:
                break;
        }
    }


}
