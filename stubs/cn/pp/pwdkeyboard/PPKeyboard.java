package cn.pp.pwdkeyboard;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextWatcher;
import android.widget.EditText;

import cn.pp.custom.PwdKeyboardException;

/**
 * Stand-in for the secure password keyboard SDK (served by no registry): a dialog that takes the
 * 6-digit payment password and hands the digits typed to the listener ("确定" confirms, "取消"
 * cancels).
 */
public class PPKeyboard {
	private static final int LENGTH = 6;
	private final Activity activity;
	private IPwdKeyboard listener;
	private AlertDialog dialog;

	public PPKeyboard(Activity activity) {
		this.activity = activity;
	}

	public void setOnPwdKeyboardListener(IPwdKeyboard listener) {
		this.listener = listener;
	}

	public void pwdKeyboardShow() throws PwdKeyboardException {
		if (activity.isFinishing()) {
			throw new PwdKeyboardException("activity is finishing");
		}
		final EditText input = new EditText(activity);
		input.setHint("支付密码");
		input.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_VARIATION_PASSWORD);
		input.setFilters(new InputFilter[] { new InputFilter.LengthFilter(LENGTH) });
		input.addTextChangedListener(new TextWatcher() {
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			public void afterTextChanged(Editable s) {
				listener.onPwdChange(s.length(), LENGTH);
			}
		});
		dialog = new AlertDialog.Builder(activity).setTitle("请输入支付密码").setView(input)
				.setPositiveButton("确定", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface d, int which) {
						listener.onDismiss(input.getText().toString(), input.length(), 1);
					}
				}).setNegativeButton("取消", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface d, int which) {
						listener.onDismiss("", 0, 0);
					}
				}).setCancelable(false).create();
		dialog.show();
		listener.onShow();
	}

	public void pwdKeyboardDismiss() {
		if (dialog != null && dialog.isShowing()) {
			dialog.dismiss();
		}
	}
}
