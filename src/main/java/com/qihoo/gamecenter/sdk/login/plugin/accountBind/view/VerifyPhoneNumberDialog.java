/*
 * Builds a phone-binding panel and drives the flow from a phone number to a server result. The
 * constructor stacks the message, input, action, SMS-tip and other-number rows in contentLayout,
 * then picks a mode: with a device number it hides the input and relabels the button to bind that
 * number, otherwise resetInput shows the input. The action button's current label decides whether
 * a click validates the typed number (submitPhoneNumber, which reports steps to the LoginListener)
 * or binds directly (bindPhoneNumber on a BindPhoneThread). requestSmsCode and VerifySmsCodeTask
 * share phoneNumber, localPhoneNumber, smsCode and verifyProgress, and setVerifyProgress must be
 * called before either request method runs. Outcomes reach the registered DialogListeners through
 * notifyListeners.
 */
package com.qihoo.gamecenter.sdk.login.plugin.accountBind.view;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.qihoo.gamecenter.sdk.common.account.UserInfo;
import com.qihoo.gamecenter.sdk.common.util.Logger;
import com.qihoo.gamecenter.sdk.common.view.CustButton;
import com.qihoo.gamecenter.sdk.common.view.CustEditText;
import com.qihoo.gamecenter.sdk.login.plugin.accountBindInLogin.view.VerifyProgress;
import com.qihoo.gamecenter.sdk.login.plugin.accountBindInLogin.view.ViewId;
import com.qihoo.gamecenter.sdk.login.plugin.login.view.LoginListener;
import com.qihoo.gamecenter.sdk.login.plugin.request.ResponseCallback;
import com.qihoo.gamecenter.sdk.login.plugin.request.SmsCodeRequest;
import com.qihoo.gamecenter.sdk.login.plugin.accountBind.BindPhoneThread;
import com.qihoo.gamecenter.sdk.login.plugin.accountBind.DialogListener;
import com.qihoo.gamecenter.sdk.login.plugin.accountBind.PhoneBinder;
import com.qihoo.gamecenter.sdk.login.plugin.StringResources;
import com.qihoo.gamecenter.sdk.login.plugin.util.ErrorLog;
import com.qihoo.gamecenter.sdk.login.plugin.util.UiUtils;
import com.qihoo.gamecenter.sdk.login.plugin.util.AccountStore;
import com.qihoo.gamecenter.sdk.login.plugin.utils.TextSizes;
import com.qihoo.gamecenter.sdk.login.plugin.theme.ThemeHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONObject;

public class VerifyPhoneNumberDialog extends RelativeLayout
{
	protected Activity activity;
	protected String bindTitle;
	protected Intent intent;

	protected CustEditText phoneNumberEdit;
	protected View tipLayout;
	protected CustButton actionButton;
	protected LinearLayout smsTipLayout;
	protected LinearLayout otherBindLayout;
	protected ImageView clearButton;
	protected TextView messageText;

	protected LinearLayout inputLayout;
	/**
	 * Registered result listeners, kept in insertion order without duplicates by addListener;
	 * notifyListeners walks this list, so adding a listener from inside onResult would break the
	 * iteration.
	 */
	private ArrayList<DialogListener> listeners = new ArrayList();

	/**
	 * Shared by the action button and the other-number row. The button's label acts as the mode
	 * flag: while it reads verify_phone_number_action, a click validates the typed number, and any
	 * other label (bind-current, set in the constructor) binds directly. A click on the
	 * other-number row switches back to typed input.
	 */
	protected View.OnClickListener actionClickListener = new View.OnClickListener()
	{
		public final void onClick(View view) {
			if (VerifyPhoneNumberDialog.this.actionButton == view) {
				if (VerifyPhoneNumberDialog.this.actionButton.getText()
						.equals(StringResources.getString(StringResources.StringKey.verify_phone_number_action)))
					VerifyPhoneNumberDialog.this.submitPhoneNumber();
				else
					VerifyPhoneNumberDialog.this.bindPhoneNumber();
			} else if (VerifyPhoneNumberDialog.this.otherBindLayout == view)
				VerifyPhoneNumberDialog.this.resetInput();
		}
	};

	protected RelativeLayout contentLayout;
	/**
	 * Number being worked on: seeded with the device number in createInputView, replaced by the
	 * edit text on submit and emptied by resetInput; read by the SMS request and by
	 * VerifySmsCodeTask.
	 */
	protected String phoneNumber;
	/**
	 * Device number captured once at build time; compared with phoneNumber to tell the SMS request
	 * whether the number is the device's own, and echoed in the step-4 maps.
	 */
	protected String localPhoneNumber;
	/**
	 * Code returned by the SMS request, stored just before VerifySmsCodeTask reads it.
	 */
	String smsCode;
	/**
	 * Chooses the outcome of an SMS request error other than 1106: false shows an error tip, true
	 * moves on to step 4.
	 */
	private boolean isSmsRetry = false;

	/**
	 * Progress overlay supplied through setVerifyProgress; both request methods use it directly,
	 * so it must be set before either runs.
	 */
	VerifyProgress verifyProgress;
	LoginListener callback;
	/**
	 * Number whose SMS request last came back with errno 0. It is reset to empty on every
	 * response, so a later failure forgets it; submitPhoneNumber compares against it to skip a
	 * second SMS request.
	 */
	private String lastSentPhoneNumber;
	protected ThemeHelper viewStyler;

	/**
	 * Builds the rows in a fixed order because each later row is placed relative to an earlier
	 * row's id. Example: a non-empty device number leaves the input hidden and the button labelled
	 * bind-current, so a click calls bindPhoneNumber; an empty one runs resetInput, and a click
	 * validates the input.
	 */
	public VerifyPhoneNumberDialog(Activity activity, String bindTitle, Intent intent, LoginListener callback) {
		super(activity);

		this.activity = activity;
		this.bindTitle = bindTitle;
		this.intent = intent;
		this.callback = callback;
		viewStyler = ThemeHelper.getInstance(this.activity);

		// -1 is MATCH_PARENT and -2 is WRAP_CONTENT, so the panel fills the parent's width and
		// wraps its height; the same codes recur below.
		setLayoutParams(new ViewGroup.LayoutParams(-1, -2));

		contentLayout = new RelativeLayout(activity);
		contentLayout.setLayoutParams(new RelativeLayout.LayoutParams(-1, -2));
		addView(contentLayout);
		LinearLayout messageLayout = createMessageView(activity);
		contentLayout.addView(messageLayout);
		LinearLayout inputLayout = createInputView(activity);
		contentLayout.addView(inputLayout);
		addBodyViews(activity);

		// Read again here to choose the starting mode; createInputView has already copied it into
		// phoneNumber and the edit text.
		String currentNumber = UiUtils.getPhoneNumber(this.activity);
		Logger.debug("LoginModule.", "VerifyPhoneNumberDialog", "current phone number = " + currentNumber);
		if (TextUtils.isEmpty(currentNumber))
			resetInput();
		else {
			// In device-number mode nothing is typed, so the input row hides and the SMS tip and
			// other-number link appear instead.
			if (this.inputLayout != null) {
				this.inputLayout.setVisibility(View.GONE);
			}
			if (this.smsTipLayout != null)
				this.smsTipLayout.setVisibility(View.VISIBLE);
			if (this.otherBindLayout != null)
				this.otherBindLayout.setVisibility(View.VISIBLE);
			if (this.actionButton != null)
				this.actionButton.setText(StringResources.getString(StringResources.StringKey.verify_phone_number_bind_current));
		}

	}

	/**
	 * Makes the panel visible and focuses the edit, whose focus listener places the caret and may
	 * open the keyboard.
	 */
	public final void show() {
		setVisibility(View.VISIBLE);
		this.phoneNumberEdit.requestFocus();
	}

	/**
	 * Called from the constructor after the message and input rows exist, so the action, SMS-tip
	 * and other-number rows can anchor below them by id.
	 */
	protected void addBodyViews(Context context) {
		contentLayout.addView(createActionView(context));
		contentLayout.addView(createSmsTipView(context));
		contentLayout.addView(createOtherBindView(context));
	}

	/**
	 * Skips a listener already in the list (by equals), so adding the same one twice notifies it
	 * only once.
	 */
	public final void addListener(DialogListener listener) {
		if ((this.listeners != null) && (!this.listeners.contains(listener)))
			this.listeners.add(listener);
	}

	public final void setDialogListener(DialogListener listener) {
		addListener(listener);
	}

	/**
	 * Shows an error line just above the input row. If a tip already exists, its text view (id
	 * 10001) is reused; otherwise a new container is built and kept in tipLayout until removeTip
	 * drops it.
	 */
	protected void showTip(String tip) {
		if (this.tipLayout != null) {
			((TextView) this.tipLayout.findViewById(10001)).setText(tip);
		} else {
			RelativeLayout tipRootLayout = new RelativeLayout(this.activity);
			RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(-2, -2);
			// Rule 2 is RelativeLayout ABOVE, anchored to the input row's id.
			layoutParams.addRule(2, ViewId.VERIFY_PHONE_NUMBER_INPUT_ID.ordinal());
			this.contentLayout.addView(tipRootLayout, layoutParams);
			TextView tipView = new TextView(this.activity);
			tipView.setId(10001);
			tipView.setText(tip);
			tipView.setTextColor(Color.parseColor("#e46052"));
			viewStyler.applyDrawable(tipView, -1073741766);
			tipView.setPadding(4, 0, 4, 0);
			tipView.setTextSize(1, TextSizes.tipTextSize);
			tipRootLayout.addView(tipView, new RelativeLayout.LayoutParams(-2, -2));
			// Starts invisible and becomes visible from a runnable posted to the view's queue, not
			// during this call.
			tipView.setVisibility(View.INVISIBLE);
			tipView.post(new Runnable() {
				public final void run() {
					tipView.setVisibility(View.VISIBLE);
				}
			});
			this.tipLayout = tipRootLayout;
		}
	}

	/**
	 * Passes the same map object to each listener in registration order, so a change one listener
	 * makes is seen by the later ones.
	 */
	public final void notifyListeners(Map result) {
		if (this.listeners != null) {
			Iterator iter = this.listeners.iterator();
			while (iter.hasNext())
				((DialogListener) iter.next()).onResult(result);
		}
	}

	/**
	 * Uses the intent's bind_message extra as the message, falling back to the
	 * verify_phone_number_message string when the extra is null or empty.
	 */
	protected LinearLayout createMessageView(Context context) {
		LinearLayout messageRootLayout = new LinearLayout(this.activity);
		messageText = new TextView(context);

		RelativeLayout.LayoutParams layout = new RelativeLayout.LayoutParams(-1, -2);
		layout.bottomMargin = UiUtils.dipToPx(context, 18.0F);
		// Rule 3 is RelativeLayout BELOW. This row sits under the title id and sets its own id so
		// the input row can anchor to it.
		layout.addRule(3, ViewId.VERIFY_PHONE_NUMBER_TITLE_ID.ordinal());
		messageRootLayout.setLayoutParams(layout);
		messageRootLayout.setId(ViewId.VERIFY_PHONE_NUMBER_MESSAGE_ID.ordinal());
		messageRootLayout.addView(messageText, new RelativeLayout.LayoutParams(-1, -2));
		messageText.setGravity(16);

		String bindMessage = this.intent.getStringExtra("bind_message");
		messageText.setTextSize(1, TextSizes.messageTextSize);

		if (TextUtils.isEmpty(bindMessage))
			messageText.setText(StringResources.getString(StringResources.StringKey.verify_phone_number_message));
		else
			messageText.setText(bindMessage);

		// -16777216 is 0xFF000000, opaque black.
		messageText.setTextColor(-16777216);
		return messageRootLayout;
	}

	/**
	 * Switches to typed-number mode: shows the input, restores the validate label (so the next
	 * action click calls submitPhoneNumber), hides the SMS-tip and other-number rows, and empties
	 * both phoneNumber and the edit.
	 */
	public final void resetInput() {
		if (this.inputLayout != null)
			this.inputLayout.setVisibility(View.VISIBLE);

		if (this.actionButton != null) {
			this.actionButton.setText(StringResources.getString(StringResources.StringKey.verify_phone_number_action));
		}
		if (this.smsTipLayout != null)
			this.smsTipLayout.setVisibility(View.GONE);

		if (this.otherBindLayout != null)
			this.otherBindLayout.setVisibility(View.GONE);

		this.phoneNumber = "";
		this.phoneNumberEdit.setText("");
		// After 200 ms, clears whichever view holds focus and refocuses the edit, so its focus
		// listener runs again for the caret and keyboard. new Handler() binds to the calling
		// thread's looper, so this method needs a looper thread such as the UI thread.
		new Handler().postDelayed(new Runnable() {
			public final void run() {
				View focused = VerifyPhoneNumberDialog.this.activity.getCurrentFocus();

				if (focused != null) {
					focused.clearFocus();
				}

				VerifyPhoneNumberDialog.this.phoneNumberEdit.requestFocus();
			}
		}, 200L);
	}

	/**
	 * Builds the 47 dp number row and records the device number into phoneNumber and
	 * localPhoneNumber. It wires three listeners on the edit: Done submits, focus places the caret
	 * and keyboard, and text changes toggle the clear button and drop the tip.
	 */
	protected LinearLayout createInputView(Context context) {
		phoneNumber = UiUtils.getPhoneNumber(activity);
		localPhoneNumber = phoneNumber;

		LayoutParams inputRootParams = new RelativeLayout.LayoutParams(-1, UiUtils.dipToPx(context, 47.0F));
		inputRootParams.addRule(3, ViewId.VERIFY_PHONE_NUMBER_MESSAGE_ID.ordinal());

		LinearLayout inputRootLayout = new LinearLayout(context);
		inputRootLayout.setLayoutParams(inputRootParams);
		inputRootLayout.setId(ViewId.VERIFY_PHONE_NUMBER_INPUT_ID.ordinal());
		// Orientation 0 is HORIZONTAL and gravity 16 is CENTER_VERTICAL: the label, edit and clear
		// button sit side by side, centred vertically.
		inputRootLayout.setOrientation(0);
		inputRootLayout.setGravity(16);
		this.viewStyler.applyDrawable(inputRootLayout, -1073741801);
		inputRootLayout.setPadding(UiUtils.dipToPx(context, 8.0F), 0, 0, 0);

		TextView phoneNumberText = new TextView(context);
		phoneNumberText.setLayoutParams(new LinearLayout.LayoutParams(-2, -1));
		phoneNumberText.setTextColor(-16777216);
		phoneNumberText.setGravity(16);
		phoneNumberText.setText(StringResources.getString(StringResources.StringKey.phone_number));
		phoneNumberText.setTextSize(1, TextSizes.inputTextSize);
		inputRootLayout.addView(phoneNumberText);

		this.phoneNumberEdit = new CustEditText(context);
		this.phoneNumberEdit.setText(this.phoneNumber);
		this.phoneNumberEdit.setTextColor(-16777216);
		this.phoneNumberEdit.setSingleLine(true);
		this.phoneNumberEdit.setLayoutParams(new LinearLayout.LayoutParams(0, -1, 1.0F));
		this.phoneNumberEdit.setTextSize(1, TextSizes.inputTextSize);
		this.phoneNumberEdit.setGravity(16);
		this.phoneNumberEdit.setHintTextColor(-3355444);
		this.phoneNumberEdit.setHint(StringResources.getString(StringResources.StringKey.verify_phone_number_hint));
		this.phoneNumberEdit.setBackgroundColor(0);
		// Input type 2 is TYPE_CLASS_NUMBER, which brings up the digit keypad.
		this.phoneNumberEdit.setInputType(2);
		this.phoneNumberEdit.setPadding(UiUtils.dipToPx(context, 8.0F), 0, 0, 0);
		// Caps the text at 11 characters, the same length submitPhoneNumber requires, so longer
		// pasted text is cut.
		InputFilter[] filters = { new InputFilter.LengthFilter(11) };
		this.phoneNumberEdit.setFilters(filters);
		this.phoneNumberEdit.setImeOptions(EditorInfo.IME_ACTION_DONE);
		this.phoneNumberEdit.prepareEditorActionListener();
		this.phoneNumberEdit.enableEditorActionListener();
		this.phoneNumberEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			public final boolean onEditorAction(TextView textView, int actionId, KeyEvent event) {
				// Accepts Done or IME_NULL (an Enter key) and submits only non-empty text;
				// returning false lets the default editor handling continue.
				if ((EditorInfo.IME_ACTION_DONE == actionId) || (actionId == EditorInfo.IME_NULL)) {
					if (!TextUtils.isEmpty(VerifyPhoneNumberDialog.this.phoneNumberEdit.getText().toString()))
						VerifyPhoneNumberDialog.this.submitPhoneNumber();
				}
				return false;
			}
		});
		this.phoneNumberEdit.prepareFocusChangeListener();
		this.phoneNumberEdit.enableFocusChangeListener();
		this.phoneNumberEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			public final void onFocusChange(View v, boolean hasFocus) {
				Logger.debug("LoginModule.", "VerifyPhoneNumberDialog", "onFocusChange, hasFocus = " + hasFocus);
				int selection;
				if (hasFocus) {
					// An empty edit puts the caret at 0 and hides the clear button; otherwise the
					// caret goes to the end, e.g. index 11 for a full number.
					if (TextUtils.isEmpty(VerifyPhoneNumberDialog.this.phoneNumberEdit.getText())) {
						VerifyPhoneNumberDialog.this.phoneNumberEdit.setSelection(0);
						VerifyPhoneNumberDialog.this.clearButton.setVisibility(View.GONE);
					} else {
						selection = VerifyPhoneNumberDialog.this.phoneNumberEdit.getText().length();
						VerifyPhoneNumberDialog.this.phoneNumberEdit.setSelection(selection);
						VerifyPhoneNumberDialog.this.clearButton.setVisibility(View.VISIBLE);
					}
					// Opens the keyboard only when the device number is unknown and the edit is
					// shown, so device-number mode does not raise it.
					if ((TextUtils.isEmpty(UiUtils.getPhoneNumber(VerifyPhoneNumberDialog.this.activity))) && (VerifyPhoneNumberDialog.this.phoneNumberEdit.getVisibility() == View.VISIBLE))
						UiUtils.showSoftInput(VerifyPhoneNumberDialog.this.activity, VerifyPhoneNumberDialog.this.phoneNumberEdit);
				}
			}
		});
		this.phoneNumberEdit.prepareTextChangedListener();
		this.phoneNumberEdit.enableTextChangedListener();
		this.phoneNumberEdit.addTextChangedListener(new TextWatcher() {
			public final void afterTextChanged(Editable s) {
				// Typing removes any error tip, but clearing the text to empty leaves the tip in
				// place.
				if (!TextUtils.isEmpty(s))
					VerifyPhoneNumberDialog.this.removeTip();
			}

			public final void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			// The clear button is visible exactly while the text is non-empty.
			public final void onTextChanged(CharSequence s, int start, int before, int count) {
				if (!TextUtils.isEmpty(s))
					VerifyPhoneNumberDialog.this.clearButton.setVisibility(View.VISIBLE);
				else
					VerifyPhoneNumberDialog.this.clearButton.setVisibility(View.GONE);
			}

		});
		inputRootLayout.addView(this.phoneNumberEdit);
		int padding = UiUtils.dipToPx(context, 8.0F);
		clearButton = new ImageView(context);
		// A 34 dp square with 8 dp padding on each side, which leaves an 18 dp area for the icon.
		clearButton.setLayoutParams(new LinearLayout.LayoutParams(UiUtils.dipToPx(context, 34.0F), UiUtils.dipToPx(context, 34.0F)));
		viewStyler.applyDrawable(clearButton, 1073741835);
		clearButton.setVisibility(View.GONE);
		clearButton.setPadding(padding, padding, padding, padding);
		// Removes the tip and empties the edit; the text watcher then hides this button.
		clearButton.setOnClickListener(new View.OnClickListener() {
			public final void onClick(View view) {
				VerifyPhoneNumberDialog.this.removeTip();
				VerifyPhoneNumberDialog.this.phoneNumberEdit.setText("");
			}
		});
		inputRootLayout.addView(clearButton);
		// Kept in the field so the mode switches can show or hide the row.
		this.inputLayout = inputRootLayout;
		return inputRootLayout;
	}

	/**
	 * Removing the view and nulling the field makes the next showTip build a fresh tip.
	 */
	protected final void removeTip() {
		if (this.tipLayout != null) {
			this.contentLayout.removeView(this.tipLayout);
			this.tipLayout = null;
		}
	}

	/**
	 * Full-width 47 dp button below the input row with a 12 dp top margin; its label starts as
	 * verify_phone_number_action and the constructor may change it.
	 */
	protected LinearLayout createActionView(Context context) {
		LayoutParams actionRootParams = new RelativeLayout.LayoutParams(-1, -2);
		actionRootParams.addRule(3, ViewId.VERIFY_PHONE_NUMBER_INPUT_ID.ordinal());
		actionRootParams.topMargin = UiUtils.dipToPx(context, 12.0F);
		LinearLayout actionRootLayout = new LinearLayout(context);
		actionRootLayout.setLayoutParams(actionRootParams);
		actionRootLayout.setOrientation(0);
		actionRootLayout.setGravity(17);
		actionRootLayout.setId(ViewId.VERIFY_PHONE_NUMBER_ACTION_ID.ordinal());

		this.actionButton = new CustButton(context);
		this.actionButton.setLayoutParams(new LinearLayout.LayoutParams(-1, UiUtils.dipToPx(this.activity, 47.0F)));
		this.actionButton.setGravity(17);
		this.actionButton.setTextColor(-1);
		this.actionButton.setTextSize(1, TextSizes.messageTextSize);
		this.actionButton.setText(StringResources.getString(StringResources.StringKey.verify_phone_number_action));
		this.actionButton.prepareClickListener();
		this.actionButton.enableClickListener();
		this.actionButton.setOnClickListener(this.actionClickListener);
		this.viewStyler.applyStateDrawable(this.actionButton, -1073741764, -1073741763, -1073741763);
		actionRootLayout.addView(this.actionButton);
		return actionRootLayout;
	}

	/**
	 * Also hides the progress overlay when one was set, so no spinner stays up after the panel is
	 * gone.
	 */
	public final void hide() {
		setVisibility(View.GONE);
		if (this.verifyProgress != null)
			this.verifyProgress.hide();
	}

	protected LinearLayout createSmsTipView(Context context) {
		// 8 dp doubled, so the tip row has 16 dp margins on both sides.
		int padding2 = UiUtils.dipToPx(context, 8.0F) * 2;
		LayoutParams tipParams = new RelativeLayout.LayoutParams(-1, -2);
		tipParams.addRule(3, ViewId.VERIFY_PHONE_NUMBER_ACTION_ID.ordinal());
		tipParams.topMargin = UiUtils.dipToPx(context, 4.0F);
		tipParams.leftMargin = padding2;
		tipParams.rightMargin = padding2;
		this.smsTipLayout = new LinearLayout(context);
		this.smsTipLayout.setPadding(0, 0, 0, UiUtils.dipToPx(context, 10.0F));
		this.smsTipLayout.setId(ViewId.VERIFY_PHONE_SMS_TIP_ID.ordinal());
		this.smsTipLayout.setLayoutParams(tipParams);
		this.smsTipLayout.setOrientation(0);
		ImageView tipImage = new ImageView(context);
		int iconSize = UiUtils.dipToPx(context, 15.0F);
		LinearLayout.LayoutParams imageParams = new LinearLayout.LayoutParams(iconSize, iconSize);//15,15
		imageParams.weight = 0.0F;
		imageParams.rightMargin = UiUtils.dipToPx(context, 3.0F);
		imageParams.topMargin = UiUtils.dipToPx(context, 3.0F);
		tipImage.setLayoutParams(imageParams);
		tipImage.setScaleType(ImageView.ScaleType.FIT_XY);
		this.viewStyler.applyDrawable(tipImage, 1073741875);
		this.smsTipLayout.addView(tipImage);

		TextView tipText = new TextView(context);
		LinearLayout.LayoutParams textParams = new LinearLayout.LayoutParams(-1, -2);
		textParams.weight = 1.0F;
		tipText.setLayoutParams(textParams);
		tipText.setPadding(0,  UiUtils.dipToPx(context, 5.0F),0,  UiUtils.dipToPx(context, 5.0F));
		tipText.setSingleLine(false);
		tipText.setText(StringResources.getString(StringResources.StringKey.reg_phone_tips2));
		// Adds 3 dp between lines on top of the normal spacing (multiplier 1).
		tipText.setLineSpacing(UiUtils.dipToPx(this.activity, 3.0F), 1);
		tipText.setTextSize(1, TextSizes.tipTextSize);
		tipText.setTextColor(Color.parseColor("#999999"));
		this.smsTipLayout.addView(tipText);
		return this.smsTipLayout;
	}

	/**
	 * Validates the edit text and, if it passes, reports a step to the LoginListener instead of
	 * sending a request itself. The refuse-bind flag is cleared before any check runs.
	 */
	protected final void submitPhoneNumber() {
		removeTip();
		this.phoneNumber = this.phoneNumberEdit.getText().toString();

		Logger.debug("LoginModule.", "VerifyPhoneNumberDialog", "phone number is " + this.phoneNumber);
		Logger.debug("LoginModule.", "VerifyPhoneNumberDialog", "local phone number is " + this.localPhoneNumber);
		AccountStore.putBoolean(this.activity, "gamecenter_sdk_plugin_key_refuse_bind", false);
		// Checks run in order and the first failure shows its tip: no network (nothing more
		// happens), empty, non-digits, length not 11, then UiUtils.isValidPhoneNumber. Example:
		// ten digits pass the digit check and stop at the length tip.
		if (UiUtils.checkNetwork(this.activity, StringResources.getString(StringResources.StringKey.network_not_connected)))
			if (TextUtils.isEmpty(this.phoneNumber))
				showTip(StringResources.getString(StringResources.StringKey.error_empty_phone_number));
			else if (!UiUtils.isNumeric(this.phoneNumber))
				showTip(StringResources.getString(StringResources.StringKey.error_invaid_phone_number));
			else if (this.phoneNumber.length() != 11)
				showTip(StringResources.getString(StringResources.StringKey.error_invaid_phone_number_len));
			else if (!UiUtils.isValidPhoneNumber(this.phoneNumber))
				showTip(StringResources.getString(StringResources.StringKey.error_invaid_phone_number));
			else {
				UiUtils.hideSoftInput(this.activity);
				// A new number reports step 3 with no data. The same number as the last successful
				// SMS request reports step 4 with both the device number and the entered number,
				// skipping a second request.
				if (!this.phoneNumber.equals(this.lastSentPhoneNumber)) {
					this.callback.onStep(3, null);
				} else {
					Map map = new HashMap();
					map.put("localPhoneNumber", this.localPhoneNumber);
					map.put("phoneNumber", this.phoneNumber);
					this.callback.onStep(4, map);
				}

			}
	}

	/**
	 * A 47 dp tappable row below the SMS tip; its click runs resetInput through
	 * actionClickListener.
	 */
	protected LinearLayout createOtherBindView(Context context) {
		RelativeLayout.LayoutParams otherBindParams = new RelativeLayout.LayoutParams(-1, UiUtils.dipToPx(this.activity, 47.0F));
		otherBindParams.addRule(3, ViewId.VERIFY_PHONE_SMS_TIP_ID.ordinal());

		this.otherBindLayout = new LinearLayout(context);
		this.otherBindLayout.setLayoutParams(otherBindParams);
		this.otherBindLayout.setOrientation(0);
		this.otherBindLayout.setGravity(17);
		this.viewStyler.applyStateDrawable(this.otherBindLayout, -1073741824, -1073741823, -1073741823);

		TextView tipText = new TextView(context);
		tipText.setLayoutParams(new LinearLayout.LayoutParams(-2, -2));
		tipText.setGravity(17);
		tipText.setTextSize(1, TextSizes.messageTextSize);
		tipText.setText(StringResources.getString(StringResources.StringKey.verify_phone_number_bind_other));
		tipText.setTextColor(Color.parseColor("#9d892c"));
		this.otherBindLayout.addView(tipText);
		ImageView arrowImage = new ImageView(context);
		arrowImage.setLayoutParams(new LinearLayout.LayoutParams(-2, -1));
		this.viewStyler.applyDrawable(arrowImage, 1073741826);
		this.otherBindLayout.addView(arrowImage);
		this.otherBindLayout.setOnClickListener(this.actionClickListener);
		return this.otherBindLayout;
	}

	/**
	 * Sends an SMS code request for phoneNumber, flagging whether it is the device's own number,
	 * and handles the JSON reply in the callback. Failures report step 2 and show a tip; replies
	 * that need no code check report step 4 with both numbers.
	 */
	public final void requestSmsCode() {
		UiUtils.hideSoftInput(this.activity);
		this.verifyProgress.showTips(StringResources.getString(StringResources.StringKey.verify_phone_number_progress));
		ResponseCallback responseCallback = new ResponseCallback() {
			public final void onResponse(String jsonResponse) {
				// Cleared at the start of every response, so only a reply with errno 0 leaves a
				// number recorded.
				lastSentPhoneNumber = "";
				if (TextUtils.isEmpty(jsonResponse)) {
					String errorMessage = StringResources.getString(StringResources.StringKey.verify_phone_number_wrong);

					callback.onStep(2, null);
					verifyProgress.hide();
					showTip(errorMessage);
				} else {
					try {
						JSONObject jsonObject = new JSONObject(jsonResponse);
						// A missing errno reads as -1 and falls into the general error branch.
						int ret = jsonObject.optInt("errno", -1);

						if (0 == ret) {
							lastSentPhoneNumber = phoneNumber;
							String verifyCode = jsonObject.optString("smscode", "");

							// errno 0 without a code reports step 4. With a code, smsCode is
							// stored before VerifySmsCodeTask starts, because the task reads that
							// field.
							if (TextUtils.isEmpty(verifyCode)) {
								Map smsWrong = new HashMap();
								smsWrong.put("localPhoneNumber", localPhoneNumber);
								smsWrong.put("phoneNumber", phoneNumber);
								callback.onStep(4, smsWrong);
								verifyProgress.hide();
							} else {
								smsCode = verifyCode;
								(new VerifySmsCodeTask(VerifyPhoneNumberDialog.this))
								.execute(new Void[0]);
							}
						} else {
							// 1106 shows its own phone-already-used string instead of the server
							// message.
							if (1106 == ret) {
								callback.onStep(2, null);
								verifyProgress.hide();
								String errorMessage = StringResources.getString(StringResources.StringKey.serverret_phonenum_bind_phonenum_has_used);

								showTip(errorMessage);
							} else {
								if (!isSmsRetry) {
									String errorMessage = jsonObject.optString("errmsg");

									// Shows the server's errmsg when present, otherwise the
									// generic wrong-number text.
									if (TextUtils.isEmpty(errorMessage))
										errorMessage = StringResources.getString(StringResources.StringKey.verify_phone_number_wrong);
									callback.onStep(2, null);
									verifyProgress.hide();
									showTip(errorMessage);
								} else {
									Map map = new HashMap();
									map.put("localPhoneNumber", localPhoneNumber);
									map.put("phoneNumber", phoneNumber);
									callback.onStep(4, map);
									verifyProgress.hide();
								}
							}
						}
					} catch (Exception e) {
						// Any parse failure ends like an empty reply: step 2 and the generic tip.
						ErrorLog.error("VerifyPhoneNumberDialog", "sms code fetched error!", e);
						callback.onStep(2, null);
						verifyProgress.hide();
						showTip(StringResources.getString(StringResources.StringKey.verify_phone_number_wrong));
					}
				}
			}
		};
		// The second argument is true when the number equals the device number, as in bind-current
		// mode, where phoneNumber still holds the device number.
		new SmsCodeRequest(getContext(), null).send(this.phoneNumber, this.phoneNumber.equals(this.localPhoneNumber), false, responseCallback);
	}

	/**
	 * Binds without a typed number: clears the refuse-bind flag, shows progress and starts a
	 * BindPhoneThread whose PhoneBinder reports through the listener built here. Each branch of
	 * that listener ends in notifyListeners, so registered listeners hear both success and
	 * failure.
	 */
	public final void bindPhoneNumber() {
		UiUtils.hideSoftInput(this.activity);
		AccountStore.putBoolean(this.activity, "gamecenter_sdk_plugin_key_refuse_bind", false);
		this.verifyProgress.showTips(StringResources.getString(StringResources.StringKey.verify_phone_number_progress));
		System.currentTimeMillis();
		DialogListener listener = new DialogListener() {
			public final void onResult(Map resultMap) {
				try {
					// The map must carry a JSON string under result. getInt throws when errno is
					// missing, which lands in the catch and still notifies the listeners.
					String resultString = (String) resultMap.get("result");
					JSONObject resultJsonObj = new JSONObject(resultString);
					int errorNumber = resultJsonObj.getInt("errno");
					Logger.debug("LoginModule.", "VerifyPhoneNumberDialog", "reg result code: " + Integer.toString(errorNumber));
					// On success the bound number is recorded at once, while the listeners hear
					// the result one second later, with bind_type "0" added to the same map.
					if (0 == errorNumber) {
						verifyProgress.showLoading(StringResources.getString(StringResources.StringKey.verify_sms_code_progress));
						verifyProgress.postDelayed(new Runnable() {
							public final void run() {
								verifyProgress.hide();
								resultMap.put("bind_type", "0");
								notifyListeners(resultMap);
							}
						}, 1000L);
						UserInfo.setBoundPhoneNumber(VerifyPhoneNumberDialog.this.phoneNumber);
					} else if (9997 == errorNumber) {
						resetInput();
						verifyProgress.hide();
						showTip(StringResources.getString(StringResources.StringKey.verify_phone_number_request_timeout));
						notifyListeners(resultMap);
					} else if (1108 == errorNumber) {
						resetInput();
						verifyProgress.hide();
						showTip(StringResources.getString(StringResources.StringKey.verify_phone_number_phone_has_bind));
						notifyListeners(resultMap);
					} else if (1040 == errorNumber) {
						resetInput();
						verifyProgress.hide();
						showTip(StringResources.getString(StringResources.StringKey.verify_phone_number_account_has_bind));
						notifyListeners(resultMap);
					} else {
						resetInput();
						verifyProgress.hide();
						showTip(StringResources.getString(StringResources.StringKey.verify_phone_number_other_tip));
						notifyListeners(resultMap);
					}
				} catch (Exception e) {
					ErrorLog.error("VerifyPhoneNumberDialog", "on bind phone res error!", e);
					verifyProgress.hide();
					notifyListeners(resultMap);
				}
			}
		};
		// The binder's fields are filled in before the thread is started with it.
		PhoneBinder binder = new PhoneBinder();
		binder.context = getContext();
		binder.intent = this.intent;
		binder.listener = listener;
		new BindPhoneThread(binder).start();
	}

	public void setMessageBg(Drawable drawable) {
		messageText.setBackgroundDrawable(drawable);
	}

	/**
	 * Replaces the message chosen in createMessageView; does nothing if the message view was not
	 * built.
	 */
	public void setTipText(String tip) {
		if (null != messageText)
			messageText.setText(tip);
	}

	/**
	 * Must be called before requestSmsCode or bindPhoneNumber, which use the overlay directly;
	 * hide tolerates it being unset.
	 */
	public void setVerifyProgress(VerifyProgress verifyProgress) {
		this.verifyProgress = verifyProgress;
	}
}
