/*
 * Stand-in for the outside download-ticker SDK, which can't be had: it holds the context it is
 * handed.
 */
package com.solledex.downloadticker;

import android.content.Context;

public class a {
	public final Context context;

	public a(Context context) {
		this.context = context;
	}
}
