/*
 * Runs as a started service that branches on the intent's "type" extra. "PostAdValues" reports a
 * notification click when adType is "notification", "userInfo" registers device data, and
 * "message" fetches an ad and shows it as a notification. Device identifiers come from the
 * deviceDataPrefs preferences, while ad data and the request token go to the notification
 * preferences file. A click report therefore sends the token saved by an earlier message fetch.
 * Network work runs in AsyncTasks, and each message cycle re-arms a repeating alarm to
 * AdMessageReceiver using the delay sent by the server.
 */
package com.solledex.adnetwork;

import android.annotation.SuppressLint;
import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.IBinder;
import android.os.SystemClock;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.RemoteViews;
import android.widget.TextView;

import com.valnovan.jewel.quest.R;

import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.NameValuePair;
import org.apache.http.ParseException;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Started with the extra "type" set to "PostAdValues", "userInfo" or "message". Each request does
 * its network work in an AsyncTask, off the main thread.
 */
public class PushAdService extends Service {

	/**
	 * Static, so every onStartCommand overwrites the one value seen by all instances.
	 */
	protected static String requestType = null;

	/**
	 * Filled by loadDeviceData or read straight from deviceDataPrefs, then reused by the tasks,
	 * the notification click intent and resetMessageAlarm.
	 */
	private String imei = null, appId = null, apiKey = null;
	/**
	 * Assigned only inside GetMessageTask just before notify; if expiryTask runs while it is still
	 * null, cancel throws and the catch re-arms the alarm.
	 */
	private NotificationManager notificationManager;
	private List<NameValuePair> postParams = null;

	/**
	 * Stays null until the first "message" request resolves it from a sample notification, with
	 * black as the fallback; it is applied to the title and message views of the ad notification.
	 */
	private Integer textColor = null;
	/**
	 * Marker text put in the sample notification so findTextColor can find the matching TextView
	 * by its text.
	 */
	private final String sampleText = "SOME_SAMPLE_TEXT";
	private String serveId;
	private HttpEntity response;

	/**
	 * Cancels notification id 999, the id GetMessageTask posts under; on failure it re-arms the
	 * message alarm after 1000*60*2 = 120,000 ms, two minutes.
	 */
	private Runnable expiryTask = new Runnable() {
		@Override
		public void run() {
			try {
				Log.i("Solledex", "Push Service Notification Expired");
				notificationManager.cancel(999);
			} catch (final Exception exx) {
				resetMessageAlarm(1000 * 60 * 2);

			}
		}
	};

	@Override
	public IBinder onBind(final Intent intent) {
		return null;
	}

	/**
	 * The finally block calls stopSelf(startId) as soon as dispatch returns; stopSelf does not
	 * cancel the AsyncTasks started here. Any exception during dispatch schedules a restart in
	 * 1000*60*30 = 1,800,000 ms, thirty minutes. This includes a null intent or a missing "type"
	 * or "adType" extra, since calling equals on null throws.
	 */
	@Override
	public int onStartCommand(final Intent intent, final int flags,
			final int startId) {
		DebugLog.log("PushService onStartCommand()");
		try {
			String token = null;
			requestType = intent.getStringExtra("type");

			if (requestType.equals("PostAdValues")) {
				DebugLog.log("PushService postAdvalues");
				if (intent.getStringExtra("adType").equals("notification")) {
					Log.i("Solledex",
							"PushService PostAdType notification");
					// The token stays null if the preferences lookup gave null, and is "invalid"
					// when no message fetch has saved one yet.
					if (this
							.getApplicationContext()
							.getSharedPreferences(
									"SolledexNotificationPref",
									Context.MODE_PRIVATE) != null) {
						final SharedPreferences notificationPref = this
								.getApplicationContext()
								.getSharedPreferences(
										"SolledexNotificationPref",
										Context.MODE_PRIVATE);
						serveId = notificationPref.getString("serveId",
								"invalid");
						token = notificationPref.getString("token",
								"invalid");

					}

					loadDeviceData();
					Log.i("Solledex", "PushService click imei " + imei);
					// A click is reported as request_token plus event "1"; the impression sent
					// from GetMessageTask uses event "0" with the same saved token.
					postParams = new ArrayList<NameValuePair>();

					postParams.add(new BasicNameValuePair(
							"request_token", token));
					postParams.add(new BasicNameValuePair("event", "1"));
					Log.i("Solledex", "Push Service Posting CM values");

					// The anonymous task needs a final local to capture, so the list is copied
					// into one.
					final List<NameValuePair> clickParams = postParams;
					new AsyncTask<Void, Void, Void>() {
						@Override
						protected Void doInBackground(final Void... params) {
							try {
								response = HttpPoster.trackImpression(clickParams,
										getApplicationContext());
								Log.i("Solledex",
										"Push Service click notification send response : "
												+ EntityUtils.toString(response));
							} catch (final Exception e) {
								// Any failure of the click post or of reading its response asks
								// SdkStarter to restart after thirty minutes.
								SdkStarter.scheduleRestart(PushAdService.this, 1000 * 60 * 30);
							}
							return null;
						}
					}.execute();
				}
			} else if (requestType.equals("userInfo")) {
				DebugLog.log("PushService Sending userinfo");

				// Only imei is loaded here; UserInfoTask sends DeviceInfo.loadRequestParams rather
				// than these fields.
				if (!this.getSharedPreferences("deviceDataPrefs",
						Context.MODE_PRIVATE).equals(null)) {
					final SharedPreferences deviceDataPrefs = this
							.getSharedPreferences("deviceDataPrefs",
									Context.MODE_PRIVATE);
					imei = deviceDataPrefs.getString("imei", "invalid");

				}
				new UserInfoTask().execute();
			} else if (requestType.equals("message")) {

				DebugLog.log("PushService requestingAd");
				// Read the system notification text color from a sample notification
				if (textColor == null) {
					try {

						final Notification notification = new Notification();
						notification.setLatestEventInfo(this, sampleText,
								"Utest", null);
						final LinearLayout parent = new LinearLayout(this);
						final View view = notification.contentView.apply(this,
								parent);
						final ViewGroup viewGroup = (ViewGroup) view;
						if (findTextColor(viewGroup)) {
							Log.i("Solledex", "Push service true");
						} else {
							textColor = Color.BLACK;
						}
						parent.removeAllViews();
					} catch (final Exception e) {

						textColor = Color.BLACK;
					}
				}
				Log.i("Solledex", "PushAdService TextColor " + textColor);
				if (!this.getSharedPreferences("deviceDataPrefs",
						Context.MODE_PRIVATE).equals(null)) {
					final SharedPreferences deviceDataPrefs = this
							.getSharedPreferences("deviceDataPrefs",
									Context.MODE_PRIVATE);
					imei = deviceDataPrefs.getString("imei", "invalid");

				}
				// GetMessageTask reads textColor, so the lookup above must finish first; it does,
				// since it runs on this thread before execute.
				new GetMessageTask().execute();
			}
		} catch (final Exception e) {

			SdkStarter.scheduleRestart(this, 1000 * 60 * 30);
		} finally {
			stopSelf(startId);
		}
		// Returns the superclass's default start mode.
		return super.onStartCommand(intent, flags, startId);
	}

	/**
	 * Fills apiKey, appId and imei from deviceDataPrefs. Missing keys give "Solledex" for apikey
	 * and "invalid" for the others. Exceptions are swallowed, so the fields keep their earlier
	 * values.
	 */
	private void loadDeviceData() {

		try {
			if (!this.getSharedPreferences("deviceDataPrefs",
					Context.MODE_PRIVATE).equals(null)) {
				final SharedPreferences deviceDataPrefs = this
						.getSharedPreferences("deviceDataPrefs",
								Context.MODE_PRIVATE);
				apiKey = deviceDataPrefs.getString("apikey", "Solledex");
				appId = deviceDataPrefs.getString("appId", "invalid");
				imei = deviceDataPrefs.getString("imei", "invalid");

			}
		} catch (final Exception e) {

		}
	}

	/**
	 * Arms a repeating broadcast to AdMessageReceiver with action "SetMessageReceiver". It first
	 * fires resetTime ms from now on the elapsed-realtime clock, then every
	 * Constants.alarmInterval. For resetTime 1,800,000, the first broadcast comes thirty minutes
	 * after the call and the next ones six hours apart.
	 */
	private void resetMessageAlarm(final long resetTime) {

		Log.i("Solledex",
				"Push Service Reset Alarm of Message Receiver with resetTime:"
						+ resetTime);
		try {
			loadDeviceData();

			final Intent in = new Intent(this, AdMessageReceiver.class);
			in.setAction("SetMessageReceiver");
			in.putExtra("appId", appId);
			in.putExtra("apikey", apiKey);
			in.putExtra("imei", imei);
			in.putExtra("debug", Constants.debugMode);
			// FLAG_CANCEL_CURRENT cancels any earlier pending intent for this same intent and
			// request code 0, then builds a new one carrying the current extras.
			final PendingIntent pi = PendingIntent.getBroadcast(this, 0, in,
					PendingIntent.FLAG_CANCEL_CURRENT);
			final long firstTime = SystemClock.elapsedRealtime() + resetTime;
			final AlarmManager am = (AlarmManager) getSystemService(ALARM_SERVICE);
			am.setRepeating(AlarmManager.ELAPSED_REALTIME_WAKEUP, firstTime,
					Constants.alarmInterval, pi);
		} catch (final Exception e) {
			Log.i("Solledex", "Push Service ResetAlarm Error");
			// If arming the alarm throws, the code falls back to a service restart after the same
			// delay.
			SdkStarter.scheduleRestart(this, resetTime);
		}
	}

	/**
	 * Copies appId, apikey and the ad fields of result into the notification preferences. Missing
	 * title, description, iconlink or marketlink become empty strings through the helpers. A
	 * missing "type" or "campaign_id", or a result that is not JSON, throws JSONException before
	 * commit, so nothing is saved and the alarm is re-armed with resetTime.
	 */
	private synchronized void storeAdData(final long resetTime, final String result) {
		Log.i("Solledex", "Push Service parseJson()");
		try {
			loadDeviceData();

			final JSONObject adJson = new JSONObject(result);
			final SharedPreferences notificationPref = getSharedPreferences(
					"SolledexNotificationPref", Context.MODE_PRIVATE);
			final Editor editor = notificationPref.edit();
			editor.putString("appId", appId);
			editor.putString("apikey", apiKey);
			editor.putString("title", getTitle(result));
			editor.putString("description", getDescription(result));
			editor.putString("iconlink", getIconLink(result));
			editor.putString("marketlink", getMarketLink(result));
			editor.putString("adType", adJson.getString("type"));
			editor.putString("campId", adJson.getString("campaign_id"));

			editor.commit();
		} catch (final JSONException e) {
			Log.e("Solledex", "Push Service Message Json parse error... " + e);
			resetMessageAlarm(resetTime);
		}
	}

	/**
	 * Returns the layout, image, title and message ids in that order, read from deviceDataPrefs
	 * with the bundled resources as defaults. Any exception, such as a stored non-int value, makes
	 * it return null instead.
	 */
	private int[] getNotificationLayoutIds() {
		Log.i("Solledex", "Prefereces getDataSharedPreferences()");
		final int[] ids = new int[4];
		try {
			if (!this.getSharedPreferences("deviceDataPrefs",
					Context.MODE_PRIVATE).equals(null)) {
				final SharedPreferences deviceDataPrefs = this
						.getSharedPreferences("deviceDataPrefs",
								Context.MODE_PRIVATE);
				ids[0] = deviceDataPrefs.getInt("custom_notification",
						R.layout.aaacustom_noti);
				ids[1] = deviceDataPrefs.getInt("imageId", R.id.aaaimage);
				ids[2] = deviceDataPrefs.getInt("titleId", R.id.aaatitle);
				ids[3] = deviceDataPrefs.getInt("messageId", R.id.aaamessage);
			}
		} catch (final Exception e) {
			return null;
		}
		return ids;
	}

	/**
	 * Parses result on its own and returns its "title", or "" when the key is absent or result is
	 * not valid JSON.
	 */
	private static String getTitle(final String result) {
		String title;
		try {
			final JSONObject jsonObject = new JSONObject(result);
			Log.i("Solledex", "Push Service Title is "
					+ jsonObject.getString("title"));
			title = jsonObject.getString("title");
		} catch (final JSONException e) {
			Log.e("Solledex", "Push Service Title not present" + e);
			title = "";
		}
		return title;
	}

	/**
	 * Same pattern as getTitle for the "description" key.
	 */
	private static String getDescription(final String result) {
		String description;
		try {
			final JSONObject jsonObject = new JSONObject(result);
			Log.i("Solledex", "Push Service Desc is "
					+ jsonObject.getString("description"));
			description = jsonObject.getString("description");
		} catch (final JSONException e) {
			Log.e("Solledex", "PushService Desc not present" + e);
			description = "";
		}
		return description;
	}

	/**
	 * An empty link returned here makes new URL("") in GetMessageTask throw MalformedURLException.
	 * That exception is caught there with only a stack trace, so neither the notification nor
	 * resetMessageAlarm runs.
	 */
	private static String getIconLink(final String result) {
		String iconLink;
		try {
			final JSONObject jsonObject = new JSONObject(result);
			Log.i("Solledex", "Push Service imagelink is "
					+ jsonObject.getString("iconlink"));
			iconLink = jsonObject.getString("iconlink");
		} catch (final JSONException e) {
			Log.e("Solledex", "Push Service Icon Link not present" + e);
			iconLink = "";
		}
		return iconLink;
	}

	/**
	 * Same pattern as getTitle for "marketlink", which ends up in the click intent sent to
	 * ClickAdReceiver.
	 */
	private static String getMarketLink(final String result) {
		String marketLink;
		try {
			final JSONObject jsonObject = new JSONObject(result);
			Log.i("Solledex", "Push Service Marketlink is "
					+ jsonObject.getString("marketlink"));
			marketLink = jsonObject.getString("marketlink");
		} catch (final JSONException e) {
			Log.e("Solledex", "PushService Market Link not present" + e);
			marketLink = "";
		}
		return marketLink;
	}

	/**
	 * Returns the lowercase hex MD5 of imei + appId + Date.toString(), 32 characters.
	 * Date.toString prints down to the second, so calls with the same inputs in the same second
	 * give the same token. If MD5 is unavailable, the plain concatenation is returned.
	 */
	private static String generateToken(final String imei, final String appId) {

		final String formatedDate = new Date().toString();
		String token = imei + appId + formatedDate;
		MessageDigest messageDigest;
		try {
			messageDigest = MessageDigest.getInstance("MD5");

			messageDigest.update(token.getBytes(), 0, token.length());
			token = toHexString(messageDigest.digest());

		} catch (final NoSuchAlgorithmException e) {
			e.printStackTrace();
		}
		return token;
	}

	/**
	 * Writes two characters per byte, high nibble first: byte 0x3A gives "3a". Masking before the
	 * unsigned shift keeps negative bytes in range, so -16 (0xF0) gives "f0" rather than an
	 * out-of-range index.
	 */
	private static String toHexString(final byte[] bytes) {
		final char[] hexDigits = "0123456789abcdef".toCharArray();
		final char[] chars = new char[bytes.length * 2];
		for (int i = 0; i < bytes.length; i++) {
			chars[2 * i] = hexDigits[(bytes[i] & 0xF0) >>> 4];
			chars[2 * i + 1] = hexDigits[bytes[i] & 0x0F];
		}
		return new String(chars);
	}

	/**
	 * Searches the view tree depth first, going into nested ViewGroups recursively and stopping at
	 * the first true result. At the first TextView whose text equals sampleText, it stores that
	 * view's default text color in textColor. It returns false and leaves textColor untouched when
	 * nothing matches.
	 */
	private boolean findTextColor(final ViewGroup viewGroup) {

		for (int i = 0; i < viewGroup.getChildCount(); i++) {

			if (viewGroup.getChildAt(i) instanceof TextView) {
				final TextView textView = (TextView) viewGroup.getChildAt(i);

				if (sampleText.equals(textView.getText().toString())) {
					textColor = textView.getTextColors().getDefaultColor();

					final DisplayMetrics metrics = new DisplayMetrics();
					final WindowManager wm = (WindowManager) getSystemService(WINDOW_SERVICE);
					wm.getDefaultDisplay().getMetrics(metrics);

					return true;
				}
			} else if (viewGroup.getChildAt(i) instanceof ViewGroup
					&& findTextColor((ViewGroup) viewGroup.getChildAt(i))) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Runs only when SdkStarter.isSdkEnabled is true. It posts the device parameters through
	 * HttpPoster.registerUser and, on a JSON reply with "success" true, sets "userinfosent" in
	 * deviceDataPrefs. A false success, a missing key, an unparseable body or a network error all
	 * end in the catch, which schedules a restart in thirty minutes.
	 */
	private final class UserInfoTask extends AsyncTask<Void, Void, Void> {

		@Override
		protected final Void doInBackground(final Void... params) {
			Log.i("Solledex", "Push Service UserInfoTask doInBackground()");

			final PushAdService context = PushAdService.this;
			Log.i("Solledex", "Push Service sendUserInfo() ");
			if (SdkStarter.isSdkEnabled(context)) {
				try {

					final HttpEntity response = HttpPoster
							.registerUser(
									DeviceInfo.loadRequestParams(context),
									context);

					final String responseResult = EntityUtils
							.toString(response);
					Log.i("Solledex", "push service UserInfo Sending response:"
							+ responseResult);
					final JSONObject jobj = new JSONObject(responseResult);

					Log.i("Solledex", "PushAdService success"
							+ jobj.getBoolean("success"));
					if (!jobj.getBoolean("success")) {
						Log.i("Solledex", "PushService User Info Not sent");
						// Thrown only to route a refused registration into the same catch as other
						// failures; its message is not used.
						throw new Exception("asdf");
					}

					final SharedPreferences prefs = context
							.getSharedPreferences("deviceDataPrefs",
									Context.MODE_PRIVATE);
					final Editor editor = prefs.edit();
					editor.putBoolean("userinfosent", true);
					editor.commit();

				} catch (final Exception ex) {
					Log.i("Solledex",
							"push service User Info Sending Failed..... error :"
									+ ex);
					SdkStarter.scheduleRestart(context, 1000 * 60 * 30);

				}

			} else {
				DebugLog.log("Push Service Solledex is disabled, please enable to receive ads.");
			}
			return null;
		}
	}

	/**
	 * Runs the full message cycle on a background thread. It requests an ad with the device fields
	 * and a fresh token, saves the token and ad data, downloads the icon, and builds a
	 * custom-layout notification. It then reports an impression and re-arms the alarm with the
	 * server's "delay". Failures of the request itself re-arm the alarm thirty minutes out
	 * instead.
	 */
	private final class GetMessageTask extends AsyncTask<Void, Void, Void> {

		@SuppressLint("NewApi")
		@Override
		protected final Void doInBackground(final Void... params) {

			Log.i("Solledex", "Push Service GetMessageTask doInBackground()");
			final Context context = PushAdService.this;

			Log.i("Solledex", "PushService Start Receiver");
			if (SdkStarter.isSdkEnabled(context)) {
				Log.i("Solledex", "PushService  Receiving.......");

				try {

					final List<NameValuePair> requestParams = new ArrayList<NameValuePair>();

					loadDeviceData();

					final String token = generateToken(imei, appId);
					requestParams.add(new BasicNameValuePair("imei_num", imei));
					requestParams.add(new BasicNameValuePair("app_id", appId));
					requestParams.add(new BasicNameValuePair("apikey", apiKey));
					requestParams.add(new BasicNameValuePair("request_token", token));

					Log.i("Solledex", "PushAdService startReciever() appid "
							+ appId);
					Log.i("Solledex", "PushAdService startReciever() apikey "
							+ apiKey);
					Log.i("Solledex", "PushAdService startReciever() imei "
							+ imei);
					Log.i("Solledex", "PushAdService startReciever() token "
							+ token);

					final HttpEntity response = HttpPoster.requestAd(requestParams,
							context);
					// A null entity is only logged; no alarm is re-armed on this path.
					if (response == null) {
						Log.i("Solledex", "Push Service No server response");

					} else {
						final String resultStr = EntityUtils.toString(response);
						Log.i("Solledex",
								"Push Service Message Response: " + resultStr);

						final JSONObject responseJson = new JSONObject(resultStr);
						// "delay" is read as a string and parsed into milliseconds before
						// "success" is checked. A reply without a numeric delay therefore ends in
						// the generic catch with the thirty-minute reset, even when it carries an
						// error.
						final long resetTime = Long.valueOf(responseJson
								.getString("delay"));

						if (responseJson.getBoolean("success")) {
							final SharedPreferences notificationPref = getSharedPreferences(
									"SolledexNotificationPref", Context.MODE_PRIVATE);
							final Editor editor = notificationPref.edit();
							// The PostAdValues branch and the impression post below send this
							// saved token as request_token.
							editor.putString("token", token);
							editor.commit();

							final String result = responseJson.getString("result");

							Log.i("Solledex",
									"Push Service start receiver next message check "
											+ resetTime);

							// storeAdData handles its own JSON errors and may already re-arm the
							// alarm; execution goes on to build the notification either way.
							storeAdData(resetTime, result);

							// A null result from getNotificationLayoutIds makes this indexing
							// throw, which the outer catch turns into a thirty-minute reset.
							final int[] layouts = getNotificationLayoutIds();
							final RemoteViews notificationView = new RemoteViews(
									getPackageName(), layouts[0]);

							try {

								// The icon is downloaded synchronously before anything is shown; a
								// bad URL or I/O failure is caught by the two catches after the
								// delivery block.
								final URL url = new URL(getIconLink(result));

								final URLConnection conn = url
										.openConnection();

								final InputStream iconStream = conn.getInputStream();
								final Bitmap bmp = BitmapFactory
										.decodeStream(iconStream);
								iconStream.close();
								notificationView.setImageViewBitmap(layouts[1],
										bmp);

								Log.i("Solledex",
										"Push Service DeliverNotification()");

								try {

									notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

									final String title = getTitle(result);
									final String description = getDescription(result);

									Log.i("Solledex", "Push Service text color "
											+ textColor);

									final long reTime = System
											.currentTimeMillis();
									final int icon = Constants.notificationIcons[0];
									@SuppressWarnings("deprecation")
									final Notification notification = new Notification(
											icon, "Check this out", reTime);

									notification.defaults = Notification.DEFAULT_ALL;

									// 0xFFFF0000 is opaque red in ARGB, blinking 300 ms on and 300
									// ms off.
									notification.ledARGB = 0xFFFF0000;
									notification.ledOffMS = 300;
									notification.ledOnMS = 300;

									loadDeviceData();

									final Intent intent = new Intent(
											PushAdService.this,
											ClickAdReceiver.class);
									intent.putExtra("appId", appId);
									intent.putExtra("imei", imei);
									intent.putExtra("apikey", apiKey);
									intent.putExtra("marketlink",
											getMarketLink(result));
									intent.putExtra("adType", "notification");
									final Context appContext = PushAdService.this
											.getApplicationContext();
									// The request code is the current time cut to int, so each
									// delivery gets its own PendingIntent rather than updating the
									// extras of an earlier one.
									final PendingIntent contentInt = PendingIntent
											.getBroadcast(
													appContext,
													(int) System
															.currentTimeMillis(),
													intent, 0);
									notification.defaults = notification.defaults
											| Notification.DEFAULT_LIGHTS;
									// The notification clears itself when tapped, and the tap
									// broadcasts to ClickAdReceiver with adType "notification" and
									// the market link.
									notification.flags |= Notification.FLAG_AUTO_CANCEL;

									// Indices follow getNotificationLayoutIds: [1] image, [2]
									// title, [3] message.
									final int titleId = layouts[2], messageId = layouts[3];

									notificationView.setTextColor(messageId,
											textColor);

									notificationView.setTextViewText(messageId,
											description);

									notificationView.setTextColor(titleId,
											textColor);

									notificationView.setTextViewText(titleId,
											title);

									notification.contentView = notificationView;
									notification.contentIntent = contentInt;

									// With the fixed id 999, each new ad replaces the previous one
									// instead of stacking, and expiryTask cancels this same id.
									notificationManager.notify(999,
											notification);
									Log.i("Solledex",
											"PushService Notification Delivered");

									Log.i("Solledex",
											"Push Service sendImpression()");
									// Impressions are skipped in debug mode; event "0" marks an
									// impression, and a failed post is only logged.
									if (!Constants.debugMode) {
										final SharedPreferences impressionPref = getSharedPreferences(
												"SolledexNotificationPref",
												Context.MODE_PRIVATE);
										loadDeviceData();

										final List<NameValuePair> postParams = new ArrayList<NameValuePair>();
										final String savedToken = impressionPref
												.getString("token", "invalid");
										postParams
												.add(new BasicNameValuePair(
														"event", "0"));

										postParams.add(new BasicNameValuePair(
												"request_token", savedToken));

										try {

											final HttpEntity impressionResponse = HttpPoster
													.trackImpression(
															postParams,
															context);
											if (impressionResponse == null) {
												Log.i(
														"Solledex",
														"Push Service Send impression Server response null");
											} else {
												Log.i(
														"Solledex",
														"Push Service sendimpression response "
																+ EntityUtils
																		.toString(impressionResponse));
											}

										} catch (final Exception e) {
											Log.i(
													"Solledex",
													"Push Service error while sending impression tracking data");
										}
									}
								} catch (final Exception e) {
									Log.i("Solledex",
											"Push Service DeliverNotification error "
													+ e.toString());
								} finally {
									// Re-arms the alarm with the server delay whether delivery
									// succeeded or threw.
									resetMessageAlarm(resetTime);
								}
							} catch (final MalformedURLException e) {

								e.printStackTrace();
							} catch (final IOException e) {
								e.printStackTrace();
							}

						} else {

							Log.i("Solledex",
									"Push Service error" + responseJson.getString("error"));

							// When success is false, the server's "error" is logged and the alarm
							// is re-armed with the server's delay.
							resetMessageAlarm(resetTime);
						}
					}
				} catch (final IllegalStateException ex) {
					ex.printStackTrace();

					Log.i("Solledex",
							"Push Service Message Fetching Failed....." + ex);

					resetMessageAlarm(1000 * 60 * 30);
				}

				catch (final IOException ex) {
					ex.printStackTrace();

					Log.i("Solledex",
							"Push Service Message Fetching Failed....." + ex);
					resetMessageAlarm(1000 * 60 * 30);

				} catch (final ParseException ex) {
					ex.printStackTrace();
					Log.i("Solledex",
							"Push Service Message Fetching Failed....." + ex);

					resetMessageAlarm(1000 * 60 * 30);
				}

				catch (final Exception ex) {
					ex.printStackTrace();
					Log.i("Solledex",
							"Push Service Message Fetching Failed....." + ex);

					resetMessageAlarm(1000 * 60 * 30);
				}

			} else {
				Log.i("Solledex",
						"PushService Solledex is disabled, please enable to receive ads.");
			}

			return null;
		}
	}

}
