/*
 * Public entry point of the update SDK: it starts update checks and downloads by handing them to
 * CheckUpdateService, and keeps the process-wide debug and test-mode switches in atomics that any
 * thread can read. Results come back through ResultReceiver subclasses: CheckUpdateResultReceiver
 * turns a result Bundle into CheckUpdateListener.onResult, and DownloadResultReceiver routes
 * start, progress and complete codes to a DownloadListener. In those bundles, success means
 * KEY_ERROR_CODE equals ERROR_OK. doPatchUpdate goes through the app-store package when it is
 * installed and otherwise downloads that store's package, while doUpdate builds its DownloadInfo
 * straight from the update info.
 */
package com.qihoo.appstore.updatelib;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.ResultReceiver;
import android.text.TextUtils;
import android.util.Log;

import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

/** 升级或下载管理类 */
public class UpdateManager {
    private static final String TAG = "UpdateManager";
    static final String SDK_VERSION = "2.2";

    /**
     * Result codes the service sends to DownloadResultReceiver; any other code is only logged.
     */
    static final int RESULT_START = 17;
    static final int RESULT_PROGRESSING = 18;
    static final int RESULT_COMPLETE = 19;

    static final String KEY_PROGRESS = "progress";
    static final String KEY_MAX = "max";
    
    /**
     * ERROR_OK is -1, so a Bundle without KEY_ERROR_CODE, where getInt yields 0, counts as a
     * failure.
     */
    static final int ERROR_OK = -1;
    static final int ERROR_FAIL = 2;
    public static final String KEY_UPDATE_INFO = "UpdateInfo";
    public static final String KEY_ERROR_CODE = "error_code";
    public static final String KEY_ERROR_MSG = "error_msg";
    public static final String KEY_EXCEPTION_CLASS_NAME = "ExceptionClassName";
    public static final String KEY_EXCEPTION_STACK_TRACE = "ExceptionStackTrace";
    static final String KEY_DOWNLOAD_INFO = "DownloadInfo";
    
    private static AtomicBoolean sDebug = new AtomicBoolean(false);// 默认关闭调试
    /**
     * Holds the count set by setTestMode; 0 means normal mode.
     */
    private static AtomicInteger sTestMode = new AtomicInteger(0);

    /** @see {@link #checkUpdate(Context, boolean, CheckUpdateListener)}* */
    public static void checkUpdate(Context context) {
        checkUpdate(context, false, null);
    }

    /** @see {@link #checkUpdate(Context, boolean, CheckUpdateListener)}* */
    public static void checkUpdate(Context context, CheckUpdateListener listener) {
        checkUpdate(context, false, listener);
    }

    /** @see {@link #checkUpdate(Context, boolean, CheckUpdateListener)}* */
    public static void checkUpdate(Context context, boolean showUI) {
        checkUpdate(context, showUI, null);
    }
    
    /** 开启service检测更新 */
    static void checkUpdate(Context context, boolean showUI, CheckUpdateListener listener) {
        try {
            if (listener != null) {
                CheckUpdateService.checkUpdate(context, context.getPackageName(),
                        showUI, new CheckUpdateResultReceiver(listener), false);// 使用异步检测，进行回调
            } else {
                CheckUpdateService.checkUpdate(context, context.getPackageName(), showUI, null, true);//静默检测
            }
        } catch(Exception e) {
            if(isDebug()) Log.e(TAG, "checkUpdate", e);
        }
    }

    /**
     * Lets the caller choose the package to check and the force flag directly; a null listener
     * means no receiver is attached.
     */
    public static void checkUpdate(Context context, boolean showUI, boolean forceUpdate, String packageName, CheckUpdateListener listener) {
        try {
            CheckUpdateService.checkUpdate(context, packageName, showUI, listener != null ? new CheckUpdateResultReceiver(listener) : null, forceUpdate);
        } catch (Exception e) {
            if (isDebug()) Log.e(TAG, "checkUpdate", e);
        }
    }

    /**
     * 补丁方式更新 
     * @see {@link #doPatchUpdate(Context, AppInfo, boolean, boolean, DownloadListener)}
     */
    public static boolean doPatchUpdate(Context context, AppInfo updateInfo) {
        return doPatchUpdate(context, updateInfo, true, true, null);
    }
    
    /**
     * 补丁方式更新
     * 
     * @param updateInfo
     *            升级信息
     * @param autoInstallAndOpen
     *            下载完成后是否自动安装并打开
     * @param showNotification
     *            是否显示通知栏提示
     * @param downloadListener
     *            下载监听，可为null
     */
    public static boolean doPatchUpdate(Context context, AppInfo updateInfo, boolean autoInstallAndOpen, boolean showNotification,
            DownloadListener downloadListener) {
        // Returns true once a store launch or download has been started, and false when there is
        // no new version, no store download URL, or an exception.
        boolean retVal = false;
        try {
            if (updateInfo.isNewVersion) {
                Context applicationContext = context.getApplicationContext();
                // With the store installed, the update is handed to it and nothing is downloaded
                // here.
                if (Utils.isPackageInstalled(applicationContext, "com.qihoo.appstore")) {// 安装了360手机助手的
                    Utils.startAppStoreToUpdate(applicationContext, updateInfo, updateInfo.packageName, true);
                } else {// 没有安装360手机助手的
                    if (!TextUtils.isEmpty(updateInfo.appStoreDownloadUrl)) {// 直接下载安装包
                        DownloadResultReceiver handler = (downloadListener != null) ? new DownloadResultReceiver(downloadListener) : null;
                        DownloadInfo downloadInfo = DownloadInfo.createAppStoreDownloadInfo(applicationContext, updateInfo);
                        // autoInstall is always switched off here, and the caller's choice goes to
                        // autoInstallAndOpen instead.
                        downloadInfo.autoInstall = false;
                        downloadInfo.autoInstallAndOpen = autoInstallAndOpen;//下载完成后，即进行安装，并重新启动应用
                        downloadInfo.showNotification = showNotification;
                        CheckUpdateService.startDownload(context, downloadInfo, handler);
                    } else {
                        if (isDebug()) {
                            Log.e(TAG, "服务器没有返回助手下载地址，需要后台配置");
                        }
                        // Returns false without starting anything when the server data has no
                        // store download URL.
                        return retVal;
                    }
                }
                retVal = true;
            }
        } catch (Exception e) {
            if (isDebug()) {
                Log.w(TAG, "doPatchDownload fail ", e);
            }
        }
        return retVal;
    }
    
    /**
     * 直接下载更新包 
     * @see {@link #doUpdate(Context, AppInfo, boolean, boolean, DownloadListener)}
     */
    public static boolean doUpdate(Context context, AppInfo updateInfo) {
        return doUpdate(context, updateInfo, true, true, null);
    }
    
    /**
     * 直接下载对应网络地址的安装包
     * 
     * @param context Context
     * @param updateInfo 升级信息
     * @param autoInstall 是否自动安装
     * @param showNotification 是否显示通知栏提示
     * @param downloadListener DownloadListener(可为空)
     * @return true 成功
     */
    public static boolean doUpdate(Context context, AppInfo updateInfo, boolean autoInstall, boolean showNotification,
            DownloadListener downloadListener) {
        boolean retVal = false;
        try {
            if (updateInfo.isNewVersion) {
                DownloadResultReceiver handler = (downloadListener != null) ? new DownloadResultReceiver(downloadListener) : null;
                // Unlike doPatchUpdate, the caller's choice goes to autoInstall itself, and the
                // service is started with the application context.
                DownloadInfo downloadInfo = new DownloadInfo(context, updateInfo);
                downloadInfo.autoInstall = autoInstall;
                downloadInfo.showNotification = showNotification;
                CheckUpdateService.startDownload(context.getApplicationContext(), downloadInfo, handler);
                retVal = true;
            }
        } catch (Exception e) {
            if (isDebug()) {
                Log.w(TAG, "doDirectDownload fail ", e);
            }
        }
        return retVal;
    }
    
    /** 0为非测试模式，其他为测试模式 */
    static int getTestMode() {
        return sTestMode.get();
    }

    /** 是否安装了360手机助手 */
    public static boolean isAppStoreInstalled(Context context) {
        try {
            // getApplicationInfo throws NameNotFoundException rather than returning null for an
            // absent package, so the catch is the actual not-installed path.
            ApplicationInfo appInfo = context.getPackageManager().getApplicationInfo("com.qihoo.appstore", 0);
            return (appInfo != null);
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /** 是否打开调试 */
    public static boolean isDebug() {
        return sDebug.get();
    }

    /** 是否处于自升级测试时的测试模式 */
    public static boolean isTestMode() {
        // Any non-zero count passed to setTestMode turns test mode on, negative values included.
        return getTestMode() != 0;
    }

    /** 设置是否打开调试 */
    public static void setDebug(boolean isDebug) {
        sDebug.set(isDebug);
    }

    /** 在测试环境下测试自升级  * */
    public static void setTestMode(int testTimes) {
        sTestMode.set(testTimes);
    }

    /**
     * 跳转到360手机助手中的自升级页面
     * @return 错误码，参数为空时返回-1
     */
    public static int startAppStoreToUpdate(Context contexts, String pkgName, boolean canDirectDongwload) {
        // Passes Utils' result through when both arguments are usable; otherwise returns ERROR_OK
        // (-1) without starting anything.
        if (contexts != null && !TextUtils.isEmpty(pkgName)) {
            return Utils.startAppStoreToUpdate(contexts, null, pkgName, canDirectDongwload);
        }
        return ERROR_OK;
    }

    /**
     * UI检测更新的回调接口
     * 
     * @param result 是否检测成功
     * @param resultData 检测结果
     */
    public interface CheckUpdateListener {
        void onResult(boolean result, Bundle resultData);
    }
        
    /**
     * 下载监听接口
     * 
     */
    public interface DownloadListener {
        /**
         * 开始下载
         * 
         * @param updateInfo 种子信息
         */
        void onDownloadStart(AppInfo updateInfo);

        /**
         * 下载进度
         * 
         * @param updateInfo 种子信息
         * @param progress 已下载文件的字节数
         * @param max 文件的总字节数
         */
        void onDownloadProgress(AppInfo updateInfo, long progress, long max);

        /**
         * 下载完成
         * 
         * @param updateInfo 种子信息
         * @param result true 表示下载完成
         */
        void onDownloadCompleted(AppInfo updateInfo, boolean result, Bundle resultData);
    }

    /**回调监听转换 * */
    private static class DownloadResultReceiver extends ResultReceiver implements DownloadListener {
        private DownloadListener mListener;

        /**
         * super(null) attaches no Handler, so onReceiveResult runs on the sending thread, or on a
         * binder thread when the result comes from another process.
         */
        public DownloadResultReceiver(DownloadListener listener) {
            super(null);
            this.mListener = listener;
        }

        @Override
        protected void onReceiveResult(int resultCode, Bundle resultData) {
            // All three values are read before the switch; for codes that lack them, getLong
            // yields 0 and getParcelable yields null.
            AppInfo updateInfo = resultData.getParcelable(KEY_UPDATE_INFO);
            long progress = resultData.getLong(KEY_PROGRESS);
            long max = resultData.getLong(KEY_MAX);
            switch (resultCode) {
                case RESULT_START:
                    this.onDownloadStart(updateInfo);
                    break;
                case RESULT_PROGRESSING:
                    this.onDownloadProgress(updateInfo, progress, max);
                    break;
                case RESULT_COMPLETE:
                    // Completion succeeds only when error_code is -1; a missing code reads 0 and
                    // is reported as failure.
                    int error = resultData.getInt(KEY_ERROR_CODE);
                    this.onDownloadCompleted(updateInfo, error == ERROR_OK, resultData);
                    break;
                default:
                    if (isDebug()) Log.e(TAG, "Unkown request code:" + resultCode);
            }
        }

        /**
         * Each forwarding method skips the call when no listener was given, so a receiver built
         * with null is harmless.
         */
        @Override
        public void onDownloadCompleted(AppInfo updateInfo, boolean result, Bundle resultData) {
            if (mListener != null) mListener.onDownloadCompleted(updateInfo, result, resultData);
        }

        @Override
        public void onDownloadProgress(AppInfo updateInfo, long progress, long max) {
            if (mListener != null) mListener.onDownloadProgress(updateInfo, progress, max);
        }

        @Override
        public void onDownloadStart(AppInfo updateInfo) {
            if (mListener != null) mListener.onDownloadStart(updateInfo);
        }
    }
    
    private static class CheckUpdateResultReceiver extends ResultReceiver {
        private CheckUpdateListener mListener;

        public CheckUpdateResultReceiver(CheckUpdateListener listener) {
            super(null);
            this.mListener = listener;
        }

        @Override
        protected void onReceiveResult(int resultCode, Bundle resultData) {
            // The base implementation does nothing, so the listener call below is the only effect.
            super.onReceiveResult(resultCode, resultData);
            boolean notified = false;
            try {
                if (mListener != null) {
                    // A null Bundle is replaced by one marked ERROR_FAIL, so the listener always
                    // receives a non-null Bundle, with result false.
                    if (resultData == null) {
                        resultData = new Bundle();
                        resultData.putInt(KEY_ERROR_CODE, ERROR_FAIL);// 默认为错误
                    }
                    // The result is true only if the sender stored -1; any other code, including a
                    // missing key, gives false.
                    int error = resultData.getInt(KEY_ERROR_CODE);
                    notified = true;
                    mListener.onResult(error == ERROR_OK, resultData);
                }
            } catch (Exception e) {
                if (isDebug()) Log.e(TAG, "onReceiveResult", e);
                // Also reached when the listener's own onResult throws; the listener is then not
                // called a second time for the same result.
                if (!notified) mListener.onResult(false, new Bundle());
            }
        }

    }
}
