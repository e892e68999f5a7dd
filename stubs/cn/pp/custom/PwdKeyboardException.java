package cn.pp.custom;

/** Stand-in for the secure password keyboard SDK's error (the SDK is served by no registry). */
public class PwdKeyboardException extends Exception {
	public PwdKeyboardException(String message) {
		super(message);
	}
}
