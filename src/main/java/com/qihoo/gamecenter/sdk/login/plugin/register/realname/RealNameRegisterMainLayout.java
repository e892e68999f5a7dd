/*
 * Hosts the real-name form and runs its server requests, closing the host activity once the
 * outcome is known. The constructor adds the form hidden and hands it `operationListener`; the
 * form then calls `submitRealName` at once to query the server's switch, and again with the user's
 * entries on each later submit. Each call encrypts the fields in an `AsyncTask`, posts them, and
 * in `onPostExecute` shows the form, toasts the server message, or finishes with result 103. The
 * fields `idle`, `realNameSwitchOn` and `checkingSwitch` carry state between these callbacks and
 * `handleBack`.
 */
package com.qihoo.gamecenter.sdk.login.plugin.register.realname;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.FrameLayout;
import android.widget.Toast;

import com.qihoo.gamecenter.sdk.common.crypto.KeyEncryptor;
import com.qihoo.gamecenter.sdk.common.http.HttpClientFactory;
import com.qihoo.gamecenter.sdk.common.util.DensityUtil;
import com.qihoo.gamecenter.sdk.common.util.Logger;
import com.qihoo.gamecenter.sdk.common.crypto.SecretCipher;
import com.qihoo.gamecenter.sdk.common.util.ToastUtil;
import com.qihoo.gamecenter.sdk.login.plugin.component.ProgressView;
import com.qihoo.gamecenter.sdk.login.plugin.util.ErrorLog;
import com.qihoo.gamecenter.sdk.login.plugin.util.UiUtils;

import java.net.URLEncoder;
import java.util.ArrayList;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class RealNameRegisterMainLayout extends FrameLayout {
	
	/**
	 * False from `showProgress` until `onPostExecute` has handled a reply; while false,
	 * `hideProgress(true)` swallows the back key.
	 */
	boolean idle = true;
	/**
	 * Set only from the reply's "switch" field being "1"; the form reads it through
	 * `isRealNameSwitchOn` and `handleBack` reads it to decide whether back may close.
	 */
	boolean realNameSwitchOn = false;
	/**
	 * Copied from the latest call's flag; both the background step and `onPostExecute` read this
	 * field rather than the parameter.
	 */
	boolean checkingSwitch = false;
	
	private ProgressView progressView;
	
	Activity activity;
	Intent intent;
	
	RealNameRegisterView registerView;
	
	/**
	 * The form calls this once with the flag true, when the listener is set, to query the switch,
	 * and later with false for real submissions.
	 */
	private OperationListener operationListener = new OperationListener(){
		
		@Override
		public void submitRealName(final String realName,final String idNumber,boolean isCheckRegisternSwitcher) {
			//查询开关是否打开可能会产生网络耗时,
			//如果是wifi,那么就不显示loading信息,否则显示
			checkingSwitch = isCheckRegisternSwitcher;
			
			//隐藏软键盘,忽略可能出现的异常
			try {
				// `getCurrentFocus` can return null when nothing has focus; the empty catch
				// absorbs the resulting exception.
				InputMethodManager imm = (InputMethodManager)activity.getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(activity.getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
			}catch(Exception e) {
			}
			boolean isWifi = UiUtils.isWifiConnected(activity);
			Logger.debug("RealNameRegisterMainLayout","real name register is wifi? "+isWifi);
			// A real submit always shows a dimmed overlay. A switch check shows an undimmed one
			// only off wifi; on wifi it shows none, so `idle` stays true.
			if(!isWifi) {
				if(isCheckRegisternSwitcher) {
					showProgress("    正在请求实名注册...    ", false);
				}else {
					showProgress("    正在实名注册...    ", true);
				}
			}else {
				if(!isCheckRegisternSwitcher) {
					showProgress("    正在实名注册...    ", true);
				}
			}
			
			new AsyncTask<Void, Void, String>() {

				private String signKey;

				@Override
				protected String doInBackground(Void... params) {
					StringBuilder builder = new StringBuilder();
					//如果只是获取开关状态,传递1000
					String qid = checkingSwitch? "1000":intent.getStringExtra("qihoo_user_id");
					Logger.debug("RealNameRegisterMainLayout","get qid = "+intent.getStringExtra("qihoo_user_id"));
					// Builds "qid=…&name=…&id=…"; only the name is URL-encoded. For the switch
					// check, name and id are the hint strings the form passes in.
					builder.append("qid=" + qid).append("&name=" + URLEncoder.encode(realName)).append("&id=" + idNumber);

					// A fresh key for each request encrypts the payload ("d"); the key itself is
					// encrypted separately and sent as "k".
					signKey = DensityUtil.generateKey();
					String postData = SecretCipher.encrypt(builder.toString(), signKey);
					String keyString = KeyEncryptor.getInstance().encrypt(signKey);
					Logger.debug("RealNameRegisterMainLayout","real name register url is https://sdk-api.example/internal/authentication_v2.json?k=" + keyString + "&d=" + postData);
					ArrayList<NameValuePair> pairs = new ArrayList<NameValuePair>();
					pairs.add(new BasicNameValuePair("k", keyString));
					pairs.add(new BasicNameValuePair("d", postData));
					// The server answers sealed with the request's key.
					return SecretCipher.decrypt(HttpClientFactory.getInstance(activity).post(pairs, "https://sdk-api.example/internal/authentication_v2.json?", signKey), signKey);
				}
				@Override
				protected void onPostExecute(final String result) {
					Logger.debug("RealNameRegisterMainLayout","real name register result is "+result);
					// An empty result closes the activity without calling `setResult`.
					if(!TextUtils.isEmpty(result)) {
						try {
							JSONObject reply = new JSONObject(result);
							try {
								// A missing "ret" object or a missing key throws inside this inner
								// try and lands in its catch; the outer catch only sees malformed
								// top-level JSON.
								JSONObject retJsonObject =  reply.optJSONObject("ret");
								realNameSwitchOn = retJsonObject.getString("switch").equals("1");
								Logger.debug("RealNameRegisterMainLayout",  "ret data = "+retJsonObject);
								String msg = retJsonObject.getString("msg");
								
								Logger.debug("RealNameRegisterMainLayout",  "real name register switcher = "+realNameSwitchOn+",isCheckRegisternSwitcher = "+checkingSwitch);
								// For the switch check, external callers always see the form.
								// Internal callers see it only when "prompt" is "1"; otherwise the
								// activity finishes.
								if(checkingSwitch) {
									boolean isInternalInvoke = intent.getBooleanExtra("is_internal_invoke", false);
									Logger.debug("RealNameRegisterMainLayout",  "setResult, isInternalInvoke = "+isInternalInvoke);
									if(!isInternalInvoke) {
										registerView.setVisibility(View.VISIBLE);
									}else {
										String prompt = retJsonObject.getString("prompt");
										if(prompt != null && prompt.equals("1")) {
											registerView.setVisibility(View.VISIBLE);
										}else {
											finishWithResult();
										}
									}
								}else {
									// An empty "code" becomes -1, and a non-numeric one throws
									// into the catch below. For example, "999" finishes; "0" with
									// the switch on toasts msg and keeps the form; "0" with the
									// switch off finishes.
									int compelStatus = !TextUtils.isEmpty(retJsonObject.getString("code"))? Integer.parseInt(retJsonObject.getString("code")):-1;
									if(compelStatus == 999) {
										finishWithResult();
									}else {
										if(realNameSwitchOn) {
											ToastUtil.show(activity, msg, Toast.LENGTH_SHORT);
										}else {
											finishWithResult();
										}
									}
								}
							}catch(Exception e) {
								Logger.error("RealNameRegisterMainLayout",e.getMessage(),e);
								// A failed switch check closes the activity, while a failed
								// submission leaves the form open for another try.
								if(checkingSwitch) {
									finishWithResult();
								}
							}
						}catch(JSONException e) {
							ErrorLog.log("RealNameRegisterMainLayout","post real name reg error!", e);
							if(checkingSwitch) {
								finishWithResult();
							}
						}
					}else {
						//返回的信息为空,直接关闭
						activity.finish();
					}
					
					// Runs after every non-exception branch, even after finishing, so the overlay
					// is removed and later back presses are no longer swallowed.
					hideProgress(false);
					idle = true;
				}
			}.execute();
		}
		
		@Override
		public boolean isRealNameSwitchOn() {
			return realNameSwitchOn;
		}
	};
	
	/**
	 * The context must be an `Activity` for the cast to work. `activity` and `intent` are assigned
	 * before `setOperationListener`, which starts the first request that reads them.
	 */
	public RealNameRegisterMainLayout(Context context,Intent intent){
		super(context);
		
		this.activity = (Activity)context;
		this.intent = intent;
		
		registerView = new RealNameRegisterView(activity);
		registerView.setOperationListener(operationListener);
		registerView.setVisibility(View.GONE);
		addView(registerView);
	}
	
	/**
	 * Returns the launching intent to the caller with result code 103.
	 */
	final void finishWithResult() {
		Intent intent = this.intent;
		activity.setResult(103, intent);
		activity.finish();
	}
	
	 /**
	  * Marks the layout busy. `dimbg` adds a translucent dark backdrop behind the tip.
	  */
	 public final void showProgress(String tips,boolean dimbg) {
			idle = false;
			progressView = new ProgressView(activity);
			if(dimbg)progressView.setBackgroundColor(Color.argb(80, 40, 40, 40));
			progressView.setViewTips(tips);
			progressView.start();
			addView(progressView);
		}
	 
	 /**
	  * Back first dismisses the overlay, or is swallowed while a request runs. With the switch off
	  * it closes with a result; with the switch on it returns false and leaves the key to the
	  * caller.
	  */
	 public final boolean handleBack() {
		 if(hideProgress(true)) {
	     	return true;
	     }else if(!realNameSwitchOn){
	    	 finishWithResult();
	    	 return true;
	     }
		 return false;
	 }
	 
	 /**
	  * Returns true when the back key is swallowed during a request or an overlay is removed, and
	  * false when there is nothing to dismiss.
	  */
	 public final boolean hideProgress(boolean isbackkey) {
			if (isbackkey) {
				//请求进行中时返回键只被消费,不关闭进度
				if(!idle)return true;
			}
			if (progressView != null) {
				progressView.stop();
				removeView(progressView);
				progressView = null;
				return true;
			}
			return false;
		}
	 
	 /**
	  * Implemented by the layout's listener and driven by the form's button and by
	  * `setOperationListener`.
	  */
	 public interface OperationListener{
		void submitRealName(String realName,String idNumber,boolean isCheckRegisternSwitcher);
		boolean isRealNameSwitchOn();
	}
}
