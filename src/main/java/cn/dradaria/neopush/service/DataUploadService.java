/*
 * Turns push-related intents into flat key/value maps and hands each map to a one-thread
 * background executor. onStartCommand dispatches on the intent action. Each branch reads its own
 * extras keys and calls doUploadData once, except acknowledgements of type 8, which make one call
 * per message ID. doUploadData queues a task, so tasks run one at a time in submission order, and
 * each task writes a log line with the event and type. onDestroy shuts the executor down, after
 * which new work is rejected.
 */
package cn.dradaria.neopush.service;

import android.app.Service;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;

import cn.dradaria.neopush.commons.AppUtil;
import cn.dradaria.neopush.commons.NeoLog;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * @Description: 上报数据
 */
public class DataUploadService extends Service {
	
	/**
	 * Holds one worker thread, so queued tasks run strictly in order and never in parallel; it is
	 * created with the service instance and shut down with it.
	 */
	ExecutorService singleTaskExecutorService = Executors.newSingleThreadExecutor();

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public void onCreate() {
		super.onCreate();
	}

	@Override
	public void onDestroy() {
		// Tasks already queued still finish. Later submissions throw RejectedExecutionException,
		// which doUploadData catches.
		singleTaskExecutorService.shutdown();
		super.onDestroy();
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// A sticky service can be restarted by the system with a null intent; such a start builds
		// nothing.
		if (intent != null) {
			String action = intent.getAction();
			Bundle extras = intent.getExtras();
			// 上传消息回执
			if ("push_message_ack".equals(action)) {
				if (extras != null) {
					// 消息回执类型
					int ackType = extras.getInt("message_type", 0);

					// A missing message_type reads as 0. Like any type other than 8, 9 or 11, it
					// falls to the default branch and sends nothing.
					switch (ackType) {
					// Type 8 carries parallel arrays: message ID i belongs to package name i, and
					// the bundle's qos and return code are shared by every entry. Example: IDs {5,
					// 7} with packages {"a", "b"} produce two maps, one for message "5" of "a" and
					// one for "7" of "b".
					case 8:
						long dropArray[] = extras
								.getLongArray("MESSAGE_ID_ARRAY");
						String pkgArray[] = extras
								.getStringArray("MESSAGE_PACKAGENAME_ARRAY");
						String device_id = AppUtil
								.getSolidDeviceID(getApplicationContext());
						if (dropArray != null && dropArray.length > 0) {
							for (int i = 0; i < dropArray.length; i++) {
								Map<String, Object> dropData = new HashMap<String, Object>();
								// If the package array is null or shorter than the ID array, the
								// exception is caught. That map is still sent, with only relate_id
								// and push_message_id in it.
								try {
									dropData.put("relate_id", device_id);
									dropData.put("push_message_id",
											dropArray[i] + "");
									dropData.put("app_package", pkgArray[i]);
									dropData.put("push_message_qos",
											extras.getInt("push_message_qos", 0));
									dropData.put(
											"push_message_retcode",
											extras.getInt("message_return_code",
													0));
								} catch (Exception e) {
									e.printStackTrace();
								}
								doUploadData(action, "count", "1", dropData);
							}
						}
						break;

					// Reports a single message. The ID is turned into a string, so a missing
					// message_id is sent as "0".
					case 9:
						Map<String, Object> receiveData = new HashMap<String, Object>();
						receiveData.put("relate_id", AppUtil.getSolidDeviceID(
								getApplicationContext()));
						receiveData.put("push_message_id",
								extras.getLong("message_id", 0l) + "");
						receiveData.put("app_package",
								extras.getString("package_name", ""));
						receiveData.put("push_message_qos",
								extras.getInt("push_message_qos", 0));
						receiveData.put("push_message_retcode",
								extras.getInt("message_return_code", 0));
						doUploadData(action, "count", "1", receiveData);
						break;

					// Same as type 9 but with no app_package entry.
					case 11:
						Map<String, Object> showData = new HashMap<String, Object>();
						showData.put("relate_id", AppUtil.getSolidDeviceID(
								getApplicationContext()));
						showData.put("push_message_id",
								extras.getLong("message_id", 0l) + "");
						showData.put("push_message_qos",
								extras.getInt("push_message_qos", 0));
						showData.put("push_message_retcode",
								extras.getInt("message_return_code", 0));
						doUploadData(action, "count", "1", showData);
						break;

					default:
						break;
					}
				}

			} else if ("push_message_click".equals(action)) {
				if (extras != null) {
					Map<String, Object> clickData = new HashMap<String, Object>();
					// Unlike the acknowledgement branches, relate_id comes from the sender's
					// extras rather than from AppUtil. Missing string keys are stored as null
					// values.
					clickData.put("relate_id", extras.getString("relate_id"));
					clickData.put("app_package", extras.getString("app_package"));
					clickData
							.put("push_message_id",
									extras.getString("push_message_id"));
					clickData.put("push_message_retcode",
							extras.getInt("push_message_retcode", 0));
					doUploadData(action, "count", "1", clickData);
				}
			} else if ("push_app_register".equals(action)) {
				if (extras != null) {
					Map<String, Object> registerData = new HashMap<String, Object>();
					registerData.put("relate_id", extras.getString("relate_id"));
					registerData.put("app_package",
							extras.getString("app_package"));
					registerData.put("app_version",
							extras.getString("app_version"));
					registerData.put("push_app_regid",
							extras.getString("push_app_regid"));
					registerData.put("push_app_alias",
							extras.getString("push_app_alias"));
					registerData.put("push_app_topic",
							extras.getString("push_app_topic"));
					doUploadData(action, "count", "1", registerData);
				}
			} else if ("push_app_start".equals(action) && extras != null) {
				Map<String, Object> registerData = new HashMap<String, Object>();
				registerData.put("relate_id", extras.getString("relate_id"));
				registerData
						.put("app_package", extras.getString("app_package"));
				// Here app_version is read with getInt, so a string stored under that key yields
				// 0; the register and unregister branches read it as a string.
				registerData.put("app_version", extras.getInt("app_version"));
				doUploadData(action, "count", "1", registerData);
				
			} else if ("push_app_unregister".equals(action) && extras != null) {
				HashMap<String, Object> registerData = new HashMap<String, Object>();
				registerData.put("relate_id", extras.getString("relate_id"));
				registerData
						.put("app_package", extras.getString("app_package"));
				registerData.put("app_version", extras.getString("app_version"));
				registerData.put("push_app_regid",
						extras.getString("push_app_regid"));
				registerData.put("push_unregister_reason",
						extras.getInt("push_unregister_reason"));
				doUploadData(action, "count", "1", registerData);
			} else if ("push_device_info".equals(action) && extras != null) {
				Map<String, Object> registerData = new HashMap<String, Object>();
				registerData.put("relate_id", extras.getString("relate_id"));
				registerData.put("device_info_device_brand",
						extras.getString("device_info_device_brand"));
				registerData.put("device_info_imei",
						extras.getString("device_info_imei"));
				registerData.put("device_info_model",
						extras.getString("device_info_model"));
				registerData.put("device_info_os_version",
						extras.getString("device_info_os_version"));
				registerData.put("device_info_software",
						extras.getString("device_info_software"));
				registerData.put("device_info_ui_version",
						extras.getString("device_info_ui_version"));
				doUploadData(action, "count", "1", registerData);
				
			} else if ("push_app_active".equals(action) && extras != null) {
				Map<String, Object> clickData = new HashMap<String, Object>();
				clickData.put("relate_id", extras.getString("relate_id"));
				clickData.put("app_package", extras.getString("app_package"));
				clickData.put("push_app_regid",
						extras.getString("push_app_regid"));
				doUploadData(action, "count", "1", clickData);
			}
		}
		// START_STICKY asks the system to recreate the service after it is killed, which is where
		// a null intent can come from.
		return START_STICKY;
	}

	/**
	 * Every call site passes the same "count"/"1" pair for type and value. Any exception from
	 * execute, including rejection after shutdown, is caught so onStartCommand still returns
	 * normally.
	 */
	private void doUploadData(final String event, final String type,
			final String value, final Map<String, Object> map) {
		try {
			if (singleTaskExecutorService != null) {
				singleTaskExecutorService.execute(new Runnable() {
							@Override
							public void run() {
								NeoLog.i("jdoe", "upload "+event+" type"+ type);
							}
						});
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

}
