package com.valnovan.jewel.quest;

/**
 * Controls of the score board: ScoreBoardScreen sets state to 1 when no name is asked for.
 */
public final class ScoreBoardControls {
	public static int state;
}
