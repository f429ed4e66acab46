package com.valnovan.jewel.quest;

import com.badlogic.gdx.InputAdapter;

/**
 * One screen of the game. Game switches screens by unloading the old one, then calling reset and
 * queueAssets on the new one; each frame it calls update, then render inside the sprite batch.
 * A screen fetches its queued assets in loadGameAssets once they are in, and then takes input
 * with Gdx.input.setInputProcessor(this).
 */
public abstract class BaseScreen extends InputAdapter {
	protected final Game gameContext;

	public BaseScreen (Game game) {
		gameContext = game;
	}

	/** Queues this screen's assets on the game's AssetManager. */
	public abstract void queueAssets ();

	/** Releases what queueAssets queued. */
	public abstract void unloadAssets ();

	/** Fetches the queued assets once they are loaded. */
	public void loadGameAssets () {
	}

	public abstract void update (double deltaTime);

	public abstract void render ();

	/** Readies the screen to be shown again from its loading phase. */
	public abstract void reset ();
}
