/*
 * Builds a password-recovery panel in code as a RelativeLayout 320dp wide, holding a title, two
 * hint texts each followed by a tappable link, an acknowledge button and a close icon.
 * createLayout stacks the children by chaining RelativeLayout BELOW rules through ids taken from
 * LayoutId. The button and close icon go through clickListener, which reports event 2 to the
 * LoginListener. Each link goes through a LinkSpan, which opens a browser or a mail chooser and
 * shows a toast if that fails. showAndHideKeyboard saves and overrides the window's soft-input
 * mode, and dismiss restores it.
 */
package com.qihoo.gamecenter.sdk.login.plugin.login.view;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.text.SpannableString;
import android.text.TextPaint;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.qihoo.gamecenter.sdk.common.util.ToastUtil;
import com.qihoo.gamecenter.sdk.common.view.CustButton;
import com.qihoo.gamecenter.sdk.login.plugin.StringResources;
import com.qihoo.gamecenter.sdk.login.plugin.theme.ThemeHelper;
import com.qihoo.gamecenter.sdk.login.plugin.util.ErrorLog;
import com.qihoo.gamecenter.sdk.login.plugin.utils.TextSizes;
import com.qihoo.gamecenter.sdk.login.plugin.util.UiUtils;

/**
 * Implements DialogView so a host can call show and dismiss; the view is only hidden with GONE on
 * dismiss, so the host keeps it attached.
 */
public class FindPasswordDialog extends RelativeLayout implements DialogView {
	private static final String TAG = "FindPasswordDialog";

	private Activity activity = null;

	private Intent launchIntent = null;
	private String accountName = null;
	private LoginListener listener;
	private RelativeLayout contentLayout = null;
	private TextView webLinkView = null;

	private TextView mailLinkView = null;
	private CustButton knowButton = null;
	private ImageView closeButton = null;
	/**
	 * Window soft-input mode captured by showAndHideKeyboard before it forces the keyboard hidden.
	 * Zero is itself a valid mode, so softInputModeSaved, not this value, tells whether anything
	 * was captured.
	 */
	private int savedSoftInputMode = 0;
	private boolean softInputModeSaved = false;
	private ThemeHelper themeHelper = null;
	
	public FindPasswordDialog(Activity context, String name, Intent launchIntent, LoginListener Listener) {
		super(context);
		activity = context;
		accountName = name;
		this.launchIntent  = launchIntent;
		listener = Listener;
		themeHelper = ThemeHelper.getInstance(activity);

		setBackgroundDrawable(ThemeHelper.getDrawable(-1073741797));

		// Width is 320dp converted to pixels for the current screen density; height wraps the
		// content.
		setLayoutParams(new RelativeLayout.LayoutParams(UiUtils.dp2px(activity, 320.0F), ViewGroup.LayoutParams.WRAP_CONTENT));
		setGravity(Gravity.CENTER);

		createLayout(context);
	}

	private void createLayout(Activity context) {
		// Converts once, then doubles: if dp2px returns 12 for 8dp, every margin is 24px.
		int pad = UiUtils.dp2px(context, 8.0F) * 2;
	    LayoutParams params = new LayoutParams(LayoutParams.FILL_PARENT,LayoutParams.WRAP_CONTENT);
	    params.leftMargin = pad;	    
	    params.rightMargin = pad;
	    params.topMargin = pad;
	    params.bottomMargin = pad;

	    contentLayout = new RelativeLayout(context);
	    contentLayout.setLayoutParams(params);
	    addView(contentLayout);
	   
	    {
	    	RelativeLayout.LayoutParams titleParams = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			// -1 is RelativeLayout.TRUE, the value boolean rules such as CENTER_HORIZONTAL expect.
			titleParams.addRule(RelativeLayout.CENTER_HORIZONTAL, -1);
			titleParams.topMargin = UiUtils.dp2px(context, 6.0F);
			titleParams.bottomMargin = UiUtils.dp2px(context, 18.0F);

			TextView titleView = new TextView(context);
			titleView.setLayoutParams(titleParams);
			// The id is the enum ordinal; the next view's BELOW rule names this id, so each
			// LayoutId used here must stay distinct among the siblings in contentLayout.
			titleView.setId(LayoutId.FIND_PWD_TITLE_ID.ordinal());
			titleView.setGravity(Gravity.CENTER);
			titleView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, TextSizes.normal);
			titleView.setTextColor(Color.parseColor("#FF7F16"));//#FF7F16 = orange color
			titleView.getPaint().setFakeBoldText(true);
			titleView.setText(StringResources.get(StringResources.StringKey.findpwd_dlg_title));
			contentLayout.addView(titleView);
		}


	   
	    {
	    	RelativeLayout.LayoutParams tip1Params = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
			tip1Params.bottomMargin = UiUtils.dp2px(context, 14.0F);
			// Anchoring under the title id is what places the first hint second in the vertical
			// chain.
			tip1Params.addRule(RelativeLayout.BELOW, LayoutId.FIND_PWD_TITLE_ID.ordinal());

						
			TextView tipView = new TextView(context);
			tipView.setLayoutParams(tip1Params);
			tipView.setId(LayoutId.FIND_PWD_TIP_VIEW_ID.ordinal());
			tipView.setTextColor(Color.BLACK);
			tipView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, TextSizes.normal);
			tipView.setGravity(Gravity.CENTER_VERTICAL);
			ThemeHelper.setTextStyle(tipView, 1073741837);
			tipView.setText(StringResources.get(StringResources.StringKey.find_pwd_tip_1));
			tipView.setCompoundDrawablePadding(UiUtils.dp2px(context, 6.0F));
			contentLayout.addView(tipView);
		}

	  
	    {
			RelativeLayout.LayoutParams linkParams = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
			linkParams.addRule(RelativeLayout.BELOW, LayoutId.FIND_PWD_TIP_VIEW_ID.ordinal());
			linkParams.addRule(RelativeLayout.CENTER_HORIZONTAL, -1);
			linkParams.leftMargin = UiUtils.dp2px(context, 16.0F);
			linkParams.bottomMargin = UiUtils.dp2px(context, 20.0F);

			webLinkView = new TextView(context);		
			webLinkView.setLayoutParams(linkParams);
			webLinkView.setId(LayoutId.FIND_PWD_HTTP_ID.ordinal());
			webLinkView.setTextColor(Color.parseColor("#666666"));//#666666 = grey color
			webLinkView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, TextSizes.normal);
			SpannableString ss = new SpannableString(StringResources.get(StringResources.StringKey.find_pwd_url));
			// LinkSpan.onClick picks its action by comparing the clicked widget with webLinkView,
			// so this field must hold this exact TextView.
			UiUtils.applyLinkSpan(webLinkView, ss, new LinkSpan(Color.parseColor("#666666"), -1), 2, 10, 1, 11);
			contentLayout.addView(webLinkView);		
		}

	  
	    {
	    	RelativeLayout.LayoutParams tip2Params = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
			tip2Params.bottomMargin = UiUtils.dp2px(context, 14.0F);
			// Second hint goes under the web link, continuing the chain title, hint, web link,
			// hint, mail link, button row.
			tip2Params.addRule(RelativeLayout.BELOW, LayoutId.FIND_PWD_HTTP_ID.ordinal());

			TextView tipView2 = new TextView(context);
			tipView2.setId(LayoutId.FIND_PWD_TIP2_ID.ordinal());
			tipView2.setLayoutParams(tip2Params);
			tipView2.setTextColor(Color.BLACK);
			tipView2.setTextSize(TypedValue.COMPLEX_UNIT_DIP, TextSizes.normal);
			tipView2.setText(StringResources.get(StringResources.StringKey.find_pwd_tip_2));
			ThemeHelper.setTextStyle(tipView2, 1073741837);
			tipView2.setCompoundDrawablePadding(UiUtils.dp2px(context, 6.0F));
			contentLayout.addView(tipView2);
		}

	   
	   {
			RelativeLayout.LayoutParams linkParams = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
			linkParams.addRule(RelativeLayout.BELOW, LayoutId.FIND_PWD_TIP2_ID.ordinal());
			linkParams.addRule(RelativeLayout.CENTER_HORIZONTAL, -1);
			linkParams.bottomMargin = UiUtils.dp2px(context, 20.0F);
			linkParams.leftMargin = UiUtils.dp2px(context, 16.0F);

			mailLinkView = new TextView(context);
			mailLinkView.setLayoutParams(linkParams);
			mailLinkView.setId(LayoutId.E_MAIL_TO_TIP_ID.ordinal());
			mailLinkView.setTextColor(Color.parseColor("#666666"));//#666666 = grey color
			mailLinkView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, TextSizes.normal);
			SpannableString ss = new SpannableString(StringResources.get(StringResources.StringKey.find_pwd_email));
			// Same span class as the web link; onClick recognises this view by identity with
			// mailLinkView and opens the mail chooser instead.
			UiUtils.applyLinkSpan(mailLinkView, ss, new LinkSpan(Color.parseColor("#666666"), Color.TRANSPARENT), 5, 18, 4, 18);
			contentLayout.addView(mailLinkView);
	   }

	   
	    {
			RelativeLayout.LayoutParams bottomParams = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
			// The button row sits under the mail link and ends the chain; its bottom margin sets
			// the space below the button.
			bottomParams.addRule(RelativeLayout.BELOW, LayoutId.E_MAIL_TO_TIP_ID.ordinal());			
			bottomParams.bottomMargin = UiUtils.dp2px(context, 14.0F);
			LinearLayout bottomLayout = new LinearLayout(context);
			bottomLayout.setLayoutParams(bottomParams);
			bottomLayout.setOrientation(LinearLayout.HORIZONTAL);
			bottomLayout.setGravity(Gravity.CENTER);
			contentLayout.addView(bottomLayout);

			knowButton = new CustButton(context);
			knowButton.setId(LayoutId.I_KNOW_VIEW_ID.ordinal());
			// The button fills the row's width at a fixed height of 47dp.
			knowButton.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, UiUtils.dp2px(activity, 47.0F)));
			knowButton.setGravity(Gravity.CENTER);
			knowButton.setTextColor(Color.WHITE);
			knowButton.setText(StringResources.get(StringResources.StringKey.pay_iknow_btn));
			knowButton.setupTextStyle();
			knowButton.setupPadding();
			// clickListener is a field initializer, which Java runs after super() and before the
			// constructor body, so it is already set when createLayout runs even though it is
			// declared further down.
			knowButton.setOnClickListener(clickListener);
			ThemeHelper.applyStateDrawables(knowButton, -1073741764, -1073741763, -1073741763);
			bottomLayout.addView(knowButton);
		}

	  
		{
			// A 34dp square hit area; the 4dp padding below shrinks the drawn image inside it.
			RelativeLayout.LayoutParams closeParams = new RelativeLayout.LayoutParams(UiUtils.dp2px(context, 34.0F), UiUtils.dp2px(context, 34.0F));
			closeParams.addRule(RelativeLayout.ALIGN_LEFT, -1);
			closeParams.leftMargin = UiUtils.dp2px(context, 12.0F);
			closeParams.topMargin = UiUtils.dp2px(context, 16.0F);

			closeButton = new ImageView(context);
			int padding = UiUtils.dp2px(context, 4.0F);
			closeButton.setPadding(padding, padding, padding, padding);
			closeButton.setScaleType(ImageView.ScaleType.FIT_XY);
			closeButton.setLayoutParams(closeParams);
			closeButton.setOnClickListener(clickListener);
			closeButton.setScaleType(ImageView.ScaleType.FIT_XY);
			ThemeHelper.applyStateDrawables(closeButton, 1073741877, 1073741878, 1073741878);
			// Added to the outer layout after contentLayout rather than into it, so it is placed
			// by its margins against the dialog's edges and is drawn over the content.
			this.addView(closeButton);
		}
	}

	/**
	 * One listener serves several views and tells them apart by reference, not by id.
	 */
	private OnClickListener clickListener = new OnClickListener() {
		public void onClick(View v) {
			if (knowButton == v) {
				// The acknowledge button and the close icon both send event 2 with no payload;
				// what that event does is up to the LoginListener.
				listener.onEvent(2, null);				
			} else if (mailLinkView == v) {
					// Builds a mailto URI from the support-address string; ACTION_SENDTO behind a
					// chooser lets the user pick a mail app.
					Uri uri = Uri.parse("mailto:" + StringResources.get(StringResources.StringKey.kefu_email));
					Intent intent = new Intent(Intent.ACTION_SENDTO);
					intent.setType("plain/text");
					intent.setData(uri);
					activity.startActivity(Intent.createChooser(intent, StringResources.get(StringResources.StringKey.mail_choice_title)));
			} else if (closeButton == v) {
				if(listener != null) {
					listener.onEvent(2, null);
				}
			}
		}
	};
	

	// Clickable span that opens the web page or the mail client for its link text.
	private final class LinkSpan extends BaseClickableSpan {
		/**
		 * Text colour applied in updateDrawState; the constructor always overwrites this default.
		 */
		private int color = Color.BLACK;

		/**
		 * The second argument is passed to BaseClickableSpan unchanged and not read in this class.
		 */
		public LinkSpan(int color, int btnIdForInvalidate) {
			super(btnIdForInvalidate);
			this.color = color;
		}

		@Override
		public void onClick(View widget) {
			if (webLinkView == widget) {
				try {
					Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://account.example"));
					// NEW_TASK lets the browser start as its own task instead of inside the SDK's
					// activity stack.
					intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					activity.startActivity(intent);
				} catch (Exception e) {
					ToastUtil.show(activity, StringResources.get(StringResources.StringKey.no_web_brower_tip), Toast.LENGTH_SHORT);
					ErrorLog.log(TAG, "onClick error!", e);
				}			
			} else if (mailLinkView == widget) {
				try {
					Uri uri = Uri.parse("mailto:" + StringResources.get(StringResources.StringKey.kefu_email));
					Intent intent = new Intent(Intent.ACTION_SENDTO);
					intent.setType("plain/text");
					intent.setData(uri);
					activity.startActivity(Intent.createChooser(intent, StringResources.get(StringResources.StringKey.mail_choice_title)));
				} catch (Exception e) {
					// Same fallback as the web link, with a message about there being no mail
					// client.
					ToastUtil.show(activity, StringResources.get(StringResources.StringKey.no_mail_client_tip), Toast.LENGTH_SHORT);
					ErrorLog.log(TAG, "onClick error!", e);
				}
			}
		}

		@Override
		public void updateDrawState(TextPaint ds) {
			// Replaces the default link look: the link keeps the given colour, has no underline
			// and no highlight background.
			ds.setColor(color);
			ds.setUnderlineText(false);
			ds.bgColor = Color.TRANSPARENT;
		}
	}


	@Override
	public void dismiss() {
		setVisibility(View.GONE);
		// Restores only what showAndHideKeyboard captured. Clearing the flag lets the next
		// showAndHideKeyboard capture the mode afresh.
		if (softInputModeSaved) {
			activity.getWindow().setSoftInputMode(savedSoftInputMode);
			softInputModeSaved = false;
		}
	}

	@Override
	public void show() {
		// Unlike showAndHideKeyboard this leaves the soft-input mode alone, so a later dismiss
		// changes only visibility.
		setVisibility(View.VISIBLE);
	}

	public void showAndHideKeyboard() {
		setVisibility(View.VISIBLE);
		UiUtils.hideKeyboard(activity);
		// The guard keeps the first captured mode. If the window started in mode 16 and this ran
		// twice without it, the second call would record ALWAYS_HIDDEN, and dismiss would restore
		// that instead of 16.
		if (!softInputModeSaved) {
			savedSoftInputMode = activity.getWindow().getAttributes().softInputMode;
			softInputModeSaved = true;
		}
		// ALWAYS_HIDDEN keeps the keyboard from appearing whenever the window gains focus, until
		// dismiss puts the saved mode back.
		activity.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
	}
}
