/*
 * Builds the account-management screen: a white vertical column with a header and a content area,
 * with a popup menu and a progress overlay stacked above it in this frame. showPage swaps the
 * content area among page views keyed by a menu string; each page is built on first use, cached
 * and reused, and the header buttons are reinstalled on every switch. onAction handles one action
 * code by showing a bank-card detail page and replacing the header buttons. bindCardShown lets
 * handleBack send the back key from that detail page to the bank list.
 */
package com.qihoo.gamecenter.sdk.pay.accountsetting.view;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Handler;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.animation.AlphaAnimation;
import android.view.animation.AnimationSet;
import android.view.animation.LayoutAnimationController;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.qihoo.gamecenter.sdk.common.account.UserInfo;
import com.qihoo.gamecenter.sdk.common.strings.StringResolver;
import com.qihoo.gamecenter.sdk.common.util.DensityUtil;
import com.qihoo.gamecenter.sdk.pay.component.PopupMenuView;
import com.qihoo.gamecenter.sdk.pay.component.ProgressView;
import com.qihoo.gamecenter.sdk.pay.component.PayDialog;
import com.qihoo.gamecenter.sdk.pay.model.BankCardInfo;
import com.qihoo.gamecenter.sdk.pay.listener.PayActionListener;
import com.qihoo.gamecenter.sdk.pay.utils.CallbackResult;
import com.qihoo.gamecenter.sdk.pay.view.PayHeaderView;
import com.qihoo.gamecenter.sdk.pay.view.PayRecordView;
import com.qihoo.stat.QHStatDo;

/**
 * 主页面、内容部分
 * 
 */
public class AccountSettingMainContentView extends FrameLayout implements PayActionListener {

	/**
	 * The page views below are created on the first showPage call that needs them and reused after
	 * that.
	 */
	private LinearLayout contentLayout;
	private BindPhoneContentView bindPhoneView;
	private RechargeContentView rechargeView;
	private MyRightContentView myRightView;
	private PayRecordView payRecordView;
	private BindBankContentView bindBankView;

	private ProgressView progressView;
	private Intent intent;
	Activity activity;
	private boolean portrait;
	private LayoutAnimationController layoutAnimation;
	private PayHeaderView headerView;
	private Handler handler = new Handler();
	/**
	 * True only while the card detail page from onAction is displayed; every showPage call resets
	 * it.
	 */
	private boolean bindCardShown = false;

	private PopupMenuView menuView;
 
	BindCardDetailView bindCardDetailView;

	@SuppressWarnings("deprecation")
	public AccountSettingMainContentView(Activity context, Intent intent) {
		// Runs the private constructor first so layoutAnimation exists before showPage below uses
		// it.
		this(context);

		activity = context;
		this.intent = intent;
		// Defaults to portrait when the extra is absent; the value later picks the layout argument
		// for the card detail view.
		portrait = intent.getBooleanExtra("screen_orientation", true);

		LinearLayout mainView = new LinearLayout(activity);
		mainView.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		mainView.setOrientation(LinearLayout.VERTICAL);
		mainView.setBackgroundColor(Color.WHITE);
		addView(mainView);

		// 准备headerView
		headerView = new PayHeaderView(context, intent);
		mainView.addView(headerView);

		// 准备contentlayout
		contentLayout = new LinearLayout(context);
		contentLayout.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		mainView.addView(contentLayout);

		// 准备弹出菜单
		menuView = new PopupMenuView(context, intent);
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		menuView.setLayoutParams(lp);
		menuView.setOnItemClickListener(new PopupMenuView.OnItemSelectListener() {

			@Override
			public void onItemSelected(String item, int position) {
				showPage(item, position);
			}
		});
		menuView.setOnCloseListener(new PopupMenuView.OnCloseListener() {
			@Override
			public void onClose() {
				headerView.loadReplyCount();
			}
		});
		// Added after mainView, so the menu is drawn above the page content in this frame.
		addView(menuView);

		// 等待界面:半透明
		progressView = new ProgressView(context);
		progressView.setBackgroundColor(Color.argb(80, 40, 40, 40));
		progressView.setMessage(StringResolver.resolve(StringResolver.StringKey.waiting_for_recharge));
		// Added last, so this overlay is drawn above both the content and the menu.
		addView(progressView);

		// A null or unrecognised value matches no branch in showPage, so the content area stays
		// empty while the header buttons are still installed.
		String initPage = intent.getStringExtra("checked_menu");
		showPage(initPage, 0);

	}

	@SuppressWarnings("deprecation")
	private AccountSettingMainContentView(Context context) {
		super(context);
		// Builds a 250 ms fade from transparent to opaque, reused each time the content area gets
		// a new child.
		AnimationSet alphaSet = new AnimationSet(true);
		alphaSet.setDuration(250);
		alphaSet.addAnimation(new AlphaAnimation(0.0f, 1.0f));
		layoutAnimation = new LayoutAnimationController(alphaSet);
	}

	private void showPage(String item, int position) {
		// Any page switch leaves the card detail page, so handleBack must stop treating back as a
		// return to the bank list.
		bindCardShown = false;
		DensityUtil.hideKeyboard(activity);
		// The header buttons are reset here because onAction replaces them with handlers for the
		// detail page.
		headerView.setMenuBtn(new PayHeaderView.OnViewClickListener() {
			
			@Override
			public void onClick(View v) {

				menuView.showAt(v);
			}
		}, 1073741906, 1073741906, 1073741906);
		headerView.setBackBtn(new PayHeaderView.OnViewClickListener() {
			
			@Override
			public void onClick(View v) {
				// If the phone page was never built, bindPhoneView is null and indexOfChild
				// returns -1, so the user info is cleared only when the phone page is showing.
				if(contentLayout.indexOfChild(bindPhoneView) != -1){
					UserInfo.clear();
				}
				activity.finish();
				
			}
		});
		ViewGroup childView = null;

		// Calling equalsIgnoreCase on the literal makes a null item safe; it simply matches
		// nothing.
		if ("recharge".equalsIgnoreCase(item)) {
			if (null == rechargeView) {
				rechargeView = new RechargeContentView(activity, intent);
			}
			childView = rechargeView;
			headerView.setTitleTxt(StringResolver.resolve(StringResolver.StringKey.account_recharge));
		} else if ("bank".equalsIgnoreCase(item)) {
			if (null == bindBankView) {
				bindBankView = new BindBankContentView(activity, intent);
				bindBankView.setOnBtnClickListener(this);
			}
			// Unlike the recharge and phone pages, the bank page reloads its cards on every visit,
			// including when it is cached.
			bindBankView.refreshCards();
			childView = bindBankView;
			headerView.setTitleTxt(StringResolver.resolve(StringResolver.StringKey.manage_bind_bank_card));
		} else if ("phone".equalsIgnoreCase(item)) {
			QHStatDo.event("360sdk_account_manage_phone_number_manage", null);
			if (null == bindPhoneView) {
				bindPhoneView = new BindPhoneContentView(activity, intent);
			}
			childView = bindPhoneView;
			headerView.setTitleTxt(StringResolver.resolve(StringResolver.StringKey.manage_bind_phone_num));
		} else if ("right".equalsIgnoreCase(item)) {
			QHStatDo.event("360sdk_account_manage_my_right", null);
			if (null == myRightView) {
				myRightView = new MyRightContentView(activity, intent);
				myRightView.setOnRecordClickListener(new MyRightContentView.RecordClickListener() {
					@Override
					public void onRecordClick() {
						// Routing through showPage resets the header and bindCardShown just as
						// choosing the item from the menu would.
						showPage("record", 0);
					}
				});
			} else {
				// The hint animation is replayed only on later visits; the first visit just
				// constructs the view.
				myRightView.playHintAnimation();
			}
			childView = myRightView;
			headerView.setTitleTxt(StringResolver.resolve(StringResolver.StringKey.manage_my_right));
		} else if ("record".equalsIgnoreCase(item)) {
			QHStatDo.event("360sdk_account_manage_pay_record", null);
			if (null == payRecordView) {
				payRecordView = new PayRecordView(activity, intent, handler);
			}
			childView = payRecordView;
			headerView.setTitleTxt(StringResolver.resolve(StringResolver.StringKey.account_recharge_record));
			// Called on every visit, so a cached record page still reloads its data.
			payRecordView.refresh();
		} else if ("service".equalsIgnoreCase(item)) {
			QHStatDo.event("360sdk_account_manage_customer_service",null);
			// The service item sets no childView, so the current page stays in place. A position
			// above 0 passes "2" and anything else passes "0"; for example, the initial call from
			// the constructor passes 0.
			CallbackResult.openService(activity, intent, position>0?"2":"0");
		} 

		if (null != childView) {
			contentLayout.removeAllViews();
			// The animation is set before addView so the new child fades in.
			contentLayout.setLayoutAnimation(layoutAnimation);
			contentLayout.addView(childView, new LinearLayout.LayoutParams(
					LayoutParams.MATCH_PARENT,
					LayoutParams.MATCH_PARENT));
		}

	}

	@Override
	public void onAction(int action, View v, Object... params) {
		switch (action) {
		// The card is looked up in params by its type; if none is found, the screen is left
		// unchanged.
		case 65302:
			final BankCardInfo bankCardInfo = (BankCardInfo) DensityUtil.findArg(params, BankCardInfo.class);
			if (bankCardInfo != null) {
				bindCardShown = true;
				// The detail view is built once. On reuse it is first detached from its current
				// parent, because adding a view that already has a parent throws
				// IllegalStateException.
				if (bindCardDetailView == null) {
					bindCardDetailView = new BindCardDetailView(activity);
					bindCardDetailView.buildLayout(portrait ? 65282 : 65281);
				} else {
					ViewParent parent = bindCardDetailView.getParent();
					if (parent instanceof ViewGroup) {
						((ViewGroup) parent).removeView(bindCardDetailView);
					}
				}
				// The user id and token are captured here for the unbind and refresh callbacks set
				// up below.
				final String appUserId = intent.getStringExtra("qihoo_user_id");
				final String accessToken = intent.getStringExtra("access_token");
				bindCardDetailView.setBindCard(bankCardInfo, appUserId, accessToken);
				headerView.hideBadge();
				headerView.setTitleTxt("银行卡信息");
				// The menu button becomes an unbind action that asks for confirmation first; the
				// next showPage call puts the normal menu button back.
				headerView.setMenuBtn(new PayHeaderView.OnViewClickListener() {

					@Override
					public void onClick(View v) {
						QHStatDo.event("360sdk_account_manage_unbind_btn_click",null);
						final String cardNo = bankCardInfo.getCardNo();
						final String phone = bankCardInfo.getPhone();
						final PayDialog dialog = new PayDialog(activity);
						dialog.init();
						dialog.setTitle("友情提醒");
						dialog.setMessage("将解除银行卡与360账号的绑定关系，是否继续?", Gravity.CENTER,
								new FrameLayout.LayoutParams(DensityUtil.dp2px(activity, 310), LayoutParams.WRAP_CONTENT));

						dialog.addButton("取消", new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								QHStatDo.event("360sdk_account_manage_unbind_cancel_btn_click",null);
							}
						});
						dialog.setPositiveButton("确定解绑", new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								QHStatDo.event("360sdk_account_manage_unbind_confirm_btn_click",null);
								// When the unbind callback runs, it refreshes the credit and
								// returns to the bank list, which reloads the cards.
								bindCardDetailView.unbindCard(appUserId, accessToken, cardNo, phone, new Runnable() {
									@Override
									public void run() {
										bindCardDetailView.updateCredit(appUserId, accessToken);
										showPage("bank", 0);
									}
								});
							}
						});
						dialog.show();
					}
				}, 1073741857, 1073741858, 1073741857);
				// Does the same as handleBack does on this page: updates the credit, then shows
				// the bank list.
				headerView.setBackBtn(new PayHeaderView.OnViewClickListener() {
					@Override
					public void onClick(View v) {
						bindCardDetailView.updateCredit(appUserId, accessToken);
						showPage("bank", 0);
					}
				});
				contentLayout.removeAllViews();
				contentLayout.setLayoutAnimation(layoutAnimation);
				contentLayout.addView(bindCardDetailView);
			}
			break;
		default:
			break;
		}
	}

	/**
	 * 处理返回键，返回true表示已处理
	 */
	public boolean handleBack() {
		// Returns true only when the card detail page was showing. On the phone page the user info
		// is cleared, but false is still returned so the caller does its own back handling.
		boolean handled = false;
		if (bindCardShown) {
			String appUserId = intent.getStringExtra("qihoo_user_id");
			String accessToken = intent.getStringExtra("access_token");
			bindCardDetailView.updateCredit(appUserId, accessToken);
			showPage("bank", 0);
			handled = true;
		} else if(contentLayout.indexOfChild(bindPhoneView) != -1){
			// 在绑定手机页面返回时清空当前登录的用户信息
			UserInfo.clear();
		}
		return handled;
	}
}
