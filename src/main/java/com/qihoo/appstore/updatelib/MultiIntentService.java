/*
 * onStartCommand counts each intent up on the main thread, and each worker posts the count down
 * back to the main thread when it is done, so mRunning needs no lock. An exception in
 * onHandleIntent still reaches the finally block and decrements the count.
 */
package com.qihoo.appstore.updatelib;

import android.app.Service;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 多线程的IntentService: 每个Intent在各自的工作线程上交给 {@link #onHandleIntent(Intent)}，
 * 下载进行时仍可检测更新；全部处理完后服务自行停止。
 */
public abstract class MultiIntentService extends Service {
    private final String mName;
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private ExecutorService mExecutor;
    /** 只在主线程上读写 */
    private int mRunning;
    private int mLastStartId;

    public MultiIntentService(String name) {
        mName = name;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // A cached pool reuses idle threads and creates new ones as needed, so intents never wait
        // for each other.
        mExecutor = Executors.newCachedThreadPool(runnable -> new Thread(runnable, "MultiIntentService[" + mName + "]"));
    }

    @Override
    public int onStartCommand(final Intent intent, int flags, int startId) {
        mLastStartId = startId;
        mRunning++;
        mExecutor.execute(() -> {
            try {
                onHandleIntent(intent);
            } finally {
                mHandler.post(() -> {
                    if (--mRunning == 0) {
                        // stopSelf with the latest start id does nothing if another start arrived
                        // after that id, so a newer intent is not cut off.
                        stopSelf(mLastStartId);
                    }
                });
            }
        });
        return START_NOT_STICKY;
    }

    @Override
    public void onDestroy() {
        mExecutor.shutdown();
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    /** 在工作线程上处理一个Intent */
    protected abstract void onHandleIntent(Intent intent);
}
