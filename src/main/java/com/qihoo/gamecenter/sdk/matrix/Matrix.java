/*
 * Static entry point that sets up, runs and tears down the SDK's guide matrix. init runs its setup
 * once, guarded by the shared isInited flag, and starts the logger, statistics, push and suspend
 * agents. destroy clears the flag and broadcasts "action_matrix_destroyed", so init can run again
 * afterwards. execute hands an intent's function code to PluginStarter, while invokeActivity
 * routes the intent to ContainerActivity with a registered callback id; both first stamp the
 * intent with the pay version code. The remaining getters forward to AppConfig or PayVersion.
 */
package com.qihoo.gamecenter.sdk.matrix;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.qihoo.gamecenter.sdk.activity.ContainerActivity;
import com.qihoo.gamecenter.sdk.common.IDispatcherCallback;
import com.qihoo.gamecenter.sdk.common.AppConfig;
import com.qihoo.gamecenter.sdk.common.CallbackRegistry;
import com.qihoo.gamecenter.sdk.common.prefs.AgreementStore;
import com.qihoo.gamecenter.sdk.common.util.Logger;
import com.qihoo.gamecenter.sdk.pay.PayVersion;
import com.qihoo.gamecenter.sdk.social.plugin.PluginStarter;
import com.qihoo.gamecenter.sdk.suspend.QSuspendAgent;
import com.qihoo.psdk.QPushAgent;
import com.qihoo.stat.QHStatDo;

/**
 * 引导矩阵，包括初始化、功能执行、清理等操作
 */
public class Matrix {
	private static final String TAG = "Matrix";
	/**
	 * Set by init and cleared by destroy; while it is true, further init calls do nothing, and
	 * destroy acts only once per init.
	 */
	private static boolean isInited = false;

	/**
	 * 引导矩阵销毁
	 * @param context	任意Context对象
	 */
	public static void destroy(Context context) {
		if (isInited) {
			isInited = false;
			sendMatrixDestroyBroadcast(context); // 发送矩阵销毁广播
			Log.i(TAG, "Matrix destroy");
		}
	}

	/**
	 * 引导矩阵功能执行
	 * @param context	Context对象
	 * @param intent	调用意图
	 * @param callback	回调处理接口
	 */
	public static void execute(Context context, Intent intent,
			IDispatcherCallback callback) {
		// A missing extra yields 0, which is passed on to PluginStarter unchanged.
		int functionCode = intent.getIntExtra("function_code", 0);
		// Overwrites any value the caller set; with VERSION_CODE 244 the extra is the string
		// "244", not an int.
		intent.putExtra("insdk_version", String.valueOf(PayVersion.VERSION_CODE));
		new PluginStarter().start(context, functionCode, intent, callback);
		Log.i(TAG, "Matrix execute");
	}

	/**
	 * 获取接入应用的id
	 */
	public static int getAppId(Context context) {
		return AppConfig.getAppId(context);
	}

	/**
	 * 获取接入应用的应用key
	 */
	public static String getAppKey(Context context) {
		return AppConfig.getAppKey(context);
	}

	/**
	 * 获取接入应用的渠道名称
	 */
	public static String getChannel(Context context) {
		return AppConfig.getChannel(context);
	}

	/**
	 * 获取接入应用的应用私钥
	 */
	public static String getPrivateKey(Context context) {
		return AppConfig.getPrivateKey(context);
	}

	/**
	 * 获取版本名称
	 */
	@Deprecated
	public static String getVersion(Context context) {
		return getVersionName(context);
	}

	/**
	 * 获取引导矩阵版本名称
	 */
	public static String getVersionName(Context context) {
		return PayVersion.VERSION_NAME;
	}

	/**
	 * 引导矩阵初始化
	 * @param activity	Activity对象
	 */
	public static void init(Activity activity) {
		if (!isInited) {
			isInited = true;
			// Class.forName initializes AsyncTask's class on the UI thread; a lookup failure is
			// only logged and init carries on.
			activity.runOnUiThread(new Runnable() {
				@Override
				public final void run() {
					try {
						Class.forName("android.os.AsyncTask");
					} catch (ClassNotFoundException e) {
						Logger.error(TAG, e.toString());
					}
				}
			});
			Logger.init(activity); // 初始化Logger
			Logger.init();
			// The agents get the application context, which outlives this Activity.
			QHStatDo.init(activity.getApplicationContext());
			QHStatDo.set360SdkVersion(AgreementStore.getSdkVersion(),
					AgreementStore.sdkKey, "YOUR_STAT_SECRET");
			QHStatDo.setDebug(false);
			QPushAgent.init(activity.getApplicationContext());
			QSuspendAgent.init(activity.getApplicationContext());
			Log.i(TAG, "Matrix init");
		}
	}

	/**
	 * 发起引导矩阵功能
	 * @param context	Context对象
	 * @param intent	调用意图
	 * @param callback	功能执行结果回调处理接口
	 */
	public static void invokeActivity(Context context, Intent intent,
			IDispatcherCallback callback) {
		intent.setClass(context, ContainerActivity.class); // ContainerActivity为容器Activity
		intent.putExtra("insdk_version", String.valueOf(PayVersion.VERSION_CODE));
		// Only the long id goes into the intent, not the callback object itself.
		long callbackId = CallbackRegistry.register(callback); // 登记回调并取得其id
		intent.putExtra("callback_id", callbackId);
		// Intent flags are left as the caller set them; starting from a non-Activity context
		// normally requires FLAG_ACTIVITY_NEW_TASK.
		context.startActivity(intent); // 启动容器Activity

		Logger.debug(TAG, "matrix invokeActivity, callbackId = " + callbackId
				+ " callback = " + callback); // 记录debug信息
		Log.i(TAG, "Matrix invokeActivity");
	}

	private static void sendMatrixDestroyBroadcast(Context context) {
		Intent intent = new Intent("action_matrix_destroyed"); // 发送矩阵销毁广播
		context.sendBroadcast(intent);
	}
}
