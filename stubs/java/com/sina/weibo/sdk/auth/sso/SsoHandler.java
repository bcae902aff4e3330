/*
 * Stand-in for the Weibo SDK's authorisation handler (no registry serves the Weibo SDK; the Weibo
 * service is not rebuilt). The answer Weibo sends back to onActivityResult is taken and dropped,
 * as no Weibo app or server is reached.
 */
package com.sina.weibo.sdk.auth.sso;

import android.app.Activity;
import android.content.Intent;

public class SsoHandler {
    public SsoHandler(Activity activity) {
    }

    public void authorizeCallBack(int requestCode, int resultCode, Intent data) {
    }
}
