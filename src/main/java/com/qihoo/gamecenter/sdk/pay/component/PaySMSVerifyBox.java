/*
 * A payment widget that lays out a tips line, a numeric SMS-code field, a send button and a clear
 * icon, then drives the request-and-countdown cycle. Tapping the send button calls requestSmsCode,
 * which runs a Mo9SmsVerifyTask or an SmsVerifyTask. Their callback sets the tips and either
 * starts a countdown or restores the button. The countdown reposts a Runnable every second until
 * SmsVerifyTask.Result reports no rest time for the verify key. Rest time and tips are stored per
 * verify key. That key comes from the VerifyDataGetter token, or from an MD5 of prefix plus suffix
 * when the token is empty. buildLayout must run before any other public method, because those
 * methods dereference the views it creates.
 */
package com.qihoo.gamecenter.sdk.pay.component;

import android.content.Context;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.os.AsyncTask;
import android.text.Editable;
import android.text.Html;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.ScaleAnimation;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.qihoo.gamecenter.sdk.common.async.AsyncCallback;
import com.qihoo.gamecenter.sdk.common.util.DensityUtil;
import com.qihoo.gamecenter.sdk.common.util.Logger;
import com.qihoo.gamecenter.sdk.common.utils.Md5Util;
import com.qihoo.gamecenter.sdk.pay.PayViewId;
import com.qihoo.gamecenter.sdk.pay.listener.PayActionListener;
import com.qihoo.gamecenter.sdk.pay.res.PayResources;
import com.qihoo.gamecenter.sdk.pay.task.Mo9SmsVerifyTask;
import com.qihoo.gamecenter.sdk.pay.task.SmsVerifyTask;

public class PaySMSVerifyBox extends APayWidget {
	/**
	 * Ordinals of the PayViewId entries are used as view ids, so the RelativeLayout rules in
	 * buildLayout can refer to sibling views by id.
	 */
	private static final int tipsId = PayViewId.PAY_SMS_VERIFY_TIPS.ordinal();
	private static final int inputId = PayViewId.PAY_SMS_VERIFY_INPUTOR.ordinal();
	private static final int clearId = PayViewId.PAY_SMS_VERIFY_CLEAR.ordinal();
	private static final int senderId = PayViewId.PAY_SMS_VERIFY_SENDER.ordinal();
	/**
	 * 获得验证的数据提供者.</br>
	 * 
	 * 此接口用于检查获取短信验证的提示文本和计时倒数是否过期。
	 *
	 */
	public static interface VerifyDataGetter {
		/**
		 * 获得验证Token.
		 */
		String getToken();
		/**
		 * 获得Token缓存的key值前缀.
		 */
		String getKeyPrefix();
		/**
		 * 获得Token缓存的key值后缀
		 */
		String getKeySuffix();
		/**
		 * 重置Token缓存的key值后缀
		 */
		String reset();
	}
	private TextView tipsView;
	private EditText inputView;
	private TextView sendButton;
	private ImageView clearButton;
	private PayActionListener listener;
	
	/**
	 * 支付方式
	 */
	private String payType = "BANK_QUICKPAY";
	private String firstParam;
	private String secondParam;
	private String thirdParam;
	private Intent intent;

	private String verifyKey;
	private Runnable countdownRunnable;
	private AsyncTask requestTask;
	private int smsLength = 6;
	/**
	 * Until setVerifyDataGetter supplies another getter, every method returns null. getVerifyKey
	 * then hashes the string concatenation of two nulls, which in Java is "nullnull".
	 */
	private VerifyDataGetter dataGetter = new PaySMSVerifyBox.VerifyDataGetter() {
		public final String getToken() {
			return null;
		}
		public final String getKeySuffix() {
			return null;
		}
		public final String getKeyPrefix() {
			return null;
		}
		@Override
		public String reset() {
			return null;
		}
	};
	
	/**
	 * show is passed to startCountdown as whether to write the default tip when time runs out. tip
	 * decides whether the stored tips are shown again in red. The send button is disabled first,
	 * and when time is already over, showSendButton re-enables it through a posted Runnable.
	 */
	private void refreshCountdown(boolean show, boolean tip) {
		boolean over = SmsVerifyTask.Result.getRestTime(getVerifyKey()) <= 0;
		// 更新发送按钮
		sendButton.setEnabled(false);
		inputView.setEnabled(true);
		if(over) {	// 计时已结束
			showSendButton(true);
			return;
		}
		if(tip) setVerifyTips(SmsVerifyTask.Result.getTips(getVerifyKey()), 0xFFFF5D4A);
		// Any pending tick is removed before a new chain starts, so two chains never update the
		// button at once.
		if(countdownRunnable != null) {
			removeCallbacks(countdownRunnable);
		}
		startCountdown(show);
	}

	/**
	 * Each tick reads the rest time again instead of counting locally. With 45 left, the label
	 * shows "45秒后" and "重新获取" on two lines, and a fresh Runnable is posted 1000 ms later.
	 * countdownRunnable always holds the latest pending Runnable, so one removeCallbacks call
	 * stops the whole chain.
	 */
	private void startCountdown(final boolean showDefTip) {
		countdownRunnable = new Runnable() {
			public void run() {
				long val = SmsVerifyTask.Result.getRestTime(getVerifyKey());
				if(val > 0) {
					sendButton.setText(Html.fromHtml(val+"秒后<br/>"+"重新获取"));
					countdownRunnable = new Runnable() {
						public void run() {
							startCountdown(showDefTip);
						}
					};
					postDelayed(countdownRunnable, 1000);
				} else {
					showSendButton(true);
					if(showDefTip) {
						tipsView.setTextColor(0xFF666666);
						tipsView.setText("·点击右侧按钮，可以重新获取短信校验码");
					}
				}
			}
		};
		post(countdownRunnable);
		
	}

	public PaySMSVerifyBox(Context context) {
		super(context);
	}

	@Override
	public final void buildLayout(int style) {
		this.removeAllViews();
		
		int basic = DensityUtil.dip2px(getContext(), 8);								// 边距8
		
		/*------------- Title -----------------------------------------------------------*/
		RelativeLayout.LayoutParams tipsBoxParams = 
				new RelativeLayout.LayoutParams(
						LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
		tipsBoxParams.bottomMargin = DensityUtil.dip2px(getContext(), 10);
		if(style == -65281) {
			tipsBoxParams.addRule(RelativeLayout.BELOW, inputId);
		} else {
			tipsBoxParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
			tipsBoxParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
		}
		
		tipsView = new TextView(getContext());
		tipsView.setId(tipsId);									// ID
		tipsView.setLayoutParams(tipsBoxParams);					// LayoutParams
		tipsView.setTextSize(1, DensityUtil.scaleTextSize(getContext(), 13.3f));		// TextSize
		tipsView.setTextColor(0xFF666666);			// TextColor
		
		addView(tipsView);
		
		/*------------- Input -----------------------------------------------------------*/
		RelativeLayout.LayoutParams etParams = 
					new RelativeLayout.LayoutParams(
							LayoutParams.WRAP_CONTENT, 
							DensityUtil.dip2px(getContext(), 36));
		etParams.rightMargin = DensityUtil.dip2px(getContext(), 10);
		etParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
		// The field stretches from the parent's left edge to the send button, leaving a 10dp gap.
		etParams.addRule(RelativeLayout.LEFT_OF, senderId);
		if(style == -65281) {
			etParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
		} else {
			etParams.addRule(RelativeLayout.BELOW, tipsId);
		}
		
		inputView = new EditText(getContext());
		inputView.setId(inputId);									// ID
		inputView.setLayoutParams(etParams);								// LayoutParams
		inputView.setTextSize(1, DensityUtil.scaleTextSize(getContext(), 13.3f));		// TextSize
		inputView.setTextColor(0xFF000000);				// TextColor
		inputView.setHintTextColor(0xFFCCCCCC);				// HintColor
		inputView.setHint("请输入短信校验码");					// Text
		// The filter is built from smsLength as it stands now. setSMSVerifyLength replaces the
		// filter when the length changes later.
		inputView.setFilters(new InputFilter[]{new InputFilter.LengthFilter(smsLength)});
		inputView.setInputType(InputType.TYPE_CLASS_NUMBER);
		PayResources.setStateDrawable((View) inputView, 0xC0000035, 0xC0000035, 0xC0000034);	// Background
		inputView.setPadding(basic, basic, basic, basic);						// Padding
		
		/**
		 * 完成输入处理：输入满长度后按下完成键，则通知监听者
		 */
		// 设置完成按钮，以方便触发行为
		inputView.setImeOptions(EditorInfo.IME_ACTION_DONE);
		inputView.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				// The Enter key reports IME_NULL, so hardware Enter is handled like the Done key.
				if(actionId == EditorInfo.IME_ACTION_DONE || actionId == EditorInfo.IME_NULL) {
					String input = getVerifyText();
					// The listener fires only when the text is exactly smsLength characters long.
					// For a hardware key, every event except ACTION_UP is consumed without
					// notifying, so one key press notifies the listener only once.
					if(!TextUtils.isEmpty(input) && input.length()==smsLength) {
						if(event != null && event.getAction() != KeyEvent.ACTION_UP) {
							return true;
						}
						if(listener != null) {
							listener.onAction(65291, v);
						}
						return true;
					}
				}
				return false;
			}
		});
		// After every edit the listener gets code 65287. The clear icon is visible only while the
		// field holds text.
		inputView.addTextChangedListener(new TextWatcherAdapter() {
			public void afterTextChanged(Editable s) {
				if(listener != null) {
					listener.onAction(65287, inputView);
				}
				if(TextUtils.isEmpty(s.toString())){
					clearButton.setVisibility(View.GONE);
				} else {
					clearButton.setVisibility(View.VISIBLE);
				}
			}
		});
		
		addView(inputView);
		
		/*------------- SENDER -----------------------------------------------------------*/
		RelativeLayout.LayoutParams sdParams = new RelativeLayout.LayoutParams(
							LayoutParams.WRAP_CONTENT, 
							DensityUtil.dip2px(getContext(), 36));
		sdParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		if(style == -65281) {
			sdParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
		} else {
			sdParams.addRule(RelativeLayout.BELOW, tipsId);
		}
		
		sendButton = new TextView(getContext());
		// A ColorStateList uses the first state set that matches. So pressed-and-enabled must come
		// before plain enabled, and disabled is listed last.
		ColorStateList clickColor = new ColorStateList(
				new int[][] {
						new int[]{ android.R.attr.state_pressed, android.R.attr.state_enabled},	// pressed
						new int[]{-android.R.attr.state_pressed, android.R.attr.state_enabled},		// enable
						new int[]{-android.R.attr.state_enabled}									// disable
				}, 
				new int[]{0xFF5580C8, 0xFF686868, 0xFFC7C7C7});
		sendButton.setId(senderId);
		sendButton.setLayoutParams(sdParams);
		sendButton.setTextColor(clickColor);
		sendButton.setGravity(Gravity.CENTER);
		sendButton.setTextSize(1, DensityUtil.scaleTextSize(getContext(), 13.3f));		// TextSize
		sendButton.setText("获取短信");
		PayResources.setStateDrawable((View) sendButton, 0xC0000024, 0xC0000024, 0xC0000023);	// Background
		sendButton.setPadding(basic, 0, basic, 0);						// Padding
		
		sendButton.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				requestSmsCode(getContext());
			}
		});
		
		addView(sendButton);
		
		/*------------- Clean -----------------------------------------------------------*/
		RelativeLayout.LayoutParams clParams = 
				new RelativeLayout.LayoutParams(
						DensityUtil.dip2px(getContext(), 18),
						DensityUtil.dip2px(getContext(), 18));
		clParams.rightMargin = DensityUtil.dip2px(getContext(), 8);
		clParams.topMargin = DensityUtil.dip2px(getContext(), 8);
		clParams.leftMargin = DensityUtil.dip2px(getContext(), 8);
		clParams.addRule(RelativeLayout.LEFT_OF, senderId);
		// Aligning the icon's right edge with the input makes it sit inside the field's right end.
		clParams.addRule(RelativeLayout.ALIGN_RIGHT, inputId);
		if(style == -65281) {
			clParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
		} else {
			clParams.addRule(RelativeLayout.BELOW, tipsId);
		}
		
		clearButton = new ImageView(getContext());
		clearButton.setId(clearId);
		clearButton.setVisibility(View.GONE);
		clearButton.setLayoutParams(clParams);
		clearButton.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				inputView.setText("");
			}
		});
		PayResources.setStateDrawable(clearButton, 0x4000003e, 0x4000003f, 0);
		
		addView(clearButton);
	}
	
	/**
	 * 请求获取短信验证
	 * @param context
	 */
	public final void requestSmsCode(final Context context) {
		long restTime = SmsVerifyTask.Result.getRestTime(getVerifyKey());
		if(restTime <= 0) {
			sendButton.setEnabled(false);
			// reset runs before the execute arguments are evaluated, so the token, suffix and key
			// passed to the task are read after the reset.
			dataGetter.reset();
			if(requestTask != null) {
				requestTask.cancel(true);
			}
			if(countdownRunnable != null) {
				removeCallbacks(countdownRunnable);
			}
			sendButton.setEnabled(false);
			sendButton.setText("正在请求...");
			if("CREDIT_MO9".equalsIgnoreCase(payType)){
				requestTask = new Mo9SmsVerifyTask(context, intent, createResponseCallback())
				.execute(firstParam, secondParam, thirdParam ,getVerifyKey());
			}else{
				requestTask = new SmsVerifyTask(context, intent, createResponseCallback())
				.execute(dataGetter.getToken(), dataGetter.getKeySuffix());
			}
		} else {
			String tips = SmsVerifyTask.Result.getTips(getVerifyKey());
			setVerifyTips(tips);
			if(listener != null) {
				SmsVerifyTask.Result data = new SmsVerifyTask.Result();
				data.setErrorCode(0);
				data.setErrorMessage(tips);
				listener.onActionData(65297, null, data);
			}
			refreshCountdown(true, true);
		}
	}
	
	/**
	 * 创建短信回调接口。
	 */
	private AsyncCallback.ResultListener createResponseCallback() {
		// A nonzero requestCode counts as a network failure, and a null result as a send failure;
		// both leave the button enabled. Error code 0 shows the tips, starts the countdown and
		// forwards the result. Code 20 shows the tips, disables the button and forwards the
		// result. Any other code shows red tips.
		return new AsyncCallback.ResultListener() {
			@Override
			public final void onResult(int requestCode, String requestDesc, Object data) {
				SmsVerifyTask.Result result = (SmsVerifyTask.Result)data;
				String message;
				boolean phoneOutOfTime=true;
				if(requestCode != 0) {		// 异常连接
					message = "网络不通，请稍后重试";
					setVerifyTips(message, 0xFFFF5D4A);
					phoneOutOfTime = true;
				}else if (null != result){
					int errCode = result.getErrorCode();
					message = result.getErrorMessage();
					Logger.log("PayModule.", tag, 
							"SMSVerify Response:{\"errcode\":", errCode, ",\"errmsg:\":", message, "}");
					switch (errCode) {
					case 0:		// 成功
						setVerifyTips(message);
						// The tips were just set on the line above, so neither the stored tips nor
						// the default end tip are requested here.
						refreshCountdown(false, false);
						if(listener != null) {
							listener.onActionData(65297, null, result);
						}
						return;
					case 20:
						setVerifyTips(message);
						showSendButton(false);
						if(listener != null) {
							listener.onActionData(65297, null, result);
						}
						return;
					default:	// 其他错误码
						message = TextUtils.isEmpty(message) ?
								"校验码发送失败，请稍后重试" : message;
						setVerifyTips(message, 0xFFFF5D4A);
						// 错误码23时发送按钮不可用
						phoneOutOfTime = errCode != 23;
						break;
					}
				}else{
					message = "校验码发送失败，请稍后重试";
					setVerifyTips(message, 0xFFFF5D4A);
					phoneOutOfTime = true;
				}
				showSendButton(phoneOutOfTime);
			}
		};
	}
	
	/**
	 * 重置计时
	 */
	public final void resetCountdown() {
		SmsVerifyTask.Result.setRestTime(getVerifyKey(), 0, new String[0]);
		if(countdownRunnable != null) {
			removeCallbacks(countdownRunnable);
		}
		sendButton.setText("获取短信");
	}
	
	/**
	 * 显示发送按钮
	 * @param enable
	 */
	public final void showSendButton(final boolean enable) {
		if(countdownRunnable != null) {
			removeCallbacks(countdownRunnable);
		}
		SmsVerifyTask.Result.setRestTime(getVerifyKey(), 0, new String[0]);
		sendButton.post(new Runnable() {
			public void run() {
				sendButton.setText("获取短信");
				AnimationSet set = new AnimationSet(true);
				set.addAnimation(new ScaleAnimation(1.8f, 1.0f, 1.8f, 1.0f, 
						Animation.RELATIVE_TO_SELF, 0.5f, 
						Animation.RELATIVE_TO_SELF, 0.5f));
				set.addAnimation(new AlphaAnimation(0.0f, 1.0f));
				set.setInterpolator(new DecelerateInterpolator(2f));
				set.setDuration(250);
				sendButton.startAnimation(set);
				sendButton.setEnabled(enable);
				if(listener != null) {
					listener.onAction(65296, sendButton);
				}
			}
		});
	}
	
	public final void setListener(PayActionListener listener) {
		this.listener = listener;
	}
	
	public final void checkCountdown() {
		refreshCountdown(true, true);
	}
	
	public final void checkCountdownQuiet() {
		refreshCountdown(true, false);
	}

	public final String getVerifyText() {
		return inputView.getText().toString();
	}
	
	public final boolean isVerifyComplete() {
		// Any length of at least smsLength counts as complete here. The length filter keeps the
		// text from growing past smsLength anyway.
		return !TextUtils.isEmpty(getVerifyText()) && getVerifyText().length() >= smsLength;
	}
	
	public void setVerify(String verify) {
		inputView.setText(verify);
	}
	
	public void setVerifyTips(String tip) {
		setVerifyTips(tip, 0xFF666666);
	}
	
	/**
	 * A non-empty tip gets a single "·" prefix and is saved under the verify key, so
	 * refreshCountdown can show it again. For example, "已发送" becomes "·已发送". An empty or null tip
	 * shows the default prompt, which is not saved.
	 */
	public void setVerifyTips(String tip, int color) {
		if(!TextUtils.isEmpty(tip)) {
			if(!tip.startsWith("·")) {
				tip = new String("·" + tip);
			}
			SmsVerifyTask.Result.saveTips(getVerifyKey(), tip);
		} else {
			tip = "·为了您的支付安全，请输入短信校验码";
		}
		tipsView.setText(tip);
		tipsView.setTextColor(color);
	}
	
	public final void focusInput() {
		inputView.requestFocus();
	}
	
	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		if(requestTask != null) {
			requestTask.cancel(true);
		}
		if(countdownRunnable != null) {
			removeCallbacks(countdownRunnable);
		}
	}

	/**
	 * 设置控件是否可用
	 */
	@Override
	public void setEnabled(boolean status){
		sendButton.setEnabled(status);
		inputView.setEnabled(status);
		if(!status){
			if(countdownRunnable != null) {
				removeCallbacks(countdownRunnable);
			}
			resetCountdown();
			sendButton.setText("获取短信");
		}
	}

	/**
	 * 设置参数列表
	 * @param intent
	 * @param params 依次为第一、第二、第三个请求参数
	 */
	public void setParams(Intent intent,String ... params) {
		// The params are taken by position. Only the Mo9 request path uses them, together with
		// intent.
		this.intent = intent;
		this.firstParam = DensityUtil.getItem(0, params);
		this.secondParam = DensityUtil.getItem(1, params);
		this.thirdParam = DensityUtil.getItem(2, params);
	}

	/**
	 * 设置充值方式
	 * @param payType
	 */
	public void setPayType(String payType){
		this.payType = payType;
	}

	/**
	 * 设置短信验证的长度
	 * @param num
	 */
	public void setSMSVerifyLength(int num){
		// A negative value is ignored entirely. Zero keeps the current length but still reinstalls
		// the filter. A value of 4, for example, limits input to 4 characters.
		if(num<0){
			return;
		}
		if(num != 0){
			smsLength = num;
		}
		inputView.setFilters(new InputFilter[]{new InputFilter.LengthFilter(smsLength)});
	}

	/**
	 * 为短信校验获取数据提供者。
	 */
	public void setVerifyDataGetter(VerifyDataGetter dataGetter) {
		if(dataGetter != null) {
			this.dataGetter = dataGetter;
		}
	}
	
	/**
	 * The key is recomputed on every call, so a new getter or a reset changes which stored rest
	 * time and tips are looked up next. A non-empty token wins; otherwise the key is the MD5 of
	 * prefix plus suffix.
	 */
	private String getVerifyKey() {
		verifyKey = dataGetter.getToken();
		if(TextUtils.isEmpty(verifyKey)) {
			verifyKey = Md5Util.md5(dataGetter.getKeyPrefix() + dataGetter.getKeySuffix());
		}
		return verifyKey;
	}
}
