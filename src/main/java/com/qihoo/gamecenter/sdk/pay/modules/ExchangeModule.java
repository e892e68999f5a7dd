package com.qihoo.gamecenter.sdk.pay.modules;

import android.app.Activity;
import android.content.Intent;

import com.qihoo.gamecenter.sdk.common.BaseActivityControl;
import com.qihoo.gamecenter.sdk.common.CallbackActivity;
import com.qihoo.gamecenter.sdk.common.ControlHost;
import com.qihoo.gamecenter.sdk.common.ModuleLauncher;
import com.qihoo.gamecenter.sdk.common.async.AsyncCallback;
import com.qihoo.gamecenter.sdk.common.strings.StringResolver;
import com.qihoo.gamecenter.sdk.pay.accountsetting.view.AccountSettingMainContentView;
import com.qihoo.gamecenter.sdk.pay.card.BindCardService;
import com.qihoo.gamecenter.sdk.support.component.LoadingDialog;

/**
 * 账户管理 (1028): the account settings screen (AccountSettingMainContentView) on the page the
 * checked_menu extra names (bank, phone, right, record, recharge, service). The user's bound cards
 * are listed first, for the card page shows the cards last listed. The back key goes back a page
 * where the screen has one (card detail), else closes the screen.
 */
public class ExchangeModule implements ModuleLauncher.ActivityModule {
	private AccountSettingMainContentView accountView;

	@Override
	public void run(ControlHost host, final Intent intent) {
		final Activity activity = (Activity) host;
		((CallbackActivity) host).setActivityControl(new BaseActivityControl(host) {
			@Override
			public void onBackPressedControl() {
				if (accountView == null || !accountView.handleBack()) {
					activity.finish();
				}
			}
		});
		LoadingDialog.INSTANCE.show(activity, StringResolver.getString(StringResolver.StringKey.loading_tip));
		BindCardService.queryBindCards(activity, intent.getStringExtra("qihoo_user_id"),
				intent.getStringExtra("access_token"), "user_query", new AsyncCallback.Callback() {
					@Override
					public void onResult(int code, String msg, Object data) {
						LoadingDialog.INSTANCE.dismiss();
						if (!activity.isFinishing()) {
							accountView = new AccountSettingMainContentView(activity, intent);
							activity.setContentView(accountView);
						}
					}
				});
	}
}
