package com.solledex.adnetwork;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

public class DeviceDetailsReceiver extends BroadcastReceiver{

  @Override
  public void onReceive(Context context, Intent intent) {
    String appId = intent.getStringExtra("appId");
    Log.i("Solledex", "DeviceDetailsReceiver "+" received");
    if (SdkStarter.isSdkEnabled(context)) {
      try {
        if (intent.getAction().equals("SetUserInfo")) {
          if (null != appId) {
            if (Constants.isInternetAvailable(context)) {
              Log.i("Solledex","DeviceDetailsReceiver "+"Sending User Info....");
              Intent pushAdService = new Intent();
              pushAdService.setAction("com.solledex.adnetwork.PushServiceStart" + appId);
              pushAdService.putExtras(intent);
              pushAdService.putExtra("type", "userInfo");
              context.startService(pushAdService);
            } else {
              SdkStarter.scheduleRestart(context, 1800000L);
            }

          }
        }
      } catch (Exception ee) {
        DebugLog.log("UserDetailsReceiver " + "Sending User Info failed..");
        SdkStarter.scheduleRestart(context, 1800000L);
      }
    } else {
      DebugLog.log("UserDetailsReceiver " + "SDK is disabled, please enable to receive Ads !");
    }
  }

}
