package com.belmetix.mobile.webview;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.AdaptiveIconDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.ShapeDrawable;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Looper;

import com.belmetix.mobile.webview.cpi.ReferrerTracker;
import com.belmetix.mobile.webview.cpi.StatsEndpoint;
import com.belmetix.mobile.webview.device.ConfigInfo;
import com.belmetix.mobile.webview.sdk.SdkConfig;
import com.belmetix.mobile.webview.sdk.activities.NotificationProcessorActivity;
import com.valnovan.jewel.quest.R;

import java.io.File;
import java.net.URLDecoder;
import java.net.URLEncoder;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import standin.StandInServer;

/** The webview SDK pieces against the stand-in stats server. */
@RunWith(RobolectricTestRunner.class)
public class WebviewSdkTest {
	private final Application app = RuntimeEnvironment.getApplication();
	private StandInServer server;

	@Before
	public void setUp() throws Exception {
		server = new StandInServer(0);
		StatsEndpoint.productionUrl = server.url() + "/stats";
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
	}

	@After
	public void tearDown() {
		server.stop();
	}

	/** The decoded path segments of request i, after "GET /stats/event/". */
	private String[] event(int i) throws Exception {
		String[] parts = server.received.get(i).split(" ")[1].substring("/stats/event/".length()).split("/");
		for (int p = 0; p < parts.length; p++) {
			parts[p] = URLDecoder.decode(parts[p], "UTF-8");
		}
		return parts;
	}

	@Test
	public void installReferrerSendsReferrerAndInsEvents() throws Exception {
		String referrer = URLEncoder.encode("utm_source={\"ref\":\"belmetix\",\"srcid\":\"o7\",\"srctype\":\"push\","
				+ "\"ssid\":\"s1\",\"pid\":\"p1\",\"oid\":\"o9\"}&utm_medium=cpi", "UTF-8");
		ReferrerTracker.trackInstallReferrer(referrer, app);
		assertEquals(2, server.received.size());
		assertEquals("referrer", event(0)[0]);
		assertEquals(referrer, event(0)[1]);
		assertTrue(server.receivedHeaders.get(0).getFirst("X-Pflex-Agent").startsWith("os=Android "));
		assertTrue(server.receivedHeaders.get(0).getFirst("X-Pflex-Referer").startsWith("app://"));
		String[] ins = event(1);
		assertEquals("ins", ins[0]);
		JSONObject insEvent = new JSONObject(ins[1]);
		assertEquals("ins", insEvent.getString("etype"));
		assertEquals("com.valnovan.jewel.quest", insEvent.getString("appid"));
		assertEquals("p1", insEvent.getString("pid"));
		assertEquals("[{\"oid\":\"o7\"}]", ins[2]);
		assertEquals("{\"oids\":[\"o9\"]}", ins[3]);
		assertNotNull(server.receivedHeaders.get(1).getFirst("X-Pflex-Referer"));

		ReferrerTracker.trackInstallReferrer(URLEncoder.encode("utm_source=&utm_medium=cpi", "UTF-8"), app);
		assertEquals(3, server.received.size());
		assertEquals("referrer", event(2)[0]);
		ReferrerTracker.trackInstallReferrer(null, app);
		assertEquals(3, server.received.size());

		ReferrerTracker.trackInstallReferrer(URLEncoder.encode("utm_source={\"ref\":\"belmetix\",\"srcid\":\"o7\","
				+ "\"srctype\":\"push\"}", "UTF-8"), app);
		assertEquals("{\"oids\":[\"o7\"]}", event(4)[3]); // no oid: the srcid stands
	}

	private Activity notificationClick(String displayedOffers) {
		Intent click = new Intent(app, NotificationProcessorActivity.class).putExtra("packageName", "com.example.offer")
				.putExtra("displayedoffers", displayedOffers).putExtra("oid", "o1")
				.putExtra("appurl", "market://details?id=com.example.offer");
		return Robolectric.buildActivity(NotificationProcessorActivity.class, click).setup().get();
	}

	private void installed(String packageName) {
		app.sendBroadcast(new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:" + packageName)));
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void notificationClickSendsClickOpensStoreAndReportsTheInstall() throws Exception {
		Activity activity = notificationClick("[{\"oid\":\"o1\"}]");
		assertEquals("clksdk", event(0)[0]);
		assertEquals("clksdk", new JSONObject(event(0)[1]).getString("etype"));
		assertEquals("com.example.offer", new JSONObject(event(0)[1]).getString("appid"));
		assertEquals("{\"oids\":[\"o1\"]}", event(0)[3]);
		assertEquals("market://details?id=com.example.offer", shadowOf(activity).getNextStartedActivity().getDataString());
		installed("com.example.other");
		assertEquals(1, server.received.size());
		installed("com.example.offer");
		assertEquals(2, server.received.size());
		assertEquals("inspub", event(1)[0]);
		assertEquals("[{\"oid\":\"o1\"}]", event(1)[2]);
	}

	@Test
	public void badOffersJsonSendsNoEvent() {
		notificationClick("not json");
		installed("com.example.offer");
		assertTrue(server.received.isEmpty());
	}

	@Test
	public void configJsonDescribesAppDeviceProfileAndLocation() throws Exception {
		// Robolectric's package manager does not read the manifest's icon: hand it the app's own.
		shadowOf(app.getPackageManager()).setApplicationIcon(app.getPackageName(), app.getDrawable(R.drawable.icon));
		SdkConfig.getInstance(app).setProfile(null);
		JSONObject bare = new JSONObject(ConfigInfo.getSharedInstance().buildConfigJson(app));
		assertFalse(bare.has("PostalCode") || bare.has("AgeRange") || bare.has("Location"));

		SdkConfig.getInstance(app).setProfile(new SdkConfig.Profile("10001", "CA", "25-34"));
		shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
		LocationManager locations = app.getSystemService(LocationManager.class);
		shadowOf(locations).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
		Location here = new Location(LocationManager.GPS_PROVIDER);
		here.setLatitude(48.5);
		here.setLongitude(2.25);
		here.setAccuracy(10);
		shadowOf(locations).setLastKnownLocation(LocationManager.GPS_PROVIDER, here);
		JSONObject json = new JSONObject(ConfigInfo.getSharedInstance().buildConfigJson(app));
		assertEquals("Jewel Quest", json.getString("AppName"));
		String icon = json.getString("AppIconPath");
		assertEquals("file://" + new File(app.getFilesDir(), "PflxAppIcon.png").getAbsolutePath(), icon);
		assertTrue(new File(icon.substring("file://".length())).length() > 0);
		assertEquals(1, json.getInt("AppVersionCode"));
		assertEquals("1.0", json.getString("AppVersionName"));
		assertEquals("en_US", json.getString("Locale"));
		assertEquals("35", json.getString("OsVersionCode"));
		assertTrue(json.getString("UserAgent").startsWith("os=Android " + json.getString("OsVersion") + ";"));
		assertEquals("zip=10001;country=CA", json.getString("PostalCode"));
		assertEquals("min=25;max=34", json.getString("AgeRange"));
		assertEquals("48.5;2.25;10.0", json.getString("Location"));

		new File(icon.substring("file://".length())).delete();
		ShapeDrawable layer = new ShapeDrawable();
		layer.setIntrinsicWidth(108);
		layer.setIntrinsicHeight(108);
		Drawable adaptive = new AdaptiveIconDrawable(new ColorDrawable(Color.BLUE), layer);
		shadowOf(app.getPackageManager()).setApplicationIcon(app.getPackageName(), adaptive);
		json = new JSONObject(ConfigInfo.getSharedInstance().buildConfigJson(app));
		assertTrue(new File(json.getString("AppIconPath").substring("file://".length())).length() > 0);
	}
}
