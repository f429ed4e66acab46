/*
 * Assembles a JSON snapshot of app, device, locale, postal, age-range and location details,
 * reusing AppInfo's helpers and reading user profile values through SdkConfig. buildConfigJson is
 * the entry point. It stops LocationTracker before collecting fields, then reads the last location
 * it stored. The shared instance is a lazily created singleton separate from AppInfo's, and
 * getSharedInstance and getOrCreateInstance return the same object.
 */
package com.belmetix.mobile.webview.device;

import android.app.Application;
import android.content.Context;
import android.content.res.Configuration;
import android.location.Location;
import android.util.Log;

import java.util.Properties;

import com.belmetix.mobile.webview.sdk.SdkConfig;

import org.json.JSONException;
import org.json.JSONObject;

public final class ConfigInfo extends AppInfo{
	private static ConfigInfo instance;
	private Properties properties;
	
	public static ConfigInfo getSharedInstance(){
		if(instance == null){
			instance = getOrCreateInstance();
		}
		if(instance == null) throw new IllegalStateException();
		return instance;
	}

	public static ConfigInfo getOrCreateInstance() {
		if(instance == null) instance = new ConfigInfo();
		return instance;
	}

	private ConfigInfo(){
	}

	/**
	 * Produces a value only when the profile's zip code resolves to non-null, and the country
	 * defaults to US, giving for example zip=12345;country=US; otherwise it returns null.
	 */
	public static String getPostalCode(Context context) {
		SdkConfig sdkConfig = SdkConfig.getInstance((Application) context.getApplicationContext());
		String zip = null;
		String country = null;
		String postalCode = null;
		if(sdkConfig.hasConfig()) {
			zip = sdkConfig.resolve(sdkConfig.getProfile().getZipCode());
			if (zip != null) {
				String tmpCountry = sdkConfig.getProfile().getCountryCode();
				if (tmpCountry != null) {
					country = sdkConfig.resolve(tmpCountry);
				}
			}
		}
		if(zip != null) {
			postalCode = String.format("zip=%s;country=%s", zip, country != null ? country : "US");
		}
		return postalCode;
	}

	/**
	 * Unlike AppInfo's version, a configuration with no locale falls back to SdkConfig's default
	 * locale instead of throwing.
	 */
	@Override
	public final String getLocale(Context context) {
		if(context == null) throw new IllegalArgumentException("context is null");
		Configuration config = context.getResources().getConfiguration();
        String locale=null;
        if (config.locale!=null) {
            locale=config.locale.toString();
        }
        else {
            locale=SdkConfig.getInstance((Application) context.getApplicationContext()).getDefaultLocale();
        }
		return locale;
	}
	
	public final void clearProperties(){
		properties = null;
	}

	/**
	 * Formats the last known fix as latitude;longitude;accuracy in metres, for example
	 * 40.7;-74.0;12.5, or returns null when no fix is stored.
	 */
	private static String getLocation(Context context) {
		LocationTracker.getInstance(context);
		Location location = LocationTracker.getLastLocation();
		if(location != null){
			return Double.toString(location.getLatitude()) + ";" + Double.toString(location.getLongitude()) + ";" + Float.toString(location.getAccuracy());
		}
		else {
			return null; 
		}
	}

	/**
	 * A JSONException stops filling fields but still returns the JSON built so far. Fields whose
	 * value is null are left out, because org.json's put removes a key when given null.
	 */
	public final String buildConfigJson(Context context){
		String configJson = "";

		LocationTracker locationTracker = LocationTracker.getInstance(context);
		// The tracker is stopped before any field is read, but the last location it recorded is
		// still read further down.
		locationTracker.stop();
		JSONObject json = new JSONObject();
		try {
			json.put("AppName", getAppName(context));
			json.put("AppIconPath", getAppIconPath(context));
			json.put("AppVersionCode", getVersionCode(context));
			json.put("AppVersionName", getVersionName(context));
			json.put("Locale", getLocale(context));
			json.put("OsVersion", getOsVersion());
			json.put("OsVersionCode", getOsVersionCode());
			json.put("PostalCode", getPostalCode(context));
			json.put("UserAgent", getUserAgent(context));

			Application application = (Application) context.getApplicationContext();
			SdkConfig sdkConfig = SdkConfig.getInstance(application);
			String ageRangeStr = null;
			if(sdkConfig.hasConfig()){
				String ageRange = sdkConfig.getProfile().getAgeRangeCode();
				if(ageRange != null) ageRangeStr = sdkConfig.resolve(ageRange);
			}
			String minAge = null;
			String maxAge = null;

			// The resolved text must be 65+ or contain a dash. For example, 25-34 becomes
			// min=25;max=34, and 65+ becomes min=65;max=150.
			if(ageRangeStr != null){
				if(ageRangeStr.equals("65+")) {
					minAge = "65";
					maxAge = "150";
				}
				else {
					String[] ageRange = ageRangeStr.split("-");
					minAge = ageRange[0];
					maxAge = ageRange[1];
				}
			}

			json.put("AgeRange", ageRangeStr != null? String.format("min=%s;max=%s", minAge, maxAge) : null);

			// The Location key appears only when a fix is known.
			if(ConfigInfo.getLocation(context) != null){
				json.put("Location", ConfigInfo.getLocation(context));
			}
		}
		catch (JSONException e){
			Log.e("Ads SDK", "Exception in creating version config");
		}

		configJson = json.toString();
		return configJson;
	}

}
