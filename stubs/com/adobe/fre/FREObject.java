package com.adobe.fre;

/**
 * Stand-in for the Adobe AIR runtime's FREObject (see FREContext): it carries one ActionScript
 * value (Boolean, int, Number or String), and reading it as another type throws, as in AIR.
 */
public class FREObject {
	private final Object value;

	private FREObject(Object value) {
		this.value = value;
	}

	public static FREObject newObject(boolean value) {
		return new FREObject(value);
	}

	public static FREObject newObject(int value) {
		return new FREObject(value);
	}

	public static FREObject newObject(double value) {
		return new FREObject(value);
	}

	public static FREObject newObject(String value) {
		return new FREObject(value);
	}

	public boolean getAsBool() throws FRETypeMismatchException {
		return as(Boolean.class);
	}

	public int getAsInt() throws FRETypeMismatchException {
		return as(Integer.class);
	}

	public String getAsString() throws FRETypeMismatchException {
		return as(String.class);
	}

	private <T> T as(Class<T> type) throws FRETypeMismatchException {
		if (!type.isInstance(value)) {
			throw new FRETypeMismatchException(value + " is not a " + type.getSimpleName());
		}
		return type.cast(value);
	}

	@Override
	public String toString() {
		return String.valueOf(value);
	}
}
