package com.obtefen.referrer;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Looper;
import android.provider.Settings;

import java.math.BigInteger;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import standin.StandInServer;

/** Install tracking against the stand-in install tracker. */
@RunWith(RobolectricTestRunner.class)
public class InstallTrackingTest {
	private final Application app = RuntimeEnvironment.getApplication();
	private StandInServer server;
	private final List<Runnable> background = new ArrayList<>();

	@Before
	public void setUp() throws Exception {
		ShadowPausedAsyncTask.overrideExecutor(background::add);
		server = new StandInServer(0);
		SendDataService.serverUrl = server.url() + "/beta/adnetwork/install.php";
		Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "a1b2c3");
	}

	@After
	public void tearDown() {
		server.stop();
	}

	/** Sends the referrer broadcast and runs the service start the receiver asks for, then its background work. */
	private SendDataService installReferrer(String referrer) {
		app.sendBroadcast(new Intent("com.android.vending.INSTALL_REFERRER").putExtra("referrer", referrer));
		shadowOf(Looper.getMainLooper()).idle();
		Intent start = shadowOf(app).getNextStartedService();
		assertEquals(SendDataService.class.getName(), start.getComponent().getClassName());
		int sent = server.received.size();
		SendDataService service = Robolectric.buildService(SendDataService.class, start).create().startCommand(0, 1).get();
		assertEquals("posted on the main thread", sent, server.received.size());
		background.forEach(Runnable::run);
		background.clear();
		return service;
	}

	/** The retry alarm armed now, if any. */
	private ScheduledAlarm retryAlarm() {
		return shadowOf(app.getSystemService(AlarmManager.class)).peekNextScheduledAlarm();
	}

	@Test
	public void referrerIsRetriedEveryTwoHoursUntilTheTrackerAnswersOne() throws Exception {
		String good = SendDataService.serverUrl;
		SendDataService.serverUrl = server.url() + "/elsewhere";
		String referrer = "utm_source=store&utm_medium=banner&utm_term=gems&utm_content=ad1&utm_campaign=winter";
		assertFalse(shadowOf(installReferrer(referrer)).isStoppedBySelf());
		assertEquals(1, server.received.size());
		assertEquals(1000L * 60 * 60 * 2, retryAlarm().interval);

		ConnectivityManager connectivity = app.getSystemService(ConnectivityManager.class);
		NetworkInfo network = connectivity.getActiveNetworkInfo();
		shadowOf(connectivity).setActiveNetworkInfo(null);
		shadowOf(app.getSystemService(AlarmManager.class)).getNextScheduledAlarm();
		installReferrer(referrer);
		assertEquals(1, server.received.size());
		assertEquals(1000L * 60 * 60 * 2, retryAlarm().interval);

		shadowOf(connectivity).setActiveNetworkInfo(network);
		SendDataService.serverUrl = good;
		SendDataService service = installReferrer(referrer);
		assertEquals("winter", app.getSharedPreferences("referrer", Context.MODE_PRIVATE).getString("utm_campaign", null));
		String md5 = String.format("%032x", new BigInteger(1, MessageDigest.getInstance("MD5").digest("a1b2c3".getBytes())));
		assertEquals("POST /beta/adnetwork/install.php uuid=" + md5 + "&package_name=com.valnovan.jewel.quest&" + referrer,
				server.received.get(1));
		assertTrue(shadowOf(service).isStoppedBySelf());
		assertNull(retryAlarm());
	}

	@Test
	public void shortcutIsSentOnce() {
		app.getApplicationInfo().targetSdkVersion = Build.VERSION_CODES.N; // world-readable preferences throw
		new IconShortcutCreator(app);
		new IconShortcutCreator(app);
		List<Intent> sent = shadowOf(app).getBroadcastIntents();
		assertEquals(1, sent.size());
		Intent install = sent.get(0);
		assertEquals("com.android.launcher.action.INSTALL_SHORTCUT", install.getAction());
		assertEquals("Playtime", install.getStringExtra(Intent.EXTRA_SHORTCUT_NAME));
		assertNotNull(install.getParcelableExtra(Intent.EXTRA_SHORTCUT_ICON));
		Intent market = install.getParcelableExtra(Intent.EXTRA_SHORTCUT_INTENT);
		assertEquals("market://search?q=pub:Example+Games", market.getDataString());
		assertTrue(app.getSharedPreferences("icon_ad", Context.MODE_PRIVATE).getBoolean("icon_created", false));
	}
}
