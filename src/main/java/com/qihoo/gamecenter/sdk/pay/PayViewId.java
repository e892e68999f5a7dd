package com.qihoo.gamecenter.sdk.pay;

/**
 * 支付模块用到的所有View Id
 */
public enum PayViewId {
	/**
	 * NULL_VIEW_ID holds ordinal 0. Inserting, removing or reordering any constant shifts the
	 * ordinal of every constant after it.
	 */
	NULL_VIEW_ID,// 0
	
	/* 支付结果界面 */
	PAY_SUCCESS_CONTENT_VIEW_ID, // 充值成功/失败界面contentView
	PAY_SUCCESS_BUTTON_VIEW_ID, // 充值成功/失败界面上的按钮
	PAY_SUCCESS_BINDPHONE_VIEW_ID, // 充值成功/失败界面上的绑定手机号快捷登录的勾选框id
	
	PAY_SUCCESS_CARD_CONTENT_VIEW_ID, // 充值成功/失败，点卡类型的contentView
	PAY_SUCCESS_CARD_BUTTON_VIEW_ID,
	PAY_SUCCESS_CARD_BINDPHONE_VIEW_ID,
	
	
	/**
	 * Reserved slot: keep the name and its position so the ordinals after it stay the same.
	 */
	NERVER_USE, // 保留用的，请不要动
	
	/* 抬头 */
	PAY_NAVIGATION_ID,// 抬头
	PAY_LINE_V_ID, // 分割线，也是抬头上的。
	
	/* 主界面 */
	PAY_CONTENT_ID,// 主界面
	
	/* 账单界面 */
	ORDER_TIP_ID, // 订单号：
	ORDER_ID, // 订单
	PAY_STATUS_ID, // 充值状态
	MONEY_TIP_ID, // 充值的金额提示
	MONEY_ID, // 充值的金额值
	RMB_ID, // 充值的rmb
	PAY_FUN_ID, // 游戏介绍：
	PAY_TIME_ID, // 充值时间
	MY_PAY_RECORD_ID, // 我的充值记录

	/* 支付渠道选择界面 */
	TITLENAME_ID,// 显示应用名称
	PAY_BODY_ID,// 购买应用功能，显示购买的东东
	GO_PAY_ID,// 继续购买按钮
	PAY_TYPE_ITEM_VIEW_GB_ID,// 选择哪种支付渠道，背景view，主要是改变背景
	PAY_TYPE_ITEM_TIP_TEXT_ID,// 选择哪种支付渠道，文字


	QIB_LABEL_ID, // 奇币余额：
	QIB_BALANCE_ID, // 钱的个数
	FEED_BACK_ID, // 充值问题反馈
	PAY_TIPS_ID, // 安全提示
	PAY_PAY_BTN_ID, // 立即支付
	
	/* 充值密码 */
	PAY_UNFIX_HEADER_TIPS, // 	请输入或粘贴充值密码
	PAY_UNFIX_HEADER_PEIFU, // 立即领取
	PAY_UNFIX_HEADER_EXCHANGE, // 充值密码有变
	
	/* 账户支付*/
	PAY_FIX_HEADER_AMOUNT,	//	余额
	PAY_FIX_HEADER_PEIF,	//	充值按钮
	PAY_FIX_HEADER_ARROW,	//	箭头
	PAY_FIX_HEADER_USERNAME,//  账号名
	
	/* 借记卡支付 */
	PAY_CREDIT_CARD_BOX,			//	银行卡名称删除按钮
	PAY_CREDIT_CARD,				//	卡号输入框
	PAY_CREDIT_PHONE, 				// 手机输入框
	PAY_CREDIT_VERIFY_BOX,			// 验证码删除
	PAY_CREDIT_DATE,				// 有效期提示
	PAY_CREDIT_VERIFY, 				// 验证码输入框
	PAY_CREDIT_IMG_BOX,				// 验证码图片包裹框
	
	/* 储值卡支付 */
	PAY_CARD_DETAIL_FAKE_PWD,
	PAY_CARD_DETAIL_IDCARD,
	PAY_CARD_DETAIL_NAME,
	
	/* SMS验证 */
	PAY_SMS_VERIFY_TIPS,
	PAY_SMS_VERIFY_INPUTOR,
	PAY_SMS_VERIFY_CLEAR,
	PAY_SMS_VERIFY_SENDER,
	
	/* 弹层 */
	PAY_FLOAT_UNFIX_CSERVICE,
	PAY_FLOAT_UNFIX_EDITOR,
	PAY_FLOAT_UNFIX_SUBFIX,
	PAY_FLOAT_UNFIX_TIPS,
	PAY_FLOAT_UNFIX_CLEAN,
	
	/* 卡密界面 */
	PAY_CARD_INFO_NUMBER,
	PAY_CARD_INFO_PASSWORD,
	/**
	 * The last constant. Add new ids after it so existing ordinals do not move.
	 */
	PAY_CARD_DETAIL_ACCOUNT_INFO
}
