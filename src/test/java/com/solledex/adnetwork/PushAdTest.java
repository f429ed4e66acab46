package com.solledex.adnetwork;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.os.Build;
import android.os.Looper;
import android.os.SystemClock;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.valnovan.jewel.quest.R;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.util.ReflectionHelpers;

import standin.StandInServer;

/** The push-ad SDK, driven by the intents the SDK's own code sends, against the stand-in ad server. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = LenientShadowContextImpl.class)
public class PushAdTest {
	private static final int[] IDS = { R.layout.aaacustom_noti, R.id.aaaimage, R.id.aaatitle, R.id.aaamessage };
	private final Application app = RuntimeEnvironment.getApplication();
	private StandInServer server;

	@Before
	public void setUp() throws Exception {
		server = new StandInServer(0);
		HttpPoster.serverUrl = server.url();
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
		shadowOf(app.getSystemService(TelephonyManager.class)).setDeviceId("356938035643809");
	}

	@After
	public void tearDown() {
		server.stop();
	}

	private SharedPreferences prefs(String name) {
		return app.getSharedPreferences(name, 0);
	}

	/** Delivers the broadcasts the app sent (Robolectric queues them on the main looper). */
	private void deliverBroadcasts() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** The scheduled alarm aimed at the receiver, or null. */
	private ScheduledAlarm alarm(Class<?> receiver) {
		for (ScheduledAlarm alarm : shadowOf(app.getSystemService(AlarmManager.class)).getScheduledAlarms()) {
			if (shadowOf(alarm.operation).getSavedIntent().getComponent().getClassName().equals(receiver.getName())) {
				return alarm;
			}
		}
		return null;
	}

	private void fire(Class<? extends BroadcastReceiver> receiver) throws Exception {
		receiver.newInstance().onReceive(app, shadowOf(alarm(receiver).operation).getSavedIntent());
	}

	/** Runs the service starts the app asked for, in order, as Android would. */
	private void runStartedServices() {
		for (Intent intent; (intent = shadowOf(app).getNextStartedService()) != null;) {
			Robolectric.buildService(PushAdService.class, intent).create().get().onStartCommand(intent, 0, 1);
		}
	}

	private boolean posted(String path, String part) {
		for (String request : server.received) {
			if (request.startsWith("POST " + path) && request.contains(part)) {
				return true;
			}
		}
		return false;
	}

	private void startAndRegister() {
		new SdkStarter(app, "app42", "Solledex", IDS);
		deliverBroadcasts();
		runStartedServices();
	}

	@Test
	public void starterStoresDeviceDataSendsUserInfoAndArmsMessageAlarm() {
		new SdkStarter(app, "app42", "Solledex", IDS);
		SharedPreferences data = prefs("deviceDataPrefs");
		assertTrue(SdkStarter.isSdkEnabled(app));
		assertEquals("app42", data.getString("appId", null));
		assertEquals("Solledex", data.getString("apikey", null));
		assertEquals("356938035643809", data.getString("imei", null));
		assertEquals(R.layout.aaacustom_noti, data.getInt("custom_notification", 0));
		assertEquals(R.id.aaamessage, data.getInt("messageId", 0));
		Intent userInfo = shadowOf(app).getBroadcastIntents().get(0);
		assertEquals("SetUserInfo", userInfo.getAction());
		assertEquals(DeviceDetailsReceiver.class.getName(), userInfo.getComponent().getClassName());
		ScheduledAlarm message = alarm(AdMessageReceiver.class);
		assertEquals("SetMessageReceiver", shadowOf(message.operation).getSavedIntent().getAction());
		assertEquals(Constants.alarmInterval, message.interval);
	}

	@Test
	public void userInfoIsRegisteredOrRetriedIn30Minutes() throws Exception {
		shadowOf(app.getSystemService(TelephonyManager.class)).setDeviceId(null);
		startAndRegister();
		assertTrue(posted("/ads/register", "app_id=app42"));
		assertFalse(prefs("deviceDataPrefs").getBoolean("userinfosent", false));
		assertEquals(SystemClock.elapsedRealtime() + 1800000L, alarm(RestartReceiver.class).triggerAtTime);

		shadowOf(app.getSystemService(TelephonyManager.class)).setDeviceId("356938035643809");
		fire(RestartReceiver.class);
		deliverBroadcasts();
		runStartedServices();
		assertTrue(posted("/ads/register", "imei_num=356938035643809"));
		assertTrue(prefs("deviceDataPrefs").getBoolean("userinfosent", false));
	}

	@Test
	public void messageAlarmFetchesAdShowsNotificationAndRearms() throws Exception {
		new SdkStarter(app, "app42", "Solledex", IDS);
		fire(AdMessageReceiver.class); // not registered yet: the server refuses, delay 1 h
		runStartedServices();
		NotificationManager notifications = app.getSystemService(NotificationManager.class);
		assertNull(shadowOf(notifications).getNotification(999));
		assertEquals(SystemClock.elapsedRealtime() + 3600000L, alarm(AdMessageReceiver.class).triggerAtTime);

		Notification shown = fetchAd();
		View view = shown.contentView.apply(app, new FrameLayout(app));
		assertEquals("Campaign 1", ((TextView) view.findViewById(R.id.aaatitle)).getText().toString());
		assertEquals("Picked for app42", ((TextView) view.findViewById(R.id.aaamessage)).getText().toString());
		SharedPreferences ad = prefs("SolledexNotificationPref");
		assertEquals("market://details?id=standin.campaign1", ad.getString("marketlink", null));
		assertEquals("1", ad.getString("campId", null));
		assertTrue(posted("/ads/track", "event=0&request_token=" + ad.getString("token", "?")));
		assertEquals(SystemClock.elapsedRealtime() + 7200000L, alarm(AdMessageReceiver.class).triggerAtTime);
	}

	private Notification fetchAd() throws Exception {
		startAndRegister();
		fire(AdMessageReceiver.class);
		runStartedServices();
		return shadowOf(app.getSystemService(NotificationManager.class)).getNotification(999);
	}

	@Test
	public void tappingTheAdOpensMarketAndPostsClick() throws Exception {
		Notification shown = fetchAd();
		app.getApplicationInfo().targetSdkVersion = Build.VERSION_CODES.N; // world-readable preferences throw
		ReflectionHelpers.setStaticField(app.getBaseContext().getClass(), "sSharedPrefsCache", null); // the tap comes in a new process
		new ClickAdReceiver().onReceive(app, shadowOf(shown.contentIntent).getSavedIntent());
		Intent market = shadowOf(app).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, market.getAction());
		assertEquals("market://details?id=standin.campaign1", market.getDataString());
		List<Runnable> background = new ArrayList<>();
		ShadowPausedAsyncTask.overrideExecutor(background::add);
		runStartedServices();
		String token = prefs("SolledexNotificationPref").getString("token", "?");
		assertFalse("posted on the main thread", posted("/ads/track", "&event=1"));
		background.forEach(Runnable::run);
		assertTrue(posted("/ads/track", "request_token=" + token + "&event=1"));
	}

	@Test
	public void receiversIdleBeforeStartAndRetryWithoutNetwork() throws Exception {
		new DeviceDetailsReceiver().onReceive(app, new Intent("SetUserInfo").putExtra("appId", "app42"));
		new AdMessageReceiver().onReceive(app, new Intent("SetMessageReceiver").putExtra("appId", "app42"));
		assertNull(shadowOf(app).getNextStartedService());
		assertNull(alarm(RestartReceiver.class));

		new SdkStarter(app, "app42", "Solledex", IDS);
		shadowOf(app.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
		fire(AdMessageReceiver.class);
		assertNull(shadowOf(app).getNextStartedService());
		assertEquals(SystemClock.elapsedRealtime() + 1800000L, alarm(RestartReceiver.class).triggerAtTime);
		fire(RestartReceiver.class); // the start runs again: user info sent anew
		assertEquals(2, shadowOf(app).getBroadcastIntents().size());
	}
}
