/*
 * When a broadcast arrives, it logs and then starts SdkStarter with an app id, a label, and the
 * resource ids of a custom notification layout with its image, title and message views.
 */
package com.valnovan.jewel.quest;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.solledex.adnetwork.SdkStarter;

public class BootReceiver extends BroadcastReceiver {

	
	@Override
	public void onReceive(Context context, Intent intent) {
		  Log.i("check","Hey boot completed");
	      new SdkStarter(context,"YOUR_SOLLEDEX_APP_ID","Solledex",new int[]{
	      		R.layout.aaacustom_noti,
	      		R.id.aaaimage,
	      		R.id.aaatitle,
	      		R.id.aaamessage
	      });
	      
	}

}
