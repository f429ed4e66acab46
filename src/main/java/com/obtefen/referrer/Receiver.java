package com.obtefen.referrer;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;

public class Receiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {

		if (intent.getAction().equalsIgnoreCase(
				"com.android.vending.INSTALL_REFERRER")) {
			Bundle extras = intent.getExtras();
			String referrer = extras.getString("referrer");
			Log.i("check", "HEY application was installed through referal"
					+ referrer);
			String[] params = referrer.split("&");
			SharedPreferences.Editor editor = context.getSharedPreferences(
					"referrer", Context.MODE_PRIVATE).edit();
			for (String param : params) {
				if (param.contains("utm_source")) {
					editor.putString("utm_source", extractParamValue(param));
				} else if (param.contains("utm_medium")) {
					editor.putString("utm_medium", extractParamValue(param));
				} else if (param.contains("utm_term")) {
					editor.putString("utm_term", extractParamValue(param));
				} else if (param.contains("utm_content")) {
					editor.putString("utm_content", extractParamValue(param));
				} else if (param.contains("utm_campaign")) {
					editor.putString("utm_campaign", extractParamValue(param));
				}
			}

			editor.commit();
		}
		context.startService(new Intent(context, SendDataService.class));

	}

	private static String extractParamValue(String param) {
		String[] parts = param.split("=");
		return parts[parts.length - 1];
	}

}
