package com.valnovan.jewel.quest;

import com.badlogic.gdx.ApplicationListener;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input;
import com.badlogic.gdx.assets.AssetManager;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.OrthographicCamera;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;

import java.util.HashMap;

/**
 * The game: holds the shared AssetManager, SpriteBatch and a 480x800 camera with y pointing down
 * (every region is flipped to match), and runs one screen at a time, chosen by its state name.
 */
public final class Game implements ApplicationListener {
	public enum Platform {
		Android
	}

	/** Set by the host before the game is built; null off the device. */
	public static Platform platform;
	/** Asks the host for the rating screen; may be null. */
	public final Callback callback;

	private AssetManager assetManager;
	private SpriteBatch spriteBatch;
	private OrthographicCamera camera;
	private final HashMap<String, BaseScreen> screens = new HashMap<String, BaseScreen>();
	private BaseScreen screen;
	private String nextState;

	public Game (Callback callback) {
		this.callback = callback;
	}

	@Override
	public void create () {
		// The back key opens the game's own overlays and pause panel instead of closing the app.
		Gdx.input.setCatchKey(Input.Keys.BACK, true);
		assetManager = new AssetManager();
		spriteBatch = new SpriteBatch();
		camera = new OrthographicCamera();
		camera.setToOrtho(true, 480, 800);
		screens.put("StateMenu", new MainMenuScreen(this));
		screens.put("StateMenu2", new ModeSelectScreen(this));
		screens.put("StateMenu3", new OptionsScreen(this));
		GameScreen game = new GameScreen(this);
		screens.put("StateGame", game);
		screens.put("StateGameClassic", game);
		screens.put("StateEndless", game);
		screens.put("StateGameover", new GameOverScreen(this));
		switchState("StateMenu");
	}

	/**
	 * Screens call this from their input and update code, which goes on using their assets after
	 * the call, so the switch is made at the start of the next frame.
	 */
	public void switchState (String name) {
		nextState = name;
	}

	@Override
	public void render () {
		if (nextState != null) {
			// Switching unloads the old screen, which takes no input until the new one has loaded.
			if (screen != null) screen.unloadAssets();
			Gdx.input.setInputProcessor(null);
			screen = screens.get(nextState);
			nextState = null;
			screen.reset();
			screen.queueAssets();
		}
		Gdx.gl.glClearColor(0, 0, 0, 1);
		Gdx.gl.glClear(GL20.GL_COLOR_BUFFER_BIT);
		screen.update(Gdx.graphics.getDeltaTime());
		camera.update();
		spriteBatch.setProjectionMatrix(camera.combined);
		spriteBatch.begin();
		screen.render();
		spriteBatch.end();
	}

	public AssetManager getAssetManager () {
		return assetManager;
	}

	public SpriteBatch getSpriteBatch () {
		return spriteBatch;
	}

	public OrthographicCamera getCamera () {
		return camera;
	}

	@Override
	public void resize (int width, int height) {
	}

	@Override
	public void pause () {
	}

	@Override
	public void resume () {
	}

	@Override
	public void dispose () {
		spriteBatch.dispose();
		assetManager.dispose();
	}
}
