/*
 * Defines string constants that serve as keys for data passed to and from plugins, plus a few
 * constants that are values for those keys rather than keys. Fields of an interface are implicitly
 * public, static and final, so each one is a compile-time constant that callers can inline. The
 * nested PayType holds pay-method codes and DlgType holds dialog types. The GUIDE_FLG_VALUE_* ints
 * are bit flags that combine into one guide value.
 */
package com.qihoo.gamecenter.sdk.protocols;

/**
 * 这个文件里面包含与/从插件之间传递数据的key，要注意key值不能重复
 */
public interface ProtocolKeys {
	
	String ACCESS_TOKEN = "access_token";
	String RESPONSE_TYPE = "response_type";
	/**
	 * RESPONSE_TYPE_TOKEN is a value meant for the RESPONSE_TYPE key, not a key of its own.
	 */
	String RESPONSE_TYPE_TOKEN = "token";
	
	/**
	 * 是否尝试自动登录标示
	 */
	String IS_TRY_AUTOLOGIN = "try_auto_login";
	
	/**
	 * 自动登录失败是否显示登录框
	 */
	String IS_SHOW_LOGINDLG_ONFAILED_AUTOLOGIN = "show_dlg_on_failed_autologin";
	
	/**
	 * 是否支持离线
	 */
	String IS_SUPPORT_OFFLINE = "support_offline";
	
	/**
	 * 是否显示切换账号按钮
	 */
	String IS_SHOW_AUTOLOGIN_SWITCH = "show_autologin_switch";
	
	/**
	 * 是否是全屏默认横屏
	 */
	String IS_SCREEN_ORIENTATION_LANDSCAPE = "screen_orientation";
	
	/**
	 * 是否是自动登录且静默
	 */
	String IS_AUTOLOGIN_NOUI = "autologin_noui";
	
	/**
	 * appName
	 */
	String APP_NAME = "app_name";
	
	/**
	 * appKey
	 */
	@Deprecated
	String APP_KEY = "app_key";
	
	/**
	 * Deprecated keys stay usable, and deprecation only produces a compiler warning for callers
	 * that still reference them.
	 */
	@Deprecated
	String APP_IMEI = "app_imei";
	
	@Deprecated
	String APP_VERSION = "app_version";
	
	/**
	 * appChannel
	 */
	@Deprecated
	String APP_CHANNEL = "app_channel";
	
	/**
	 * 私钥
	 */
	@Deprecated
	String PRIVATE_KEY = "private_key";
	
	/**
	 * 登录类型
	 */
	String LOGIN_TYPE = "login_type";
	
	/**
	 * 是否让显示登录进度页面
	 */
	String LOGIN_RESULT_BACK = "login_result_back";

	String QIHOO_USER_ID = "qihoo_user_id";
	String QID = "qid";
	
	/**
	 * 是否隐藏欢迎界面
	 */
	String IS_HIDE_WELLCOME = "hide_wellcom";
	
	/**
	 * 是否隐藏引导界面
	 */
	String HIDE_GUIDE = "hide_guide";
	
	/**
	 * 是否显示登录页关闭按钮
	 */
	String IS_LOGIN_SHOW_CLOSE_ICON = "login_show_close_icon";
	
	/**
	 * 是否是透明登录背景
	 */
	String IS_LOGIN_BG_TRANSPARENT = "login_bg_transparent";
	
	String HAS_SAVED_INSTANCE_STATE = "has_saved_instance_state";
	

	/**
	 * FUNCTION_CODE and REQUEST_URL are distinct from URL, whose value is "url", so a request URL
	 * and a forum URL are stored under different keys.
	 */
	String FUNCTION_CODE = "function_code";
	String REQUEST_URL = "request_url";
	
	// 登录界面
	String LOGIN_NAME = "login_name";
	String LOGIN_PWD = "login_pwd";
	
	// 注册界面登录成功
	String REG_USERNAME = "register_name";
	
	// 个人信息界面
	String NICK_NAME = "nick_name";
	String HEAD_TYPE = "head_type";
	String HEAD_SHOT = "head_shot";
	String NICK_LIKE = "nick_lick";
	
	//应用自定义参数
	String APP_EXT_1 = "app_ext_1";
	String APP_EXT_2 = "app_ext_2";
	
	// 支付界面
	String APP_ORDER_ID = "app_order_id";
	String PRODUCT_NAME = "product_name";
	String PRODUCT_ID = "product_id";
	String APP_USER_ID = "app_user_id";
	String SOURCE = "source";
	String RETURN_URI = "return_uri";
	String NOTIFY_URI = "notify_uri";
	String AMOUNT="amount";
	String RATE="rate";
	String APP_USER_NAME = "app_user_name";
	String SCORE = "score";
	String CHECK_MESSAGE = "check_message";
	String BING_MESSAGE = "bind_message";
	String BANK_CODE = "bank_code";

	// 选择支付默认显示
	String PAY_TYPE = "pay_type_definition";
	
	// 默认显示的支付方式
	String DEFAULT_PAY_TYPE = "pay_type_default";
	
    /**
     * "sms" differs from PayType.CMCC_SMS_PAY, whose value is "SMS", only in case. String equality
     * and bundle keys are case-sensitive, so the two never match each other.
     */
    String SMS = "sms";
	
	/**
	 * Its members are values naming a pay method, not extra keys. Members of a nested interface
	 * are implicitly public static final, just like those of the outer interface.
	 */
	interface PayType{
		/**
		 * 支付宝充值
		 */
		String ALIPAY = "zfb";
		
		String QIHOO_BI = "360bi";
		
		/**
		 * 移动卡支付
		 */
		String MOBILE_CARD = "MOBILE_CARD";
		
		/**
		 * 金卡支付
		 */
		String JCARD = "JCARD";
		
		/**
		 * mo9付费
		 */
		String MO9_PAY = "CREDIT_MO9";
		
		/**
		 * 银行卡（高速）
		 */
		String MOBILE_BANKCARD = "BANK_QUICKPAY";
		
		/**
		 * 短信支付
		 */
		String CMCC_SMS_PAY = "SMS";
	}

	// 游戏论坛界面
	String URL = "url";
	String FROM = "from";
	/**
	 * 需要上传的截图，传递截图所在的路径
	 */
	String BBS_POST_EXTRA_SNAP_PATH = "snap_path";	
	
	// 选择支付返回给游戏的数据
	String STATE = "state";
	
	/**
	 * The keys from PHONE down to SMS_PAY_CONSUMER_CODE belong to the SMS payment data; each has
	 * its own string, so they can share one bundle.
	 */
	String PHONE = "phone";
	String SMS_PAY_PACKAGE_ID = "package_id";
	String SMS_PAY_FID = "fid";
	String SMS_PAY_COMPAY_NAME = "sms_compay_name";
	String SMS_PAY_CP_SERVICE_ID = "cp_serviceid";
	String SMS_PAY_FEE_TYPE = "fee_type";
	String SMS_PAY_CP_SIGN = "cp_sign";
	String SMS_PAY_CP_ID = "cp_id";
	String SMS_PAY_CONSUMER_CODE = "consumer_code";
	
	//消息分享回调地址
	String CALLBACK_ID = "callback_id";
	String COUNT = "count";
	String WEIBO_UID = "weibo_uid";
	String WEIBO_NICK = "weibo_nick";
	//app分享文件路径
	String WEIBO_CONTENT = "weibo_content";
	//微博分享内容的图片路径，作为新增内容
	String WEIBO_CONTENT_PIC = "weibo_content_pic";
	String WEIBO_BIND_URL = "weibo_bind_url";
	String FETCH_PLATFORM_FRIENDS = "fetch_platform_friends";
	String EXCLUD_OTHRE_GAME_FRIENDS = "exclud_other_game_friends";
	
	/**
	 * 类型，传递给排行榜
	 */
	String TYPE = "type";
	/**
	 * 排序方式,传递给排行榜
	 */
	String ORDERBY = "orderby";
	String START = "start";
	String TOPNID = "topnid";
	
	
	/**
	 * 绑定手机引导
	 * 引导内容：昵称、头像、绑定手机
	 */
	String GUIDE_FLG = "guide_flg";
	
	/**
	 * *标识 - 修改昵称
	 */
	int GUIDE_FLG_VALUE_MODIFY_NICK = 1;
	/**
	 * *标识 - 绑定手机
	 */
	int GUIDE_FLG_VALUE_BIND_PHONE = 2;
	/**
	 * *标识 - 更换头像
	 */
	int GUIDE_FLG_VALUE_MODIFY_HEAD = 4;
	/**
	 * *标识 - 无参数
	 */
	int GUIDE_FLG_VALUE_NONE = 0x0000;
	String UI_BACKGROUND_PICTRUE = "ui_background_pictrue";
	//pictrue invalid
	String UI_BACKGROUND_PIC_INVALID = "ui_bg_invalid";
	/**
	 * 联系客服默认展开显示类型
	 */
	String CUSTOM_SERVICE_DEFAULT_TAB = "custom_service_default_tab";
	/**
	 * 系统消息列表默认展开消息的msgid
	 */
	String SYSMSG_LIST_EXPAND_MSGID = "sysmsg_list_expand_msg";
	
	
	/**   弹出Dialog传递参数 **/
	String PROMPT_DLG_TYPE = "dlg_type";
	/**
	 * The PROMPT_DLG_* keys configure one prompt dialog; PROMPT_DLG_TYPE takes a DlgType value
	 * such as "ok" or "ok_cancel".
	 */
	String PROMPT_DLG_TEXT = "dlg_text";
	String PROMPT_DLG_TITLE = "dlg_title";
	String PROMPT_DLG_OKBTN_TXT = "dlg_okbtn_txt";
	String PROMPT_DLG_CANCELBTN_TXT = "dlg_cancelbtn_txt";
	
	/**
	 * dlg type 
	 */
	public static class DlgType {
		/**
		 * 确定按钮
		 */
		public static final String OK = "ok";
		/**
		 * 确定和取消按钮
		 */
		public static final String OK_CANCEL = "ok_cancel";
	}
	
	
	/**
	 * ACCOUNT_SETTING_CHECKED_MENU and INSDK_VERSION follow the same rule as the other keys: each
	 * string value has to stay distinct from every other key.
	 */
	String ACCOUNT_SETTING_CHECKED_MENU = "checked_menu";
	
	//sdk version
	String INSDK_VERSION = "insdk_version";
}
