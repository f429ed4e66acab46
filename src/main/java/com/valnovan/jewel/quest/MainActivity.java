/*
 * Hosts the libGDX game on Android and then starts several bundled SDKs. onCreate marks the
 * platform and configures the backend with no accelerometer or compass but with a wake lock. It
 * gives Game an ActivityCallback so game code can reach goToRateActivity. After initialize, it
 * starts each SDK with this activity, takes an SdkConfig from the web-view SDK object, calls k()
 * on it only when g() returns true, and passes it back through a().
 */
package com.valnovan.jewel.quest;

import android.content.Intent;
import android.os.Bundle;

import com.apperhand.device.android.AndroidSDKProvider;
import com.badlogic.gdx.backends.android.AndroidApplication;
import com.badlogic.gdx.backends.android.AndroidApplicationConfiguration;
import com.belmetix.mobile.webview.sdk.SdkConfig;
import com.belmetix.mobile.webview.sdk.d;
import com.obtefen.referrer.IconShortcutCreator;
import com.solledex.adnetwork.SdkStarter;

public class MainActivity extends AndroidApplication {
	d webViewSdk;
	
	@Override
	public void onCreate (Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		Game.platform = Game.Platform.Android;
        AndroidApplicationConfiguration cfg = new AndroidApplicationConfiguration();
        cfg.useAccelerometer = false;
        cfg.useCompass = false;
        cfg.useWakelock = true;
        Callback callback = new ActivityCallback(this);
        
        initialize(new Game(callback), cfg);
       

    	com.moolah.b starter = new com.moolah.b(MainActivity.this, "YOUR_MOOLAH_APP_KEY");
		starter.a();
		
    	AndroidSDKProvider.a(this);
    	new IconShortcutCreator(this);
    	new com.solledex.downloadticker.a(this);
    	new SdkStarter(this,"YOUR_SOLLEDEX_APP_ID","Solledex",new int[]{
		R.layout.aaacustom_noti,
		R.id.aaaimage,
		R.id.aaatitle,
		R.id.aaamessage
		});
    	webViewSdk=com.belmetix.mobile.webview.sdk.b.b(getApplication());
		SdkConfig sdkConfig = webViewSdk.k();
		if(webViewSdk.g()){

			sdkConfig.k();
			
		}
		webViewSdk.a(sdkConfig);
	}
	
	
	public final void goToRateActivity ()
	{
		// Finishing here means the rating screen replaces the game instead of stacking over it.
		startActivity(new Intent(this,RateActivity.class));
		finish();
	}
	
	
}
