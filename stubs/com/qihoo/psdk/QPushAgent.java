package com.qihoo.psdk;

import android.content.Context;

/**
 * Stand-in for the push SDK, which no registry serves: this program receives no pushes.
 */
public final class QPushAgent {
	private QPushAgent() {
	}

	public static void init(Context context) {
	}
}
