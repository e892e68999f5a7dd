/*
 * Extension entry point for the AIR runtime; each createContext call returns a new ActionContext
 * regardless of the requested ID.
 */
package com.lannedor.ane.androideAction;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREExtension;

public class ActionExtension implements FREExtension {

	@Override
	public FREContext createContext(String extId) {
		return new ActionContext();
	}

	@Override
	public void dispose() {
	}

	@Override
	public void initialize() {
	}
}
