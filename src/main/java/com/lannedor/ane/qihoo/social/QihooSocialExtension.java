/*
 * AIR extension entry point; createContext returns a new QihooSicialContext on every call, and
 * initialize and dispose do nothing.
 */
package com.lannedor.ane.qihoo.social;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREExtension;

public class QihooSocialExtension implements FREExtension {

	@Override
	public FREContext createContext(String extId) {
		return new QihooSicialContext();
	}

	@Override
	public void dispose() {
	}

	@Override
	public void initialize() {
	}
}
