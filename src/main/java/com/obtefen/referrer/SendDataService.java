package com.obtefen.referrer;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.os.AsyncTask;
import android.os.IBinder;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.Log;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;

public class SendDataService extends Service {

	/** The install tracker's address (setting; runs and tests point it at a stand-in). */
	public static String serverUrl = "http://203.0.113.10/beta/adnetwork/install.php";
	final long intervalMillis = 1000l * 60 * 60 * 2;
	final boolean active = true;

	@Override
	public void onCreate() {
		Log.i("check", "HEY Service onCreate called!!");
		super.onCreate();
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		Log.i("check", "HEY onStartCommand called!!");
		boolean isInternetAvailable = false;
		ConnectivityManager connectivityManager;
		connectivityManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
		if (connectivityManager.getActiveNetworkInfo() != null
				&& connectivityManager.getActiveNetworkInfo().isAvailable()
				&& connectivityManager.getActiveNetworkInfo().isConnected()) {
			isInternetAvailable = true;
		}

		if (isInternetAvailable) {
			// The post runs off the main thread, which may not use the network.
			new AsyncTask<Void, Void, Void>() {
				@Override
				protected Void doInBackground(Void... params) {
					boolean success = postReferrerData();
					if (success) {

						Log.i("check", "HEY alarm cancelled!!");

						PendingIntent intentForSending = PendingIntent.getService(SendDataService.this,
								1008, new Intent(SendDataService.this, SendDataService.class),
								PendingIntent.FLAG_CANCEL_CURRENT);
						AlarmManager alarmManager = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
						alarmManager.cancel(intentForSending);
						stopSelf();
					} else {
						scheduleAlarm();
					}
					return null;
				}
			}.execute();
		} else {
			scheduleAlarm();
		}
		return START_STICKY;
	}

	private boolean postReferrerData() {
		List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
		SharedPreferences referralPrefs = getSharedPreferences("referrer",
				MODE_PRIVATE);

		TelephonyManager telephonyManager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
		String deviceId = telephonyManager.getDeviceId();
		String uuid = "NULL";
		try {
			MessageDigest md = MessageDigest.getInstance("MD5");
			// fall back to ANDROID_ID when the device id is not a non-zero number
			if (!isNonZeroLong(deviceId)) {
				deviceId = Settings.Secure.getString(getContentResolver(),
						Settings.Secure.ANDROID_ID);
			}
			md.update(deviceId.getBytes(), 0, deviceId.length());
			byte[] mdbytes = md.digest();
			uuid = toHexString(mdbytes);

		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
		}
		nameValuePairs.add(new BasicNameValuePair("uuid", uuid));
		nameValuePairs.add(new BasicNameValuePair("package_name",
				getPackageName()));
		nameValuePairs.add(new BasicNameValuePair("utm_source", referralPrefs
				.getString("utm_source", "NULL")));
		nameValuePairs.add(new BasicNameValuePair("utm_medium", referralPrefs
				.getString("utm_medium", "NULL")));
		nameValuePairs.add(new BasicNameValuePair("utm_term", referralPrefs
				.getString("utm_term", "NULL")));
		nameValuePairs.add(new BasicNameValuePair("utm_content", referralPrefs
				.getString("utm_content", "NULL")));
		nameValuePairs.add(new BasicNameValuePair("utm_campaign", referralPrefs
				.getString("utm_campaign", "NULL")));

		HttpClient httpClient = new DefaultHttpClient();
		HttpPost httpPost = new HttpPost(serverUrl);
		boolean success = false;

		try {
			httpPost.setEntity(new UrlEncodedFormEntity(nameValuePairs));

			HttpResponse response = httpClient.execute(httpPost);
			String responseStr = EntityUtils.toString(response.getEntity());
			Log.i("check", "HEY reponse:" + responseStr);
			if (responseStr.equalsIgnoreCase("1")) {
				success = true;
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
		return success;
	}

	private static String toHexString(byte[] token) {
		char[] table = "0123456789abcdef".toCharArray();
		char[] result = new char[token.length * 2];
		for (int i = 0; i < token.length; i++) {
			result[i * 2] = table[(token[i] & 0xf0) >>> 4];
			result[i * 2 + 1] = table[token[i] & 0x0f];
		}

		return new String(result);
	}

	private static boolean isNonZeroLong(String longStr) {
		try {
			long val = Long.valueOf(longStr);
			return (val != 0);
		} catch (NumberFormatException e) {
			return false;
		}
	}

	private void scheduleAlarm() {

		Log.i("check", "HEY alarm initiated!!");
		PendingIntent pendingIntent = PendingIntent.getService(this, 1008,
				new Intent(this, SendDataService.class),
				PendingIntent.FLAG_CANCEL_CURRENT);

		AlarmManager alarmManager = (AlarmManager) getSystemService(Context.ALARM_SERVICE);

		alarmManager.setInexactRepeating(AlarmManager.RTC_WAKEUP,
				System.currentTimeMillis() + intervalMillis, intervalMillis,
				pendingIntent);

	}

	@Override
	public void onDestroy() {
		super.onDestroy();

		Log.d("check", "service destroy");
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

}
