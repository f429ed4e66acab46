package com.belmetix.mobile.webview.device;

import android.os.AsyncTask;
import android.util.Log;

import java.util.Map;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.params.HttpClientParams;
import org.apache.http.impl.client.DefaultHttpClient;

/**
 * Sends one GET request in the background, run as execute(url, followRedirects, headers); the
 * result is the answer's status code, or -1 when the request failed.
 */
public final class HttpTask extends AsyncTask<Object, Void, Integer> {

	@SuppressWarnings("unchecked")
	@Override
	protected Integer doInBackground(Object... params) {
		String url = (String) params[0];
		HttpGet request = new HttpGet(url);
		HttpClientParams.setRedirecting(request.getParams(), (Boolean) params[1]);
		for (Map.Entry<String, String> header : ((Map<String, String>) params[2]).entrySet()) {
			request.addHeader(header.getKey(), header.getValue());
		}
		try {
			HttpResponse response = new DefaultHttpClient().execute(request);
			return response.getStatusLine().getStatusCode();
		} catch (Exception e) {
			Log.e("Ads SDK", "Not able to send request " + url, e);
			return -1;
		}
	}
}
