/*
 * Stand-in for the outside apperhand SDK's entry point, which can't be had: it holds the context
 * it was started with.
 */
package com.apperhand.device.android;

import android.content.Context;

public class AndroidSDKProvider {
	public static Context context;

	public static void a(Context started) {
		context = started;
	}
}
