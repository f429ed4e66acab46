package com.solledex.adnetwork;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/** The registration form: the ids the starter stored and a description of the device. */
public final class DeviceInfo {

	public static List<NameValuePair> loadRequestParams(final Context context) {
		final SharedPreferences prefs = context.getSharedPreferences(SdkStarter.PREFS,
				Context.MODE_PRIVATE);
		final List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("imei_num", prefs.getString("imei", null)));
		params.add(new BasicNameValuePair("app_id", prefs.getString("appId", null)));
		params.add(new BasicNameValuePair("apikey", prefs.getString("apikey", null)));
		params.add(new BasicNameValuePair("package_name", context.getPackageName()));
		params.add(new BasicNameValuePair("manufacturer", Build.MANUFACTURER));
		params.add(new BasicNameValuePair("model", Build.MODEL));
		params.add(new BasicNameValuePair("os_version", Build.VERSION.RELEASE));
		return params;
	}
}
