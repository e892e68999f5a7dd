/*
 * Polls the foreground task on each run and sends the handler messages that show (what 1), hide
 * (4) or reset (2) a floating menu. Each message carries a StringPair of a fresh timestamp session
 * ID and the top package. The flags suspended and menuShown, with lastPackage and retryCount,
 * carry decisions from one run to the next. markSuspended and markHandled let the handler side set
 * or clear suspended only when the session ID it holds matches the latest one sent. While the
 * keyguard is in restricted input mode, a run only sleeps.
 */
package com.qihoo.gamecenter.sdk.suspend.remote;

import android.app.ActivityManager;
import android.app.KeyguardManager;
import android.content.ComponentName;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.qihoo.gamecenter.sdk.common.util.Logger;
import com.qihoo.gamecenter.sdk.suspend.prefs.AppPrefs;

public final class ScanGameRunnable implements Runnable{

	/** 表示挂起标识是待处理状态 */
	private boolean suspended = false;
	/** 标识是否已经拉起了挂起窗口 */
	private boolean menuShown = false;
	/** 记录上一个包名 */
	private String lastPackage = null;
	/** 记录当前top应用包名 */
    private String topPackage = "";
    /** 弹出窗口的数据，由ID和包名组成 */
    private StringPair session = null;
    /** 顶层窗口的检测句柄 */
    private ActivityManager activityManager = null;
    /** 顶层窗口包名 */
    private String topPkgName = null;
    /** 上下文的组件对象 */
    private ComponentName topComponent = null;
	/** 使用的上下文 */
	private Context context = null;
	/** 用来控制UI操作的Handler */
	private Handler handler = null;
	/** 内部传递消息用的控制值 */
	private Message message = null;
	/** 当前会话ID */
	private String sessionId = "";
	
	/** 顶层应用变化时重置为 0，用于限制重复发送显示消息的次数 */
	private int retryCount = 1;
	

	/** 构造函数 */
	public ScanGameRunnable(Handler handler, Context context) {
		this.handler = handler;
		this.context = context;
	}
	
	/** 判断顶层应用包名是否发生变化 */
	private boolean checkTopChanged(){
		if(context == null) return false;
		
		ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
		// Reads only the first running task, whose topActivity is the foreground component, and
		// stores its package in topPackage as a side effect.
		ComponentName cn = am.getRunningTasks(1).get(0).topActivity;
		topPackage= cn.getPackageName();		

		// With no lastPackage recorded yet, any top counts as changed and retryCount is left
		// alone.
		if(TextUtils.isEmpty(lastPackage)){
			return true;
		}else{
			boolean isTopChanged = topPackage.equals(lastPackage) ? false : true;
			
			if(isTopChanged){
				// A switch resets the count so the show message may go out up to three times;
				// retryCount starts at 1, so the first package gets at most two sends.
				retryCount = 0;
			}
			return isTopChanged;
		}
	}
	
	/**
	 * 会话匹配时清除挂起标识
	 */
	public void markHandled(StringPair sessionObj){
		// A pair with an empty or stale ID is ignored, so only a reply to the most recent message
		// clears suspended.
		if(sessionObj != null && !TextUtils.isEmpty(sessionObj.first) && sessionObj.first.equals(sessionId)){
			suspended = false;
		}
	}
	

    /** 设置需要设置的消息ID */
	public void setPendingPackage(String pendingId){
		// An empty ID keeps the previous sessionId.
		if(!TextUtils.isEmpty(pendingId)){
			this.sessionId = pendingId;
		}
	}
	
	/** 当前顶层的窗口是否允许显示挂起菜单 */
	public boolean isTopActivityAllowed(){
		if(context == null) return true;
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
		ComponentName cn = am.getRunningTasks(1).get(0).topActivity;
		String pkgName= cn.getPackageName();
		String className = cn.getClassName();
		Logger.log("ScanGameRunnable", "context.getPackageName():"+context.getPackageName() + " --- pkgName:"+pkgName);
        
        // The test is on the activity class, not the package: listed container or payment
        // activities, any qcoinpay class, or a class AppCheckManager reports as pending.
        if( ("com.qihoo.gamecenter.sdk.activity.ContainerActivity".equals(className))
        		|| "com.qihoopay.insdk.activity.ContainerActivity".equals(className)
        		|| "com.alipay.sdk.app.H5PayActivity".equals(className)
        		|| "com.qihoopp.qcoinpay.QcoinActivity".equals(className)
        		|| (AppCheckManager.getInstance().isPendingPackage(className)) 
        		|| (className.contains("com.qihoopp.qcoinpay."))
        ){
        	return true;
        }else{
        	return false;
        }
        
	}
	/** 获取顶层应用的包名 */
	public String getTopPackageName(){
		// On failure the previous topPkgName is returned, which stays null until a lookup has
		// succeeded.
		try{
			activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
			topComponent = activityManager.getRunningTasks(1).get(0).topActivity;
			topPkgName = topComponent.getPackageName();
		}catch(Exception e){
			Logger.log("ScanGameRunnable", e);
		}
		return topPkgName;
	}
	
	/**
	 * 标识挂起窗口已经弹出，
	 */
	public void markSuspended(StringPair sessionObj){
		if(sessionObj != null && !TextUtils.isEmpty(sessionObj.first) && sessionObj.first.equals(sessionId)){
			suspended = true;
		}
	}
	
	/**
	 * 清除挂起状态
	 */
	public void clearSuspended(){
		suspended = false;
	}

	@Override
	public void run() {
		try{
			//锁屏状态判断
			KeyguardManager mKeyguardManager = (KeyguardManager) context.getSystemService(Context.KEYGUARD_SERVICE);
			
			// While the keyguard is in restricted input mode, the run sleeps 15 seconds and checks
			// nothing else; an interrupt ends the run early.
			if(mKeyguardManager != null &&  mKeyguardManager.inKeyguardRestrictedInputMode()){
				try {
					Thread.sleep(15000);
				} catch (InterruptedException e) {
					Logger.log("ScanGameRunnable", e.toString());
					return;
				}
				Logger.log("ScanGameRunnable", "执行锁屏时的任务！");
			}else{
				// 获取顶层应用包名
				topPackage = getTopPackageName();
				
				Logger.log("ScanGameRunnable", "after top judge. Top packName: " + topPackage + "--- suspendStatus:"+suspended);
				
				// On an allowed activity a reset goes out once, and menuShown blocks repeats until
				// a later branch clears it.
				if(isTopActivityAllowed()){
					if(!menuShown){
						Logger.log("ScanGameRunnable", "first show is Top packName: " + topPackage + "--- suspendStatus:"+suspended);
						message = new Message();
						message.what = 2;  // RESET_ALL_STATE
						sessionId = System.currentTimeMillis() + "";
						session = new StringPair();
				    	session.second = topPackage;
				    	session.first =  sessionId;
						message.obj = session;
						handler.sendMessage(message);
						menuShown = true;
					}

					return ;
				}else{
					// Reached when the top is not allowed; checkTopChanged is only called when a
					// flag is set, and it may reset retryCount.
					if( (suspended || menuShown)
							&& !checkTopChanged()){
						if(isTopActivityAllowed()){
							if(!menuShown){
								message = new Message();
								message.what = 2;  // RESET_ALL_STATE
								sessionId = System.currentTimeMillis() + "";
								session = new StringPair();
						    	session.second = topPackage;
						    	session.first =  sessionId;
								message.obj = session;
								handler.sendMessage(message);
								menuShown = true;
							} 
						}else{
							// Leaving an allowed activity with menuShown set sends a show message
							// once, then clears menuShown and marks the session suspended.
							if(menuShown){
								Logger.log("ScanGameRunnable", "Top packName: " + topPackage + "   .  suspendStatus:"+suspended);
								message = new Message();
								message.what = 1;  // show menu ...
								sessionId = System.currentTimeMillis() + "";
								session = new StringPair();
						    	session.second = topPackage;
						    	session.first =  sessionId;
								message.obj = session;
								handler.sendMessage(message);
								menuShown = false;
								if(!suspended) suspended = true;
							}
						}
					}else{
						// checkTopChanged runs again here and re-reads the top task; a change
						// while suspended sends a reset and clears both flags.
						if(checkTopChanged() && suspended){
							message = new Message();
							message.what = 2;  // RESET_ALL_STATE
							suspended = false;
							menuShown = false;
							sessionId = System.currentTimeMillis() + "";
							session = new StringPair();
					    	session.second = topPackage;
					    	session.first =  sessionId;
							message.obj = session;
							handler.sendMessage(message);
						}else{
							// Records the top package so the next run can detect a change.
							lastPackage = topPackage;
							menuShown = false;
							// Example: after a switch retryCount is 0, so sends happen at counts
							// 0, 1 and 2; each send also sets suspended, so another send needs
							// markHandled to clear it first.
							if(AppCheckManager.getInstance().getEnableList().contains(topPackage)){
								message = new Message();
								message.obj = topPackage;
								message.what = 1;  // show menu ...
								if (AppPrefs.hasSuspendFlag(context)){
									String pkgNames = AppPrefs.getSuspendList(context);
									// The suspend list is a colon-delimited string, so a package
									// is hidden only when it appears as :name:; suspended is reset
									// so that the hide message can still be sent.
									if(pkgNames.contains(":"+topPackage + ":"))  // 包名在挂起列表中时隐藏悬浮窗口
									{
										message.what = 4;  // HIDE_MENU ...
										suspended = false;
									}
								}
								
								if(!suspended && retryCount < 3){
									Logger.log("ScanGameRunnable", "Top packName: " + topPackage + "   .  suspendStatus:"+suspended);
									suspended = true;
									sessionId = System.currentTimeMillis() + "";
									session = new StringPair();
							    	session.second = topPackage;
							    	session.first =  sessionId;
									message.obj = session;
									handler.sendMessage(message);
									retryCount ++;
								}
							}else{
								// Packages outside the enable list cause a reset only when a menu
								// is suspended or AppCheckManager says one is shown.
								if(suspended || AppCheckManager.getInstance().isMenuShown()){  // 顶层应用不在挂起列表中时，菜单被隐藏
									message = new Message();
									message.what = 2;  // RESET_ALL_STATE
									suspended = false;
									sessionId = System.currentTimeMillis() + "";
									session = new StringPair();
							    	session.second = topPackage;
							    	session.first =  sessionId;
									message.obj = session;
									handler.sendMessage(message);
								}
							}
						}
					}
				}
			}
			
		}catch(Exception e){
			// Any runtime failure, such as an empty task list or a null context, is logged and
			// does not escape run.
			Logger.log("ScanGameRunnable", e);
		}
		
	}

}
