/*
 * Gathers app and device facts (label, version code and name, icon, OS version, model, brand and
 * locale), mostly as static helpers over the Context's PackageManager and android.os.Build. Text
 * that ends up in URLs or headers is percent-encoded through the private urlEncode. getAppUri and
 * getUserAgent combine these facts into the header strings that ReferrerTracker sends. getLocale
 * is an instance method so ConfigInfo can override it.
 */
package com.belmetix.mobile.webview.device;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageManager.NameNotFoundException;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.lang.reflect.Field;
import java.net.URLEncoder;

public class AppInfo {

	/**
	 * Created on the first getInstance call and reused after that.
	 */
	private static AppInfo instance;
	protected AppInfo(){}

	public static AppInfo getInstance(){
		if(instance == null){
			instance = new AppInfo();
		}
		if(instance == null) throw new IllegalStateException();
		return instance;
	}

	/**
	 * Returns null when the package cannot be found or has no label; a null context throws
	 * IllegalArgumentException.
	 */
	public static String getAppName(Context context) {
		String appName = null;
		if(context == null) throw new IllegalArgumentException();
		
		try{
			PackageManager pm = context.getPackageManager();
			ApplicationInfo ai = pm.getApplicationInfo(context.getPackageName(), 0);
			CharSequence applicationName = pm.getApplicationLabel(ai);
			if(applicationName != null){
				appName = applicationName.toString();
			}
		}
		catch (NameNotFoundException e){
			Log.e("Ads SDK", "Not able to found application name",e);
		}
		return appName;
	}

	/**
	 * A value of -1 means the package info could not be read.
	 */
	public static int getVersionCode(Context context){
		int versionCode = -1;
		if(context == null) throw new IllegalArgumentException();

		try{
			versionCode = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode; 
		}
		catch (NameNotFoundException e){
			Log.e("Ads SDK", "Application Version Code not found",e);
		}
		return versionCode;
	}

	public static String getVersionName(Context context){
		if(context == null) throw new IllegalArgumentException();
		String versionName = null;
		try{
			versionName = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName; 
		}
		catch (NameNotFoundException e){
			Log.e("Ads SDK", "Application Version Name not found",e);
		}
		// The name comes back already URL-encoded, and null when the package info is unavailable.
		return urlEncode(versionName);
	}

	public static String getAppUri(Context context){
		if(context == null) throw new IllegalArgumentException();
		String appName = getAppName(context);
		appName = appName == null ? null : urlEncode(appName);
		String uri = String.format("app://%s/%s/%s", appName, getVersionCode(context), getVersionName(context));
		return uri;
	}

	public final String getUserAgent(Context context) {
		String osVersion = urlEncode(Build.VERSION.RELEASE);
		String model = Build.MODEL != null ? urlEncode(Build.MODEL) : "";
		String brand = Build.BRAND != null ? urlEncode(Build.BRAND) : "";
		
		String locale = getLocale(context);

		// Model and brand become empty when Build reports null, and the brand value fills the
		// carrier slot.
		return String.format("os=Android %s; device=%s; carrier=%s; language=%s; sdk=android;",
				osVersion, model, brand, locale);
	}

	public static String getOsVersion(){
		return urlEncode(Build.VERSION.RELEASE);
	}

	/**
	 * Reads SDK_INT by reflection and falls back to the Build.VERSION.SDK string when the field
	 * cannot be read; an API 30 device returns "30".
	 */
	public static String getOsVersionCode(){
		int releaseCode = -1;
		try {
			Field field = Build.VERSION.class.getField("SDK_INT");
			releaseCode = field.getInt(Build.VERSION.class);
		}
		catch (NoSuchFieldException e) {
			Log.i("Ads SDK", "Current version of android doesn't support android.os.Build.VERSION.SDK_INT ",e);
		}
		catch (IllegalAccessException e) {
			Log.e("Ads SDK", "Current version of android doesn't support android.os.Build.VERSION.SDK_INT ",e);
		}

		return releaseCode != -1 ? Integer.toString(releaseCode) : Build.VERSION.SDK;
	}

	/**
	 * Throws NullPointerException when the configuration has no locale; ConfigInfo overrides this
	 * with a fallback.
	 */
	public String getLocale(Context context){
		if(context == null) throw new IllegalArgumentException("context is null");
		Configuration config = context.getResources().getConfiguration();
		return config.locale.toString();
	}

	private static String urlEncode(String source) {
		String result = source;
		if(source!=null){
			try {
				result = URLEncoder.encode(source,"UTF-8");
			} catch (UnsupportedEncodingException e) {
				Log.d("Ads SDK", "UTF-8 encoding not supported on device");
			}
		}
		return result;
	}


	public static String getAppIconPath(Context context) {
		String appIconPath = null;
		if(context == null) throw new IllegalArgumentException();
		Drawable appIconDrawable = null;
		try{
			// The icon is rendered only once into the app files directory, and later calls reuse
			// the existing file without comparing it to the current icon.
			File outputFile=new File(context.getFilesDir(), "PflxAppIcon.png");
			if(!outputFile.exists()) {

				appIconDrawable=context.getPackageManager()
						.getApplicationIcon(context.getPackageManager().getApplicationInfo(context.getPackageName(), 0));
				Bitmap appIcon;
				// A BitmapDrawable already holds pixels, so its bitmap is written as it is.
				if (appIconDrawable instanceof BitmapDrawable) {
					appIcon = ((BitmapDrawable) appIconDrawable).getBitmap();
				} else {
					// adaptive and vector icons hold no bitmap: draw one at the icon's own size
					appIcon = Bitmap.createBitmap(appIconDrawable.getIntrinsicWidth(),
							appIconDrawable.getIntrinsicHeight(), Bitmap.Config.ARGB_8888);
					appIconDrawable.setBounds(0, 0, appIcon.getWidth(), appIcon.getHeight());
					appIconDrawable.draw(new Canvas(appIcon));
				}

				FileOutputStream fos = new FileOutputStream( outputFile );
				// The quality argument of 100 has no effect, because PNG is lossless.
				appIcon.compress(Bitmap.CompressFormat.PNG, 100, fos);
				fos.flush();
				fos.close();
			}
			appIconPath = outputFile.getAbsolutePath();

		}
		catch (NameNotFoundException e) {
			Log.e("Ads SDK", "Not able to found application icon",e);
		}
		catch (IOException e) {
			Log.e("Ads SDK", "Not able to found application icon",e);
		}

		return appIconPath == null ? null : "file://" + appIconPath.toString();
	}
}
