/*
 * Shows the rating screen and stores the outcome as the Rated flag in the private Rating
 * preferences. Later stores false and closes the screen. Rate opens the store page and, when that
 * returns, counts the app as rated only if more than 6.5 seconds passed since the tap.
 */
package com.valnovan.jewel.quest;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;

public class RateActivity extends Activity {
	SharedPreferences prefs;
	
	long startTime;
	
	@Override
	public void onCreate (Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.rate);
		
		startTime = System.currentTimeMillis();
	}
	
	public void onClickLater(View view)
	{
		prefs = getSharedPreferences("Rating", MODE_PRIVATE);
		SharedPreferences.Editor prefsEditor = prefs.edit();
		prefsEditor.putBoolean("Rated", false);
		// commit writes synchronously, so the flag is saved before finish runs.
		prefsEditor.commit();
		finish();
	}
	
	long ratingClickTime;
	public void onClickRate(View view)
	{
		ratingClickTime = System.currentTimeMillis();
		try {
			// Request code 31 ties this launch to the matching case in onActivityResult.
			startActivityForResult(new Intent(Intent.ACTION_VIEW, 
					Uri.parse("market://details?id=com.valnovan.jewel.quest")), 31);
		} catch (ActivityNotFoundException e) {
			// No store app on the device: the rate screen stays open.
		}

		
	}
	
	@Override
	public void onActivityResult(int request, int result, Intent data)
	{
	  switch (request)
	  {
	    case 31: //Rate request
	    	// Time spent away is the only signal used: coming back after 7000 ms stores true,
	    	// after 3000 ms stores false.
	    	boolean rated = System.currentTimeMillis() - ratingClickTime > 6500;
	    	prefs = getSharedPreferences("Rating", MODE_PRIVATE);
	    	SharedPreferences.Editor prefsEditor = prefs.edit();
	    	prefsEditor.putBoolean("Rated", rated);
			prefsEditor.commit();
	    	finish();
	      break;
	  }
	}


}
