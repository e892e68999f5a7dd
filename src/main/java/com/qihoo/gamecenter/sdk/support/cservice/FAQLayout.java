/*
 * Shows a tab page of frequently asked questions as a scrollable list of titles that expand to
 * reveal their answers. The constructor shows a centered spinner and starts a FaqQueryTask. Its
 * QueryCallback parses the reply into titles (in display order) and contents (answer text keyed by
 * title hash), caches a successful reply and calls buildList to replace the spinner with the list.
 * When the reply is missing, malformed or reports an error, loadFallbackFaqs parses the last
 * cached reply or, failing that, the built-in FaqTitle text in the same format. Each row carries a
 * FaqItemTag that onClick uses to toggle its answer and background.
 */
package com.qihoo.gamecenter.sdk.support.cservice;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.os.Build;
import android.text.TextUtils;
import android.text.util.Linkify;
import android.util.SparseArray;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.qihoo.gamecenter.sdk.common.task.ResultCallback;
import com.qihoo.gamecenter.sdk.common.util.DensityUtil;
import com.qihoo.gamecenter.sdk.common.util.Logger;
import com.qihoo.gamecenter.sdk.common.util.ToastUtil;
import com.qihoo.gamecenter.sdk.common.view.ClickableLinkMovementMethod;
import com.qihoo.gamecenter.sdk.support.component.TabPage;
import com.qihoo.gamecenter.sdk.support.cservice.task.FaqQueryTask;
import com.qihoo.gamecenter.sdk.support.theme.ThemeHelper;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

@SuppressWarnings("deprecation")
public class FAQLayout extends FrameLayout implements View.OnClickListener, TabPage {

    /**
     * Pixel margins for list rows, converted from 10, 8 and 6 dip in the constructor; they are
     * static, so every instance shares the values the most recent constructor wrote.
     */
    private static int marginVertical = 0;
    private static int marginHorizontal = 0;
    private static int marginSmall = 0;
    private CustProgressBar loadingBar;
    private Activity activity;
    /**
     * buildList walks this list in order and looks up each answer in contents by title.hashCode().
     */
    private ArrayList titles = new ArrayList();
    private ThemeHelper themeDrawables;
    /**
     * Answers keyed by title hash; entries are appended but never cleared, so answers from earlier
     * loads stay alongside new ones.
     */
    private SparseArray contents = new SparseArray();
    
    public FAQLayout(Activity ctx) {
		super(ctx);
		this.activity = ctx;
		this.themeDrawables = ThemeHelper.getInstance(this.activity);

	    if(null == this.loadingBar){
	    	this.loadingBar = new CustProgressBar(this.activity,"qihoo_loadingmotion.png");
	    }else{
	    	final ViewParent parent = this.loadingBar.getParent();
	    	this.loadingBar.stopSpinning();
	    	if(null != parent && (parent instanceof ViewGroup)){
	    		ViewGroup viewParent = (ViewGroup)parent;
	    		viewParent.removeView(this.loadingBar);
	    	}
	    }
	    
	    // -2 is WRAP_CONTENT, so the spinner keeps its own size and sits centered until
	    // hideLoading or buildList removes it.
	    FrameLayout.LayoutParams loadingParams = new FrameLayout.LayoutParams(-2,-2);
	    loadingParams.gravity = Gravity.CENTER;
	    this.loadingBar.startSpinning();
	    this.addView(this.loadingBar,loadingParams);
	    
	    new FaqQueryTask(this.activity).query(new QueryCallback(), "");
	    marginVertical=DensityUtil.dipToPx(this.activity, 10);
    	marginHorizontal=DensityUtil.dipToPx(this.activity, 8);
    	marginSmall=DensityUtil.dipToPx(this.activity, 6);
	}
	
	/**
	 * Handles each FAQ query reply; a null body, empty content, nonzero error_code or any parse
	 * exception all fall back to loadFallbackFaqs.
	 */
	private final class QueryCallback
    extends ResultCallback
  {
    private QueryCallback() {}
    
	@Override
	public final void onResult(String body, Context context)
	{
		super.onResult(body, context);
		Logger.debug("SupportModule.", "FAQLayout", "FAQQueryCallBack, result = " + body);
		// The spinner goes first so it disappears whether the list, a fallback list or nothing is
		// shown next.
		hideLoading();
		if (body != null) {
			try {
				JSONObject jsonObject = new JSONObject(body);
				// The reply is double-wrapped: the outer object's content value is itself JSON
				// text, parsed again below.
				String content = jsonObject.getString("content");
				if(TextUtils.isEmpty(content.toString())){
					FAQLayout.loadFallbackFaqs(FAQLayout.this);
				}else{
					jsonObject = new JSONObject(content);
					int errorCode = jsonObject.optInt("error_code");
					if(errorCode == 0){
						String faqs = jsonObject.optString("faqs");
							if(!TextUtils.isEmpty(faqs)){
								// Cleared only when faqs is present, so an empty faqs keeps the
								// previous titles and the list is rebuilt from them.
								titles.clear();
								JSONArray faqarray = new JSONArray(faqs);
								Logger.debug("SupportModule.", "FAQLayout", "faqs.length = " + faqarray.length());
								for (int i = 0; i < faqarray.length(); i++) {
									JSONObject faq = faqarray.getJSONObject(i);
									String title = faq.getString("title");
									// Empty or whitespace-only titles are skipped, e.g. "  " trims
									// to "" and is dropped.
									if (!TextUtils.isEmpty(title)) {
										if(!TextUtils.isEmpty(title.trim())){
											titles.add(title);
											contents.append(title.hashCode(),faq.getString("content"));
										}
									}
								}
							}
							// The whole raw reply is cached even when it yielded no titles, so
							// loadFallbackFaqs can replay it later.
							FeedbackCache.putCache(activity, -513, body);
							if(!titles.isEmpty()) buildList();
					}else{
						FAQLayout.loadFallbackFaqs(FAQLayout.this);
					}
				}
			} catch (Exception e) {
				Logger.error("SupportModule.", "FAQLayout", e.toString());
				FAQLayout.loadFallbackFaqs(FAQLayout.this);
			}
		}else{
			FAQLayout.loadFallbackFaqs(FAQLayout.this);
		}
	}
  }
	
	/**
	 * Answer texts for the built-in list, spliced verbatim into the six entries of FaqTitle.
	 */
	private final static String FAQ_REPAY_PWD=
			"亲爱的用户您好，如果您绑定了手机或邮箱，请到 http://account.nova.example/findpwdwap 找回密码。"+
			"若未绑定，请将您的资料发送至 service@nova.example\r\n" +
			"您需要提供以下资料：\r\n" +
			"1.\t您所使用的Nova产品（如：Nova石器时代）\r\n" +
			"2.\t您的登录账号或昵称（邮箱、用户名、手机号）\r\n" +
			"3.\t您曾经使用过的密码（提供数量越多越容易核实您的身份）\r\n" +
			"4.\t您的联系方式（姓名、QQ、MSN、Email、手机号）\r\n" +
			"5.\t您账号的注册时间（如：2013/3/23，精确到日）\r\n" +
			"6.\t您的注册地点（如：北京市朝阳区）\r\n" +
			"7.\t您充值的订单号或充值卡号（至少3笔，若小于3笔则有几笔订单提交几笔）\r\n" +
			"8.\t您的充值时间（如：2013/3/23/21:58，精确到分）\r\n" +
			"9.\t您的设备标识符（查询方式：安卓手机按 *#06# ）\r\n" +
			"10.\t您游戏中人物的角色信息（角色名称、所在区服）\r\n" +
			"11.\t您游戏中的物品详情（装备、物品等）";
	private final static String FAQ_REPAY_CORRECT_INFO =
			"亲爱的用户您好，修改密保信息，请登录 http://account.nova.example/profile/accountsecurity ，" +
			"若由于您中途更换了手机或邮箱，无法自行修改密保信息，请将您的个人资料发送到 service@nova.example，我们会有工作人员帮您核实并修改。\r\n" +
			"您需要提供以下资料：\r\n" +
			"1.\t您所使用的Nova产品（如：Nova石器时代）\r\n" +
			"2.\t您的登录账号或昵称（邮箱、用户名、手机号）\r\n" +
			"3.\t您曾经使用过的密码（提供数量越多越容易核实您的身份）\r\n" +
			"4.\t您的联系方式（姓名、QQ、MSN、Email、手机登）\r\n" +
			"5.\t您账号的注册时间（如：2013/3/23，精确到日）\r\n" +
			"6.\t您的注册地点（如：北京市朝阳区）\r\n" +
			"7.\t您充值的订单号或充值卡号（至少3笔，若小于3笔则有几笔订单提交几笔）\r\n" +
			"8.\t您的充值时间（如：2013/3/23/21:58，精确到分）\r\n" +
			"9.\t您的设备标识符（查询方式：安卓手机按 *#06# ）\r\n" +
			"10.\t您游戏中人物的角色信息（角色名称、所在区服）\r\n" +
			"11.\t您游戏中的物品详情（装备、物品等）";
	private final static String FAQ_PAYERROR =
			"亲爱的用户您好，为了保证您的充值卡金额不丢失，我们已将您的充值卡金额转换成了Nova币，请查询您的Nova币余额，使用Nova币余额进行支付。\r\n" +
			"当充值卡金额大于实际消费金额时，您可以成功支付，卡内的剩余金额将自动存入您的Nova币账户。若充值卡金额小于实际消费金额，您将会支付失败，卡内的金额将全部存为Nova币。";
	private final static String FAQ_PAYERR_SMS =
			"亲爱的用户您好，由于您的手机操作系统版本为安卓2.3或以下版本，对于新功能兼容性较差。您可在调出支付密码输入页面时，按系统home键返回到系统主界面，再按程序切换键，切换回游戏，即可输入密码。建议您使用sogo输入法。如仍未解决，建议您使用其它方式进行充值。";
	private final static String FAQ_PAYERR_CARD="亲爱的用户您好，遇到这种情况请到Nova的支付界面，点击“充值记录”，查看您本次的交易记录的详情，请通过客服系统“提意见”或 service@nova.example 将“订单号”发送给我们，请尽量留下您的联系方式，方便我们与您核实信息。";
	private final static String FAQ_CHARGE=
			"亲爱的用户您好，如果您需要为Nova币充值，请登录 pay.nova.example 进行充值操作。";

	/**
	 * Replays the cached reply under the same key, or FaqTitle when nothing is cached, using the
	 * callback's double-wrapped format. Unlike the callback, an empty content shows error_msg as a
	 * toast and returns without building, and a nonzero error_code shows the error field if it is
	 * present.
	 */
	private static void loadFallbackFaqs(FAQLayout layout){
		String cachedData = FeedbackCache.getCache(layout.activity, -513);
		if(TextUtils.isEmpty(cachedData)){
			cachedData = FAQLayout.FaqTitle;
		}
		try {
			JSONObject jsonObject = new JSONObject(cachedData);
			// For FaqTitle the content value is an object; JSONObject.getString coerces it to its
			// JSON text, which is parsed again below.
			String content = jsonObject.getString("content");
			if(TextUtils.isEmpty(content.toString())){
			    String errorMsg = jsonObject.getString("error_msg");
			    ToastUtil.show(layout.mContext, errorMsg, 0);
			    return;
			}else{
				jsonObject = new JSONObject(content);
				// Cleared before the error check, so an error reply leaves titles empty and
				// buildList is skipped.
				layout.titles.clear();
				int errorCode = jsonObject.optInt("error_code");
				if(errorCode == 0){
					String faqs = jsonObject.optString("faqs");
					if(!TextUtils.isEmpty(faqs)){
						JSONArray faqarray = new JSONArray(faqs);
						Logger.debug("SupportModule.", "FAQLayout", "faqs.length = " + faqarray.length());
						for (int i = 0; i < faqarray.length(); i++) {
							JSONObject faq = faqarray.getJSONObject(i);
							String title = faq.getString("title");
							if (!TextUtils.isEmpty(title)) {
								if(!TextUtils.isEmpty(title.trim())){
									layout.titles.add(title);
									layout.contents.append(title.hashCode(),faq.getString("content"));
								}
							}
						}
					}
				}else{
					String err = jsonObject.optString("error");
					if(!TextUtils.isEmpty(err)){
						ToastUtil.show(layout.mContext, err, 0);
					}
				}
			}
		} catch (Exception e) {
			Logger.error("SupportModule.","FAQLayout",e.toString());
		}
        // Runs after the catch as well, so titles added before a parse exception are still shown.
        if(!layout.titles.isEmpty()) layout.buildList();
	}
	
	/**
	 * Replaces all children, including the spinner or a previous list, with a ScrollView holding
	 * one vertical row per non-empty title, each starting collapsed.
	 */
	private void buildList(){
		removeAllViews();
		ScrollView scrollView = new ScrollView(this.activity);
		LinearLayout container = new LinearLayout(this.activity);
		container.setOrientation(LinearLayout.VERTICAL);
		container.setLayoutParams(new FrameLayout.LayoutParams(-1,-1));
		scrollView.addView(container);
		FaqItemTag tag;
		for(int i = 0,len=this.titles.size();i<len;i++){
			String title = (String)this.titles.get(i);
			if(!TextUtils.isEmpty(title)){
				LinearLayout item = new LinearLayout(this.activity);
				tag = new FaqItemTag();
				item.setOrientation(LinearLayout.VERTICAL);
				LinearLayout.LayoutParams itemParam = new LinearLayout.LayoutParams(-1,-2);
				itemParam.setMargins(marginHorizontal,marginVertical,marginHorizontal,marginVertical);
				item.setLayoutParams(itemParam);
				// The same two drawable ids are swapped in onClick: this one on collapse, the
				// other on expand.
				item.setBackgroundDrawable(this.themeDrawables.getDrawable(-1073741806));
	        	item.setPadding(DensityUtil.dipToPx(this.mContext, 10), DensityUtil.dipToPx(this.mContext, 13), DensityUtil.dipToPx(this.mContext, 10), DensityUtil.dipToPx(this.mContext, 10));
			    itemParam.setMargins(marginHorizontal,marginSmall,marginHorizontal,marginSmall);
			    TextView titleView = new TextView(this.mContext);
				titleView.setGravity(Gravity.CENTER_VERTICAL);
				titleView.setTextColor(Color.parseColor("#3588b7"));
				titleView.setText(title);
				titleView.setTextSize(1,DensityUtil.scaleTextSize(this.mContext,16f));
				// itemParam is one shared object used for the row and both text views, so this
				// last setMargins call wins: each gets marginHorizontal at the sides, 4 dip on top
				// and marginSmall below.
				itemParam.setMargins(marginHorizontal,DensityUtil.dipToPx(this.activity,4f),marginHorizontal,marginSmall);
				TextView contentView = new TextView(this.mContext);
				contentView.setTextColor(Color.BLACK);
				// Carriage returns are stripped, so the "\r\n" line ends in the built-in answers
				// become single newlines.
				contentView.setText(((String)this.contents.get(title.hashCode())).replaceAll("\\r+", ""));
				// Every item starts collapsed, matching expanded = false below.
				contentView.setVisibility(View.GONE);
				contentView.setLineSpacing(20f, 1.0f);
				contentView.setLinkTextColor(0xff3333ff);
				// On models whose name contains both "MI" and "2A" only web URLs are linked;
				// elsewhere Linkify.ALL also links email addresses, phone numbers and map
				// addresses.
				if(Build.MODEL.contains("MI")&&Build.MODEL.contains("2A"))contentView.setAutoLinkMask(Linkify.WEB_URLS);
				else contentView.setAutoLinkMask(Linkify.ALL);
				contentView.setLinksClickable(false);
				contentView.setMovementMethod(new ClickableLinkMovementMethod());
				contentView.setTextSize(1, DensityUtil.scaleTextSize(this.mContext, 14.7f));
				item.addView(titleView,itemParam);
				item.addView(contentView,itemParam);
				
				// A fresh tag replaces the one made above; it records the views and state onClick
				// needs to toggle this row.
				tag = new FaqItemTag();
				tag.container = item;
				tag.expanded = false;
				tag.titleView = titleView;
				tag.contentView = contentView;
				tag.index = i;
			    item.setTag(tag);
			    container.addView(item);
			    item.setOnClickListener(this);
			}
		}
		addView(scrollView);
	}
	
	
	/**
	 * Per-row state stored as the row view's tag; expanded tracks whether contentView is currently
	 * visible.
	 */
	public static final class FaqItemTag{
		LinearLayout container;
		TextView titleView;
		TextView contentView;
		int index;
		boolean expanded;
	}
	@Override
	public final void deactivate() {
		
	}

	/**
	 * Re-queries on every activation; the spinner is not shown again, so the current list stays
	 * until the reply rebuilds it.
	 */
	@Override
	public final void activate() {
		/* get latest faqs */
		new FaqQueryTask(this.activity).query(new QueryCallback(), "");
	}

	@Override
	public final View getContentView() {
		return this;
	}
	
	/**
	 * Stops the spinner and detaches it from whatever parent holds it; once it has no parent, only
	 * stopSpinning runs.
	 */
	public final void hideLoading(){
		if(null != this.loadingBar){
			final ViewParent parent = this.loadingBar.getParent();
			this.loadingBar.stopSpinning();
			if(null != parent && (parent instanceof ViewGroup)){
				ViewGroup parentGroup = (ViewGroup)parent;
				parentGroup.removeView(this.loadingBar);
			}
		}
	}

	/**
	 * Toggles the clicked row, swapping its answer visibility and background and flipping expanded
	 * so the next click reverses it.
	 */
	@Override
	public void onClick(View v) {
		FaqItemTag tag = (FaqItemTag)v.getTag();
		if(!tag.expanded){
			/* expand */
			tag.contentView.setVisibility(View.VISIBLE);
			tag.container.setBackgroundDrawable(this.themeDrawables.getDrawable(-1073741805));
		}else{
			/* collapse */
			tag.contentView.setVisibility(View.GONE);
			tag.container.setBackgroundDrawable(this.themeDrawables.getDrawable(-1073741806));
		}
		// Padding is reapplied because setting a background drawable can replace the view's
		// padding with the drawable's own.
		tag.container.setPadding(DensityUtil.dipToPx(this.mContext, 10), DensityUtil.dipToPx(this.mContext, 13), DensityUtil.dipToPx(this.mContext, 10), DensityUtil.dipToPx(this.mContext, 10));
		tag.expanded = !tag.expanded;
		v.setTag(tag);
	}

	/* built-in FAQ list, used when neither the server nor the cache provides one */
	private static final String FaqTitle = "{\"content\":{\"error_code\":0,\"faqs\":[{\"content\":\""+FAQ_REPAY_PWD
            +"\",\"id\":\"1\",\"title\":\"1.\t如果忘记密码或者账号被盗怎么办？\"},{\"content\":\""+FAQ_REPAY_CORRECT_INFO
            +"\",\"id\":\"2\",\"title\":\"2.\t如何修改我的密保邮箱或密保手机？\"},{\"content\":\""+FAQ_PAYERROR
            +"\",\"id\":\"3\",\"title\":\"3.\t使用充值卡支付失败了，卡里的钱会丢吗？\"},{\"content\":\""+FAQ_PAYERR_SMS
            +"\",\"id\":\"4\",\"title\":\"4.\t使用Nova币支付，在输入支付密码时，没有键盘弹出怎么办？\"},{\"content\":\""+FAQ_PAYERR_CARD
            +"\",\"id\":\"5\",\"title\":\"5.\t我已经支付成功了，银行卡也扣钱了，但却没有获得游戏道具，怎么办？\"},{\"content\":\""+FAQ_CHARGE
            +"\",\"id\":\"6\",\"title\":\"6.\t如何给Nova币充值？\"}]},\"error_code\":\"0\",\"error_msg\":\"请求成功\"}";

}
