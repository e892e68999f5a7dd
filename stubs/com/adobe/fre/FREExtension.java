package com.adobe.fre;

/** Stand-in for the Adobe AIR runtime's FREExtension (see FREContext). */
public interface FREExtension {
	void initialize();

	FREContext createContext(String contextType);

	void dispose();
}
