/*
 * Stand-in for the outside webview SDK core's instance, which can't be had: it holds its config and
 * the config handed back to it; g() says no config is to be applied, and j() has no publisher ids.
 */
package com.belmetix.mobile.webview.sdk;

import android.app.Application;

public class d {
	private final SdkConfig config;
	private SdkConfig handed;
	private final com.belmetix.mobile.webview.b.a info = new com.belmetix.mobile.webview.b.a(null, null);

	public d(Application application) {
		config = SdkConfig.getInstance(application);
	}

	public SdkConfig k() {
		return config;
	}

	public boolean g() {
		return false;
	}

	public void a(SdkConfig sdkConfig) {
		handed = sdkConfig;
	}

	public SdkConfig getHandedConfig() {
		return handed;
	}

	public com.belmetix.mobile.webview.b.a j() {
		return info;
	}
}
