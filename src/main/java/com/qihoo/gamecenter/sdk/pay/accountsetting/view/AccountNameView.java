/*
 * Builds a horizontal row that shows a resolved account label followed by the current user's name
 * in a contrasting color. The name is read from UserInfo once, in the constructor, and nothing
 * here updates it later. A new view must be built to show a different user. Both texts are centred
 * vertically and use the same computed size, so they line up.
 */
package com.qihoo.gamecenter.sdk.pay.accountsetting.view;

import android.content.Context;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.qihoo.gamecenter.sdk.common.account.UserInfo;
import com.qihoo.gamecenter.sdk.common.strings.StringResolver;
import com.qihoo.gamecenter.sdk.common.util.DensityUtil;
import com.qihoo.gamecenter.sdk.pay.res.PayResources;

public class AccountNameView extends LinearLayout {

	private Context context;
	private TextView accountNameText;
	private PayResources resHelper;
	
	public AccountNameView(Context context) {
		super(context);
		
		this.context = context;
		resHelper = PayResources.getInstance(this.context);
		
		setOrientation(HORIZONTAL);
		
		PayResources.setBgColor(this,  0xC0000000);
		
		
		TextView title = new TextView(this.context);
		title.setLayoutParams(new ViewGroup.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));
		title.setGravity(Gravity.CENTER_VERTICAL);
		title.setText(StringResolver.resolve(StringResolver.StringKey.account_360_name));
		title.setTextSize(TypedValue.COMPLEX_UNIT_DIP, DensityUtil.sp2px(this.context, 14.7f));
		title.setTextColor(0xFF4C4C4C);
		addView(title);
		
		accountNameText = new TextView(this.context);
		accountNameText.setLayoutParams(new ViewGroup.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));
		accountNameText.setGravity(Gravity.CENTER_VERTICAL);
		// Middle ellipsis keeps both the start and the end of a long name visible on the single
		// line.
		accountNameText.setEllipsize(TextUtils.TruncateAt.MIDDLE);
		accountNameText.setSingleLine(true);
		accountNameText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, DensityUtil.sp2px(this.context, 14.7f));
		accountNameText.setTextColor(0xFFF66900);
		addView(accountNameText);
		
		if (null != accountNameText) {
			// This is the only place the name is set, so later changes to the logged-in user do
			// not show here.
			accountNameText.setText(UserInfo.getUserName());
		}
	}
	

}
