package com.belmetix.mobile.webview.device;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.util.Log;

/**
 * Keeps the device's last known location: started by getInstance, it takes the newest location the
 * enabled providers know and follows their updates until stop().
 */
public final class LocationTracker implements LocationListener {
	private static LocationTracker instance;
	private static Location lastLocation;
	private final LocationManager manager;

	private LocationTracker(Context context) {
		manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
		try {
			for (String provider : manager.getProviders(true)) {
				onLocationChanged(manager.getLastKnownLocation(provider));
				manager.requestLocationUpdates(provider, 60000, 100, this);
			}
		} catch (SecurityException e) {
			Log.e("Ads SDK", "No permission to read the location", e);
		}
	}

	public static LocationTracker getInstance(Context context) {
		if (instance == null) {
			instance = new LocationTracker(context.getApplicationContext());
		}
		return instance;
	}

	public static Location getLastLocation() {
		return lastLocation;
	}

	/** Stops following updates; the next getInstance starts again. */
	public void stop() {
		manager.removeUpdates(this);
		instance = null;
	}

	@Override
	public void onLocationChanged(Location location) {
		if (location != null && (lastLocation == null || location.getTime() >= lastLocation.getTime())) {
			lastLocation = location;
		}
	}

	@Override
	public void onStatusChanged(String provider, int status, Bundle extras) {
	}

	@Override
	public void onProviderEnabled(String provider) {
	}

	@Override
	public void onProviderDisabled(String provider) {
	}
}
