package com.solledex.adnetwork;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.util.Log;

public class ClickAdReceiver extends BroadcastReceiver {
  private String appId = null;
  private String marketLink = null;
  private String adType = null;

  @Override
  public void onReceive(Context context, Intent intent) {
    Log.i("Solledex", "PushAdReceiver onReceive()");
    adType = intent.getStringExtra("adType");
    if (adType.equals("notification")) {
      if (null != context.getSharedPreferences("SolledexNotificationPref",
                                               Context.MODE_PRIVATE)) {
        SharedPreferences settings =
            context.getSharedPreferences("SolledexNotificationPref",
                                         Context.MODE_PRIVATE);
        appId = settings.getString("appId", intent.getStringExtra("appId"));
        marketLink =
            settings.getString("marketlink", intent.getStringExtra("marketlink"));
      }
      Log.i("Solledex", "PushAdReceiver sendToMarket");
      // send to market
      Intent marketIntent = new Intent(Intent.ACTION_VIEW);
      marketIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
      marketIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
      marketIntent.setData(Uri.parse(marketLink));
      context.startActivity(marketIntent);
      // check if debug mode
      if (!Constants.debugMode) {
        Log.i("Solledex", "PushAdReceiver appId " + appId);
        Intent pushAdService = new Intent();
        pushAdService.setAction("com.solledex.adnetwork.PushServiceStart" + appId);
        pushAdService.putExtra("type", "PostAdValues");
        pushAdService.putExtras(intent);
        context.startService(pushAdService);
      }
    }
  }
}
