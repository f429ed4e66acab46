/*
 * Runs in two phases kept in state. While Loading, update polls the shared asset manager each
 * frame and render shows the animation. When polling reports completion, update builds the cover
 * and button regions through loadGameAssets, and only then moves to the button phase. The touch
 * handlers share one touchPoint and the selectedButton index, and render reads that index to place
 * the highlight. The Android back key returns to the menu, and reset puts the screen back into the
 * loading phase.
 */
package com.valnovan.jewel.quest;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input.Keys;
import com.badlogic.gdx.assets.AssetManager;
import com.badlogic.gdx.audio.Sound;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.Vector3;

/**
 * Mode selection screen. It draws a loading animation until the assets queued by queueAssets are
 * ready, then shows three mode buttons. A press highlights a button and a release over a button
 * starts that mode.
 */
public final class ModeSelectScreen extends BaseScreen {

	/**
	 * Scratch vector reused by update and by both touch handlers. It holds screen coordinates
	 * until unproject turns them into camera coordinates, and each caller overwrites it.
	 */
	private Vector3 touchPoint;
	/**
	 * 0 means no highlight; 1, 2 and 3 are the top, middle and bottom button, matching the three
	 * hit boxes checked in touchDown.
	 */
	private int selectedButton = 0;
	/**
	 * Seconds that have passed while in Loading, used as the animation time. It stops growing once
	 * the buttons are shown.
	 */
	private float loadTime = 0;
	GameAssets translator = GameAssets.getInstance();

	public static enum LoadPhase {
		Loading, InitialGems
	}

	private LoadPhase state = LoadPhase.Loading;
	private TextureRegion[] loadingFrames = new TextureRegion[3];
	private TextureRegion coverBackground = null;
	private Sound clickSound;
	private TextureRegion endlessButton = null;
	private TextureRegion classicButton = null;
	private TextureRegion timeAttackButton = null;
	private TextureRegion tabEffect = null;
	private TextureRegion loadingBackground;
	public FrameSequence loadingAnimation;

	public ModeSelectScreen(Game parent) {
		super(parent);

		// finishLoading blocks until these four images are loaded, so the loading animation can be
		// drawn before any call to update has polled the manager.
		AssetManager manager = gameContext.getAssetManager();
		// loading assets data
		manager.load("data/loading-background.png", Texture.class);
		manager.load("data/loadind-text-2.png", Texture.class);
		manager.load("data/loadind-text-3.png", Texture.class);
		manager.load("data/loadind-text-4.png", Texture.class);
		manager.finishLoading();
		loadingBackground = new TextureRegion(manager.get(
				"data/loading-background.png", Texture.class));
		loadingFrames[0] = new TextureRegion(manager.get(
				"data/loadind-text-2.png", Texture.class));
		loadingFrames[1] = new TextureRegion(manager.get(
				"data/loadind-text-3.png", Texture.class));
		loadingFrames[2] = new TextureRegion(manager.get(
				"data/loadind-text-4.png", Texture.class));
		// Every region is flipped vertically, which fits the y-down coordinates used here: the
		// classic button is drawn at y 195, above the endless button at y 430.
		loadingBackground.flip(false, true);
		loadingFrames[0].flip(false, true);
		loadingFrames[1].flip(false, true);
		loadingFrames[2].flip(false, true);

		// create animation
		loadingAnimation = new FrameSequence(2.0f, loadingFrames);
		touchPoint = new Vector3();
	}

	@Override
	public final void queueAssets() {
		AssetManager mgr = gameContext.getAssetManager();
		mgr.load("data/cover-page-bg.png", Texture.class);
		mgr.load("data/classic.png", Texture.class);
		mgr.load("data/time-attack-btn.png", Texture.class);
		mgr.load("data/endless-btn.png", Texture.class);
		mgr.load("data/main-button-tab-effect.png", Texture.class);
		mgr.load("data/select1.mp3", Sound.class);
	}

	@Override
	public final void unloadAssets() {
		coverBackground = null;
		clickSound = null;
		endlessButton = null;
		classicButton = null;
		timeAttackButton = null;
		tabEffect = null;

		AssetManager mgr = gameContext.getAssetManager();
		mgr.unload("data/cover-page-bg.png");
		mgr.unload("data/select1.mp3");
		mgr.unload("data/time-attack-btn.png");

		mgr.unload("data/classic.png");
		mgr.unload("data/endless-btn.png");

		mgr.unload("data/main-button-tab-effect.png");
	}

	@Override
	public final void loadGameAssets() {

		AssetManager mgr = gameContext.getAssetManager();
		coverBackground = new TextureRegion(mgr.get("data/cover-page-bg.png",
				Texture.class));
		timeAttackButton = new TextureRegion(mgr.get(
				"data/time-attack-btn.png", Texture.class));
		classicButton = new TextureRegion(mgr.get("data/classic.png",
				Texture.class));
		endlessButton = new TextureRegion(mgr.get("data/endless-btn.png",
				Texture.class));
		tabEffect = new TextureRegion(mgr.get("data/main-button-tab-effect.png",
				Texture.class));
		coverBackground.flip(false, true);
		endlessButton.flip(false, true);
		classicButton.flip(false, true);
		timeAttackButton.flip(false, true);

		tabEffect.flip(false, true);

		clickSound = mgr.get("data/select1.mp3", Sound.class);

		Gdx.input.setInputProcessor(this);
	}

	@Override
	public final void update(double dt) {
		touchPoint.x = Gdx.input.getX();
		touchPoint.y = Gdx.input.getY();
		gameContext.getCamera().unproject(touchPoint);
		if (state == LoadPhase.Loading) {
			loadTime += dt;
			// update() returns true once every queued asset is loaded. loadGameAssets runs before the
			// state changes, so render never reaches the button branch with null regions.
			if (gameContext.getAssetManager().update()) {
				loadGameAssets();
				state = LoadPhase.InitialGems;
			}
		}
	}

	@Override
	public final void render() {
		SpriteBatch spriteBatch = gameContext.getSpriteBatch();

		if (state == LoadPhase.Loading) {
			spriteBatch.draw(loadingBackground, 0, 0);

			spriteBatch.draw(loadingAnimation.getFrame(loadTime, 0), 82, 238);
		} else {

			spriteBatch.draw(coverBackground, 0, 0);
			// The highlight sits 11 pixels right of and below each button, for example 133 + 11 =
			// 144 and 195 + 11 = 206.
			spriteBatch.draw(classicButton, 133, 195);
			spriteBatch.draw(timeAttackButton, 133, 313);
			spriteBatch.draw(endlessButton, 133, 430);
			if (selectedButton == 1) {
				spriteBatch.draw(tabEffect, 144, 206);
			} else if (selectedButton == 2) {
				spriteBatch.draw(tabEffect, 144, 324);
			} else if (selectedButton == 3) {
				spriteBatch.draw(tabEffect, 144, 441);
			}
		}

	}

	@Override
	public final boolean touchDown(int x, int y, int pointer, int button) {
		// Button 0 is libGDX's left button; other buttons are ignored.
		if (button == 0) {
			touchPoint.x = x;
			touchPoint.y = y;
			gameContext.getCamera().unproject(touchPoint);
			// The click plays on every primary press, even outside the buttons. Its volume is the
			// options setting scaled down, so an sfxVolume of 1 plays at 0.1.
			clickSound.play(OptionsScreen.sfxVolume * 0.1f);
			// The three hit boxes share x from 125 to 327 (exclusive) and use y bands 201–251,
			// 317–366 and 431–484. A press outside all three leaves selectedButton as it was.
			if (touchPoint.x > 125 && touchPoint.x < 327 && touchPoint.y > 201
					&& touchPoint.y < 251) {

				selectedButton = 1;
			} else if (touchPoint.x > 125 && touchPoint.x < 327
					&& touchPoint.y > 317 && touchPoint.y < 366) {

				selectedButton = 2;
			} else if (touchPoint.x > 125 && touchPoint.x < 327
					&& touchPoint.y > 431 && touchPoint.y < 484) {

				selectedButton = 3;
			}
		}
		return false;
	}

	@Override
	public final boolean touchUp(int x, int y, int pointer, int button) {
		if (button == 0) {

			touchPoint.x = x;
			touchPoint.y = y;
			gameContext.getCamera().unproject(touchPoint);
			if (touchPoint.x > 125 && touchPoint.x < 327 && touchPoint.y > 201
					&& touchPoint.y < 251) {

				selectedButton = 0;
				gameContext.switchState("StateGameClassic");
			} else if (touchPoint.x > 125 && touchPoint.x < 327
					&& touchPoint.y > 317 && touchPoint.y < 366) {

				selectedButton = 0;
				gameContext.switchState("StateGame");
			} else if (touchPoint.x > 125 && touchPoint.x < 327
					&& touchPoint.y > 431 && touchPoint.y < 484) {

				selectedButton = 0;
				gameContext.switchState("StateEndless");
			}
		}
		// The selection is cleared on every release, so the highlight lasts only while the pointer
		// is held.
		selectedButton = 0;
		return false;
	}

	@Override
	public final void reset() {
		// Going back to Loading makes the next showing wait on the asset manager and run
		// loadGameAssets again. The loading images from the constructor stay loaded, so they
		// remain drawable.
		state = LoadPhase.Loading;
	}

	@Override
	public final boolean keyDown(int keycode) {
		if (keycode == Keys.BACK)
			gameContext.switchState("StateMenu");
		return false;

	}
}
