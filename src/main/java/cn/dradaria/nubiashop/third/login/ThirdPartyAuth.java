/*
 * Third-party sign-in: auth starts it; onAuthResult passes back the Activity result.
 */
package cn.dradaria.nubiashop.third.login;

import android.content.Intent;

public interface ThirdPartyAuth {
    void auth();

    void onAuthResult(int requestCode, int resultCode, Intent data);
}
