/*
 * Builds the bound-card payment panel and the dialogs that pop up from it. The constructor keeps
 * up to three usable bound cards and preselects the first one. createContent stacks four parts: a
 * fixed-amount or editable-amount view, a card selector, a pay button and a tip line. User actions
 * reach the inherited callback as action codes. The pay button sends 65291 with "do_pay_order",
 * while the SMS dialog and submitPay send 65291 with "do_pay_confirm". getParams then reads the
 * shared state (selectedBank, orderId, the SMS box text and pwdValue from the keyboard) to build
 * the request array. showSmsDialog and showQuitDialog hand control to each other so the user can
 * back out of SMS entry and later return to it.
 */
package com.qihoo.gamecenter.sdk.pay.view;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.pp.custom.PwdKeyboardException;
import cn.pp.pwdkeyboard.IPwdKeyboard;
import cn.pp.pwdkeyboard.PPKeyboard;

import com.qihoo.gamecenter.sdk.common.prefs.AgreementStore;
import com.qihoo.gamecenter.sdk.common.strings.StringResolver;
import com.qihoo.gamecenter.sdk.common.util.DensityUtil;
import com.qihoo.gamecenter.sdk.common.util.Logger;
import com.qihoo.gamecenter.sdk.pay.QiHooPayType;
import com.qihoo.gamecenter.sdk.pay.component.AbstractPayFloat;
import com.qihoo.gamecenter.sdk.pay.component.PayDialog;
import com.qihoo.gamecenter.sdk.pay.component.PayFloatFixAmount;
import com.qihoo.gamecenter.sdk.pay.component.PayFloatUnfixAmount;
import com.qihoo.gamecenter.sdk.pay.component.PayPopupCreditInfo;
import com.qihoo.gamecenter.sdk.pay.component.PaySMSVerifyBox;
import com.qihoo.gamecenter.sdk.pay.model.BankCardInfo;
import com.qihoo.gamecenter.sdk.pay.res.PayResources;
import com.qihoo.gamecenter.sdk.pay.card.BindCardService;
import com.qihoo.gamecenter.sdk.pay.utils.CallbackResult;
import com.qihoo.gamecenter.sdk.pay.listener.PayActionListener;
import com.qihoo.gamecenter.sdk.pay.utils.PayPreferences;
import com.qihoo.stat.QHStatDo;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Iterator;

public final class PayFloatView extends AbstractPayFloat{
	
	private boolean fixAmount;      //是否是固定金额
	private PayFloatFixAmount fixAmountView;    //固定金额充值view
	PayFloatUnfixAmount unfixAmountView;  //自由金额充值view
	PayPopupCreditInfo creditInfoView;  //选择银行信息view
	PayActionListener actionListener;   //密码键盘关闭时的监听
	/**
	 * Usable bound cards, at most three, in the order the card service returned them; the
	 * selector's index points straight into this list.
	 */
	ArrayList bankList;
	/**
	 * Card used for the order, changed by the selector; null when no usable card was found.
	 */
	BankCardInfo selectedBank;
	private PPKeyboard pwdKeyboard;
	/**
	 * Written only by the keyboard's dismiss callback: the typed password when exactly six
	 * characters were entered, otherwise empty.
	 */
	String pwdValue = "";
	/**
	 * Built on the first showSmsDialog call and reused by every later one.
	 */
	PaySMSVerifyBox smsVerifyBox;
	QiHooPayType orderInfo;
	/**
	 * Given to the SMS box as its token and sent as the first confirm parameter.
	 */
	String orderId;
	/**
	 * Enabled or disabled by the amount range check, and passed as the view with "do_pay_order"
	 * and the dialog's confirm action.
	 */
	Button payButton;
	
	
	/**
	 * PayFloatView的构造器
	 * @param activity  所在的activity
	 * @param data	  传递的参数
	 * @param orderInfo 订单信息
	 */
	public PayFloatView(Activity activity, Intent data, QiHooPayType orderInfo) {
		super(activity, data);
		this.fixAmount = CallbackResult.isFixedAmount(data);
		this.orderInfo = orderInfo;
		//获取当前已经绑定信息列表，且只取3条
		ArrayList cards = BindCardService.getBoundCards();
		if(null == this.bankList){
			this.bankList = new ArrayList();
		}else{
			this.bankList.clear();
		}
		// Counts only the cards kept. For example, with cards [usable, unusable, usable, usable,
		// usable] the loop keeps the first, third and fourth, reaches 3 and stops, so the fifth is
		// never examined.
		int size = 0;
		selectedBank = null;
		Iterator iterator = cards.iterator();
		while (true) {
			if (!iterator.hasNext())
				break;
			BankCardInfo card = (BankCardInfo)iterator.next();
			// Unusable cards are skipped without counting toward the limit of three.
			if (!card.isUsable())
				continue;
			this.bankList.add(card);
			size++;
			if(size >= 3) 
				break;
		}
		// Preselects the first kept card so that the selector and getParams start from a default.
		if (!this.bankList.isEmpty())	
			selectedBank = ((BankCardInfo)this.bankList.get(0));	
	}
	

	/**
	 * 展示短信验证框
	 * @param verifyTips
	 * @param needRequest 是否需要请求
	 * @param abandonable 取消后重新展示时原样传回
	 */
	private void showSmsDialog(String verifyTips, boolean needRequest, boolean abandonable) {
		// Held in a final local so the cancel path can reopen the dialog with the same tips.
		final String tips = verifyTips;
		final PayDialog dialog = new PayDialog(activity);
		
		if(null == smsVerifyBox){
			smsVerifyBox = new PaySMSVerifyBox(activity);
			smsVerifyBox.buildLayout(65281);
			smsVerifyBox.setGravity(Gravity.CENTER);
			// The getter answers with the current order state each time it is asked. The token is
			// orderId, reset gives the amount in cents from getAmount, and the suffix is the
			// selected card's verify key, or null when no card is selected.
			smsVerifyBox.setVerifyDataGetter(new PaySMSVerifyBox.VerifyDataGetter()
			{
				@Override
				public String getToken()
				{
					return PayFloatView.this.orderId;
				}

				@Override
				public String reset()
				{
					return String.valueOf(PayFloatView.this.getAmount());
				}

				@Override
				public String getKeyPrefix()
				{
					return null;
				}

				@Override
				public String getKeySuffix()
				{
					return PayFloatView.this.selectedBank == null ? null : PayFloatView.this.selectedBank.getVerifyKey();
				}
			});
		}else{
			// On reuse the box is first detached from the previous dialog, because a view may have
			// only one parent and setContent would fail otherwise; the typed code is also cleared.
			ViewParent parent = smsVerifyBox.getParent();
			if (parent instanceof ViewGroup) {
				((ViewGroup)parent).removeView(smsVerifyBox);
			}
			smsVerifyBox.setVerify("");
		}
		
		smsVerifyBox.setPayType("BANK_QUICKPAY");
		smsVerifyBox.setParams(intent);
		smsVerifyBox.focusInput();
		smsVerifyBox.setVerifyTips(tips);
		// Code 65287 comes from input changes and enables the confirm button only when the code is
		// complete. Code 65291 closes the dialog and forwards a confirm request that carries the
		// box as its view.
		smsVerifyBox.setListener(new PayActionListener()
		{
			@Override
			public void onAction(int actionType, View view, Object[] args){
				switch (actionType) {
					case 65287:
						dialog.setPositiveButtonEnabled(PayFloatView.this.smsVerifyBox.isVerifyComplete());
						break;
					case 65291:
						dialog.dismiss();
						if (PayFloatView.this.callback != null) {
							PayFloatView.this.callback.onAction(65291, PayFloatView.this.smsVerifyBox, new Object[] { "do_pay_confirm" });
						}
						break;
					default:
						break;
				}
			}
		});
		
		// True asks for a new SMS code; false only resumes the countdown quietly, which is what
		// the reopen path passes, so returning to the dialog sends no second code.
		if (needRequest) {
			smsVerifyBox.requestSmsCode(activity);
		}
		else {
			smsVerifyBox.checkCountdownQuiet();
		}
		
		int dialogType = this.dialogType;
		dialog.init();
		dialog.setTitle("", true);
		dialog.setCancelable(false);
		dialog.setCanceledOnTouchOutside(false);
		dialog.setBackground(resources.getDrawable(-1073741767));
		dialog.setContent(smsVerifyBox, DensityUtil.dipToPx(activity, 290.0F), -2);
		dialog.setPositiveButton("", new View.OnClickListener()
		{
			@Override
			public void onClick(View v){
				if (PayFloatView.this.callback != null)
					PayFloatView.this.callback.onAction(65291, PayFloatView.this.payButton, new Object[] { "do_pay_confirm" });
			}
		}, -1073741746, -1073741744, -1073741745);
		// Clears the typed code on every dismissal so that a reopened box starts empty.
		dialog.setOnDismissListener(new DialogInterface.OnDismissListener()
		{
			@Override
			public void onDismiss(DialogInterface dialog){
				if (PayFloatView.this.smsVerifyBox != null)
					PayFloatView.this.smsVerifyBox.setVerify("");
			}
		});
		// A cancel opens the quit dialog with a runnable that rebuilds this dialog with the same
		// tips and no new code request.
		dialog.setOnCancelListener(new DialogInterface.OnCancelListener()
		{
			@Override
			public void onCancel(DialogInterface dialog){
				PayFloatView.this.showQuitDialog(true, new Runnable()
				{
					@Override
					public void run(){
						PayFloatView.this.showSmsDialog(tips, false, abandonable);
					}
				});
			}
		});
		// Sets the confirm button's starting state from whatever is already in the box.
		dialog.setPositiveButtonEnabled(smsVerifyBox.isVerifyComplete());
		dialog.show();
	}
	
	private static LinearLayout.LayoutParams matchWidthParams(int heightPx)
	{
		return new LinearLayout.LayoutParams(-1, heightPx);
	}

	//短信验证
	public final void showSmsVerify(String verifyTips, boolean needRequest, int length)
	{
		Logger.debug("PayModule.", "@PayFloat", new Object[] { verifyTips, " NeedRequest: ", Boolean.valueOf(needRequest), " | Length: ", Integer.valueOf(length) });
		// The length is applied after showSmsDialog, which guarantees the box exists by then.
		showSmsDialog(verifyTips, needRequest, true);
		smsVerifyBox.setSMSVerifyLength(length);
		
	}
	
	//退出确认窗口
	public final void showQuitDialog(final boolean showQuitBar, final Runnable barQuitListener)
	{
		// When there is a quit bar but no runnable to return to, the callback receives 65285 at
		// once, before the dialog is even shown.
		if ((showQuitBar) && (barQuitListener == null) && 
			(callback != null)) {
			callback.onAction(65285, null, new Object[0]);
		}
		
		PayDialog dialog = new PayDialog(activity);
		int dialogType = this.dialogType;
		dialog.init();
		
		dialog.setCancelable(true);
		dialog.setCanceledOnTouchOutside(true);
		dialog.setTitleVisible(false);
		
		dialog.setBackground(-1073741767);
		
		LinearLayout outerLayout = new LinearLayout(activity);
		outerLayout.setOrientation(1);
		outerLayout.setPadding(0, 2, 0, 0);
		int verticalPadding = DensityUtil.dipToPx(activity, 10.0F);
		// Horizontal padding is 1.5 times the vertical. For example, 10 dp at density 2 gives 20
		// px vertical and 30 px horizontal padding.
		int horizontalPadding = verticalPadding * 3 / 2;
		
		LinearLayout headerLayout = new LinearLayout(activity);
		headerLayout.setLayoutParams(new LinearLayout.LayoutParams(-1, -2));
		headerLayout.setPadding(horizontalPadding, verticalPadding, 
								horizontalPadding, verticalPadding);
		headerLayout.setBackgroundColor(0xFFF9F9F9);
		
		ImageView logo = new ImageView(activity);
		PayResources.init(activity);
		logo.setImageDrawable(PayResources.getDrawable(1073741894));
		logo.setLayoutParams(new LinearLayout.LayoutParams(DensityUtil.dipToPx(activity, 119.0F),
										DensityUtil.dipToPx(activity, 20.0F)));
		headerLayout.addView(logo);

		View divider = new View(activity);
		divider.setBackgroundColor(-1447447);

		
		outerLayout.addView(headerLayout);
		outerLayout.addView(divider, -1, 1);
		
		View messageView = dialog.createMessageView("", 17);
		outerLayout.addView(messageView);
		
		dialog.setContent(outerLayout, DensityUtil.dipToPx(activity, 300.0F), -2);

		// The negative button always reports 65285, whichever mode the dialog is in.
		dialog.setNegativeButton("", new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				QHStatDo.event("360sdk_bindcard_pay_dialog_quit_dialog_quit_click", null);
				if (PayFloatView.this.callback != null) {
					PayFloatView.this.callback.onAction(65285, null, new Object[0]);
				}
			}
		}, -1073741759, -1073741758);
		
		// With a quit bar, the positive button runs the return action, for example reopening the
		// SMS dialog. Without one, it asks the callback for another payment method with 65286.
		if (showQuitBar) {
			dialog.setPositiveButton("", new View.OnClickListener()
			{
				@Override
				public void onClick(View v){
					if (barQuitListener != null)
						barQuitListener.run();
				}
			}, -1073741746, -1073741744);
		}
		else {
			dialog.setPositiveButton("其它支付方式", new View.OnClickListener(){
				@Override
				public void onClick(View v){
					QHStatDo.event("360sdk_bindcard_pay_dialog_quit_dialog_otherpay_click", null);
					if (PayFloatView.this.callback != null) {
						PayFloatView.this.callback.onAction(65286, null, new Object[0]);
					}
				}
			}, -1073741746, -1073741744);
		}

		// Back or an outside touch either runs the return action or, when there is no quit bar,
		// shows this panel again by passing 320 dp in pixels to show.
		dialog.setOnCancelListener(new DialogInterface.OnCancelListener(){
			@Override
			public void onCancel(DialogInterface dialog) {
				QHStatDo.event("360sdk_bindcard_pay_dialog_quit_dialog_back_click", null);
				if (showQuitBar) {
					if (barQuitListener != null) {
						barQuitListener.run();
					}
				}
				else
					PayFloatView.this.show(DensityUtil
							.dipToPx(PayFloatView.this.activity, 320.0F));
			}
		});
		QHStatDo.event("360sdk_bindcard_pay_dialog_quit_dialog_show", null);
		dialog.show();
	}
	
	/**
	 * 按支付动作组装提交参数，确认支付时为
	 * orderId, smsCode, pwd 
	 */
	protected final String[] getParams(String payAction)
	{
		Logger.debug("PayModule.", "@PayFloater", new Object[] { "getParams=>PayAction:", payAction });
		
		// For "do_pay_confirm" the array is {orderId, SMS code, password}; the SMS code stays null
		// if the box was never built. Any other action builds 13 slots from selectedBank and the
		// amount in cents, leaves the rest null, and requires selectedBank to be set.
		String[] params;
		if ("do_pay_confirm".equalsIgnoreCase(payAction))
		{
			params = new String[3];
			params[0] = orderId;
			if (smsVerifyBox != null)
				params[1] = smsVerifyBox.getVerifyText();
			params[2] = pwdValue;
		}
		else {
			params = new String[13];
			params[0] = selectedBank.getBindId();
			params[1] = selectedBank.getBankCode();
			params[4] = selectedBank.getVerifyKey();
			params[5] = String.valueOf(getAmount());
			params[9] = selectedBank.getCardType();
			params[10] = selectedBank.getCardTail();
		}
		// The amount is saved for every action, confirm included.
		AgreementStore.saveLastAmount(activity.getApplicationContext(), Long.valueOf(getAmount()));
		return params;
	}
	
	
	/**
	 * 这里是实际显示的各种panel都在这里加进去的，其余空间用于存放button，readme等
	 */
	@Override
	protected final View createContent(int mode){
		
		LinearLayout contentView = new LinearLayout(activity);
		contentView.setOrientation(1);
		
		int margin = DensityUtil.dipToPx(activity, 12.0F);
		
		LinearLayout.LayoutParams layoutParams = matchWidthParams(-2);
		layoutParams.bottomMargin = margin; 
		// The fixed-amount view forwards each of its actions to the callback unchanged.
		if (this.fixAmount) {
			fixAmountView = new PayFloatFixAmount(activity);
			fixAmountView.setLayoutParams(layoutParams);
			fixAmountView.init();
			fixAmountView.setAmount(getAmount());

			fixAmountView.setListener(new PayActionListener(){
				@Override
				public void onAction(int action, View view, Object[] args){
					if (PayFloatView.this.callback != null)
						PayFloatView.this.callback.onAction(action, view, args);
				}
			});
			contentView.addView(fixAmountView);
		}
		else{
			unfixAmountView = new PayFloatUnfixAmount(activity);
			unfixAmountView.setLayoutParams(layoutParams);
			unfixAmountView.setListener(new PayActionListener(){
				@Override
				public void onAction(int action, View view, Object[] args){
					// Code 65287 carries the amount EditText; the typed whole units are turned
					// into cents and checked against the order's range. For example, with max
					// 500000 and an input of "6000", money is 600000, so the tip shows "5,000" and
					// the pay button is disabled. Any other code is passed on to the callback with
					// the amount view as its view.
					if (action == 65287){
						String exch = ((EditText)view).getText().toString();
						if (TextUtils.isEmpty(exch)){
							unfixAmountView.setTips("", -25206);
							payButton.setEnabled(false);
						}else{
							long min = orderInfo.minMoney;  //最小支付金额，以分计
							long max = orderInfo.maxMoney;  //最大支付金额，以分计
							long money = Long.valueOf(exch).longValue() * 100L;
							if (money > max){
								unfixAmountView.setTips(StringResolver.getString(StringResolver.StringKey.max_amount)
										+ new DecimalFormat(",###").format(max / 100L), -25206);
								payButton.setEnabled(false);
							}else if (money < min){
								unfixAmountView.setTips(StringResolver.getString(StringResolver.StringKey.min_amount)
										+ new DecimalFormat(",###").format(min / 100L), -25206);
								payButton.setEnabled(false);
							}else{
								unfixAmountView.setExchangeTips(orderInfo, getProductName(), getRate());
								payButton.setEnabled(true);
							}
						}
					}else
					if (callback != null)
						callback.onAction(action, unfixAmountView, args);
				}
			});

			contentView.addView(unfixAmountView);
		}
		
		
		LinearLayout.LayoutParams lpButton = matchWidthParams(DensityUtil.dipToPx(activity, 40.0F));
		lpButton.bottomMargin = (margin / 2);
		
		payButton = new Button(activity);
		payButton.setLayoutParams(lpButton);
		payButton.setText("");
		// The first state is android's enabled attribute and the second its negation, so the text
		// is white (-1) while enabled and the other colour while disabled.
		payButton.setTextColor(new ColorStateList(new int[][] { { 16842910 }, { -16842910 } }, new int[] { -1, -789517 }));
		
		resources.setStateBackground(payButton, -1073741746, -1073741744, -1073741745);
		payButton.setTextSize(1, DensityUtil.scaleTextSize(activity, 14.0F));
		
		//点击转到下一步按钮
		payButton.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v){
				if (callback != null){
					QHStatDo.event("360sdk_bindcard_pay_dialog_go_pay", null);
					callback.onAction(65291, payButton, new Object[] { "do_pay_order" });
				}
			}
		});

		lpButton = matchWidthParams(-2);
		lpButton.bottomMargin = margin;
		creditInfoView = new PayPopupCreditInfo(activity);
		// The mode is passed on to the selector's initViews.
		creditInfoView.initViews(mode);
		creditInfoView.setBankInfo(selectedBank);
		creditInfoView.setLayoutParams(lpButton);
		
		creditInfoView.setListener(new PayActionListener(){
			@Override
			public void onAction(int action, View view, Object[] args){
				// Action 65295 carries the chosen index in args[0], and a missing or non-Integer
				// index becomes Integer.MAX_VALUE. Any index at or beyond the number of kept
				// cards, e.g. 3 with three cards, asks the callback for another payment method
				// with 65286; a smaller index switches the selected card.
				if (action == 65295){
					int defbank = Integer.MAX_VALUE;
					if ((args != null) && (args.length > 0) && ((args[0] instanceof Integer))){
						defbank = ((Integer)args[0]).intValue();
					}
					if (defbank >= bankList.size()){
						if (callback != null){
							QHStatDo.event("360sdk_bindcard_pay_dialog_selector_otherpay_click", null);
							callback.onAction(65286, view, new Object[0]);
						}
					}else{
						selectedBank = ((BankCardInfo)bankList.get(defbank));
						creditInfoView.setBankInfo(selectedBank);
					}
				}
			}
		});
		
		creditInfoView.setBounCardList(bankList, "其它支付方式");
		contentView.addView(creditInfoView);
		contentView.addView(payButton);
		
		LinearLayout.LayoutParams lpTip = matchWidthParams(-2);

		TextView tip = new TextView(activity);
		tip.setText("");
		tip.setLayoutParams(lpTip);
		tip.setGravity(85);
		tip.setTextColor(-1446932);
		tip.setTextSize(1, DensityUtil.scaleTextSize(activity, 13.3F));
		contentView.addView(tip);

		// The editable amount starts from the saved amount, but only when the saved key matches
		// the order's bankCode. If that gives less than one whole unit, displayOrder is used
		// instead. Amounts are in cents and shown in whole units: a saved 2550 shows "25", while a
		// saved 50 gives 0 and falls back.
		if (!fixAmount){
			String savedKey = PayPreferences.getKey(activity);
			long tmpAmount = 0L;
			if (orderInfo.bankCode.equalsIgnoreCase(savedKey)){
				tmpAmount = PayPreferences.getAmount(activity);
			}
			if (tmpAmount / 100L <= 0L){
				tmpAmount = orderInfo.displayOrder;
			}
			unfixAmountView.setDefaultAmount(String.valueOf(tmpAmount / 100L));
		}

		return contentView;
	}
	
	/**
	 * 显示输入密码键盘
	 * @param listener
	 */
	public final void showPwdKeyboard(PayActionListener listener)
	{
		// The listener is replaced on every call, while the keyboard is created only once.
		actionListener = listener;
		if (pwdKeyboard == null){
			pwdKeyboard = new PPKeyboard(activity);
			pwdKeyboard.setOnPwdKeyboardListener(new IPwdKeyboard(){
				@Override
				public void onShow(){
				}

				@Override
				public void onDismiss(String pwd, int length, int canceled){
					// Only a non-empty six-character entry is kept; any other length clears
					// pwdValue.
					if ((length != 6) || (TextUtils.isEmpty(pwd)))
						PayFloatView.this.pwdValue = "";
					else
						PayFloatView.this.pwdValue = pwd;
					boolean cancel = false;
					// A canceled value of 1 counts as finished and any other value as cancelled;
					// the result is sent as action 65301 with a Boolean argument.
					switch (canceled)
					{
					case 1:
						cancel = false;
						break;
						
					default:
						cancel=true;
						break;
					}
					if (PayFloatView.this.actionListener != null)
						PayFloatView.this.actionListener.onAction(65301, null, new Object[] { Boolean.valueOf(cancel) });
				}

				@Override
				public void onPwdChange(int len, int max){
				}
			});
			
		}
		else{
			// A keyboard that already exists is dismissed before it is shown again.
			pwdKeyboard.pwdKeyboardDismiss();
		}
		try{
			pwdKeyboard.pwdKeyboardShow();
		}catch (PwdKeyboardException e){
		}
	}
	
	protected final String getProductName(){
		return intent.getStringExtra("product_name");
	}
	
	protected final float getRate(){
		// A non-blank "rate" extra, trimmed and parsed as a float, takes precedence; otherwise the
		// order's own rate is used.
		String result = intent.getStringExtra("rate");
		if ((result != null) && (result.trim().length() > 0))
			return Float.valueOf(result.trim()).floatValue();
		return orderInfo.rate;
	}
	
	protected final long getAmount(){
		// The result is in cents. Fixed mode parses the "amount" extra; otherwise the typed whole
		// units are multiplied by 100, so "25" becomes 2500.
		return fixAmount ? DensityUtil.toLong(intent.getStringExtra("amount")) : 100L * Long.valueOf(unfixAmountView.getAmountText()).longValue();
	}
	
	public final void submitPay()
	{
		if (this.callback != null)
			this.callback.onAction(65291, smsVerifyBox, new Object[] { "do_pay_confirm" });
	}
	
	public final void refreshInfo(){
		// After createContent only one of the two views exists, depending on fixAmount; before it,
		// neither does, and nothing is refreshed.
		if (fixAmountView != null) {
			fixAmountView.refresh(activity, intent);
		}else if(unfixAmountView != null){
			unfixAmountView.refresh(activity, intent);
		}
	}
	
	public final long getPayAmount(){
		return getAmount();
	}
}
