/*
 * Opens the user input screen inherited from ZUserInputActivity, adding no behavior of its own.
 */
package cn.dradaria.nubiashop;

import android.annotation.SuppressLint;
import android.os.Bundle;

import com.pribelia.view.ZUserInputActivity;

public class FeedbackActivity extends ZUserInputActivity {

	@SuppressLint("NewApi")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

}
