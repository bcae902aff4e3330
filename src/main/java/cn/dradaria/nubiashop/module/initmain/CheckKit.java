/*
 * Static helpers that start asynchronous GET requests through OkHttpUtils; most go to TOPAPI_URL,
 * choosing the server operation with a "method" parameter plus fixed "v" and "format" parameters.
 * Each response is parsed with Gson into a bean, and only when errorcode is 0 is the result passed
 * on: to a listener, to UpdateApp, or into the shared static App.themeSwitch. JSON syntax errors
 * are printed and then dropped, and no onError body calls a listener, so callers hear nothing when
 * a request fails.
 */
package cn.dradaria.nubiashop.module.initmain;

import android.content.Context;
import android.os.Environment;
import android.util.Log;

import cn.dradaria.nubiashop.module.app.App;
import cn.dradaria.nubiashop.module.http.ApiUrl;
import cn.dradaria.nubiashop.module.initmain.bean.AdvertisingBean;
import cn.dradaria.nubiashop.module.initmain.bean.BaseBean;
import cn.dradaria.nubiashop.module.initmain.bean.PolicyData;
import cn.dradaria.nubiashop.module.initmain.bean.ThemeSwitchBean;
import cn.dradaria.nubiashop.module.initmain.bean.VersionData;
import cn.dradaria.nubiashop.module.initmain.interfaces.AdsListener;
import cn.dradaria.nubiashop.module.initmain.interfaces.PolicyDialogListener;
import cn.dradaria.nubiashop.update.UpdateApp;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.FileCallBack;
import com.zhy.http.okhttp.callback.StringCallback;

import java.io.File;
import java.lang.reflect.Type;

import okhttp3.Call;

public class CheckKit {

    /**
     * The listener receives the ad image and ad link fields, and only when the bean parses,
     * errorcode is 0 and data is present.
     */
    public static void checkAdvertising(final AdsListener adsListener) {
        OkHttpUtils
                .get()
                .url(ApiUrl.TOPAPI_URL)
                .addParams("method", "conf.app.home.page.ad")
                .addParams("v", "v1")
                .addParams("format", "json")
                .build()
                .execute(new StringCallback() {
                    @Override
                    public void onError(Call call, Exception e, int id) {
                        // Failures are only logged; adsListener is not called.
                        Log.d("Kestrel", e.toString());
                    }

                    @Override
                    public void onResponse(String response, int id) {
                        try {

                            // Gson returns null for an empty body, which the null check below
                            // covers.
                            AdvertisingBean advertisingBean = new Gson().fromJson(response, AdvertisingBean.class);
                            if (advertisingBean != null && advertisingBean.errorcode == 0) {
                                if (advertisingBean.data != null) {
                                    adsListener.AdsEvent(advertisingBean.data.home_page_ad, advertisingBean.data.home_page_ad_link);
                                }
                            }

                        } catch (JsonSyntaxException e) {
                            e.printStackTrace();
                        }
                    }
                });
    }


    /**
     * Gives baseBean.data to the listener without a null check, so the listener may receive null
     * when errorcode is 0 but no data was sent.
     */
    public static void checkPolicy(final PolicyDialogListener policyDialogInterface) {
        OkHttpUtils
                .get()
                .url(ApiUrl.TOPAPI_URL)
                .addParams("method", "content.policy")
                .addParams("v", "v1")
                .addParams("format", "json")
                .addParams("type", "policy")
                .build()
                .execute(new StringCallback() {
                    @Override
                    public void onError(Call call, Exception e, int id) {
                    }

                    @Override
                    public void onResponse(String response, int id) {
                        Log.d("kestrel", response);
                        try {
                            Gson gson = new Gson();
                            // The anonymous TypeToken subclass keeps the generic argument, so Gson
                            // fills data as PolicyData and not as a generic map.
                            Type type = new TypeToken<BaseBean<PolicyData>>() {
                            }.getType();
                            BaseBean<PolicyData> baseBean = gson.fromJson(response, type);
                            if (baseBean != null && baseBean.errorcode == 0) {
                                policyDialogInterface.show(baseBean.data);
                            }
                        } catch (JsonSyntaxException e) {
                            e.printStackTrace();
                        }
                    }
                });
    }

    public static void checkVersion() {
        String url = "";
        OkHttpUtils
                .get()
                .url(url)
                .build()
                .execute(new FileCallBack(Environment.getExternalStorageDirectory().getAbsolutePath(), "filename.apk") {
                    @Override
                    public void onError(Call call, Exception e, int id) {
                    }

                    @Override
                    public void onResponse(File response, int id) {

                    }
                });
    }

    /**
     * Hands off only when errorcode is 0 and both data and data.version are present.
     */
    public static void checkToUpdate(final Context context) {
        OkHttpUtils
                .get()
                .url(ApiUrl.TOPAPI_URL)
                .addParams("method", "conf.app.nubia.version")
                .addParams("v", "v1")
                .addParams("format", "json")
                .build()
                .execute(new StringCallback() {
                    @Override
                    public void onError(Call call, Exception e, int id) {
                    }

                    @Override
                    public void onResponse(String response, int id) {
                        Log.d("kestrel", response);

                        try {
                            Gson gson = new Gson();
                            Type type = new TypeToken<BaseBean<VersionData>>() {
                            }.getType();
                            BaseBean<VersionData> baseBean = gson.fromJson(response, type);
                            if (baseBean != null && baseBean.errorcode == 0 && baseBean.data != null) {
                                if (baseBean.data.version != null) {
                                    Log.d("kestrel", baseBean.data.version.latest);
                                    // An UpdateApp is built with the context and not kept; after
                                    // that, the static isVersion receives the version object.
                                    new UpdateApp(context);
                                    UpdateApp.isVersion(baseBean.data.version);
                                }
                            }
                        } catch (JsonSyntaxException e) {
                            e.printStackTrace();
                        }
                    }
                });
    }

    /**
     * Writes to App.themeSwitch, a shared static, so any code reading it sees the earlier value
     * until this response has been processed.
     */
    public static void checkIsSwitchTheme(Context context) {
        Log.d("kestrel", "---checkIsSwitchTheme---");
        OkHttpUtils
                .get()
                .url(ApiUrl.TOPAPI_URL)
                .addParams("method", "switch.memorial.day.theme")
                .addParams("v", "v1")
                .addParams("format", "json")
                .build()
                .execute(new StringCallback() {
                    @Override
                    public void onError(Call call, Exception e, int id) {
                    }

                    @Override
                    public void onResponse(String response, int id) {
                        Log.d("kestrel", response);

                        try {

                            ThemeSwitchBean themeSwitchBean = new Gson().fromJson(response, ThemeSwitchBean.class);
                            if (themeSwitchBean != null && themeSwitchBean.errorcode == 0) {
                                if (themeSwitchBean.data != null) {
                                    Log.d("kestrel", "is_show = " + themeSwitchBean.data.is_show);
                                    // Copies is_show into the app-wide switch only when data is
                                    // present; if errorcode is not 0 or data is missing, the value
                                    // is left unchanged.
                                    App.themeSwitch = themeSwitchBean.data.is_show;
                                }
                            }
                        } catch (JsonSyntaxException e) {
                            e.printStackTrace();
                        }
                    }
                });
    }
}
