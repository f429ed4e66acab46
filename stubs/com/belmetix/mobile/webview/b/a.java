/*
 * Stand-in for the outside webview SDK core's publisher info, which can't be had: a() is the session
 * id and b() the publisher id it was handed.
 */
package com.belmetix.mobile.webview.b;

public class a {
	private final String ssid, pid;

	public a(String ssid, String pid) {
		this.ssid = ssid;
		this.pid = pid;
	}

	public String a() {
		return ssid;
	}

	public String b() {
		return pid;
	}
}
