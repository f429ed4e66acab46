/*
 * Stand-in for the outside webview SDK core's entry point, which can't be had: b and c both return
 * the one SDK instance of the application.
 */
package com.belmetix.mobile.webview.sdk;

import android.app.Application;

public class b {
	private static d instance;

	public static d b(Application application) {
		if (instance == null) {
			instance = new d(application);
		}
		return instance;
	}

	public static d c(Application application) {
		return b(application);
	}
}
