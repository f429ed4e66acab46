/*
 * Holds settings shared across the package: a debug flag, the repeat period of the message alarm,
 * and a set of notification icons. It also has a connectivity check that returns true only when an
 * active network is both available and connected.
 */
package com.solledex.adnetwork;

import android.content.Context;
import android.net.ConnectivityManager;
import android.util.Log;

public final class Constants {

	public static boolean debugMode = false;

	/**
	 * 1000*60*60*6 = 21,600,000 ms, six hours, used as the repeat period of the alarm armed in
	 * PushAdService.resetMessageAlarm.
	 */
	static long alarmInterval = 1000 * 60 * 60 * 6;
	static int[] notificationIcons = { android.R.drawable.star_on,
			android.R.drawable.ic_input_add, android.R.drawable.presence_online };

	protected static boolean isInternetAvailable(final Context context) {
		try {
			final ConnectivityManager  cmg = (ConnectivityManager) context
					.getSystemService(Context.CONNECTIVITY_SERVICE);
			// getActiveNetworkInfo gives null with no active network; that case and any exception,
			// such as from a null context, end in false.
			if (cmg.getActiveNetworkInfo() != null) {
				if (cmg.getActiveNetworkInfo().isAvailable()
						&& cmg.getActiveNetworkInfo().isConnected()) {
					Log.i("Solledex", "Constants Internet is available");

					return true;
				}
			}
			DebugLog.log("Constants Internet not available. Check your internet connection");
		} catch (Exception e) {
			Log.e("Solledex", "Constants Internet Check Error");
		}
		return false;
	}
}
