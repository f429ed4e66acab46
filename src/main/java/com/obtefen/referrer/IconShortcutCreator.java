package com.obtefen.referrer;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.util.Log;

import java.io.InputStream;

public final class IconShortcutCreator {
	/** Context passed in by the caller */
	private Context appContext;
	private Intent installIntent;

	public IconShortcutCreator(Context context) {
		Log.d("check", "iconad started");
		SharedPreferences iconPrefs = context.getSharedPreferences("icon_ad",
				Context.MODE_PRIVATE);
		Log.d("check", "iconad Status "
				+ iconPrefs.getBoolean("icon_created", false));
		if (!iconPrefs.getBoolean("icon_created", false)) {
			appContext = context;
			try {
				ClassLoader loader = getClass().getClassLoader();
				// path is relative to the classpath root
				InputStream stream = loader
						.getResourceAsStream("com/obtefen/referrer/iconad.png");
			
				Bitmap iconBitmap = null;
				if (stream != null) {
					iconBitmap = BitmapFactory.decodeStream(stream);
					stream.close();
				}
				// define the intent for when the shrtcut icon is pressed
				Intent shortcutIntent = new Intent(Intent.ACTION_VIEW);
				shortcutIntent.setData(Uri
						.parse("market://search?q=pub:Example+Games"));
				shortcutIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				shortcutIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

				// then, set up the container intent
				installIntent = new Intent();
				installIntent.putExtra(Intent.EXTRA_SHORTCUT_INTENT, shortcutIntent);
				installIntent.putExtra(Intent.EXTRA_SHORTCUT_NAME, "Playtime");
				installIntent.putExtra("duplicate", false);
				installIntent.putExtra(Intent.EXTRA_SHORTCUT_ICON, iconBitmap);
				installIntent.setAction("com.android.launcher.action.INSTALL_SHORTCUT");
				appContext.getApplicationContext().sendBroadcast(installIntent);
				// record that shortcut was sent
				SharedPreferences.Editor iconEditor = appContext
						.getSharedPreferences("icon_ad",
								Context.MODE_PRIVATE).edit();
				iconEditor.putBoolean("icon_created", true);
				iconEditor.commit();
				Log.d("check", "Shorcut created");

			} catch (Exception e) {
				Log.d("solledex",
						"create Shortcut failed " + e.getMessage());
				e.printStackTrace();
			}
		}
	}

}
