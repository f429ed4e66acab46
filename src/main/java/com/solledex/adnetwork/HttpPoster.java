package com.solledex.adnetwork;

import android.content.Context;

import java.io.IOException;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;

/** Form POSTs to the ad server; each returns the answer's entity. */
public final class HttpPoster {

	/** The ad server's address (setting; runs and tests point it at a stand-in). */
	public static String serverUrl = "http://adserver.example.com";

	public static HttpEntity requestAd(final List<NameValuePair> params, final Context context)
			throws IOException {
		return post("/ads/request", params);
	}

	public static HttpEntity registerUser(final List<NameValuePair> params, final Context context)
			throws IOException {
		return post("/ads/register", params);
	}

	public static HttpEntity trackImpression(final List<NameValuePair> params,
			final Context context) throws IOException {
		return post("/ads/track", params);
	}

	private static HttpEntity post(final String path, final List<NameValuePair> params)
			throws IOException {
		DebugLog.log("HttpPoster " + path + " " + params);
		final HttpPost post = new HttpPost(serverUrl + path);
		post.setEntity(new UrlEncodedFormEntity(params, "UTF-8"));
		return new DefaultHttpClient().execute(post).getEntity();
	}
}
