package com.valnovan.jewel.quest;

/**
 * The game's texts, one instance shared by the screens. They are written in English, the one
 * language the game ships, so translate hands them back as they are.
 */
public final class GameAssets {
	private static GameAssets instance;

	public static GameAssets getInstance () {
		if (instance == null) instance = new GameAssets();
		return instance;
	}

	public String translate (String text) {
		return text;
	}
}
