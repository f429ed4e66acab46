/*
 * Robolectric tests of the Android start path. Building MainActivity must create the Game with a
 * callback bound to that activity, broadcast one install-shortcut request and start the push
 * service. The rate flow must record in the "Rating" preferences whether the user came back from
 * the store late enough. The config instruments the libGDX Android backend and this package, and
 * swaps in shadow classes so the game starts without a device. A boot broadcast must start the
 * push service the same way the activity does.
 */
package com.valnovan.jewel.quest;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;

import com.solledex.adnetwork.LenientShadowContextImpl;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowSystemClock;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = {"com.badlogic.gdx.backends.android", "com.valnovan.jewel.quest"},
		shadows = {ShadowAndroidGraphics.class, LenientShadowContextImpl.class})
public class AndroidStartTest {

	// Counts the install-shortcut broadcasts the shadow application recorded, so a repeated start
	// can be checked to add none.
	private static long shortcutBroadcasts(Application app) {
		return shadowOf(app).getBroadcastIntents().stream()
				.filter(i -> "com.android.launcher.action.INSTALL_SHORTCUT".equals(i.getAction())).count();
	}

	// Checks the push setup by its side effects: the app id and title resource id it stored in
	// "deviceDataPrefs", and an alarm it scheduled. The defaults null and 0 make a missing key
	// fail.
	private static void assertPushSdkStarted(Context context) {
		SharedPreferences device = context.getSharedPreferences("deviceDataPrefs", Context.MODE_PRIVATE);
		assertEquals("YOUR_SOLLEDEX_APP_ID", device.getString("appId", null));
		assertEquals(R.id.aaatitle, device.getInt("titleId", 0));
		AlarmManager alarms = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
		assertNotNull(shadowOf(alarms).getNextScheduledAlarm());
	}

	@Test
	public void mainActivityStartsGameAndSdks() {
		MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		Game game = (Game) activity.getApplicationListener();
		assertSame(activity, ((ActivityCallback) game.callback).activity);
		assertEquals(1, shortcutBroadcasts(activity.getApplication()));
		assertPushSdkStarted(activity);
		assertSame(activity.webViewSdk.k(), activity.webViewSdk.getHandedConfig());

		// A second activity on the same application must not send another shortcut broadcast, so
		// the count stays 1.
		Robolectric.buildActivity(MainActivity.class).setup();
		assertEquals(1, shortcutBroadcasts(activity.getApplication()));
	}

	@Test
	public void backKeyPathOpensRateScreenWhoseButtonsStoreRating() {
		MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		((Game) activity.getApplicationListener()).callback.showRate();
		Intent rate = shadowOf(activity).getNextStartedActivity();
		assertEquals(RateActivity.class.getName(), rate.getComponent().getClassName());
		assertTrue(activity.isFinishing());

		SharedPreferences rating = activity.getSharedPreferences("Rating", Context.MODE_PRIVATE);
		RateActivity later = Robolectric.buildActivity(RateActivity.class, rate).setup().get();
		later.findViewById(R.id.rate_later).performClick();
		assertFalse(rating.getBoolean("Rated", true));
		assertTrue(later.isFinishing());

		// With activity checking on, a started intent needs a registered handler, so the store
		// intent finds none and rate_now must leave the screen open.
		shadowOf(activity.getApplication()).checkActivities(true); // no store app
		RateActivity noStore = Robolectric.buildActivity(RateActivity.class, rate).setup().get();
		noStore.findViewById(R.id.rate_now).performClick();
		assertFalse(noStore.isFinishing());
		shadowOf(activity.getApplication()).checkActivities(false);

		// Only 4000 ms and 7000 ms away are tried, so the code's cut-off is pinned only to lie
		// somewhere between them.
		for (long away : new long[] {4000, 7000}) {
			RateActivity rateNow = Robolectric.buildActivity(RateActivity.class, rate).setup().get();
			rateNow.findViewById(R.id.rate_now).performClick();
			ShadowActivity.IntentForResult store = shadowOf(rateNow).getNextStartedActivityForResult();
			assertEquals("market://details?id=com.valnovan.jewel.quest", store.intent.getDataString());
			ShadowSystemClock.advanceBy(Duration.ofMillis(away));
			shadowOf(rateNow).receiveResult(store.intent, 0, null);
			// The default is the opposite of the expected value, so the key must really be stored:
			// 4000 expects false against a default of true, and 7000 expects true against a
			// default of false.
			assertEquals(away > 6500, rating.getBoolean("Rated", away <= 6500));
			assertTrue(rateNow.isFinishing());
		}
	}

	@Test
	public void bootStartsPushSdk() {
		Context context = RuntimeEnvironment.getApplication();
		context.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
		shadowOf(Looper.getMainLooper()).idle();
		assertPushSdkStarted(context);
	}
}
