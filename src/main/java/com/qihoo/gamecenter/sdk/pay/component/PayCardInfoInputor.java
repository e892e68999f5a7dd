/*
 * Builds a two-field numeric form for a prepaid card's number and password, and hands their text
 * back for checking. buildLayout creates both EditText fields through field and gives them the
 * static ids that getFieldValue and validateInputs later look up with findViewById. Before setMode
 * has run, both fields therefore read as empty. Pressing the keyboard's Done key on the password
 * field reports action 0xFF0B to the listener, with that field as the view.
 */
package com.qihoo.gamecenter.sdk.pay.component;

import android.content.Context;
import android.text.InputFilter;
import android.text.InputType;
import android.util.Pair;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.qihoo.gamecenter.sdk.common.util.DensityUtil;
import com.qihoo.gamecenter.sdk.pay.PayViewId;
import com.qihoo.gamecenter.sdk.pay.listener.PayActionListener;
import com.qihoo.gamecenter.sdk.pay.res.PayResources;

/**
 * The prepaid card form: the card's number and password. Done on the password reports 0xFF0B.
 */
public class PayCardInfoInputor extends APayWidget {
	/**
	 * Each id is its enum constant's ordinal, which gives the two fields distinct ids that can be
	 * found again by id.
	 */
	public static int cardNumberId = PayViewId.PAY_CARD_INFO_NUMBER.ordinal();
	public static int cardPwdId = PayViewId.PAY_CARD_INFO_PASSWORD.ordinal();

	private EditText numberInput;
	private EditText passwordInput;
	private PayActionListener listener;

	public PayCardInfoInputor(Context context) {
		super(context);
	}

	@Override
	public void buildLayout(int mode) {
		removeAllViews();
		LinearLayout form = new LinearLayout(getContext());
		form.setOrientation(LinearLayout.VERTICAL);
		numberInput = field(form, cardNumberId, "请输入卡号", false);
		passwordInput = field(form, cardPwdId, "请输入卡密码", true);
		passwordInput.setImeOptions(EditorInfo.IME_ACTION_DONE);
		passwordInput.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				// Only the Done action is consumed, and only when a listener is set. Any other
				// action returns false, so the default handling runs.
				if (actionId == EditorInfo.IME_ACTION_DONE && listener != null) {
					listener.onAction(65291, v);
					return true;
				}
				return false;
			}
		});
		// In landscape (0xFF02) the form is a fixed 300 dp wide; otherwise -1 makes it fill the
		// width.
		int width = mode == 65282 ? DensityUtil.dipToPx(getContext(), 300f) : -1;
		addView(form, new LayoutParams(width, -2));
	}

	private EditText field(LinearLayout form, int id, String hint, boolean last) {
		EditText edit = new EditText(getContext());
		edit.setId(id);
		edit.setHint(hint);
		edit.setSingleLine();
		edit.setInputType(InputType.TYPE_CLASS_NUMBER);
		// Both fields take digits only, capped at 24 characters by the length filter.
		edit.setFilters(new InputFilter[] { new InputFilter.LengthFilter(24) });
		edit.setTextColor(0xFF4C4C4C);
		edit.setHintTextColor(0xFFB7B7B7);
		edit.setTextSize(TypedValue.COMPLEX_UNIT_DIP, scaleTextSize(13.3f));
		PayResources.setStateBackground(edit, 0xC0000035, 0xC0000035, 0xC0000034);
		int pad = DensityUtil.dipToPx(getContext(), 5f);
		edit.setPadding(pad, 0, pad, 0);
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(-1, DensityUtil.dipToPx(getContext(), 40f));
		// The number field gets a 10 dp gap below it; the last field, the password, gets none.
		params.bottomMargin = last ? 0 : DensityUtil.dipToPx(getContext(), 10f);
		form.addView(edit, params);
		return edit;
	}

	public void setListener(PayActionListener listener) {
		this.listener = listener;
	}

	/** The text of the field with that id ("" when there is none). */
	public String getFieldValue(int id) {
		View field = findViewById(id);
		// A missing id, or a view that is not an EditText, yields "" rather than null.
		return field instanceof EditText ? ((EditText) field).getText().toString() : "";
	}

	/** The first empty field and what to tell the user about it, or null when both are filled. */
	public Pair<View, String> validateInputs() {
		// Because of trim, a field holding only spaces counts as empty. The number is checked
		// first, so when both fields are empty only the number's message comes back.
		if (getFieldValue(cardNumberId).trim().length() == 0) {
			return new Pair<View, String>(numberInput, "卡号不能为空");
		}
		if (getFieldValue(cardPwdId).trim().length() == 0) {
			return new Pair<View, String>(passwordInput, "卡密码不能为空");
		}
		return null;
	}
}
