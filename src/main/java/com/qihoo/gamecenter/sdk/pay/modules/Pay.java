package com.qihoo.gamecenter.sdk.pay.modules;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import com.qihoo.gamecenter.sdk.common.BaseActivityControl;
import com.qihoo.gamecenter.sdk.common.CallbackActivity;
import com.qihoo.gamecenter.sdk.common.ControlHost;
import com.qihoo.gamecenter.sdk.common.ModuleLauncher;
import com.qihoo.gamecenter.sdk.common.async.AsyncCallback;
import com.qihoo.gamecenter.sdk.common.strings.StringResolver;
import com.qihoo.gamecenter.sdk.common.util.DensityUtil;
import com.qihoo.gamecenter.sdk.pay.QiHooPayType;
import com.qihoo.gamecenter.sdk.pay.card.BindCardService;
import com.qihoo.gamecenter.sdk.pay.listener.PayActionListener;
import com.qihoo.gamecenter.sdk.pay.model.BankCardInfo;
import com.qihoo.gamecenter.sdk.pay.util.PayTypeProvider;
import com.qihoo.gamecenter.sdk.pay.view.PayCenter;
import com.qihoo.gamecenter.sdk.pay.view.PayFloater;
import com.qihoo.gamecenter.sdk.support.component.LoadingDialog;

import java.util.Arrays;

/**
 * 支付 (1025). Asks the pay server for the user's bound bank cards first: with a usable one the
 * bound-card quick-pay float (PayFloater) opens, whose "other pay method" falls back to the pay
 * center with the amount typed there; otherwise the pay center (PayCenter) opens. The module's
 * control hands the back key and resume to the screen shown and, when the activity goes, makes
 * sure the game has heard the result.
 */
public class Pay implements ModuleLauncher.ActivityModule {
	private Activity activity;
	private Intent intent;
	private PayCenter payCenter;
	private PayFloater floater;

	@Override
	public void run(ControlHost host, Intent intent) {
		this.activity = (Activity) host;
		this.intent = intent;
		((CallbackActivity) host).setActivityControl(new BaseActivityControl(host) {
			@Override
			public void onResumeControl() {
				if (payCenter != null) {
					payCenter.refreshPayContainer();
				} else if (floater != null && floater.dialog != null) {
					floater.dialog.refreshInfo();
				}
			}

			@Override
			public void onBackPressedControl() {
				if (payCenter == null || payCenter.handleBackPress()) {
					activity.finish();
				}
			}

			@Override
			public void onDestroyControl() {
				if (payCenter != null) {
					payCenter.closeContainer();
				}
			}
		});
		LoadingDialog.INSTANCE.show(activity, StringResolver.getString(StringResolver.StringKey.loading_tip));
		BindCardService.queryBindCards(activity, intent.getStringExtra("qihoo_user_id"),
				intent.getStringExtra("access_token"), "pay", new AsyncCallback.Callback() {
					@Override
					public void onResult(int code, String msg, Object data) {
						LoadingDialog.INSTANCE.dismiss();
						if (activity.isFinishing()) {
							return;
						}
						QiHooPayType quickPay = quickPayType();
						if (quickPay != null && hasUsableCard()) {
							showFloater(quickPay);
						} else {
							showPayCenter(0L);
						}
					}
				});
	}

	/** The bank quick-pay type, when the game offers it. */
	private QiHooPayType quickPayType() {
		String[] definition = intent.getStringArrayExtra("pay_type_definition");
		for (QiHooPayType type : PayTypeProvider.getPayTypes(activity)) {
			if ("BANK_QUICKPAY".equals(type.bankCode)
					&& (definition == null || definition.length == 0 || Arrays.asList(definition).contains(type.bankCode))) {
				return type;
			}
		}
		return null;
	}

	private static boolean hasUsableCard() {
		for (BankCardInfo card : BindCardService.getBoundCards()) {
			if (card.isValid()) {
				return true;
			}
		}
		return false;
	}

	private void showFloater(QiHooPayType quickPay) {
		floater = new PayFloater(activity, intent, quickPay);
		floater.payMode = intent.getBooleanExtra("screen_orientation", true) ? 65282 : 65281;
		floater.setListener(new PayActionListener() {
			@Override
			public void onAction(int action, View v, Object... args) {
				if (action == 65286) {
					Long amount = DensityUtil.findArg(args, Long.class);
					floater = null;
					showPayCenter(amount == null ? 0L : amount);
				}
			}
		});
		floater.showDialog();
	}

	/** The pay center, its first pay type applied; amount (1/100 yuan) prefills a typed amount. */
	private void showPayCenter(long amount) {
		payCenter = new PayCenter(activity, intent);
		activity.setContentView(payCenter);
		payCenter.setUserInputAmount(amount);
	}
}
