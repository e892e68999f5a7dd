/*
 * Builds the real-name form in code and checks input as the user types. Inside a `ScrollView` sit
 * a header, a name row, an ID row and a submit button. Text watchers schedule delayed tip messages
 * through `TipHandler`, and `showTip` draws each tip on an overlay stacked over the rows in
 * `scrollContent`. The button validates both fields and passes them to the `OperationListener`.
 * Setting that listener sends a switch-check request at once.
 */
package com.qihoo.gamecenter.sdk.login.plugin.register.realname;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.qihoo.gamecenter.sdk.common.util.DensityUtil;
import com.qihoo.gamecenter.sdk.common.util.Logger;
import com.qihoo.gamecenter.sdk.common.view.CustButton;
import com.qihoo.gamecenter.sdk.common.view.CustEditText;
import com.qihoo.gamecenter.sdk.login.plugin.StringResources;
import com.qihoo.gamecenter.sdk.login.plugin.StringResources.StringKey;
import com.qihoo.gamecenter.sdk.login.plugin.theme.ThemeHelper;
import com.qihoo.gamecenter.sdk.login.plugin.util.IdCardValidator;

import java.lang.ref.WeakReference;

public class RealNameRegisterView extends FrameLayout {
	 
	private Activity activity;
	
	private ThemeHelper styleHelper;
	
	/**
	 * A `FrameLayout` so a tip overlay can sit on top of `contentLayout` at the same origin; with
	 * zero top padding, a row's `getTop` equals its offset in the overlay.
	 */
	private FrameLayout scrollContent;
	private LinearLayout contentLayout;
	
	/**
	 * The tip overlay currently shown, or null; at most one exists at a time.
	 */
	private View tipLayer;
	private View idRow,nameRow;
	
	private CustEditText nameInput;
	private CustEditText idInput;
	
	private RealNameRegisterMainLayout.OperationListener operationListener;
	
	/**
	 * Receives the delayed messages 104 (name tip) and 105 (ID tip) that the text watchers post.
	 */
	private Handler tipHandler = new TipHandler(this);
	
	/**
	 * Static, and holds the view only weakly, so pending delayed messages don't keep the view
	 * alive; a message arriving after collection is dropped.
	 */
	private final static class TipHandler extends Handler{
		private WeakReference viewRef;
		
		public TipHandler(RealNameRegisterView view) {
			viewRef = new WeakReference(view);
		}
		
		@Override
		public void handleMessage(Message msg) {
			RealNameRegisterView view = (RealNameRegisterView)viewRef.get();
			if(view == null) {
				return;
			}
			if(msg.what == 104) {
				view.showTip(StringResources.get(StringKey.real_name_reg_name_input_right_name),view.getNameRow());
			}else if(msg.what == 105) {
				view.showTip(StringResources.get(StringKey.real_name_reg_id_number_input_right_number),view.getIdRow());
			}
		}
		
	}

	public RealNameRegisterView(Context context) {
		super(context);
		
		activity = (Activity)context;
		styleHelper = ThemeHelper.getInstance(activity);
		
		ThemeHelper.applyBackground(this, -1073741797);
		
		ScrollView scrollView = new ScrollView(activity);
		scrollView.setFadingEdgeLength(0);
		scrollView.setVerticalScrollBarEnabled(false);
		addView(scrollView);
		
		scrollContent = new FrameLayout(activity);
		scrollView.addView(scrollContent);
		
		// The button row is fixed at 320dp wide with 5dp vertical margins.
		LinearLayout.LayoutParams buttonLParams = new LinearLayout.LayoutParams(DensityUtil.dipToPx(activity, 320.0F), LayoutParams.WRAP_CONTENT);
		buttonLParams.setMargins(0, DensityUtil.dipToPx(activity,5.0F), 0, DensityUtil.dipToPx(activity,5.0F));
		
		contentLayout = new LinearLayout(activity);
		contentLayout.setOrientation(LinearLayout.VERTICAL);
		contentLayout.setPadding(DensityUtil.dipToPx(activity, 15.0F), 
				DensityUtil.dipToPx(activity, 0.0F),
				DensityUtil.dipToPx(activity, 15.0F),
				DensityUtil.dipToPx(activity, 15.0F));
		scrollContent.addView(contentLayout,new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		
		// Shared by both input rows: 47dp tall with 5dp above and below.
		LinearLayout.LayoutParams uplayoutLParams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT,DensityUtil.dipToPx(activity, 47.0F));
		uplayoutLParams.setMargins(0, DensityUtil.dipToPx(activity,5.0F), 0, DensityUtil.dipToPx(activity,5.0F));
		//上端单位信息
		{
			LinearLayout uprowLayout = contentLayout;
			LinearLayout topLayout = new LinearLayout(activity);
			topLayout.setGravity(Gravity.CENTER_HORIZONTAL);
			LinearLayout.LayoutParams topLayParams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
			topLayParams.topMargin = DensityUtil.dipToPx(activity,14.0F);
			topLayParams.bottomMargin = DensityUtil.dipToPx(activity,4.0F);
			topLayout.setLayoutParams(topLayParams);
			
			ImageView logoView = new ImageView(activity);
			int logohwidth = DensityUtil.dipToPx(activity,18.0F);
			LayoutParams lparams = new LayoutParams(logohwidth, logohwidth);
			logoView.setLayoutParams(lparams);
			logoView.setScaleType(ImageView.ScaleType.FIT_XY);
			logoView.setBackgroundDrawable(ThemeHelper.getDrawable(1073741873));
			topLayout.addView(logoView);
			
			TextView textView = new TextView(activity);
			textView.setGravity(Gravity.CENTER);
			textView.setTextColor(Color.parseColor("#ff7f16"));
			textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14.0F);
			textView.setText(StringResources.get(StringKey.real_name_reg_logo_tip));
			topLayout.addView(textView);
			uprowLayout.addView(topLayout);
		}
		
		TextView registerTipView = new TextView(activity);
		registerTipView.setPadding(0, 0, 0, DensityUtil.dipToPx(activity, 5.0F));
		registerTipView.setText(StringResources.get(StringKey.real_name_reg_tip));
		registerTipView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 12.0F);
		registerTipView.setTextColor(Color.BLACK);
		contentLayout.addView(registerTipView);
		
		// Zero width with weight 1 lets each edit text take whatever width the label and clear
		// button leave.
		LinearLayout.LayoutParams contentWeightLParams = new LinearLayout.LayoutParams(0, LayoutParams.WRAP_CONTENT);
		contentWeightLParams.weight = 1.0f;
		LinearLayout.LayoutParams labelContentWrapLParams = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		//真实姓名
		{
		    LinearLayout layout = new LinearLayout(activity);
			nameRow = layout;
			layout.setOrientation(LinearLayout.HORIZONTAL);
			ThemeHelper.applyBackground(nameRow, -1073741801);
			
			layout.setPadding(DensityUtil.dipToPx(activity, 5.0F), DensityUtil.dipToPx(activity, 4.0F), 
				DensityUtil.dipToPx(activity, 8.0F), DensityUtil.dipToPx(activity, 2.0F));
			layout.setGravity(Gravity.CENTER_VERTICAL);
			
			contentLayout.addView(nameRow, uplayoutLParams);
			
			TextView tipView = new TextView(activity);
			tipView.setTextColor(Color.BLACK);
			tipView.setText(StringResources.get(StringKey.real_name_reg_name_tip));
			
			tipView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 13.3F);
			layout.addView(tipView,labelContentWrapLParams);
			
			nameInput = new CustEditText(activity);
			nameInput.setTextColor(Color.BLACK);
			nameInput.setSingleLine(true);
			nameInput.setHintTextColor(Color.LTGRAY);
			nameInput.setHint(StringResources.get(StringKey.real_name_reg_name_hint));
			nameInput.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 13.3F);
			nameInput.setBackgroundColor(Color.TRANSPARENT);
			nameInput.setInputType(InputType.TYPE_CLASS_TEXT);
			nameInput.setPadding(DensityUtil.dipToPx(activity,10.0F) ,0, 0,0);
			nameInput.initCursorStyle();
			nameInput.initInputStyle();
			// Only gaining focus matters; it changes the window's soft-input mode and asks the
			// input method to show the keyboard for this field.
			nameInput.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                
                public void onFocusChange(View v, boolean hasFocus) {
                    if (hasFocus) {
                        activity.getWindow().setSoftInputMode(4);
                        InputMethodManager imm = (InputMethodManager) activity.getSystemService("input_method");
                        if (imm != null) {
                            imm.showSoftInput(nameInput,1);
                        }
                    }
                }
            });
			layout.addView(nameInput,contentWeightLParams);
			
			//清除按钮
			final ImageView nameClear = new ImageView(activity);
			ThemeHelper.applyBackground(nameClear, 1073741835);
			nameClear.setVisibility(View.GONE);
			nameClear.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					nameInput.setText("");
				}
			});
			layout.addView(nameClear,new LinearLayout.LayoutParams(
					DensityUtil.dipToPx(activity, 20.0F), 
					DensityUtil.dipToPx(activity, 20.0F)));
			
			// Caps typing at 4 characters, the same upper bound `isInvalidName` enforces.
			nameInput.setFilters(new InputFilter[]{new InputFilter.LengthFilter(4)});
			nameInput.initTextStyle();
			nameInput.initTextBehavior();
			nameInput.addTextChangedListener(new TextWatcher() {
				@Override
				public void onTextChanged(CharSequence s, int start, int before,
						int count) {
					Logger.debug("RealNameRegisterView","onTextChanged,"+"current string is "+s);
					// Each edit cancels any pending name tip and schedules a new one 500ms later
					// if the text is still invalid, so the tip shows only after typing pauses. For
					// example, typing "张" schedules a tip; typing "张三" within 500ms cancels it,
					// and `afterTextChanged` hides any shown tip.
					tipHandler.removeMessages(104);
					// Empty text hides the clear button and any tip without scheduling, so a blank
					// name is not flagged while typing.
					if(TextUtils.isEmpty(s)) {
						nameClear.setVisibility(View.GONE);
						hideTip();
					}else {
						nameClear.setVisibility(View.VISIBLE);
						if(isInvalidName(String.valueOf(s))) {
							Message msg = tipHandler.obtainMessage(104);
							tipHandler.sendMessageDelayed(msg, 500L);
						}
					}
				}
				
				@Override
				public void beforeTextChanged(CharSequence s, int start, int count,
						int after) {
				}
				
				@Override
				public void afterTextChanged(Editable s) {
					if(!isInvalidName(String.valueOf(s))) {
						tipHandler.removeMessages(104);
						hideTip();
					}
				}
			});
		}
		
		{
		    LinearLayout layout = new LinearLayout(activity);
			idRow = layout;
			layout.setOrientation(LinearLayout.HORIZONTAL);
			ThemeHelper.applyBackground(idRow, -1073741801);
			layout.setPadding(DensityUtil.dipToPx(activity,5.0F), DensityUtil.dipToPx(activity, 4.0F), 
				DensityUtil.dipToPx(activity, 8.0F), DensityUtil.dipToPx(activity,2.0F));
			layout.setGravity(Gravity.CENTER_VERTICAL);
			contentLayout.addView(idRow,uplayoutLParams);
			
			TextView tipView = new TextView(activity);
			tipView.setTextColor(Color.BLACK);
			tipView.setText(StringResources.get(StringKey.real_name_reg_id_number_tip));
			tipView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 13.3F);
			layout.addView(tipView,labelContentWrapLParams);
			
			idInput = new CustEditText(activity);
			idInput.setTextColor(Color.BLACK);
			idInput.setSingleLine(true);
			idInput.setHintTextColor(Color.LTGRAY);
			idInput.setHint(StringResources.get(StringKey.real_name_reg_id_number_hint));
			idInput.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 13.3F);
			idInput.setBackgroundColor(Color.TRANSPARENT);
			idInput.setInputType(InputType.TYPE_CLASS_TEXT);
			idInput.setPadding(DensityUtil.dipToPx(activity,10.0F) ,0, 0, 0);
			layout.addView(idInput,contentWeightLParams);
			
			//清除按钮
			final ImageView idClear = new ImageView(activity);
			ThemeHelper.applyBackground(idClear, 1073741835);
			idClear.setBackgroundColor(Color.WHITE);
			idClear.setVisibility(View.GONE);
			idClear.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					idInput.setText("");
				}
			});
			layout.addView(idClear,new LinearLayout.LayoutParams(
					DensityUtil.dipToPx(activity, 20.0F), 
					DensityUtil.dipToPx(activity, 20.0F)));
			
			// Caps typing at 18 characters.
			idInput.setFilters(new InputFilter[]{new InputFilter.LengthFilter(18)});
			idInput.initTextStyle();
			idInput.initTextBehavior();
			idInput.addTextChangedListener(new TextWatcher() {
				@Override
				public void onTextChanged(CharSequence s, int start, int before,
						int count) {
					Logger.debug("RealNameRegisterView","onTextChanged,"+"current id number is "+s);
					if(TextUtils.isEmpty(s)) {
						idClear.setVisibility(View.GONE);
					}else {
						idClear.setVisibility(View.VISIBLE);
					}
					// Unlike the name field, empty text also schedules a tip here, since
					// `isInvalidIdNumber` treats empty as invalid; tapping clear brings the ID tip
					// after 500ms.
					tipHandler.removeMessages(105);
					if(isInvalidIdNumber(String.valueOf(s))) {
						Message msg = tipHandler.obtainMessage(105);
						tipHandler.sendMessageDelayed(msg, 500L);
					}
				}
				
				@Override
				public void beforeTextChanged(CharSequence s, int start, int count,
						int after) {
					
				}
				
				@Override
				public void afterTextChanged(Editable s) {
					if(!isInvalidIdNumber(String.valueOf(s))) {
						tipHandler.removeMessages(105);
						hideTip();
					}
				}
			});
		}
		
		{
		    LinearLayout layout = new LinearLayout(activity);
			layout.setOrientation(LinearLayout.HORIZONTAL);
			contentLayout.addView(layout,buttonLParams);
			
			LinearLayout.LayoutParams butparams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, DensityUtil.dipToPx(activity,47.0F));
			CustButton button = new CustButton(activity);
			button.setText(StringResources.get(StringKey.real_name_reg_btn));
			button.initButtonStyle();
			button.initButtonBehavior();
			button.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					String regidnumber = idInput.getText().toString();
					String regname = nameInput.getText().toString();
					// With both fields empty and the switch off, the hint strings are sent in
					// place of a name and ID. With the switch on, the user is pointed at the name
					// field.
					if(TextUtils.isEmpty(regname) && TextUtils.isEmpty(regidnumber)) {
						if(operationListener != null) {
							if(!operationListener.isRealNameSwitchOn()) {
								operationListener.submitRealName(StringResources.get(StringKey.real_name_reg_name_hint), StringResources.get(StringKey.real_name_reg_id_number_hint), false);
							}else {
								nameInput.requestFocus();
								showTip(StringResources.get(StringKey.real_name_reg_name_input_right_name),nameRow);
							}
						}
					}else if(isInvalidName(regname)){
						nameInput.requestFocus();
						showTip(StringResources.get(StringKey.real_name_reg_name_input_right_name),nameRow);
					}else if(isInvalidIdNumber(regidnumber)){
						idInput.requestFocus();
						showTip(StringResources.get(StringKey.real_name_reg_id_number_input_right_number),idRow);
					}else {
						if(operationListener != null) {
							operationListener.submitRealName(regname, regidnumber, false);
						}
					}
				}
			});
			button.setTextColor(Color.WHITE);
			button.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 13.3F);
			ThemeHelper.applyButtonBackground(button, -1073741764, -1073741763, -1073741763);
			button.setPadding(DensityUtil.dipToPx(activity,7.0F),DensityUtil.dipToPx(activity, 13.0F), 
					DensityUtil.dipToPx(activity,7.0F), DensityUtil.dipToPx(activity, 13.0F));
			contentLayout.addView(button,butparams);
		}
		 
		// The form starts with focus on the name field.
		nameInput.requestFocus();
	}

	/**
	 * Builds no children and leaves `activity` and the row fields null; only the one-argument
	 * constructor produces a working form.
	 */
	public RealNameRegisterView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

    /**
     * `anchorTop` is read when the tip is requested, from the row's position relative to
     * `contentLayout`.
     */
    private void showTip(String tip,View tippedv) {
        if(tipLayer != null) {
            hideTip();
        }
        final FrameLayout tiplayout = new FrameLayout(activity);
        scrollContent.addView(tiplayout,new LayoutParams(LayoutParams.MATCH_PARENT,LayoutParams.MATCH_PARENT));
        
        final int anchorTop = tippedv.getTop();
        final TextView textView = new TextView(activity);
        textView.setText(tip);
        textView.setTextColor(Color.parseColor("#e46052"));
        styleHelper.applyBackground((View) textView, -1073741766);
        textView.setPadding(DensityUtil.dipToPx(activity, 10.0F), DensityUtil.dipToPx(activity, 3.0F), 
                DensityUtil.dipToPx(activity, 10.0F), DensityUtil.dipToPx(activity, 3.0F));
        textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 12.0F);
        
        tiplayout.addView(textView,new LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT));
        
        //让TextView隐藏，在计算好高度后，再显示
        textView.setVisibility(View.INVISIBLE);
        // Posting defers the padding until the text has been laid out and `getHeight` is known.
        // For example, a row top of 120px and a tip height of 40px give a top padding of 80px, so
        // the tip ends right above the row. It stays invisible until then so it doesn't flash at
        // the wrong spot.
        textView.post(new Runnable() {
            
            @Override
            public void run() {
                tiplayout.setPadding(DensityUtil.dipToPx(activity, 30.0F), anchorTop-textView.getHeight(), DensityUtil.dipToPx(activity, 30.0F), 0);
                textView.setVisibility(View.VISIBLE);
            }
        });
        tipLayer = tiplayout;
    }
    
    /**
     * Does nothing when no tip is shown.
     */
    private void hideTip() {
		if(tipLayer != null) {
			scrollContent.removeView(tipLayer);
			tipLayer = null;
		}
	}
    
    /**
     * Valid only for 2 to 4 characters, each in U+4E00..U+9FA5. For example, "张三" passes, "张a"
     * fails on its second character, and "张" fails on length.
     */
    private static boolean isInvalidName(String realname) {
    	boolean unValid = TextUtils.isEmpty(realname) || realname.length()>4 || realname.length()<2;
    	if(unValid) return unValid;
    	boolean validChinese = false;
		// A name of only spaces, such as two spaces, passes the length test but stays invalid
		// because `validChinese` is never set true.
		if(realname != null && !"".equals(realname.trim())) { 
		    validChinese = true;
			for(int i = 0; i < realname.length(); i++) {
				char ch=realname.charAt(i);
				if(ch >= '\u4E00' && ch <= '\u9FA5') {
				}else {
				    validChinese = false;
					break;
				}
			}
		}
		return !validChinese;
    }
    
    /**
     * Empty input is invalid; anything else is judged by `IdCardValidator`.
     */
    private static boolean isInvalidIdNumber(String idnumber) {
    	boolean unValid = TextUtils.isEmpty(idnumber) || !IdCardValidator.isValid(idnumber);
    	return unValid;
    }
    
	/**
	 * Used by `TipHandler` to anchor the ID tip.
	 */
	public final View getIdRow() {
		return idRow;
	}

	/**
	 * Used by `TipHandler` to anchor the name tip.
	 */
	public final View getNameRow() {
		return nameRow;
	}

	/**
	 * Any non-null listener triggers a switch check straight away, with the hint strings in place
	 * of name and ID and the flag true.
	 */
	public void setOperationListener(RealNameRegisterMainLayout.OperationListener listener) {
		this.operationListener = listener;
		//设置监听后先查询一次实名注册开关
		if(operationListener != null) {
			operationListener.submitRealName(StringResources.get(StringKey.real_name_reg_name_hint), StringResources.get(StringKey.real_name_reg_id_number_hint), true);
		}
	}

}
