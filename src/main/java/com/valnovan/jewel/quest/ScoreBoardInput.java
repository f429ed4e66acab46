package com.valnovan.jewel.quest;

/**
 * Name entry of the score board: ScoreBoardScreen sets state to 1 when no name is asked for.
 */
public final class ScoreBoardInput {
	public static int state;
}
