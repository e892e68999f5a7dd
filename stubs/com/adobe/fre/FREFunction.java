package com.adobe.fre;

/** Stand-in for the Adobe AIR runtime's FREFunction (see FREContext). */
public interface FREFunction {
	FREObject call(FREContext context, FREObject[] args);
}
