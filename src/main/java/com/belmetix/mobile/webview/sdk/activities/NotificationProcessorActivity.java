/*
 * Tracks the funnel from a notification offer to an app install. On creation it reads packageName,
 * displayedoffers and oid from the launching intent's extras and sends a clksdk click event. It
 * then registers a receiver for newly added packages and opens the store page named by the appurl
 * extra. When the system reports that the same package was added, the inner receiver sends an
 * inspub event built from the same three values. Each event is sent through
 * ReferrerTracker.sendAsync only when both a URL and request headers were obtained, and the
 * receiver lives only until onDestroy unregisters it.
 */
package com.belmetix.mobile.webview.sdk.activities;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import com.belmetix.mobile.webview.cpi.ReferrerTracker;
import com.belmetix.mobile.webview.cpi.StatsEndpoint;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NotificationProcessorActivity extends Activity {
	private List<String> packageNames;
	private PackageAddedReceiver packageAddedReceiver;
	@Override
	public void onCreate( Bundle bundle )
	{
		super.onCreate( bundle );
		
		packageNames = new ArrayList<String>();
		
		// The launching intent must carry extras: getExtras() returns null when it has none, and
		// this line would then throw.
		String packageName = getIntent().getExtras().getString("packageName");
		packageNames.add(packageName);
		String displayedoffers = getIntent().getExtras().getString("displayedoffers");
		String oid = getIntent().getExtras().getString("oid");
		
		// A null URL (from a JSON failure) or null headers only skips the click event; the
		// receiver and store launch below still happen.
		String url = createClickUrl(packageName, displayedoffers, oid);
		Map<String, String> headers = ReferrerTracker.getRequestHeaders(getApplicationContext());
		if (url != null && headers != null)
			ReferrerTracker.sendAsync(url, headers);
		
		packageNames.add(packageName);
		
		IntentFilter intentFilter = new IntentFilter(Intent.ACTION_PACKAGE_ADDED);
		// ACTION_PACKAGE_ADDED broadcasts carry a package: URI as their data, so without this
		// scheme the filter would match none of them.
		intentFilter.addDataScheme("package");
		
		// The constructor takes oid before displayedoffers, the reverse of the order in which they
		// were read.
		packageAddedReceiver = new PackageAddedReceiver(packageName, oid, displayedoffers);
		registerReceiver(packageAddedReceiver, intentFilter);
		
		String appurl = getIntent().getExtras().getString("appurl");
		// A null or empty appurl skips the store launch and only logs, while the receiver stays
		// registered.
		if(appurl != null && !"".equals(appurl))
		{
			Intent storeIntent = new Intent(Intent.ACTION_VIEW);
	    	storeIntent.setData(Uri.parse(appurl));
	    	startActivity(storeIntent);
		}
		else
			Log.i("Belmetix SDK","Not able to launch market page for app as appurl is empty");
	}

	@Override
	protected void onDestroy()
	{
		// Undoes the registration from onCreate so the receiver does not outlive the activity.
		unregisterReceiver(packageAddedReceiver);
		super.onDestroy();
	}
	
	/**
	 * Builds base + /event/clksdk/<event>/<offers>/<oids>. Each segment is a JSON text passed
	 * through ReferrerTracker.urlEncode.
	 */
	private String createClickUrl(String pkgName, String displayedoffers, String oid)
	{
		try
		{
			String baseUrl = ReferrerTracker.getEnvironmentUrl(StatsEndpoint.Environment.ProductionEnvironment);
			
			com.belmetix.mobile.webview.b.a info = com.belmetix.mobile.webview.sdk.b.c(getApplication()).j();
			
			JSONObject eventJson = new JSONObject();
			eventJson.put("etype", "clksdk");
			eventJson.put("srctype", "notification");
			eventJson.put("appid", pkgName);
			eventJson.put("eparent", "install");
			eventJson.put("ssid", info.a());
			eventJson.put("pid", info.b());
			
			// displayedoffers must be JSON array text; malformed text throws a JSONException,
			// which is caught below and turns the result into null.
			JSONArray displayedOffersJson = new JSONArray(displayedoffers);
			
			JSONArray oidsArr = new JSONArray();
			oidsArr.put(oid);
			JSONObject oidsJson = new JSONObject();
			oidsJson.put("oids", oidsArr);
			
			// For oid "7", the last segment is the encoded form of {"oids":["7"]}.
			String url = baseUrl + "/event/clksdk" + "/" + ReferrerTracker.urlEncode(eventJson.toString()) + "/" + ReferrerTracker.urlEncode(displayedOffersJson.toString()) + "/" + ReferrerTracker.urlEncode(oidsJson.toString());
			
			return url;
		}
		catch(JSONException jex)
		{
			Log.e("Belmetix SDK", "Not able to create json url for clksdk " + jex.getMessage());
			// Callers read null as a signal to skip sending the event.
			return null;
		}
	}
	
	/**
	 * Keeps the values captured in onCreate so the install event describes the same offer as the
	 * click event.
	 */
	final class PackageAddedReceiver extends BroadcastReceiver
	{
		private String packageName;
		private String displayedOffers;
		private String oid;
		
		public PackageAddedReceiver(String pkgName, String oid, String displayedOffers)
		{
			this.packageName = pkgName;
			this.oid = oid;
			this.displayedOffers = displayedOffers;
		}
		
		@Override
		public final void onReceive(Context context, Intent intent) 
		{
			String pkgName = extractPackageName(intent);
			// Calling equals on the stored name copes with a broadcast that has no data URI,
			// because a null pkgName simply fails the match.
			if(packageName.equals(pkgName))
				{
					Log.i("Belmetix SDK","Received the message with package name: " + pkgName);
					
					// Each matching broadcast sends one more event, and the receiver stays
					// registered afterwards.
					String url = createInspubUrl(pkgName);
					Map<String, String> headers = ReferrerTracker.getRequestHeaders(context);
					if (url != null && headers != null)
						ReferrerTracker.sendAsync(url, headers);
				}
		}
		
		private String createInspubUrl(String pkgName)
		{
			try
			{
				String baseUrl = ReferrerTracker.getEnvironmentUrl(StatsEndpoint.Environment.ProductionEnvironment);
				
				// getApplication() resolves to the enclosing activity, since this inner class is
				// not static.
				com.belmetix.mobile.webview.b.a info = com.belmetix.mobile.webview.sdk.b.c(getApplication()).j();
				
				JSONObject eventJson = new JSONObject();
				eventJson.put("etype", "inspub");
				eventJson.put("srctype", "notification");
				eventJson.put("appid", pkgName);
				eventJson.put("eparent", "install");
				eventJson.put("ssid", info.a());
				eventJson.put("pid", info.b());
				
				JSONArray displayedOffersJson = new JSONArray(displayedOffers);
				
				JSONArray oidsArr = new JSONArray();
				oidsArr.put(oid);
				JSONObject oidsJson = new JSONObject();
				oidsJson.put("oids", oidsArr);
				
				// Same three encoded segments as the click URL, but under /event/inspub.
				String url = baseUrl + "/event/inspub" + "/" + ReferrerTracker.urlEncode(eventJson.toString()) + "/" + ReferrerTracker.urlEncode(displayedOffersJson.toString()) + "/" + ReferrerTracker.urlEncode(oidsJson.toString());
				
				return url;
			}
			catch(JSONException jex)
			{
				Log.e("Belmetix SDK", "Not able to create json url for inspub " + jex.getMessage());
				return null;
			}
		}
	}
	
	/**
	 * For an added package the intent data is package:<name>, so the scheme-specific part is the
	 * bare name; returns null when the intent has no data.
	 */
	protected static String extractPackageName(Intent intent)
    {
        Uri data = intent.getData();
        return (data != null) ? data.getSchemeSpecificPart() : null;
    }
}
