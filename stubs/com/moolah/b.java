/*
 * Stand-in for the outside moolah SDK's starter, which can't be had: it holds the context and app
 * key it is handed, and a() marks it started.
 */
package com.moolah;

import android.content.Context;

public class b {
	public final Context context;
	public final String appKey;
	public boolean started;

	public b(Context context, String appKey) {
		this.context = context;
		this.appKey = appKey;
	}

	public void a() {
		started = true;
	}
}
