package com.solledex.adnetwork;

import android.util.Log;

/** The SDK's log lines, under the "Solledex" tag. */
public final class DebugLog {

	public static void log(final String message) {
		Log.d("Solledex", message);
	}
}
