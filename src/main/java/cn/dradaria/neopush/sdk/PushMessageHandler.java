package cn.dradaria.neopush.sdk;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import cn.dradaria.neopush.service.aidl.IPushMessageHandler;

/**
 * The service by which the push service knows that an app carries this SDK, and which version.
 */
public class PushMessageHandler extends Service {
    public static final int SDK_VERSION = 158;

    private final IPushMessageHandler.Stub mBinder = new IPushMessageHandler.Stub() {
        @Override
        public int getSdkVersion() {
            return SDK_VERSION;
        }
    };

    @Override
    public IBinder onBind(Intent intent) {
        return mBinder;
    }
}
