/*
 * Checks that AccountHelper.getErrorMsgId turns account server result codes into string resource
 * ids, read back as text through the application context. A code with no message of its own gets
 * the fallback id passed as the second argument.
 */
package cn.dradaria.nubiashop.account;

import static org.junit.Assert.assertEquals;

import android.content.Context;

import cn.dradaria.nubiashop.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The account server's result codes reach the user as the app's own messages. */
@RunWith(RobolectricTestRunner.class)
public class AccountHelperTest {

    @Test
    public void resultCodesBecomeMessagesAndUnknownOnesFallBack() {
        Context context = RuntimeEnvironment.getApplication();
        assertEquals("登录已过期，请重新登录", context.getString(
                AccountHelper.getErrorMsgId(AccountErrorCode.ERROR_2102, R.string.system_error)));
        assertEquals("短信发送次数已达上限", context.getString(
                AccountHelper.getErrorMsgId(AccountErrorCode.ERROR_2027, R.string.system_error)));
        // SUCCESS serves as a code with no mapped message, so the expected text is that of
        // R.string.system_error, the fallback given.
        assertEquals("系统错误", context.getString(
                AccountHelper.getErrorMsgId(AccountErrorCode.SUCCESS, R.string.system_error)));
    }
}
