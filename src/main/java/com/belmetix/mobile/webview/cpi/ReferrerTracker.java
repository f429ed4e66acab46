/*
 * Reports app-install attribution to a stats server from an install-referrer string.
 * trackInstallReferrer first forwards the raw referrer. It then decodes the referrer as a query
 * string and reads utm_source as JSON. When its ref names belmetix, it sends an install event
 * whose URL carries three separately encoded JSON segments. The server base comes from
 * StatsEndpoint, the headers describe the app and device through AppInfo, and every request goes
 * out through sendAsync.
 */
package com.belmetix.mobile.webview.cpi;

import android.content.Context;
import android.util.Log;
import android.webkit.WebView;

import com.belmetix.mobile.webview.device.AppInfo;
import com.belmetix.mobile.webview.device.HttpTask;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.RejectedExecutionException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class ReferrerTracker {

	public static void trackInstallReferrer(String referrerUrl, Context context) throws JSONException{

		StatsEndpoint.Environment environment = StatsEndpoint.Environment.ProductionEnvironment;

		// The raw referrer event is sent before any parsing, so it still goes out even when
		// utm_source turns out to be missing or malformed.
		if (referrerUrl != null && !"".equals(referrerUrl)) {
			String url = getEnvironmentUrl(environment) + "/event/referrer/" + urlEncode(referrerUrl);
			sendAsync(url, getRequestHeaders(context));
		}

		// A null referrer decodes to null and parses to an empty map, which leads to the log
		// branch at the end.
		Map<String,String> map = parseQuery(urlDecode(referrerUrl));
		String utmSourceString = map.get("utm_source");
		if (utmSourceString != null && !"".equals(utmSourceString)) {
			JSONObject utmSource = new JSONObject(utmSourceString);
			// A missing ref key makes get throw JSONException out of this method, and a non-string
			// value fails the cast.
			String referrer = (String) utmSource.get("ref");


			if ("belmetix".equalsIgnoreCase(referrer)) {

				String insUrl = getEnvironmentUrl(environment);
				String srcid = utmSource.optString("srcid");
				String srcType = utmSource.optString("srctype");
				String ssid = utmSource.optString("ssid");


				// Make Json
				JSONObject eventJson = new JSONObject();
				eventJson.put("etype", "ins");
				eventJson.put("srctype", srcType);
				eventJson.put("appid", context.getPackageName());
				eventJson.put("eparent", "install");

				if (ssid != null) {
					eventJson.put("ssid", ssid);
				}

				// For appymail sources, the pid, displayedoffers and oid values in utm_source are
				// all ignored.
				if (!"appymail".equalsIgnoreCase(srcType)) {
					String pid = utmSource.optString("pid");
					if (pid != null) {
						eventJson.put("pid", pid);
					}
				}

				// Defaults to a single offer built from srcid, for example [{"oid":"42"}] for
				// srcid 42. It is replaced wholesale by the displayedoffers array from utm_source
				// when that key is present.
				JSONArray displayedOffers = new JSONArray();

				JSONObject offer = new JSONObject();
				offer.put("oid", srcid);
				displayedOffers.put(offer);

				if ( (! "appymail".equalsIgnoreCase(srcType)) && getJsonValue(utmSource, "displayedoffers") != null) {
					displayedOffers = (JSONArray) getJsonValue(utmSource, "displayedoffers");
				}

				JSONArray oids = new JSONArray();
				oids.put(srcid);

				// optString with a null fallback returns null only when oid is absent, so an
				// explicit oid replaces the srcid entry.
				if ( (! "appymail".equalsIgnoreCase(srcType)) && utmSource.optString("oid", null) != null) {
					oids = new JSONArray();
					oids.put(utmSource.optString("oid"));
				}

				JSONObject oidsJson = new JSONObject();
				oidsJson.put("oids", oids);

				// Each JSON segment is URL-encoded on its own, which turns its slashes into %2F so
				// they cannot split the path into extra segments.
				String send = insUrl + "/event/ins/" + urlEncode(eventJson.toString()) + "/" 
						+ urlEncode(displayedOffers.toString()) + "/"
						+ urlEncode(oidsJson.toString());
				sendAsync(send, getRequestHeaders(context));
			}
		} else {
			Log.i("Ads SDK", "utm_source string is empty");
		}
	}

	/**
	 * Splits on & and then on =, keeping only the piece between the first and second = as the
	 * value; for example, a=1&b&c=2=3 gives {a=1, b=null, c=2}. Values are not decoded here, and a
	 * repeated key keeps its last value.
	 */
	private static Map<String,String> parseQuery(String query) {
		Map<String,String> result = new HashMap<String,String>();
		if (query == null) {
			return result;
		}
		String[] pairs = query.split("&");

		for (String pair : pairs) {
			String[] assignment = pair.split("=");
			if (assignment.length > 1) {
				result.put(assignment[0], assignment[1]);
			} else if (assignment.length == 1) {
				result.put(assignment[0], null);
			}
		}

		return result;
	}

	public static String getEnvironmentUrl(StatsEndpoint.Environment environment){
		StatsEndpoint endpoint = new StatsEndpoint();
		endpoint.setEnvironment(environment);
		return endpoint.getUrl();
	}

	/**
	 * Creating a WebView just to read its default user-agent string ties this call to the main
	 * thread, as Android requires for WebView.
	 */
	public static Map<String, String> getRequestHeaders(Context context){ 
		Map<String, String> headers = new HashMap<String, String>();
		AppInfo info = AppInfo.getInstance();
		headers.put("X-Pflex-Referer", AppInfo.getAppUri(context));
		headers.put("X-Pflex-Agent", info.getUserAgent(context));
		headers.put("User-Agent", new WebView(context).getSettings().getUserAgentString());
		return headers;
	}

	/**
	 * If the executor refuses the task, the request is dropped without a retry or a log entry.
	 */
	public static void sendAsync(String url, Map<String, String> headers){
		try {
			new HttpTask().execute(url, true, headers);
		}
		catch(RejectedExecutionException rex) {
		}
	}

	/**
	 * Returns the input unchanged when it is null or when UTF-8 is unavailable; spaces become +.
	 */
	public static String urlEncode(String source) {
		if(source!=null){
			try {
				source = URLEncoder.encode(source,"UTF-8");
			} catch (UnsupportedEncodingException e) {
				Log.e("Ads SDK", "UTF-8 encoding not supported on device");
			}
		}
		return source;
	}

	private static String urlDecode(String source) {
		if(source!=null){
			try {
				source = URLDecoder.decode(source, "UTF-8");
			} catch (UnsupportedEncodingException e) {
				Log.e("Ads SDK", "UTF-8 encoding not supported on device");
			}
		}
		return source;
	}

	private static Object getJsonValue(JSONObject json, String key){
		Object json_object = null;
		try {
			json_object = json.get(key);
		}
		catch (JSONException e) {
			Log.e("Ads SDK","Not able to found key in json object. Key : " + key);
		}
		return json_object;
	}
}
