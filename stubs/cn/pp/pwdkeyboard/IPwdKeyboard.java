package cn.pp.pwdkeyboard;

/** Stand-in for the secure password keyboard SDK's listener (the SDK is served by no registry). */
public interface IPwdKeyboard {
	void onShow();

	/** The digits typed, their count, and 1 when the user confirmed (0 when cancelled). */
	void onDismiss(String pwd, int len, int state);

	void onPwdChange(int len, int max);
}
