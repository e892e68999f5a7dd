package com.yeepay.safekeyboard;

import android.app.Dialog;
import android.content.Context;
import android.text.InputType;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

/**
 * Stand-in for the bank-card password keyboard SDK (served by no registry): a dialog that takes
 * the card's password digits and hands them to the callback ("确定"), or reports a cancel
 * ("取消"). It encrypts nothing: the "encrypted" value handed over is the digits typed.
 */
public class SafekeyboardDialog extends Dialog {
	public interface OnPasswordCallback {
		void onPasswordEncryptFinish(String encrypted, int len);

		void onCancel();
	}

	private OnPasswordCallback callback;

	public SafekeyboardDialog(Context context, boolean random, boolean showInput) {
		super(context);
		setTitle("请输入银行卡密码");
		LinearLayout column = new LinearLayout(context);
		column.setOrientation(LinearLayout.VERTICAL);
		final EditText input = new EditText(context);
		input.setHint("银行卡密码");
		input.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_VARIATION_PASSWORD);
		column.addView(input);
		column.addView(button(context, "确定", new View.OnClickListener() {
			public void onClick(View v) {
				dismiss();
				callback.onPasswordEncryptFinish(input.getText().toString(), input.length());
			}
		}));
		column.addView(button(context, "取消", new View.OnClickListener() {
			public void onClick(View v) {
				dismiss();
				callback.onCancel();
			}
		}));
		setContentView(column);
	}

	private static Button button(Context context, String text, View.OnClickListener click) {
		Button button = new Button(context);
		button.setText(text);
		button.setOnClickListener(click);
		return button;
	}

	public void setPasswordCallback(OnPasswordCallback callback) {
		this.callback = callback;
	}
}
