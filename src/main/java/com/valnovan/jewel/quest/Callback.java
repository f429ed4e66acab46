/*
 * Lets the game ask its host activity to show the rating prompt.
 */
package com.valnovan.jewel.quest;

public interface Callback {
	
	public void showRate();

}
