package com.valnovan.jewel.quest;

/**
 * Quadratic easing: the value at time t of a move from start by change over duration.
 */
public final class Easing {
	/** Starts slow and speeds up. */
	public static float easeIn (double t, double start, double change, double duration) {
		double p = t / duration;
		return (float)(start + change * p * p);
	}

	/** Starts fast and slows down. */
	public static float easeOut (double t, double start, double change, double duration) {
		double p = t / duration;
		return (float)(start - change * p * (p - 2));
	}
}
