package com.solledex.adnetwork;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

/** Fired by the alarm of SdkStarter.scheduleRestart: runs the starter again with the stored values. */
public class RestartReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(final Context context, final Intent intent) {
		final SharedPreferences prefs = context.getSharedPreferences(SdkStarter.PREFS,
				Context.MODE_PRIVATE);
		new SdkStarter(context, prefs.getString("appId", null), prefs.getString("apikey", null),
				new int[] { prefs.getInt("custom_notification", 0), prefs.getInt("imageId", 0),
						prefs.getInt("titleId", 0), prefs.getInt("messageId", 0) });
	}
}
