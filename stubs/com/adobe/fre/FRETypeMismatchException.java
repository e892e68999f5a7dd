package com.adobe.fre;

/** Stand-in for the Adobe AIR runtime's FRETypeMismatchException (see FREContext). */
public class FRETypeMismatchException extends Exception {
	public FRETypeMismatchException(String message) {
		super(message);
	}
}
