/*
 * Builds and drives a scrollable payment screen whose body changes with the pay type, taken from
 * the bankCode of the current QiHooPayType. The constructor assembles a fixed view tree: a scroll
 * view holding the content frame, then the root column with explain, input and tips areas, then
 * the pay button and a version label. It also prebuilds the bank-card widgets, and setQihooPayType
 * later fills the input area for the chosen type. A pay click runs onClick, which validates
 * through checkPayValid and hands the parameters built by doPay to PayDelegate. Results return to
 * handlePayResponse, which maps them to resultCode, opens SMS, password or error dialogs, and
 * keeps the next step in pendingAction. Shared fields such as state, payToken, innerTradeCode,
 * selectedBank and the balances are read and written across these callbacks, and notifyPayFinished
 * reports resultCode to the hosting CallbackActivity at most once.
 */
package com.qihoo.gamecenter.sdk.pay.view;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.os.Handler;
import android.text.Editable;
import android.text.Html;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Pair;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.animation.AlphaAnimation;
import android.view.animation.AnimationSet;
import android.view.animation.LayoutAnimationController;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.qihoo.gamecenter.sdk.common.CallbackActivity;
import com.qihoo.gamecenter.sdk.common.prefs.AgreementStore;
import com.qihoo.gamecenter.sdk.common.strings.StringResolver;
import com.qihoo.gamecenter.sdk.common.util.DensityUtil;
import com.qihoo.gamecenter.sdk.common.util.Logger;
import com.qihoo.gamecenter.sdk.common.utils.Md5Util;
import com.qihoo.gamecenter.sdk.common.util.NetworkUtil;
import com.qihoo.gamecenter.sdk.common.util.ToastUtil;
import com.qihoo.gamecenter.sdk.common.view.CustButton;
import com.qihoo.gamecenter.sdk.common.view.CustEditText;
import com.qihoo.gamecenter.sdk.pay.DispatcherPay;
import com.qihoo.gamecenter.sdk.pay.PayDelegate;
import com.qihoo.gamecenter.sdk.pay.PayViewId;
import com.qihoo.gamecenter.sdk.pay.QiHooPayType;
import com.qihoo.gamecenter.sdk.pay.card.BindCardService;
import com.qihoo.gamecenter.sdk.pay.component.APayWidget;
import com.qihoo.gamecenter.sdk.support.component.LoadingDialog;
import com.qihoo.gamecenter.sdk.pay.component.PayBankGridView;
import com.qihoo.gamecenter.sdk.pay.component.PayCardDetailInputor;
import com.qihoo.gamecenter.sdk.pay.component.PayCardInfoInputor;
import com.qihoo.gamecenter.sdk.pay.component.PayDialog;
import com.qihoo.gamecenter.sdk.pay.component.PayHeaderBalanceView;
import com.qihoo.gamecenter.sdk.pay.component.PayPopupCreditInfo;
import com.qihoo.gamecenter.sdk.pay.component.PaySMSVerifyBox;
import com.qihoo.gamecenter.sdk.pay.component.PayScrollView;
import com.qihoo.gamecenter.sdk.pay.model.BankCardInfo;
import com.qihoo.gamecenter.sdk.pay.utils.CallbackResult;
import com.qihoo.gamecenter.sdk.pay.listener.PayActionListener;
import com.qihoo.gamecenter.sdk.pay.helper.PayTipsProvider;
import com.qihoo.gamecenter.sdk.pay.res.PayResources;
import com.qihoo.gamecenter.sdk.pay.sms.countdown.SmsCountdown;
import com.qihoo.stat.QHStatDo;

import java.util.ArrayList;
import java.util.Iterator;

/**
 * 支付中控基类
 * 承载支付界面中各个区域的布局层次关系处理。
 */
public abstract class APayContainer extends LinearLayout implements android.view.View.OnClickListener {
	
	/**
	 * Host activity; notifyPayFinished casts it to CallbackActivity, so it must be one.
	 */
	protected Activity activity;
	/**
	 * Next step queued by handlePayResponse (an SMS or password prompt) and posted again on
	 * LOCERROR. It is set to null on SUCCESS, ONGOING, VERIFY_NO_RETRY and the generic failure
	 * branch, but not on ORDER_FAILURE or TOKEN_INVALID.
	 */
	private Runnable pendingAction;
	/**
	 * Launch intent. It supplies amount, orientation, tokens and product fields, and doPay writes
	 * pay_amount and bank_code extras into it for some pay types.
	 */
	protected Intent payIntent;
	/**
	 * Value reported by notifyPayFinished. It starts at -1, and handlePayResponse sets -2, 1, 0 or
	 * 4010201 for ONGOING, FAILURE, SUCCESS and TOKEN_INVALID; other results leave it unchanged.
	 */
	private int resultCode;
	
	/**
	 * 支付界面允许滚动的滚动容器
	 * 只有一个子控件{@link #contentFrame} 
	 */
	private PayScrollView scrollView;
	
	/**
	 * 内容区域容器，也是{@link #scrollView}的唯一子元素
	 */
	private FrameLayout contentFrame;
	
	/**
	 * 控件系**********************************************
	 */
	
	/**
	 * 根容器，主要布局
	 */
	private LinearLayout rootLayout;
	
	/**
	 * 顶部推荐区域，位置居顶
	 * 能高度自适应内容
	 */
	private LinearLayout explainLayout;
	/**
	 * First explain string; setExplain makes it single-line only when a link text follows it.
	 */
	private TextView explainText;
	/**
	 * Optional second explain string; clicking it opens the bank grid dialog.
	 */
	private TextView explainLink;
	
	/**
	 * 用于容纳输入和配置之类的控件
	 */
	private LinearLayout inputLayout;
	
	/**
	 * 底部标语区域，位置居底
	 */
	private LinearLayout tipsLayout;
	/**
	 * Tips body; setTips renders its text as HTML.
	 */
	private TextView tipsText;
	/**
	 * Optional underlined tips link; clicking it opens the product detail dialog.
	 */
	private TextView tipsLink;
	
	/**
	 * 支付按钮，位置居底
	 */
	protected CustButton payButton;
	
	/**
	 * 状态变量系 ******************************************
	 */
	
	/**
	 * 页面总状态
	 * 
	 */
	protected int state;
	/**
	 * 65282 when the intent's screen_orientation extra is true or absent, otherwise 65281. Child
	 * widgets are built with this value and several dialogs size themselves by it.
	 */
	protected int screenOrientation;
	/**
	 * A 100 ms fade-in that setQihooPayType applies to inputLayout each time it rebuilds that
	 * area.
	 */
	private LayoutAnimationController layoutAnim;
	
	/******************* 通用使用变量 ******************************/
	private FloatTip tipPopup;
	/**
	 * Current pay type. It stays null until setQihooPayType runs, and until then getPayType
	 * returns an empty string.
	 */
	protected QiHooPayType payInfo;

	/************ 信用支付相关 ********************/
	private PayHeaderBalanceView balanceView;
	/**
	 * Created lazily for the CREDIT_MO9 type only; getPhoneNumber, isPhoneEmpty and isInputEnabled
	 * treat null as empty or disabled.
	 */
	private CustEditText phoneInput;
	
	/**
	 * Balance from the last CREDIT_MO9 result divided by 100 with integer division, so 12345
	 * becomes 123.
	 */
	long creditBalance;
	/**
	 * Balance from the last 360bi result, divided by 100 in the same way as creditBalance.
	 */
	private long qibBalance;
	/**
	 * Receives the completion actions from handlePayResponse. It is dereferenced without a check,
	 * so setOnBtnClickListener must run before a SUCCESS or ONGOING result arrives.
	 */
	private PayActionListener payListener;
	/**
	 * Built on the first showBankGrid call and reused afterwards; each later call detaches it from
	 * its previous parent before showing it again.
	 */
	private PayBankGridView bankGridView;
	/**
	 * Card number and password form for JCARD and MOBILE_CARD; setupCardInput builds it once.
	 */
	private PayCardInfoInputor cardInfoInputor;

	/************** 移动充值卡支付相关 **********************/
	protected long userInputAmount;
	/**
	 * Guard that lets notifyPayFinished run the activity callback only once.
	 */
	private boolean payFinished;

	/************* 银行快捷支付相关 ************************************/
	private PaySMSVerifyBox smsVerifyBox;
	/**
	 * Card chosen in creditInfo. Null means a new card is being entered through cardDetailInputor.
	 */
	private BankCardInfo selectedBank;
	private PayCardDetailInputor cardDetailInputor;
	/**
	 * Holds up to three valid bound cards in the order BindCardService returns them. A newly
	 * verified card is inserted at index 0.
	 */
	private ArrayList bankCards;
	/**
	 * Token returned with a verify or password result and sent back on the do_pay_confirm step. It
	 * is reset to an empty string once a payment completes or fails for good.
	 */
	private String payToken;
	/**
	 * Code returned with VERIFY_NEEDED for CREDIT_MO9; the confirm step and the SMS box both need
	 * it.
	 */
	private String innerTradeCode;
	/**
	 * Bound-card selector shown in the input area for BANK_QUICKPAY.
	 */
	private PayPopupCreditInfo creditInfo;
	/**
	 * Set by doPay to record whether the last quick payment used a bound card; it decides which
	 * statistics events fire on success or failure.
	 */
	private boolean isBoundCard = false;

	/**
	 * 日志标签
	 */
	protected String tag;

	protected PayResources resources;

	/**
	 * Builds the whole layout once. setQihooPayType only swaps the content of inputLayout and the
	 * balance header, so every view created here lives as long as the container.
	 */
	public APayContainer(Activity activity, Intent intent, Handler mainHandler) {
		this(activity);
		this.payIntent = intent;
		this.activity = activity;
		// For example, an intent without the extra reads true and gives 65282.
		this.screenOrientation = this.payIntent.getBooleanExtra("screen_orientation", true) ? 65282
				: 65281;
		// Stays -1 until handlePayResponse maps a result, so finishing before any payment reports
		// -1.
		this.resultCode = -1;
		AnimationSet animationSet = new AnimationSet(true);
		animationSet.setDuration(100);
		animationSet.addAnimation(new AlphaAnimation(0.0F, 1.0F));
		this.layoutAnim = new LayoutAnimationController(animationSet);
		// State 0 means no balance query has completed yet; the CREDIT_MO9 handlers move it to 16,
		// 17, 18 or 274.
		this.state = 0x0;
		int spacing = DensityUtil.dip2px(activity, 10.0F);
		LayoutParams params = createLayoutParams(new int[] { 
				LayoutParams.MATCH_PARENT });
		// Weight 1 lets the scroll view take the height left over after the pay button and the
		// version label.
		params.weight = 1;
		this.scrollView = new PayScrollView(activity);
		this.scrollView
				.setOnSizeChangedListener(new PayScrollView.OnSizeChangedListener() {
					// Runs only when screenOrientation is not 65281 and the input method is not
					// fullscreen. It hides the pay button when the scroll area shrinks below 120dp
					// and shows it again when the area grows by more than 76dp. At density 2, for
					// example, shrinking to 200px (under 240) hides the button, and a later growth
					// of 160px (over 152) shows it.
					public final void onSizeChanged(int newHeight,int oldHeight) {
						int diff = newHeight - 
								oldHeight;
						boolean layoutRefresh = false;
						
						if ((APayContainer.this.screenOrientation != 65281) && (!APayContainer.this.isFullscreen())) {
							if ((diff < 0) && (newHeight < DensityUtil.dip2px(APayContainer.this.activity, 120.0F))) {
								APayContainer.this.payButton.setVisibility(View.GONE);
								layoutRefresh = true;
							} else if (diff > DensityUtil.dip2px(APayContainer.this.activity,76.0F)) {
								APayContainer.this.payButton.setVisibility(View.VISIBLE);
								layoutRefresh = true;
							}
							if (layoutRefresh)
								APayContainer.this.post(new Runnable() {
									public final void run() {
										APayContainer.this.requestLayout();
									}
								});
						}
						return;
					}

				});
		addView(this.scrollView, params);

		// The single child of the scroll view. It also hosts the floating tip bubble, which is
		// positioned inside it.
		this.contentFrame = new FrameLayout(activity);
		this.scrollView.addView(this.contentFrame, new ViewGroup.LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

		FrameLayout layerFrame = this.contentFrame;
		this.rootLayout = new LinearLayout(activity);
		this.rootLayout.setOrientation(VERTICAL);
		this.rootLayout.setPadding(spacing, spacing, spacing, spacing);
		// The subclass view goes first, above the explain area; setupBalanceView later inserts the
		// balance header at index 0, above even this view.
		this.rootLayout.addView(createExtraView(spacing));

		params = createLayoutParams(new int[] { 
				LayoutParams.MATCH_PARENT });
		this.explainLayout = new LinearLayout(activity);
		this.explainLayout.setLayoutParams(params);
		// Hidden until setExplain receives at least one text.
		this.explainLayout.setVisibility(View.GONE);
		this.explainLayout.setOrientation(HORIZONTAL);
		this.explainLayout.setPadding(0, 0, 0, spacing);
		this.rootLayout.addView(this.explainLayout);
		params = createLayoutParams(new int[0]);
		this.explainText = new TextView(activity);
		this.explainText.setLayoutParams(params);
		this.explainText.setSingleLine();
		this.explainText.setLineSpacing(DensityUtil.dip2px(activity, 4.0f), 1.0f);
		this.explainText.setTextColor(0xff4c4c4c);
		this.explainText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, DensityUtil.scaledSize(activity, 12.0F));
		this.explainLayout.addView(this.explainText);

		params = createLayoutParams(new int[0]);
		this.explainLink = new TextView(activity);
		this.explainLink.setMinEms(4);
		this.explainLink.setLayoutParams(params);
		// Blue while enabled and not pressed, grey while pressed.
		this.explainLink.setTextColor(new ColorStateList(new int[][] {
				{android.R.attr.state_enabled, -android.R.attr.state_pressed },
				{android.R.attr.state_enabled, android.R.attr.state_pressed },  }, 
				new int[] { 0xff5580c8, 0xff666666 }));
		this.explainLink.setGravity(Gravity.LEFT);
		this.explainLink.setLineSpacing(DensityUtil.dip2px(activity, 4.0F), 1.0F);
		this.explainLink.setOnClickListener(new android.view.View.OnClickListener() {
					public final void onClick(View v) {
						APayContainer.this.showBankGrid();
					}
				});

		this.explainLink.setTextSize(TypedValue.COMPLEX_UNIT_DIP, DensityUtil.scaledSize(activity, 12.0F));
		this.explainLayout.addView(this.explainLink);
		
		this.inputLayout = new LinearLayout(activity);
		this.inputLayout.setOrientation(VERTICAL);
		this.inputLayout.setLayoutParams(createLayoutParams(new int[] { 
				LayoutParams.MATCH_PARENT }));
		this.rootLayout.addView(this.inputLayout);

		params = createLayoutParams(new int[] { 
				LayoutParams.MATCH_PARENT });
		params.topMargin = spacing;

		this.tipsLayout = new LinearLayout(activity);
		this.tipsLayout.setLayoutParams(params);
		// Hidden until setTips receives at least one text.
		this.tipsLayout.setVisibility(View.GONE);
		this.tipsLayout.setOrientation(VERTICAL);
		this.tipsLayout.setGravity(Gravity.RIGHT);
		this.rootLayout.addView(this.tipsLayout);

		params = createLayoutParams(new int[] { LayoutParams.MATCH_PARENT });
		this.tipsText = new TextView(activity);
		this.tipsText.setLayoutParams(params);
		this.tipsText.setTextColor(0xff4c4c4c);
		this.tipsText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, DensityUtil.scaledSize(activity, 12.0F));
		this.tipsText.setVisibility(View.GONE);
		this.tipsText.setLineSpacing(DensityUtil.dip2px(activity, 4.0F), 1.0F);
		this.tipsLayout.addView(this.tipsText);

		params = createLayoutParams(new int[0]);
		params.topMargin = DensityUtil.dip2px(activity, 4.0F);

		this.tipsLink = new TextView(activity);
		this.tipsLink.getPaint().setUnderlineText(true);
		this.tipsLink.setLayoutParams(params);
		this.tipsLink.setTextColor(new ColorStateList(
				new int[][] { 
						{ android.R.attr.state_enabled, -android.R.attr.state_pressed },
						{ android.R.attr.state_enabled,	android.R.attr.state_pressed } }, 
						new int[] { 0xff0066cc,0xff666666 }));
		this.tipsLink.setGravity(Gravity.RIGHT);
		this.tipsLink.setOnClickListener(new android.view.View.OnClickListener() {
					public final void onClick(View v) {
						APayContainer.this.showProductDetail();
					}
				});
		this.tipsLink.setTextSize(TypedValue.COMPLEX_UNIT_DIP, DensityUtil.scaledSize(activity, 12.0F));
		this.tipsLayout.addView(this.tipsLink);

		layerFrame.addView(this.rootLayout);

		// Fixed 46dp height, with side margins equal to the 10dp spacing and half of it below.
		LinearLayout.LayoutParams bottomButtonParams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, DensityUtil.dip2px(activity, 46.0F));
		bottomButtonParams.topMargin = spacing;
		bottomButtonParams.leftMargin = spacing;
		bottomButtonParams.rightMargin = spacing;
		bottomButtonParams.bottomMargin = (spacing / 2);

		this.payButton = new CustButton(activity);
		this.payButton.setLayoutParams(bottomButtonParams);
		// The id lets other code recognise this button by PayViewId.GO_PAY_ID.
		this.payButton.setId(PayViewId.GO_PAY_ID.ordinal());
		this.payButton.setTextColor(Color.WHITE);
		this.payButton.setTextSize(TypedValue.COMPLEX_UNIT_DIP, DensityUtil.scaledSize(activity, 13.3F));
		
		PayResources.setStateBackground(this.payButton, -1073741736, -1073741735, -1073741737);
		this.payButton.enableTouchEffect();
		this.payButton.enableFocusEffect();
		// Pay clicks go to this container's onClick, which validates and starts the payment.
		this.payButton.setOnClickListener(this);
		addView(this.payButton);

		LinearLayout.LayoutParams versionParams = createLayoutParams(new int[] {
				LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT });
		versionParams.topMargin = (spacing / 8);
		versionParams.bottomMargin = (spacing / 8);
		versionParams.rightMargin = spacing;
		versionParams.leftMargin = spacing;

		TextView versionText = new TextView(activity);
		versionText.setText("1.0.4");
		versionText.setLayoutParams(versionParams);
		versionText.setGravity(Gravity.BOTTOM | Gravity.RIGHT);
		versionText.setTextColor(0xffa9abac);
		versionText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, DensityUtil.scaledSize(activity, 10.0F));
		addView(versionText);

		int cardSpacing = DensityUtil.dip2px(activity, 10.0F);
		
		LinearLayout.LayoutParams creditParams = createLayoutParams(new int[] {
				LayoutParams.MATCH_PARENT });
		this.creditInfo = new PayPopupCreditInfo(activity);
		this.creditInfo.setLayoutParams(creditParams);
		this.creditInfo.setPadding(0, 0, 0, cardSpacing);
		// The selector is built for the current orientation before its listener and card list are
		// set.
		this.creditInfo.initViews(this.screenOrientation);
		this.creditInfo.setTipsLabel("");
		// Action 65295 reports a new selection position in creditInfo. A position at or past the
		// end of bankCards, including a missing one treated as Integer.MAX_VALUE, is the
		// add-a-new-card entry: the form asks for a card number and selectedBank is cleared. With
		// two cards, for example, position 2 is that entry.
		this.creditInfo.setListener(new PayActionListener() {
			public final void onAction(int actionCode, View targetView, Object... extras) {
				// 选中的银行卡位置变化
				if (actionCode == 65295) {
					Integer position = (Integer) DensityUtil.findArg(extras, Integer.class);
					if (position == null) {
						position = Integer.MAX_VALUE;
					}
					Logger.log("PayModule.", APayContainer.this.tag, "pos: ", position, " | APaySize: ", Integer.valueOf(APayContainer.this.bankCards.size()));
					if (position >= APayContainer.this.bankCards.size()) {
						APayContainer.this.creditInfo.setDefaultText("添加新的银行卡");
						APayContainer.this.cardDetailInputor.setVisibility(View.VISIBLE);
						APayContainer.this.cardDetailInputor.showCardNumberInput();
						APayContainer.this.selectedBank = null;
						APayContainer.this.setExplain(new String[] { "·支持工、招、建、中、农等主流银行" });
						APayContainer.this.payButton.setText("");
					} else {
						// A card without a bind id opens the form prefilled with its data; a bound
						// card hides the form and restores payInfo.actionText on the button.
						BankCardInfo card = (BankCardInfo) APayContainer.this.bankCards.get(position);
						if (TextUtils.isEmpty(card.getBindId())) {
							APayContainer.this.cardDetailInputor.setVisibility(View.VISIBLE);
							APayContainer.this.setExplain(new String[] { "" });
							APayContainer.this.cardDetailInputor.showBankCardInfo(card);
							APayContainer.this.payButton.setText("");
						} else {
							APayContainer.this.cardDetailInputor.setVisibility(View.GONE);
							APayContainer.this.setExplain(new String[] { "·使用已关联的银行卡进行支付" });
							APayContainer.this.payButton.setText(APayContainer.this.payInfo.actionText);
						}
						// selectedBank is the source hasBoundBankCard and doPay read to choose
						// between stored and typed card details.
						APayContainer.this.selectedBank = card;
						APayContainer.this.creditInfo.setBankInfo(card);
					}
				}
			}
		});
		LinearLayout.LayoutParams detailParams = createLayoutParams(new int[] {
				LayoutParams.MATCH_PARENT });
		this.cardDetailInputor = new PayCardDetailInputor(activity);
		this.cardDetailInputor.buildLayout(this.screenOrientation);
		this.cardDetailInputor.setVisibility(View.GONE);
		this.cardDetailInputor.setLayoutParams(detailParams);
		this.cardDetailInputor.setPadding(0, 0, 0, cardSpacing);
		// Action 65291 is the form's submit and is routed to onClick like a pay click. Action
		// 65303 opens a blocking error dialog. Action 65298 reports the verification that
		// checkPayValid started.
		this.cardDetailInputor.setListener(new PayActionListener() {
			public final void onAction(int actionCode, View targetView, Object... extras) {
				BankCardInfo cardInfo;
				switch (actionCode) {
				case 65291:
					APayContainer.this.onClick(targetView);
					break;
				case 65303:
					APayContainer.this.showErrorDialog("access token不可用");
					break;
				case 65298:
					Boolean success = (Boolean) DensityUtil.findArg(extras, Boolean.class);
					cardInfo = APayContainer.this.cardDetailInputor.getBankCardInfo();
					if ((success != null) && (success.booleanValue()) && (cardInfo != null)) {
						// loadBankCards runs first because it clears bankCards. The verified card
						// is then put at the front, so the list can hold one more entry than the
						// three loaded.
						APayContainer.this.loadBankCards();
						APayContainer.this.creditInfo.setVisibility(View.VISIBLE);
						APayContainer.this.bankCards.add(0, cardInfo);
						APayContainer.this.creditInfo.reset();
						APayContainer.this.creditInfo.setBounCardList(APayContainer.this.bankCards, "添加新的银行卡");
						APayContainer.this.payButton.setText("");
					}
					break;
				default:
					break;
				}
			}
		});
		// The protocol link opens only with a network connection, otherwise a toast is shown;
		// agreeing shows the bind-card notice.
		this.cardDetailInputor
				.setOnBindBankCardPotocalClickListener(new PayCardDetailInputor.BankCardProtocolListener() {
					public final void onProtocolClick() {
						if (NetworkUtil.isConnected(APayContainer.this.activity)) {
							APayContainer.this.openAgreement();
						} else {
							ToastUtil.show(APayContainer.this.activity, StringResolver.get(StringResolver.StringKey.network_not_connected), 0);
						}
					}

					public final void onAgreeClick() {
						APayContainer.this.showBindCardNotice();
					}
				});
		// Loads the cards now so the selector has data before the first setQihooPayType call.
		loadBankCards();
	}

	/**
	 * Runs before the public constructor body. It sets the defaults, creates the shared FloatTip
	 * and makes the container vertical so the scroll view, pay button and version label stack.
	 */
	private APayContainer(Context context) {
		super(context);
		this.state = 0;
		this.qibBalance = 0;
		this.creditBalance = 0;
		this.payFinished = false;
		this.tag = "APayContainer";
		this.resources = PayResources.getInstance(context);
		this.tipPopup = new APayContainer.FloatTip(context);
		setOrientation(VERTICAL);
	}

	/**
	 * Rebuilds bankCards in place from BindCardService. Invalid cards are skipped and loading
	 * stops at three valid ones; the first card is then selected, or selectedBank stays null when
	 * none qualify.
	 */
	private final void loadBankCards() {
		ArrayList boundCards = BindCardService.getBoundCards();
		if (this.bankCards == null)
			this.bankCards = new ArrayList();
		else
			this.bankCards.clear();
		this.selectedBank = null;
		for (Iterator iterator = boundCards.iterator(); iterator
				.hasNext();) {
			BankCardInfo card = (BankCardInfo) iterator
					.next();
			if (!card.isValid())
				continue;
			this.bankCards.add(card);
			if (this.bankCards.size() >= 3)
				break;
		}
		if (!this.bankCards.isEmpty())
			this.selectedBank = ((BankCardInfo) this.bankCards.get(0));
	}

	/**
	 * True only for a selected card with a non-empty bind id; doPay pays such a card with its
	 * stored details instead of the form.
	 */
	private boolean hasBoundBankCard() {
		return (this.selectedBank != null)
				&& (!TextUtils.isEmpty(this.selectedBank.getBindId()));
	}

	private void hideSmsVerify() {
		if (this.smsVerifyBox != null)
			this.smsVerifyBox.checkCountdown();
	}

	private void showSmsVerify() {
		if (this.smsVerifyBox != null)
			this.smsVerifyBox.resetCountdown();
	}

	/**
	 * Reloads the cards when none are loaded or BindCardService is marked dirty, clearing the
	 * dirty flag first. For BANK_QUICKPAY it then hides the selector when the list is empty and
	 * hands the list to it.
	 */
	private final void refreshBankCards() {
		if ((this.bankCards == null) || (this.bankCards.isEmpty())
				|| (BindCardService.isDirty())) {
			BindCardService.setDirty(false);
			loadBankCards();
		}
		if ("BANK_QUICKPAY".equalsIgnoreCase(getPayType())) {
			if ((this.bankCards == null) || (this.bankCards.isEmpty()))
				this.creditInfo.setVisibility(View.GONE);
			else
				this.creditInfo.setVisibility(View.VISIBLE);
			this.creditInfo.setBounCardList(this.bankCards, "添加新的银行卡");
		}
	}

	/**
	 * The guard means the quit, error, finishPay and exception paths together report only once,
	 * with whatever resultCode holds at that moment.
	 */
	final void notifyPayFinished() {
		if (!this.payFinished) {
			this.payFinished = true;
			((CallbackActivity) this.activity).execCallback(
 CallbackResult.fromCode(this.resultCode)); 
		}
	}

	/**
	 * 专门用于创建 线性布局容器的布局参数
	 */
	protected static LinearLayout.LayoutParams createLayoutParams(int... params) {
		if ((params == null) || (params.length <= 0))
			return new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT,
					LayoutParams.WRAP_CONTENT);
		if (params.length == 1)
			return new LinearLayout.LayoutParams(params[0],
					LayoutParams.WRAP_CONTENT);

		return new LinearLayout.LayoutParams(params[0], params[1]);
	}

	/**
	 * Acts only when payInfo.banks is non-empty, and the grid is configured only if it supports
	 * the current pay type. BANK_QUICKPAY gets a non-clickable grid with a fixed tip; other types
	 * get a clickable grid. The dialog width is the shorter screen side minus 10dp for 65281,
	 * otherwise plus 80dp; a 720x1280 screen at density 2 with 65281 gives 700px.
	 */
	private void showBankGrid() {
		PayBankGridView gridView = null;
		String[] bankList = this.payInfo.banks;
		if ((bankList != null) && (bankList.length > 0)) {
			if (this.bankGridView == null) {
				this.bankGridView = new PayBankGridView(this.activity);
				this.bankGridView.buildLayout(this.screenOrientation);
			} else {
				this.bankGridView.setPadding(0, 0, 0, 0);
				this.bankGridView.reset();
				ViewParent parent = this.bankGridView.getParent();
				if (parent instanceof ViewGroup) {
					ViewGroup parentGroup = (ViewGroup) parent;
					parentGroup.removeView(this.bankGridView);
				}
			}
			String payType = getPayType();

			if (this.bankGridView.supportsPayType(payType)) {
				this.bankGridView.setPayType(payType);
				String tips;
				float explainSize;
				int explainColor;
				if ("BANK_QUICKPAY".equalsIgnoreCase(payType)) {
					this.bankGridView.setSeparatorLineSize(DensityUtil.dip2px(this.activity,6.0F));
					this.bankGridView.setPITLeftMargin(DensityUtil.dip2px(this.activity,5.0F));
					this.bankGridView.setBankClickable(false);
					tips = "支持招行、工行、建行等主流银行银行卡";
					explainColor = -8169669;
					explainSize = 14.7F;
				} else {
					this.bankGridView.setSeparatorLineSize(DensityUtil.dip2px(this.activity,4.0F));
					this.bankGridView.setPITLeftMargin(DensityUtil.dip2px(this.activity,0.0F));
					this.bankGridView.setBankClickable(true);
					tips = StringResolver.get(StringResolver.StringKey.pay_support_bank_tips);
					explainColor = -11842745;
					explainSize = 13.3F;
				}
				this.bankGridView.setExplain(tips);
				this.bankGridView.setBanks(bankList);
				this.bankGridView.setExplainTextColor(explainColor);
				this.bankGridView.setExplainTextSize(DensityUtil.scaledSize(this.activity,explainSize));
			}
			gridView = this.bankGridView;
		}
		if (gridView != null) {
			PayDialog dialog = new PayDialog(this.activity);
			dialog.setupLayout();
			dialog.setTitle("");
			int minSize = Math.min(this.activity.getWindowManager().getDefaultDisplay().getWidth(),this.activity.getWindowManager().getDefaultDisplay().getHeight());

			if (this.screenOrientation == 65281)
				dialog.setContent(gridView, minSize
						- DensityUtil.dip2px(this.activity,10.0F),
						LayoutParams.WRAP_CONTENT);
			else
				dialog.setContent(gridView, minSize
						+ DensityUtil.dip2px(this.activity,80.0F),
						LayoutParams.WRAP_CONTENT);
			dialog.show();
		}
	}

	/**
	 * Blocking dialog. The left button reports the result and finishes the activity, and the right
	 * button runs cancelFun (null means it only closes). If the dialog cannot be shown,
	 * onExceptionFinish ends the flow instead.
	 */
	private void showQuitDialog(final Runnable cancelFun) {
		PayDialog dialog = new PayDialog(this.activity);
		dialog.setupLayout();
		dialog.setTitle("确认退出支付");
		dialog.setLeftButton("", new android.view.View.OnClickListener() {
					public final void onClick(View view) {
						APayContainer.this.notifyPayFinished();
						APayContainer.this.activity.finish();
					}
				}, new int[0]);

		dialog.setRightButton("", new android.view.View.OnClickListener() {
					public final void onClick(View view) {
						if (cancelFun != null)
							cancelFun.run();
					}
				});
		dialog.setMessage("", Gravity.CENTER,
				new LayoutParams(DensityUtil.dip2px(this.activity,310.0F),
						LayoutParams.WRAP_CONTENT));
		dialog.setCancelable(false);
		dialog.setCanceledOnTouchOutside(false);
		dialog.show();
		if (dialog.isShowFailed())
			onExceptionFinish();
	}

	/**
	 * Runs on each phone text change, but only while state is 16, 17 or 18, all of which mask with
	 * 0xff0 to 16; 274 masks to 272 and is skipped. Empty text disables pay. Text equal to the
	 * last queried number enables pay only if that balance exceeds getAmount. A different number
	 * needs a fresh query, so the button is enabled and state returns to 16.
	 */
	private void updateQueryButton(String phoneNumber)
	{
		if ((this.state & 0xff0) == 16)
			if (TextUtils.isEmpty(phoneNumber)) {
				this.payButton.setEnabled(false);
			} else {
				this.payButton.setText("查询信用额度");
				if (phoneNumber.equals(this.balanceView
						.getMo9InputPhoneNum())) {
					this.balanceView.setRefreshButtonEnabled(true);
					if ((this.balanceView.hasBalance())
							&& (this.balanceView.getBalanceCents() > getAmount()))
						this.payButton.setEnabled(true);
					else
						this.payButton.setEnabled(false);
				} else {
					this.balanceView.setRefreshButtonEnabled(false);
					this.payButton.setEnabled(true);
					this.state = 16;
				}
			}
	}

	/**
	 * For 65281 the detail is a square whose side is the shorter screen side minus 60dp; otherwise
	 * the width is the shorter side and the height wraps.
	 */
	private void showProductDetail() {
		PayDialog dialogBuilder = new PayDialog(this.activity);
		dialogBuilder.setupLayout();
		dialogBuilder.setTitle(this.payInfo.payTypeName + "");
		int minSize = Math.min(activity.getWindowManager().getDefaultDisplay().getWidth(),
				activity.getWindowManager().getDefaultDisplay().getHeight());
		
		int layoutWidth = minSize;
		int layoutHeight;
		if (this.screenOrientation == 65281) {
			layoutWidth -= DensityUtil.dip2px(this.activity,60.0F);
			layoutHeight = layoutWidth;
		} else {
			layoutHeight = LayoutParams.WRAP_CONTENT;
		}
		dialogBuilder.setDetail(PayTipsProvider.getTips(this.activity, this.payIntent,this.payInfo), new LinearLayout.LayoutParams(layoutWidth,layoutHeight));
		dialogBuilder.show();
	}

	/**
	 * The only button reports the result and finishes the activity, so any error shown here ends
	 * the payment. A failed show falls back to onExceptionFinish.
	 */
	private void showErrorDialog(CharSequence errorMsg) {
		PayDialog dialogBuilder = new PayDialog(this.activity);
		dialogBuilder.setupLayout();
		dialogBuilder.setTitle("");
		dialogBuilder.setLeftButton("", new android.view.View.OnClickListener() {
					public final void onClick(View view) {
						APayContainer.this.notifyPayFinished();
						APayContainer.this.activity.finish();
					}
				}, new int[0]);
		dialogBuilder.setCancelable(false);
		dialogBuilder.setCanceledOnTouchOutside(false);
		dialogBuilder.setMessage(errorMsg, Gravity.CENTER,new LinearLayout.LayoutParams(DensityUtil.dip2px(this.activity, 310.0F),  LayoutParams.WRAP_CONTENT));
		dialogBuilder.show();
		if (dialogBuilder.isShowFailed()) {
			onExceptionFinish();
		}
	}

	/**
	 * Disables the pay button, which handlePayResponse enables again. It then builds a
	 * type-specific parameter array and passes it with payAction to PayDelegate. For BANK_QUICKPAY
	 * and CREDIT_MO9, the first payAction entry chooses between the order step and the
	 * do_pay_confirm step.
	 */
	private void doPay(final String... payAction) {
		this.payButton.setEnabled(false);

		String payType = getPayType();
		String[] payParams = null;

		if ("BANK_QUICKPAY".equalsIgnoreCase(payType)) {
			// The confirm step sends payToken, the SMS code (null if no verify box exists yet) and
			// the card password.
			if ("do_pay_confirm".equalsIgnoreCase(DensityUtil.getAt(0, payAction))) {
				payParams = new String[] { this.payToken,
						this.smsVerifyBox == null ? null: this.smsVerifyBox.getVerifyText(),
						this.cardDetailInputor.getFieldValue(PayCardDetailInputor.cardPwdId) };
			} else {
				// The order step uses 13 slots. A bound card fills slots 0, 1, 4, 9 and 10 from
				// selectedBank, while a new card lets cardDetailInputor fill them. Slot 5 is the
				// amount and slot 12 the agreement flag; unused slots stay null.
				payParams = new String[13];
				if (hasBoundBankCard()) {
					payParams[0] = this.selectedBank.getBindId();
					payParams[1] = this.selectedBank.getBankCode();
					payParams[4] = this.selectedBank.getPhone();
					payParams[9] = this.selectedBank.getCardType();
					payParams[10] = this.selectedBank.getCardTail();
					this.isBoundCard = true;
				} else {
					this.cardDetailInputor.fillGenerateParams(payParams);
					this.isBoundCard = false;
				}
				payParams[5] = String.valueOf(getAmount());
				payParams[12] = this.cardDetailInputor.getAgreementFlag();
			}
			if (this.isBoundCard)
				QHStatDo.event("360sdk_bank_card_binded_card_pay_click",null);
			else
				QHStatDo.event("360sdk_bank_card_new_card_pay_click", null);
		} else if ("zfb".equalsIgnoreCase(payType)) {
			QHStatDo.event("360sdk_alipay_pay_click", null);
			this.payIntent.putExtra("pay_amount",String.valueOf(getAmount()));
			this.payIntent.putExtra("bank_code", "MOBILE_ZFB");
		} else if (("JCARD".equalsIgnoreCase(payType))|| ("MOBILE_CARD".equalsIgnoreCase(payType))) {
			this.payIntent.putExtra("pay_amount", String.valueOf(getAmount()));
			this.payIntent.putExtra("bank_code", payType);
			// Spaces are stripped from the card number and password, so "1234 5678" is sent as
			// "12345678". The third slot is filled only when getExtraAmount is positive.
			payParams = new String[] {this.cardInfoInputor.getFieldValue(PayCardInfoInputor.cardNumberId).replace(" ", ""),this.cardInfoInputor.getFieldValue(PayCardInfoInputor.cardPwdId).replace(" ", ""), null };

			long extraAmount = getExtraAmount();

			if (extraAmount > 0L) {
				payParams[2] = String.valueOf(extraAmount);
			}
		} else if ("360bi".equalsIgnoreCase(payType)) {
			QHStatDo.event("360sdk_360bi_pay_click", null);
			this.payIntent.putExtra("pay_amount", String.valueOf(getAmount()));
			this.payIntent.putExtra("bank_code", payType);
		} else if ("CREDIT_MO9".equalsIgnoreCase(payType)) {
			if ("do_pay_confirm".equalsIgnoreCase(DensityUtil.getAt(0, payAction))) {
				// The confirm step sends both access tokens, payToken, innerTradeCode and the SMS
				// code, then clears the box so the code is not reused.
				payParams = new String[] { getAccessToken(),this.payIntent.getStringExtra("access_token"),this.payToken, this.innerTradeCode, this.smsVerifyBox.getVerifyText()};
				this.smsVerifyBox.setVerify("");
			} else {
				// The order step sends the amount and phone number; the third slot stays null.
				payParams = new String[] { String.valueOf(getAmount()),getPhoneNumber(), null };
			}
		}
		// Logs only whether each parameter is set, replacing every value with ***.
		if ((Logger.enabled) && (payParams != null)) {
			for (int i = 0; i < payParams.length; i++) {
				Logger.log("PayModule.", this.tag, "params[",Integer.valueOf(i), "]= ", payParams[i] == null ? null : "***");
			}
		}
		AgreementStore.saveAmount(this.activity.getApplicationContext(),Long.valueOf(getAmount()));
		PayDelegate.INSTANCE.pay(this.activity, this.payIntent, this.payInfo,payParams, new PayDelegate.PayListener() {
					public final void onStart() {
						LoadingDialog.INSTANCE.show(APayContainer.this.activity,StringResolver.get(StringResolver.StringKey.pay_on_going));
					}

					// The loading dialog closes before the result is handled, because
					// handlePayResponse may open its own dialogs.
					public final void onResult(PayDelegate.ResultCode code,String returnMessage, String method) {
						LoadingDialog.INSTANCE.dismiss();
						APayContainer.this.handlePayResponse(code, returnMessage,method);
					}

					// A true flag closes the loading dialog; a false one shows it with the given
					// message.
					public final void onStatus(boolean withLoading, String message) {
						if (withLoading)
							LoadingDialog.INSTANCE.dismiss();
						else
							LoadingDialog.INSTANCE.show(APayContainer.this.activity, message);
					}
				}, payAction);
	}

	/**
	 * Sized like showProductDetail: a square reduced by 60dp for 65281, otherwise full
	 * shorter-side width with wrapped height.
	 */
	private void showBindCardNotice() {
		PayDialog dialogBuilder = new PayDialog(getContext());
		dialogBuilder.setupLayout();
		dialogBuilder.setTitle("");
		int minSize = Math.min(this.activity.getWindowManager().getDefaultDisplay().getWidth(), this.activity.getWindowManager().getDefaultDisplay().getHeight());
		
		int contentWidth = minSize;
		int contentHeight;
		if (this.screenOrientation == 65281) {
			contentWidth -= DensityUtil.dip2px(this.activity,60.0F);
			contentHeight = contentWidth;
		} else {
			contentHeight = LayoutParams.WRAP_CONTENT;
		}
		dialogBuilder.setDetail("•该银行卡将与本账号和设备相关联\n•将为您开启200元以下免验证码支付\n•如需要修改，请到银行卡管理页面操作",new LinearLayout.LayoutParams(contentWidth, contentHeight));
		dialogBuilder.show();
	}

	/**
	 * Opens the agreement page in ContainerActivity with function code 263, passing on the
	 * screen_orientation flag from the activity's own intent.
	 */
	private void openAgreement() {
		boolean orientationFlag = this.activity.getIntent().getBooleanExtra("screen_orientation", true);
		Intent intent = new Intent();
		intent.putExtra("screen_orientation", orientationFlag);
		intent.putExtra("function_code", 263);
		intent.putExtra("WEBVIEW_LAYER_EXTRA_TITLE", "");
		intent.putExtra("WEBVIEW_LAYER_EXTRA_URL",	"http://pay.example/htmlpage/quick_pay_agreement.html");
		intent.putExtra("WEBVIEW_LAYER_EXTRA_LOAD_URLDATA", false);
		intent.setClassName(this.activity,	"com.qihoo.gamecenter.sdk.activity.ContainerActivity");
		this.activity.startActivity(intent);
	}

	/**
	 * Builds the card form once; setQihooPayType has already emptied inputLayout, so adding it
	 * again is allowed. For MOBILE_CARD an optional subclass view goes above it, 40dp tall and
	 * 300dp wide for 65282 or full width otherwise.
	 */
	private final void setupCardInput() {
		if (this.cardInfoInputor == null) {
			this.cardInfoInputor = new PayCardInfoInputor(this.activity);
			this.cardInfoInputor.buildLayout(this.screenOrientation);
			this.cardInfoInputor.setListener(new PayActionListener() {
						public final void onAction(int actionCode, View targetView,Object... extras) {
							if (actionCode == 65291)
								APayContainer.this.onClick(targetView);
						}
					});
		}
		if (isMobileCard()) {
			LinearLayout.LayoutParams extraViewParams;
			View extraView;
			
			if (this.screenOrientation == 65282) {
				extraViewParams = createLayoutParams(new int[] {
						DensityUtil.dip2px(this.activity, 300.0F),
						DensityUtil.dip2px(this.activity, 40.0F) });
			} else {
				extraViewParams = createLayoutParams(new int[] {
						LayoutParams.MATCH_PARENT,
						DensityUtil.dip2px(this.activity, 40.0F) });
			}
			extraViewParams.bottomMargin = DensityUtil.dip2px(this.activity, 10.0F);

			extraView = getExtraView();

			if (extraView != null) {
				extraView.setLayoutParams(extraViewParams);
				this.inputLayout.addView(extraView);
			}
		}
		this.inputLayout.addView(this.cardInfoInputor,
				createLayoutParams(new int[] { LayoutParams.MATCH_PARENT }));
		this.cardInfoInputor.requestFocus();
	}

	/**
	 * Disables pay until a balance result arrives. On first use it creates the header and starts
	 * loading; on later calls it detaches the header and queries again according to pay type and
	 * state. In both cases the header ends at index 0 of rootLayout.
	 */
	private final void setupBalanceView() {
		this.payButton.setEnabled(false);
		if (this.balanceView == null) {
			this.balanceView = new PayHeaderBalanceView(this.activity, this.payIntent, CallbackResult.fromIntent(this.payIntent));
			this.balanceView.setOnQueryListener(new PayHeaderBalanceView.QueryListener() {
						// Locks the phone field during a CREDIT_MO9 query when state is 0 or masks
						// with 0xF0 to 16. That mask covers 16, 17 and 18, and also 274, since
						// 0x112 & 0xF0 is 0x10.
						public final void onBeforeQuery() {
							APayContainer.this.payButton.setEnabled(false);
							if (("CREDIT_MO9".equalsIgnoreCase(APayContainer.this.getPayType()))&& 
									(APayContainer.this.phoneInput != null)&& (((APayContainer.this.state & 0xF0) == 16)|| (APayContainer.this.state == 0)))
								APayContainer.this.phoneInput.setEnabled(false);
						}

						// The first argument names the balance type, CREDIT_MO9 or 360bi, not an
						// order.
						public final void onBalanceResult(String orderId,long amount, String... extras) {
							if ("CREDIT_MO9".equalsIgnoreCase(orderId)) {
								if (APayContainer.this.balanceView.hasBalance())
									APayContainer.this.creditBalance = (amount / 100L);
								// In state 0, the first result decides the flow. With no balance
								// the phone field stays locked. A balance without an id moves to
								// 16 and asks for a phone number. A balance with an id moves to
								// 274, fills in that number and keeps the field locked.
								switch (APayContainer.this.state) {
								case 0:
									if (!APayContainer.this.balanceView.hasBalance()) {
										APayContainer.this.phoneInput.setEnabled(false);
									} else {
										if (TextUtils.isEmpty(APayContainer.this.balanceView.getBalanceId())) {										
											APayContainer.this.state = 16;
											APayContainer.this.balanceView.showMessage("输入手机号后查询信用额度");
											APayContainer.this.phoneInput.setEnabled(true);
										} else {
											APayContainer.this.state = 274;
											APayContainer.this.payButton.setText("");
											APayContainer.this.phoneInput.setText(APayContainer.this.balanceView.getBalanceId());
											APayContainer.this.phoneInput.setEnabled(false);
										}
									}
									break;
									// States 16 to 18 all re-enable the phone field, then move to
									// 17 without a balance or to 18 with one.
									case 16:
										;
									case 17:
										;
									case 18:
									if(APayContainer.this.phoneInput!=null)
										APayContainer.this.phoneInput.setEnabled(true);
									if(!APayContainer.this.balanceView.hasBalance()) {
										APayContainer.this.state = 17;
										APayContainer.this.payButton.setText("查询信用额度");
									} else {
										APayContainer.this.state = 18;
										APayContainer.this.payButton.setText("");
									}
									break;
								default:
									break;
								}
								
								if (APayContainer.this.isInputEnabled())
									QHStatDo.event("360sdk_mo9_pay_phone_input_able", null);
								else {
									QHStatDo.event("360sdk_mo9_pay_phone_input_unable", null);
								}
								
								// Without a repayment URL the tips are cleared; otherwise the URL
								// replaces the {repayment_url} placeholder in the tip text, which
								// is shown in grey HTML.
								if ("CREDIT_MO9".equalsIgnoreCase(APayContainer.this.getPayType())) {
									String repaymentUrl = DensityUtil.getAt(0, extras);
									if (TextUtils.isEmpty(repaymentUrl)) {
										APayContainer.this.setTips(new String[0]);
									} else {
										String tip = PayTipsProvider.getTips(APayContainer.this.activity,APayContainer.this.payIntent,APayContainer.this.payInfo);
										if (!TextUtils.isEmpty(tip)) {
											tip = tip.replace("{repayment_url}",repaymentUrl);
											tip = tip.replaceAll("", "");
											APayContainer.this
													.setTips(new String[] { "<font color=\"#D3D3D3\">"+ tip + "</font>" });
										}
									}

									// The mask admits 18 and also 274, since 0x112 & 0xFF is 0x12.
									// Pay is enabled only when the balance covers getAmount.
									if ((APayContainer.this.state & 0xFF) == 18) {
										if ((APayContainer.this.balanceView
												.hasBalance())
												&& (amount >= APayContainer.this
														.getAmount()))
											APayContainer.this.payButton
													.setEnabled(true);									
										else
											APayContainer.this.payButton
													.setEnabled(false);
									}
								}
							} else if ("360bi".equalsIgnoreCase(orderId)) {
								// The 360bi balance enables pay only while 360bi is still the
								// current type and the balance covers getAmount.
								if (APayContainer.this.balanceView.hasBalance())
									APayContainer.this.qibBalance = (amount / 100L);
								if ("360bi".equalsIgnoreCase(APayContainer.this.getPayType())) {
									if ((APayContainer.this.balanceView.hasBalance())&& (amount >= APayContainer.this.getAmount()))
										APayContainer.this.payButton.setEnabled(true);
									else
										APayContainer.this.payButton.setEnabled(false);
								}
							}
							// Subclass hook, called for every balance result after the container's
							// own handling.
							APayContainer.this.onBalanceChanged(orderId, amount);
						}
					});
			this.balanceView.load(getPayType());
		} else {
			ViewParent parent = this.balanceView.getParent();
			if (parent instanceof ViewGroup) {
				ViewGroup parentGroup = (ViewGroup) parent;
				parentGroup.removeView(this.balanceView);
			}
			this.balanceView.setPayType(getPayType());
			if ("360bi".equalsIgnoreCase(getPayType())) {
				this.balanceView.setBalanceLable(StringResolver.get(StringResolver.StringKey.qib_balance_label));
				this.balanceView.queryCoinBalance(true);
			} else if ("CREDIT_MO9".equalsIgnoreCase(getPayType())) {
				this.balanceView.setBalanceLable("");
				switch (this.state) {
				case 0:
					this.balanceView.queryMo9Balance(true);
					break;
				case 17:
					;
				case 18:
					// Validates the phone number before querying and shows a floating tip on the
					// field instead when it is empty or fails phonePattern.
					Pair inputError = null;
					String phoneNumber = getPhoneNumber();
					if (TextUtils.isEmpty(phoneNumber))
						inputError = new Pair<View, String>(this.phoneInput, "手机号不能为空");
					else if (!PayCardDetailInputor.phonePattern.matcher(phoneNumber).matches())
						inputError = new Pair<View, String>(this.phoneInput, "请输入正确的手机号");
                    if (inputError != null)
					{
						((View) inputError.first).requestFocus();
						showFloatTip((String) inputError.second,(View) inputError.first);
					}
                    else
                    {
                      this.balanceView.setBalanceLable("");
                      this.balanceView.setMo9InputPhoneNum(phoneNumber);
                      this.balanceView.queryMo9Balance(true);
                    }
					break;
				// State 274 shows the cached creditBalance without a new query, first ending the
				// loading display.
				case 274:
					if (this.balanceView.isLoading())
						this.balanceView.showBalance();
					this.balanceView.setBalanceLable("");
					this.balanceView.setBalance("" + this.creditBalance);
					break;
				default:
					break;
				}
			}
		}
		LinearLayout.LayoutParams viewParams = createLayoutParams(new int[] { LayoutParams.MATCH_PARENT });
		viewParams.bottomMargin = DensityUtil.dip2px(this.activity, 10.0F);
		// Index 0 puts the header above every other child of rootLayout.
		this.rootLayout.addView(this.balanceView, 0, viewParams);
	}

	/**
	 * Reusable bubble. Its frame fills contentFrame, and the frame's left and top padding place
	 * the text next to an anchor view.
	 */
	private final class FloatTip {
		FrameLayout frame; // 气泡描述外层
		TextView tipText;  // 气泡描述，如 请输入手机号

		private FloatTip(Context context) {
			super();
			this.frame = new FrameLayout(context);

			this.tipText = new TextView(context);
			this.tipText.setTextColor(0xff766f19);
			this.tipText.setTextSize(TypedValue.COMPLEX_UNIT_DIP,
					DensityUtil.scaledSize(context, 13.3F));
			this.tipText.setGravity(Gravity.CENTER_VERTICAL);
			PayResources.applyBackground(this.tipText, -1073741787);
			this.tipText.setPadding(
					DensityUtil.dip2px(context, 4.0F),
					DensityUtil.dip2px(context, 2.0F),
					DensityUtil.dip2px(context, 4.0F),
					DensityUtil.dip2px(context, 5.0F));
			this.frame.addView(
					this.tipText,
					new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT,
							LayoutParams.WRAP_CONTENT));
		}
	}

	/**
	 * Subclass content shown at the top of rootLayout; it receives the 10dp spacing value.
	 */
	protected abstract View createExtraView(int bottomMargin);

	protected final void scrollToTop() {
		this.scrollView.fullScroll(FOCUS_UP);
	}

	/**
	 * Maps results from two pay methods: method 2 succeeds only on 100, and method 1048577 only on
	 * 1. Any other method is ignored. Failures carry a retry message, which handlePayResponse
	 * receives as its method argument.
	 */
	public final void onPayResult(int payMethod, int payResult) {
		PayDelegate.ResultCode returnCode = PayDelegate.ResultCode.SUCCESS;
		String token = ""; 
		String content = "";
		
		switch (payMethod) {
		case 2:
			if (payResult == 100) {
				QHStatDo.event("360sdk_360bi_pay_success", AgreementStore.contextParams(this.activity));
			} else {
				returnCode = PayDelegate.ResultCode.FAILURE;
				content = StringResolver.get(StringResolver.StringKey.retry_for_recharge_order);
				QHStatDo.event("", AgreementStore.messageParams(content));
			}
			LoadingDialog.INSTANCE.dismiss();
			handlePayResponse(returnCode, token, content);
			break;
		case 1048577:
			if (payResult == 1) {
				returnCode = PayDelegate.ResultCode.SUCCESS;
			} else {
				returnCode = PayDelegate.ResultCode.FAILURE;
				content = StringResolver.get(StringResolver.StringKey.retry_for_recharge_order);
			}
			LoadingDialog.INSTANCE.dismiss();
			handlePayResponse(returnCode, token, content);
			break;
		default:
			break;
		}
	}

	/**
	 * Re-enables pay, maps the result to resultCode, then branches. Verification results store
	 * payToken and queue a dialog in pendingAction. Final results reset the token state, refresh
	 * the balance or card data and notify payListener, while failures show a toast or a blocking
	 * dialog.
	 */
	public final void handlePayResponse(PayDelegate.ResultCode resultCode,String returnMessage, String method) {
		Logger.log("PayModule.", this.tag, "handlePayResponse --> Result=> ", resultCode, " | ", returnMessage, " | ",method);
		this.payButton.setEnabled(true);
		
		if (PayDelegate.ResultCode.ONGOING == resultCode)
			this.resultCode = -2;
		else if (PayDelegate.ResultCode.FAILURE == resultCode)
			this.resultCode = 1;
		else if (PayDelegate.ResultCode.SUCCESS == resultCode)
			this.resultCode = 0;
		else if (PayDelegate.ResultCode.TOKEN_INVALID == resultCode) {
			this.resultCode = 4010201;
		}	
		// Clears the SMS countdown state and posts the last queued step again, returning the user
		// to the same prompt.
		if (PayDelegate.ResultCode.LOCERROR == resultCode) { //  本地处理
			hideSmsVerify();
			if (this.pendingAction != null)
				post(this.pendingAction);
		} else if (PayDelegate.ResultCode.PWD_AND_SMS_NEEDED == resultCode) { // 银行需要支付密码和短信
			this.payToken = returnMessage;
			// The extras are strings. smscodelen and interval must be numeric, or Integer.valueOf
			// throws NumberFormatException.
			final boolean hasSendSms = Boolean.valueOf((String) resultCode.extras.get("has_send_sms")).booleanValue();
			
			final int smsLength = Integer.valueOf((String) resultCode.extras.get("smscodelen")).intValue();
			final int smsTimeInterval = Integer.valueOf((String) resultCode.extras.get("interval")).intValue();
			final String smsTip = method;
			// A missing or false result from the password keyboard starts an SMS countdown keyed
			// by returnMessage and queues the SMS dialog. A true result offers to quit, and
			// cancelling the quit replays this same response.
			this.cardDetailInputor.showKeyboard(new PayActionListener() {
				public final void onAction(int actionCode, View targetView,Object... extras) {
					Boolean success = (Boolean) DensityUtil.findArg(extras, Boolean.class);
					if ((success == null) || (!success.booleanValue())) {
						SmsCountdown.start(returnMessage, smsTimeInterval, smsTip);
						APayContainer.this.pendingAction = new Runnable() {
							public final void run() {
								APayContainer.this.showSmsDialog(smsTip,!hasSendSms, smsLength);
							}
						};
						APayContainer.this.post(APayContainer.this.pendingAction);
					} else {
						APayContainer.this.showQuitDialog(new Runnable() {
							public final void run() {
								APayContainer.this.handlePayResponse(resultCode, returnMessage, smsTip);
							}
						});
					}
				}
			});
		}
		else if (PayDelegate.ResultCode.PAY_PWD_NEEDED == resultCode) { // 银行需要支付密钥
			this.payToken = returnMessage;
			final String pwdTip = method;
			// Queued rather than run at once, so LOCERROR can show the password keyboard again.
			// Confirming sends do_pay_confirm; a true result offers to quit and replays the
			// response on cancel.
			this.pendingAction = new Runnable() {
				public final void run() {
					APayContainer.this.cardDetailInputor.showKeyboard(new PayActionListener() {
						public final void onAction(int actionCode, View targetView,Object... extras) {
							Boolean success = (Boolean) DensityUtil.findArg(extras, Boolean.class);
							if ((success == null) || (!success.booleanValue())) {
								APayContainer.this.doPay(new String[] { "do_pay_confirm" });
							} else {
								APayContainer.this.showQuitDialog(new Runnable() {
									public final void run() {
										APayContainer.this.handlePayResponse(
												resultCode, returnMessage, pwdTip);
									}
								});
							}
						}
					});
				}
			};
			post(this.pendingAction);
		} else if (PayDelegate.ResultCode.VERIFY_NEEDED == resultCode) { // 需要短信验证码
			// Each branch starts a countdown and queues an SMS dialog. CREDIT_MO9 keys its
			// countdown by the MD5 of access token plus phone number, the key onClick checks later
			// to reopen the dialog. BANK_QUICKPAY keys it by the returned token.
			this.payToken = returnMessage;
			
			Runnable smsAction = null;
			if ("CREDIT_MO9".equalsIgnoreCase(getPayType())) {
				this.innerTradeCode = ((String) resultCode.extras
						.get("innertradecode"));
				String verifyKey = Md5Util.md5(getAccessToken()+ getPhoneNumber());
				long countdown = DensityUtil.parseLong((String) resultCode.extras.get("interval"));
				SmsCountdown.start(verifyKey, countdown, method);
				final String creditTip = method;
				smsAction = new Runnable() {
					public final void run() {
						APayContainer.this.showSmsDialog(creditTip, false, 0);
					}
				};
			} else if ("BANK_QUICKPAY".equalsIgnoreCase(getPayType())) {
				final int smsCodeLength = Integer.valueOf((String) resultCode.extras.get("smscodelen")).intValue();
				final boolean smsSent = Boolean.valueOf((String) resultCode.extras.get("has_send_sms")).booleanValue();
				final int interval = Integer.valueOf((String) resultCode.extras.get("interval")).intValue();
				SmsCountdown.start(returnMessage, interval, method);
				final String bankTip = method;
				smsAction = new Runnable() {
					public final void run() {
						APayContainer.this.showSmsDialog(bankTip, !smsSent, smsCodeLength);
					}
				};
			} else {
				final String verifyTip = method;
				smsAction = new Runnable() {
					public final void run() {
						APayContainer.this.showSmsDialog(verifyTip, true, 0);
					}
				};
			}
			this.pendingAction = smsAction;
			post(this.pendingAction);
		} else if ((PayDelegate.ResultCode.VERIFY_DEATH == resultCode)
				|| (PayDelegate.ResultCode.VERIFY_INCORRECT == resultCode)) {
			// Reopens the SMS dialog without requesting a new code; BANK_QUICKPAY passes length
			// -1, other types pass 0.
			final String retryTip = method;
			this.pendingAction = new Runnable() {
				public final void run() {
					if ("BANK_QUICKPAY".equalsIgnoreCase(APayContainer.this.getPayType()))
						APayContainer.this.showSmsDialog(retryTip, false, -1);
					else
						APayContainer.this.showSmsDialog(retryTip, false, 0);
				}
			};
			// VERIFY_DEATH first resets the box's countdown, then checks it.
			if (PayDelegate.ResultCode.VERIFY_DEATH == resultCode) {
				showSmsVerify();
				hideSmsVerify();
			}
			post(this.pendingAction);
		} else if (PayDelegate.ResultCode.VERIFY_NO_RETRY == resultCode) {
			ToastUtil.show(this.activity, method, Toast.LENGTH_SHORT);
			this.pendingAction = null;
			this.payToken = "";
			this.innerTradeCode = "";
			showSmsVerify();
		} else {
			// Success and ONGOING both clear the token state. BANK_QUICKPAY then refreshes its
			// cards, while 360bi and CREDIT_MO9 query their balances again.
			if ((PayDelegate.ResultCode.SUCCESS == resultCode) || (PayDelegate.ResultCode.ONGOING == resultCode)) {
				this.pendingAction = null;
				this.payToken = "";
				this.innerTradeCode = "";
				showSmsVerify();
				
				if ("BANK_QUICKPAY".equalsIgnoreCase(getPayType())) {
					refreshBankCards();
				} else if (this.balanceView != null) {
					if ("360bi".equalsIgnoreCase(getPayType()))
						this.balanceView.queryCoinBalance(true);
					else if ("CREDIT_MO9".equalsIgnoreCase(getPayType()))
						this.balanceView.queryMo9Balance(true);
				}
				
				// A confirmed success for types other than MOBILE_CARD and JCARD reports 65293
				// with the amount. ONGOING results and card types report 65292 with returnMessage.
				if ((PayDelegate.ResultCode.ONGOING != resultCode) && (!"MOBILE_CARD".equalsIgnoreCase(getPayType())) && (!"JCARD".equalsIgnoreCase(getPayType()))) {
					this.payListener.onAction(65293, null,String.valueOf(getAmount()), "");
					if ("BANK_QUICKPAY".equalsIgnoreCase(getPayType())) {
						if (this.isBoundCard)
							QHStatDo.event("360sdk_bank_card_binded_card_pay_success",AgreementStore.contextParams(this.activity));
						else {
							QHStatDo.event("360sdk_bank_card_new_card_pay_success",AgreementStore.contextParams(this.activity));
						}
					}
				} else {
					this.payListener.onAction(65292, null,String.valueOf(getAmount()), returnMessage);
				}
				this.cardDetailInputor.clearInputs();
				this.payInfo.updateTime = getAmount();
			} else if (PayDelegate.ResultCode.ORDER_FAILURE == resultCode) {
				// Falls back to a fixed message when none is given; the screen stays open for
				// another attempt.
				if (TextUtils.isEmpty(method))
					method = "下单失败，请稍后重试~";
				ToastUtil.show(this.activity, method, Toast.LENGTH_SHORT);
				if ("BANK_QUICKPAY".equalsIgnoreCase(getPayType())) {
					if (this.isBoundCard)
						QHStatDo.event("360sdk_bank_card_binded_card_pay_fail",AgreementStore.messageParams(method));
					else
						QHStatDo.event("360sdk_bank_card_new_card_pay_fail",AgreementStore.messageParams(method));
				}
			} else if (PayDelegate.ResultCode.TOKEN_INVALID == resultCode) {
				// TOKEN_INVALID keeps payToken and pendingAction but still ends through the
				// blocking error dialog.
				showErrorDialog(method);
			} else {
				// Any other result, including FAILURE, clears the token state and shows the
				// blocking error dialog.
				this.pendingAction = null;
				this.payToken = "";
				this.innerTradeCode = "";
				showErrorDialog(method);
				if ("BANK_QUICKPAY".equalsIgnoreCase(getPayType())) {
					if (this.isBoundCard)
						QHStatDo.event("360sdk_bank_card_binded_card_pay_fail",AgreementStore.messageParams(method));
					else
						QHStatDo.event("360sdk_bank_card_new_card_pay_fail",AgreementStore.messageParams(method));
				}
			}
		}
	}

	/**
	 * No-op hook for subclasses, called after each balance result.
	 */
	protected void onBalanceChanged(String type, long amount) {
	}

	/**
	 * Uses two posts. The first runs once the anchor is laid out and reads its position inside
	 * contentFrame. The second runs after the bubble is measured, so it can be placed above the
	 * anchor at its y minus the bubble height, clamped at 0. An anchor at y 300 with a 40px bubble
	 * gets top padding 260; an anchor at y 20 gets 0.
	 */
	public final void showFloatTip(final String tipMessage, final View anchor) {
		if (anchor != null)
			anchor.post(new Runnable() {
				public final void run() {
					final int[] location = new int[2];
					APayWidget.getRelativeLocation(anchor,APayContainer.this.contentFrame,location);
					FloatTip tip = APayContainer.this.tipPopup;
					ViewGroup container = APayContainer.this.contentFrame;
					tip.tipText.setText(tipMessage);
					ViewParent parent = tip.frame.getParent();
					if (parent instanceof ViewGroup)
						((ViewGroup) parent).removeView(tip.frame);
					container.addView(tip.frame);
					APayContainer.this.tipPopup.frame.setVisibility(View.INVISIBLE);
					// 等气泡测量完成后再按高度定位
					APayContainer.this.tipPopup.frame.post(new Runnable() {
						public final void run() {
							APayContainer.this.tipPopup.frame.setPadding(location[0],
									Math.max(location[1] - APayContainer.this.tipPopup.tipText.getHeight(), 0), 0, 0);
							APayContainer.this.tipPopup.frame.setVisibility(View.VISIBLE);
						}
					});
				}
			});
	}

	/**
	 * One verify box is reused across dialogs. It is built with 65281 whatever the screen
	 * orientation, and a second call detaches it from the old dialog and clears its code.
	 */
	protected final void showSmsDialog(final String tipMessage, boolean needSms,final int length) {
		Logger.log("@PayFloat", tipMessage + " NeedRequest: " + needSms+ " | Length: " + length);
		final PayDialog payDialog = new PayDialog(this.activity);
		if (this.smsVerifyBox == null) {
			this.smsVerifyBox = new PaySMSVerifyBox(this.activity);
			this.smsVerifyBox.buildLayout(65281);
			this.smsVerifyBox.setGravity(Gravity.CENTER);
			this.smsVerifyBox
					.setVerifyDataGetter(new PaySMSVerifyBox.VerifyDataGetter() {
						// Only BANK_QUICKPAY supplies the token; other types get null.
						public final String getToken() {
							return "BANK_QUICKPAY".equalsIgnoreCase(APayContainer.this.getPayType()) ? APayContainer.this.payToken: null;
						}

						public final String reset() {
							return String.valueOf(APayContainer.this.getAmount());
						}

						// The key prefix is the new card's number without spaces, or the access
						// token for CREDIT_MO9. It is null for a bound bank card and for other
						// types.
						public final String getKeyPrefix() {
							String result = null;
							if ("BANK_QUICKPAY"
									.equalsIgnoreCase(APayContainer.this
											.getPayType())) {
								if (!APayContainer.this.hasBoundBankCard())
									result = APayContainer.this.cardDetailInputor
											.getFieldValue(PayCardDetailInputor.cardNumberId)
											.replaceAll(" ", "");
							} else if ("CREDIT_MO9"
									.equalsIgnoreCase(APayContainer.this
											.getPayType()))
								result = APayContainer.this.getAccessToken();
							return result;
						}

						// The key suffix is the reserved phone of the bound card or the form, or
						// the phone input for CREDIT_MO9.
						public final String getKeySuffix() {
							String result = null;
							if ("BANK_QUICKPAY"
									.equalsIgnoreCase(APayContainer.this
											.getPayType())) {
								if (APayContainer.this.hasBoundBankCard())
									result = APayContainer.this.selectedBank
											.getPhone();
								else
									result = APayContainer.this.cardDetailInputor
											.getFieldValue(PayCardDetailInputor.reservedPhoneId);
							} else if ("CREDIT_MO9"
									.equalsIgnoreCase(APayContainer.this
											.getPayType()))
								result = APayContainer.this.getPhoneNumber();
							return result;
						}
					});
		} else {
			ViewParent parent = this.smsVerifyBox.getParent();
			if (parent instanceof ViewGroup) {
				ViewGroup viewGroup = (ViewGroup) parent;
				viewGroup.removeView(this.smsVerifyBox);
			}
			this.smsVerifyBox.setVerify("");
		}
		this.smsVerifyBox.setPayType(getPayType());
		if ("CREDIT_MO9".equalsIgnoreCase(getPayType())) {
			// CREDIT_MO9 also needs innerTradeCode, payToken and the phone number to request
			// codes; other types pass only the intent.
			this.smsVerifyBox.setParams(this.payIntent,this.innerTradeCode, this.payToken, getPhoneNumber());
		} else {
			this.smsVerifyBox.setParams(this.payIntent);
		}
		this.smsVerifyBox.focusInput();
		this.smsVerifyBox.setVerifyTips(tipMessage);
		this.smsVerifyBox.setListener(new PayActionListener() {
			// Action 65287 enables confirm once the code is complete. Action 65291 closes the
			// dialog and pays, with do_pay_confirm for CREDIT_MO9 and BANK_QUICKPAY or a plain pay
			// otherwise.
			public final void onAction(int actionCode, View targetView,Object... extras) {
				switch (actionCode) {
				case 65287:
					payDialog.setRightButtonEnabled(APayContainer.this.smsVerifyBox.isVerifyComplete());
					break;
				case 65291:
					payDialog.dismiss();
					String payType = APayContainer.this.getPayType();
					if (("CREDIT_MO9".equalsIgnoreCase(payType)) || ("BANK_QUICKPAY".equalsIgnoreCase(payType)))
						APayContainer.this.doPay(new String[] { "do_pay_confirm" });
					else
						APayContainer.this.doPay(new String[0]);
					break;
				default:
					break;
				}
			}
		});
		// needSms asks for a new code. Otherwise the box only checks its running countdown without
		// sending.
		if (needSms)
			this.smsVerifyBox.requestSmsCode(this.activity);
		else
			this.smsVerifyBox.checkCountdownQuiet();
		this.smsVerifyBox.setSMSVerifyLength(length);
		
		payDialog.setupLayout();
		payDialog.setHeader("", true);
		payDialog.setCancelable(false);
		payDialog.setCanceledOnTouchOutside(false);
		payDialog.setContent(this.smsVerifyBox, DensityUtil.dip2px(this.activity, 310.0F),LayoutParams.WRAP_CONTENT);
		payDialog.setRightButton("", new android.view.View.OnClickListener() {
					public final void onClick(View view) {
						String type = APayContainer.this.getPayType();
						if (("CREDIT_MO9".equalsIgnoreCase(type)) || ("BANK_QUICKPAY".equalsIgnoreCase(type)))
							APayContainer.this.doPay(new String[] {"do_pay_confirm" });
						else
							APayContainer.this.doPay(new String[0]);
					}
				}, -1073741736, -1073741735, -1073741737);
		// Any dismissal clears the code so it is not reused by the next dialog.
		payDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
			public void onDismiss(DialogInterface dialog) {
				if (APayContainer.this.smsVerifyBox != null)
					APayContainer.this.smsVerifyBox.setVerify("");
			}
		});
		// Only BANK_QUICKPAY offers to quit on cancel; cancelling the quit reopens this dialog
		// with the same tip and length.
		payDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
			public void onCancel(DialogInterface dialog) {
				String type = APayContainer.this.getPayType();
				if ("BANK_QUICKPAY".equalsIgnoreCase(type))
					APayContainer.this.showQuitDialog(new Runnable() {
						public final void run() {
							APayContainer.this.showSmsDialog(tipMessage, false, length);
						}
					});
			}
		});
		payDialog.setRightButtonEnabled(this.smsVerifyBox.isVerifyComplete());
		payDialog.show();
	}

	/**
	 * Null or empty input hides and clears the area. One text is shown multi-line with no link.
	 * Two texts show a single-line text plus a link prefixed by a space, and further texts are
	 * ignored. An array holding one empty string still shows the area.
	 */
	protected final void setExplain(String... texts) {
		if ((texts != null) && (texts.length > 0)) {
			this.explainLayout.setVisibility(View.VISIBLE);
			if (texts.length > 0) {
				this.explainText.setText(texts[0]);
				if (texts.length > 1) {
					this.explainLink.setVisibility(View.VISIBLE);
					this.explainLink.setText(" " + texts[1]);
					this.explainText.setSingleLine();
				} else {
					this.explainLink.setVisibility(View.GONE);
					this.explainLink.setText("");
					this.explainText.setSingleLine(false);
				}
			}
		} else {
			this.explainLayout.setVisibility(View.GONE);
			this.explainText.setText("");
			this.explainLink.setText("");
		}
	}

	/**
	 * Same rules as setExplain, except the first text is parsed as HTML and both views are made
	 * visible.
	 */
	protected final void setTips(String... texts) {
		if ((texts != null) && (texts.length > 0)) {
			this.tipsLayout.setVisibility(View.VISIBLE);
			if (texts.length > 0) {
				this.tipsText.setText(Html.fromHtml(texts[0]));
				this.tipsText.setVisibility(View.VISIBLE);
				if (texts.length > 1) {
					this.tipsLink.setVisibility(View.VISIBLE);
					this.tipsLink.setText(texts[1]);
				} else {
					this.tipsLink.setVisibility(View.GONE);
					this.tipsLink.setText("");
				}
			}
		} else {
			this.tipsLayout.setVisibility(View.GONE);
			this.tipsText.setText("");
			this.tipsLink.setText("");
		}
	}

	protected final boolean isInputEnabled() {
		return this.phoneInput == null ? false : this.phoneInput.isEnabled();
	}

	/**
	 * Returns false after giving feedback; the order of checks matters. BANK_QUICKPAY checks
	 * maxMoney first, and a valid visible form whose inputor state is 0 starts card verification,
	 * continuing through action 65298. CREDIT_MO9 in state 0 only queries. In states 16 to 274 a
	 * valid phone also queries unless the state masks to 18, which 274 does. The balance and
	 * maxMoney checks follow.
	 */
	protected boolean checkPayValid() {
		String payType = getPayType();
		Pair pair = null;
		if ("BANK_QUICKPAY".equalsIgnoreCase(payType)) {
			if (this.payInfo.maxMoney < getAmount()) {
				ToastUtil.show(this.activity, "支付金额过大，请更改金额或使用其它支付",
						Toast.LENGTH_SHORT);
				return false;
			}
			if ((this.cardDetailInputor.hasVisibleField())
					&& ((pair = this.cardDetailInputor.validateInputs()) == null)) {
				if (this.cardDetailInputor
						.getState() == 0) {
					this.cardDetailInputor.verifyBankCard(
							this.cardDetailInputor.createBankCardInfo(),
							getAccessToken(),
							this.payIntent.getStringExtra("access_token"));
					return false;
				}
			}
		} else if ("JCARD".equalsIgnoreCase(payType)||"MOBILE_CARD".equalsIgnoreCase(payType))
			pair = this.cardInfoInputor.validateInputs();
		else if ("CREDIT_MO9".equalsIgnoreCase(payType))
			switch (this.state) {
			case 0:
				this.balanceView.queryMo9Balance(true);
				return false;
			case 16:
				;
			case 17:
				;
			case 18:
				;
			case 274:
				String phoneNumber = getPhoneNumber();
				if (TextUtils.isEmpty(phoneNumber))
					pair = new Pair<View, String>(this.phoneInput, "手机号不能为空");
				else if (!PayCardDetailInputor.phonePattern.matcher(phoneNumber).matches())
					pair = new Pair<View, String>(this.phoneInput, "请输入正确的手机号");
				else if ((this.state & 0xFF) != 18) {
					this.balanceView.setBalanceLable("");
					this.balanceView.setMo9InputPhoneNum(phoneNumber);
					this.balanceView.queryMo9Balance(true);
					return false;
				}
				break;
			default:
				break;
			}
		// The first invalid field gets focus and a floating tip.
		if (pair != null) {
			((View) pair.first).requestFocus();
			showFloatTip((String) pair.second, (View) pair.first);
			return false;
		}
		// An insufficient balance blocks only 360bi and CREDIT_MO9, and only once a balance is
		// known.
		if (this.balanceView != null) {
			long balance = this.balanceView.getBalanceCents();
			if ((this.balanceView.hasBalance()) && (balance < getAmount())) {
				if ("360bi".equalsIgnoreCase(payType)) {
					ToastUtil.show(this.activity, "",
							Toast.LENGTH_SHORT);
					return false;
				}
				if ("CREDIT_MO9".equalsIgnoreCase(payType)) {
					ToastUtil.show(this.activity, "",
							Toast.LENGTH_SHORT);
					return false;
				}
			}
		}
		if (this.payInfo.maxMoney < getAmount()) {
			ToastUtil.show(this.activity, "支付金额过大，请更改金额或使用其它支付",
					Toast.LENGTH_SHORT);
			return false;
		}
		return true;
	}

	/******************* 公开方法List *****************/
	public final void onResume() {
		// Reloads bank cards if none are loaded or BindCardService is marked dirty.
		refreshBankCards();
	}

	@Override
	public final boolean dispatchTouchEvent(MotionEvent ev) {
		// Any touch-down removes the floating tip before normal dispatch, so children still
		// receive the event.
		if (ev.getAction() == MotionEvent.ACTION_DOWN)
			hideFloatTip();
		return super.dispatchTouchEvent(ev);
	}

	public final void finishPay() {
		notifyPayFinished();
	}

	public final int getResultCode() {
		return this.resultCode;
	}

	/**
	 * Reports the result, finishes the activity unless it is already finishing, and clears the
	 * dispatcher's activity reference.
	 */
	public final void onExceptionFinish() {
		Logger.log("PayModule.", this.tag, "onExceptionFinish");
		notifyPayFinished();
		if ((this.activity != null) && (!this.activity.isFinishing()))
			this.activity.finish();
		DispatcherPay.clearActivityRef();
	}

	protected final boolean isFullscreen() {
		return ((InputMethodManager) this.activity
				.getSystemService("input_method")).isFullscreenMode();
	}

	protected final String getPhoneNumber() {
		return this.phoneInput == null ? "" : this.phoneInput.getText()
				.toString();
	}

	protected final String getProductName() {
		return this.payIntent.getStringExtra("product_name");
	}

	protected final float getRate() {
		String rateStr = this.payIntent.getStringExtra("rate");
		// A non-blank rate extra overrides payInfo.rate, so " 0.5 " gives 0.5. A non-numeric value
		// throws NumberFormatException.
		if ((rateStr != null) && (rateStr.trim().length() > 0)) {
			return Float.valueOf(rateStr.trim()).floatValue();
		}
		return this.payInfo.rate;
	}

	protected final String getUserName() {
		return this.payIntent.getStringExtra("app_user_name");
	}

	protected final boolean isMobileCard() {
		return "MOBILE_CARD".equalsIgnoreCase(getPayType());
	}

	protected final boolean isAlipay() {
		return "360bi".equalsIgnoreCase(getPayType());
	}

	protected final String getAccessToken() {
		return this.payIntent.getStringExtra("qihoo_user_id");
	}

	/**
	 * Hides the keyboard using v's window token, or this view's when v is null, and makes the pay
	 * button visible again, since the size listener may have hidden it. For CREDIT_MO9 in a state
	 * masking to 18 with time left on the countdown, the SMS dialog reopens instead of placing a
	 * new order.
	 */
	@Override
	public final void onClick(View v) {
		((InputMethodManager) this.activity.getSystemService("input_method"))
				.hideSoftInputFromWindow(v == null ? getWindowToken() : v
						.getWindowToken(), 0);
		this.payButton.setVisibility(View.VISIBLE);
		
		if (checkPayValid()) {
			String payType = getPayType();
			if ("CREDIT_MO9".equalsIgnoreCase(payType)) {
				if (((this.state & 0xFF) == 18)
						&& (SmsCountdown.getRemaining(Md5Util.md5(getAccessToken()+ getPhoneNumber())) > 0L)) {
					showSmsDialog("", false, 0);
				} else
					doPay(new String[] { "do_pay_order" });
			} else if ("BANK_QUICKPAY".equalsIgnoreCase(payType)) {
				doPay(new String[] { "do_pay_order" });
			} else
				doPay(new String[0]);
		}
	}

	protected final String getPayType() {
		return this.payInfo == null ? "" : this.payInfo.bankCode;
	}

	/**
	 * The intent's amount string, parsed by DensityUtil.parseLong; subclasses may override it.
	 */
	protected long getAmount() {
		return DensityUtil.parseLong(this.payIntent.getStringExtra("amount"));
	}

	/**
	 * Resets the bubble position and detaches it; safe to call when no tip is shown.
	 */
	public final void hideFloatTip() {
		FloatTip tip = this.tipPopup;
		tip.frame.setPadding(0, 0, 0, 0);
		ViewParent parent = tip.frame.getParent();
		if (parent instanceof ViewGroup)
			((ViewGroup) parent).removeView(tip.frame);
	}

	/**
	 * No extra view by default, so setupCardInput adds only the card form.
	 */
	protected View getExtraView() {
		return null;
	}

	public void setOnBtnClickListener(PayActionListener listener) {
		this.payListener = listener;
	}

	/**
	 * Resets the tip, explain and tips areas, the balance header, the input area and the CVV2
	 * field, then stores payInfo and builds the input area for its bankCode.
	 */
	public void setQihooPayType(QiHooPayType payInfo) {
		hideFloatTip();
		setExplain(new String[0]);

		this.rootLayout.removeView(this.balanceView);
		this.inputLayout.removeAllViews();
		this.inputLayout.setLayoutAnimation(this.layoutAnim);
		this.payButton.setEnabled(true);
		if (this.cardDetailInputor != null)
			this.cardDetailInputor.setValue(PayCardDetailInputor.cvv2Id, "");
		setTips(new String[0]);
		this.payInfo = payInfo;
		this.payButton.setText(this.payInfo.actionText);
		String payType = this.payInfo.bankCode;
		if ("BANK_QUICKPAY".equalsIgnoreCase(payType)) {// 银行支付按钮
			refreshBankCards();
			this.inputLayout.addView(this.creditInfo);
			this.inputLayout.addView(this.cardDetailInputor);
			this.cardDetailInputor.requestFocus();
			this.cardDetailInputor.setAgreementChecked();
			if ((this.bankCards == null) || (this.bankCards.isEmpty()))
				QHStatDo.event("360sdk_bank_card_show", null);
			else
				QHStatDo.event("360sdk_bank_card_binded_show", null);
		}
		else if ("zfb".equalsIgnoreCase(payType)) { // 支付宝支付按钮
			setTips(new String[] { payInfo.tip });
			QHStatDo.event("360sdk_alipay_show", null);
		} else if ("MOBILE_CARD".equalsIgnoreCase(payType)) {
			QHStatDo.event("360sdk_mobile_card_show", null);
			setExplain(new String[] { StringResolver.get(
													StringResolver.StringKey.pay_mobile_card_tips) });
			setTips(new String[] { this.payInfo.tip,StringResolver.get( StringResolver.StringKey.pay_learn_more) });
			setupCardInput();
		} else if ("JCARD".equalsIgnoreCase(payType)) {
			QHStatDo.event("360sdk_jcard_show", null);
			setupCardInput();
		} else if ("360bi".equalsIgnoreCase(payType)) {
			QHStatDo.event("", null);
			setupBalanceView();
			setTips(this.payInfo.tip);
		} else if ("CREDIT_MO9".equalsIgnoreCase(payType)) {

			QHStatDo.event("", null);
			setExplain(new String[] { this.payInfo.tip });
			setupBalanceView();
			// Built once: digits only, at most 11 characters. The done key submits like a pay
			// click, and each edit runs updateQueryButton.
			if (this.phoneInput == null) {
				this.phoneInput = new CustEditText(this.activity);
				this.phoneInput.setHint("请输入手机号");
				this.phoneInput.setHintTextColor(Color.parseColor("#b7b7b7"));
				this.phoneInput.setTextColor(new ColorStateList(
						new int[][] { { android.R.attr.state_enabled },
								{ -android.R.attr.state_enabled } },
						new int[] { 0xff4c4c4c, 0xffb7b7b7 }));
				this.phoneInput.setTextSize(TypedValue.COMPLEX_UNIT_DIP,
						DensityUtil.scaledSize(this.activity, 12.0F));
				PayResources.setStateBackground(this.phoneInput, -1073741771, -1073741771,
						-1073741772);
				int spacing = DensityUtil.dip2px(this.activity, 5.0F);
				this.phoneInput.setPadding(spacing, spacing, spacing, spacing);
				this.phoneInput.setInputType(InputType.TYPE_CLASS_NUMBER);
				this.phoneInput
						.setFilters(new InputFilter[] { new InputFilter.LengthFilter(
								11) });
				this.phoneInput.setupClearIcon();
				this.phoneInput.setupInputStyle();
				this.phoneInput
						.setOnEditorActionListener(new TextView.OnEditorActionListener() {
							public final boolean onEditorAction(TextView v,
									int actionId, KeyEvent event) {
								boolean result = false;
								if ((actionId == EditorInfo.IME_ACTION_DONE)
										|| (actionId == EditorInfo.IME_NULL)) {
									APayContainer.this.onClick(v);
									result = true;
								}
								return result;
							}
						});
				this.phoneInput.enableTouchEffect();
				this.phoneInput.enableFocusEffect();
				this.phoneInput.addTextChangedListener(new TextWatcher() {
					public final void afterTextChanged(Editable s) {
						APayContainer.this.updateQueryButton(s.toString());
					}

					public final void beforeTextChanged(CharSequence s, int start,
							int count, int after) {
					}

					public final void onTextChanged(CharSequence s, int start,
							int before, int count) {
					}
				});
			} else {
				ViewParent parent = this.phoneInput.getParent();
				if (parent instanceof ViewGroup) {
					ViewGroup viewGroup = (ViewGroup) parent;
					viewGroup.removeView(this.phoneInput);
				}
			}
			// Restores the controls for the current state: locked in 0, prompt in 16, disabled pay
			// in 17 and 18, and in 274 the stored id with pay enabled only if the cached balance
			// is enough.
			switch (this.state) {
			case 0:
				this.phoneInput.setEnabled(false);
				break;
			case 16:
				this.balanceView.showMessage("输入手机号后查询信用额度");
				updateQueryButton(this.phoneInput.getText().toString());
				break;
			case 17:
				;
			case 18:
				this.payButton.setText("");
				this.payButton.setEnabled(false);
				break;
			case 274:
				this.phoneInput.setText(this.balanceView.getBalanceId());
				this.phoneInput.setEnabled(false);
				// The check compares with the amount divided by 100 and is strict: an amount of
				// 5000 needs creditBalance over 50.
				if ((this.creditBalance > 0L)
						&& (this.creditBalance > getAmount() / 100L)) {
					this.payButton.setEnabled(true);
				} else {
					this.payButton.setEnabled(false);
				}
				break;
			default:
				break;
			}
			LinearLayout.LayoutParams viewParams = createLayoutParams(new int[] {
					-1, DensityUtil.dip2px(getContext(), 40.0F) });
			this.inputLayout.addView(this.phoneInput, viewParams);
		}
	}

	public final void setUserInputAmount(long inputAmount) {
		this.userInputAmount = inputAmount;
	}

	@Override
	public void setVisibility(int visibility) {
		super.setVisibility(visibility);
		// Any state other than VISIBLE clears the CVV2 field.
		if (visibility != 0)
			this.cardDetailInputor.setValue(PayCardDetailInputor.cvv2Id, "");
	}

	/**
	 * The default of 0 leaves the third card parameter null in doPay.
	 */
	protected long getExtraAmount() {
		return 0L;
	}

	/**
	 * Returns qibBalance, the balance stored from the last 360bi result.
	 */
	protected final long getUserInputAmount() {
		return this.qibBalance;
	}

	protected final long getCreditBalance() {
		return this.creditBalance;
	}

	protected final boolean isPhoneEmpty() {
		return (this.phoneInput == null)
				|| (TextUtils.isEmpty(this.phoneInput.getText().toString()));
	}

	/**
	 * True only when the phone field and the last queried number are both non-empty and equal.
	 */
	protected final boolean isPhoneMatched() {
		return ((this.phoneInput != null)
				&& (!TextUtils.isEmpty(this.phoneInput.getText().toString())) && (this.balanceView != null))
				&& (!TextUtils.isEmpty(this.balanceView.getMo9InputPhoneNum())) ? this.phoneInput
				.getText().toString().equals(
						this.balanceView.getMo9InputPhoneNum()) : false;
	}
}
