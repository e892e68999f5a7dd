/*
 * Holds a context, a UI handler and an optional scan task with its scheduler. stopScan only clears
 * the task's suspended flag, and does nothing when no task is set.
 */
package com.qihoo.gamecenter.sdk.suspend.remote;

import android.content.Context;
import android.os.Handler;

import java.util.concurrent.ScheduledExecutorService;

public final class ScanGameManager {
	
	/** 当前上下文 */
	Context context = null;
	/** 要执行的扫描任务 */
	ScanGameRunnable scanRunnable;
	/** 用来控制UI操作的Handler */
	Handler handler;
	/** 调度Runnable执行的控制器 */
	ScheduledExecutorService scheduler;

    /** 构造函数 */
	public ScanGameManager(Context context, Handler handler){
		this.context = context;
		this.handler = handler;
	}
	
	/**
	 * 重置挂起标识
	 */
	public void stopScan(){
		if (scanRunnable != null){
			scanRunnable.clearSuspended();
		}
	}

}
