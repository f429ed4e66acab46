package com.solledex.adnetwork;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.SystemClock;
import android.telephony.TelephonyManager;

/**
 * Sets the push SDK up on this device: stores the app's ids, the device id and the notification
 * layout ids (layout, image, title, message) in deviceDataPrefs, sends the user info once, and arms
 * the repeating message alarm that PushAdService re-arms after each ad.
 */
public class SdkStarter {

	static final String PREFS = "deviceDataPrefs";
	/** Delay before the first message check after a start. */
	static final long FIRST_MESSAGE_DELAY = 1000 * 60;

	public SdkStarter(final Context context, final String appId, final String apiKey,
			final int[] layoutIds) {
		final TelephonyManager tm = (TelephonyManager) context
				.getSystemService(Context.TELEPHONY_SERVICE);
		final String imei = tm.getDeviceId();
		final SharedPreferences prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
		prefs.edit().putString("appId", appId).putString("apikey", apiKey)
				.putString("imei", imei).putInt("custom_notification", layoutIds[0])
				.putInt("imageId", layoutIds[1]).putInt("titleId", layoutIds[2])
				.putInt("messageId", layoutIds[3]).putBoolean("enabled", true).commit();
		DebugLog.log("SdkStarter started for app " + appId);

		if (!prefs.getBoolean("userinfosent", false)) {
			final Intent userInfo = new Intent(context, DeviceDetailsReceiver.class);
			userInfo.setAction("SetUserInfo");
			userInfo.putExtra("appId", appId);
			userInfo.putExtra("apikey", apiKey);
			userInfo.putExtra("imei", imei);
			context.sendBroadcast(userInfo);
		}

		// Same PendingIntent as PushAdService.resetMessageAlarm, so either one replaces the other.
		final Intent message = new Intent(context, AdMessageReceiver.class);
		message.setAction("SetMessageReceiver");
		message.putExtra("appId", appId);
		message.putExtra("apikey", apiKey);
		message.putExtra("imei", imei);
		message.putExtra("debug", Constants.debugMode);
		final AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
		am.setRepeating(AlarmManager.ELAPSED_REALTIME_WAKEUP,
				SystemClock.elapsedRealtime() + FIRST_MESSAGE_DELAY, Constants.alarmInterval,
				PendingIntent.getBroadcast(context, 0, message, PendingIntent.FLAG_CANCEL_CURRENT));
	}

	/** True once a starter has set the SDK up on this device. */
	public static boolean isSdkEnabled(final Context context) {
		return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).getBoolean("enabled",
				false);
	}

	/** Runs the start again, with the stored values, after ms milliseconds (RestartReceiver). */
	public static void scheduleRestart(final Context context, final long ms) {
		DebugLog.log("SdkStarter restart in " + ms + " ms");
		final PendingIntent restart = PendingIntent.getBroadcast(context, 0,
				new Intent(context, RestartReceiver.class), PendingIntent.FLAG_CANCEL_CURRENT);
		final AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
		am.set(AlarmManager.ELAPSED_REALTIME_WAKEUP, SystemClock.elapsedRealtime() + ms, restart);
	}
}
