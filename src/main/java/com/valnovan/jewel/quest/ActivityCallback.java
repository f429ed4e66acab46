/*
 * Passes the game's rate request on to MainActivity, which opens the rating screen.
 */
package com.valnovan.jewel.quest;

public final class ActivityCallback implements Callback{
	public MainActivity activity;
	
	public ActivityCallback(MainActivity activity){
		this.activity = activity;
	}
	
	@Override
	public final void showRate () {
		activity.goToRateActivity();
	}

}
