/*
 * Chooser screen shown before binding a third-party login: one button opens
 * BindNewAccountActivity, the other opens BindOldAccountActivity.
 */
package cn.dradaria.nubiashop.third.login;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import cn.dradaria.nubiashop.BaseFragmentActivity;
import cn.dradaria.nubiashop.R;

public class BindNubiaAccountActivity extends BaseFragmentActivity implements
		View.OnClickListener {
	
	private Button newAccountButton;
	
	private Button oldAccountButton;
	
	@Override
    protected void onCreate(Bundle state) {
        super.onCreate(state);
        setContentView(R.layout.bind_nubia_account);
        setTitle(R.string.bind_nubia_account);
        verifySignature();
    }
	
	
	private void verifySignature() {
		newAccountButton = (Button) findViewById(R.id.bind_new_account);
		newAccountButton.setOnClickListener(this);
		
		oldAccountButton = (Button) findViewById(R.id.bind_old_account);
		oldAccountButton.setOnClickListener(this);
	}


	/**
	 * Each choice starts its screen and finishes this one, so going back from the chosen screen
	 * skips the chooser; clicks from other ids do nothing.
	 */
	@Override
	public void onClick(View v) {
		Intent intent = new Intent();
		switch (v.getId()) {
		case R.id.bind_new_account:
			intent.setClass(this, BindNewAccountActivity.class);
			startActivity(intent);
			finish();
			break;
			
		case R.id.bind_old_account:
			intent.setClass(this, BindOldAccountActivity.class);
			startActivity(intent);
			finish();
			break;

		default:
			break;
		}
	}
}
