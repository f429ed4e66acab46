/*
 * Shows music and sound-effect sliders and a back button, after the same kind of loading phase as
 * the mode screen. While Loading, update polls the asset manager, then calls loadGameAssets, which
 * builds the regions, starts looping music if it is not already playing and registers input. After
 * that, update reads the held pointer each frame and turns its x on a slider track into the static
 * musicVolume or sfxVolume. render turns those volumes back into knob positions and draws the
 * filled bars and knobs from them. Because the volumes are static, other screens read them, as
 * ModeSelectScreen does for its click sound.
 */
package com.valnovan.jewel.quest;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input.Keys;
import com.badlogic.gdx.assets.AssetManager;
import com.badlogic.gdx.audio.Music;
import com.badlogic.gdx.audio.Sound;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.Vector3;

public final class OptionsScreen extends BaseScreen {

	private float loadTime = 0;
	/**
	 * Set to true as soon as assets are queued, not when loading completes; render checks it
	 * before drawing the sliders.
	 */
	private boolean assetsLoaded = false;
	private boolean musicDragging = false;
	private boolean sfxDragging = false;
	/**
	 * True from a primary press inside the back box until the next release; it decides which back
	 * image render draws.
	 */
	private boolean backPressed = false;

	/**
	 * Knob x values map to the track as follows: x 127 is volume 0 and x 376 (127 + 249) is volume
	 * 1. sfxSliderKnob is static, so every instance shares it and each construction resets it.
	 */
	public Vector3 musicSliderKnob;
	public static Vector3 sfxSliderKnob;

	public static enum LoadPhase {
		Loading, InitialGems
	}

	/**
	 * Static, so the values outlive this screen object. Music starts at 0, meaning silent until
	 * the slider moves, and effects start at full volume.
	 */
	public static float musicVolume = 0;
	public static float sfxVolume = 1;
	private LoadPhase state = LoadPhase.Loading;
	private TextureRegion[] loadingFrames = new TextureRegion[3];
	private TextureRegion coverBackground = null;
	private Sound selectSound;
	private TextureRegion optionBoard = null;
	private TextureRegion barLineBackground = null;
	private TextureRegion soundBarTile = null;
	private TextureRegion mainButtonTab = null;
	private TextureRegion barStartTile = null;
	private TextureRegion barEndTile = null;
	private TextureRegion sliderDiamond = null;
	private Music music = null;
	private TextureRegion gameMusicText = null;
	private TextureRegion gameSoundText = null;
	private TextureRegion backButton = null;
	private TextureRegion backButtonTab = null;
	private TextureRegion loadingBackground;
	public FrameSequence loadingAnimation;

	public OptionsScreen(Game parent) {
		super(parent);

		// As in the mode screen, the loading images are loaded synchronously so the animation can
		// be drawn before polling begins.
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
		loadingBackground.flip(false, true);
		loadingFrames[0].flip(false, true);
		loadingFrames[1].flip(false, true);
		loadingFrames[2].flip(false, true);

		touchPoint = new Vector3();
		musicSliderKnob = new Vector3();
		sfxSliderKnob = new Vector3();
		// Starting knob positions. Once assets are marked loaded, render recomputes x from the
		// volumes before drawing.
		musicSliderKnob.x = 126;
		musicSliderKnob.y = 332;
		sfxSliderKnob.x = 126;
		sfxSliderKnob.y = 469;
		loadingAnimation = new FrameSequence(0.2f, loadingFrames);
	}

	@Override
	public final void queueAssets() {
		AssetManager mgr = gameContext.getAssetManager();
		mgr.load("data/cover-page-bg.png", Texture.class);
		mgr.load("data/bar-line-background.png", Texture.class);
		mgr.load("data/sound-bar-tile.png", Texture.class);
		mgr.load("data/option-board.png", Texture.class);
		mgr.load("data/main-button-tab-effect.png", Texture.class);
		mgr.load("data/bar-line-slider-diamond.png", Texture.class);
		mgr.load("data/sound-bar-start-tile.png", Texture.class);
		mgr.load("data/sound-bar-end-tile.png", Texture.class);
		mgr.load("data/music11.ogg", Music.class);
		mgr.load("data/game-music-text.png", Texture.class);
		mgr.load("data/game-sound-text.png", Texture.class);
		mgr.load("data/back-button.png", Texture.class);
		mgr.load("data/back-button-tab.png", Texture.class);
		mgr.load("data/select1.mp3", Sound.class);
		// Marked true right after queueing, while the files may still be loading in the
		// background.
		assetsLoaded = true;
	}

	@Override
	public final void unloadAssets() {
		coverBackground = null;
		selectSound = null;
		optionBoard = null;
		barLineBackground = null;
		soundBarTile = null;
		mainButtonTab = null;
		barStartTile = null;
		barEndTile = null;
		sliderDiamond = null;
		music = null;
		gameMusicText = null;
		gameSoundText = null;
		backButton = null;
		backButtonTab = null;

		AssetManager mgr = gameContext.getAssetManager();
		mgr.unload("data/cover-page-bg.png");
		mgr.unload("data/select1.mp3");
		mgr.unload("data/sound-bar-tile.png");
		mgr.unload("data/bar-line-background.png");
		mgr.unload("data/option-board.png");
		mgr.unload("data/main-button-tab-effect.png");
		mgr.unload("data/bar-line-slider-diamond.png");
		mgr.unload("data/sound-bar-start-tile.png");
		mgr.unload("data/sound-bar-end-tile.png");
		mgr.unload("data/music11.ogg");
		mgr.unload("data/game-music-text.png");
		mgr.unload("data/game-sound-text.png");
		mgr.unload("data/back-button.png");
		mgr.unload("data/back-button-tab.png");
	}

	@Override
	public final void loadGameAssets() {

		AssetManager mgr = gameContext.getAssetManager();
		coverBackground = new TextureRegion(mgr.get("data/cover-page-bg.png",
				Texture.class));
		soundBarTile = new TextureRegion(mgr.get("data/sound-bar-tile.png",
				Texture.class));
		barLineBackground = new TextureRegion(mgr.get(
				"data/bar-line-background.png", Texture.class));
		optionBoard = new TextureRegion(mgr.get("data/option-board.png",
				Texture.class));
		mainButtonTab = new TextureRegion(mgr.get(
				"data/main-button-tab-effect.png", Texture.class));
		barStartTile = new TextureRegion(mgr.get(
				"data/sound-bar-start-tile.png", Texture.class));
		barEndTile = new TextureRegion(mgr.get("data/sound-bar-end-tile.png",
				Texture.class));
		sliderDiamond = new TextureRegion(mgr.get(
				"data/bar-line-slider-diamond.png", Texture.class));
		gameMusicText = new TextureRegion(mgr.get("data/game-music-text.png",
				Texture.class));
		gameSoundText = new TextureRegion(mgr.get("data/game-sound-text.png",
				Texture.class));
		backButton = new TextureRegion(mgr.get("data/back-button.png",
				Texture.class));
		backButtonTab = new TextureRegion(mgr.get("data/back-button-tab.png",
				Texture.class));
		coverBackground.flip(false, true);
		optionBoard.flip(false, true);
		barLineBackground.flip(false, true);
		soundBarTile.flip(false, true);
		mainButtonTab.flip(false, true);
		barStartTile.flip(false, true);
		barEndTile.flip(false, true);
		sliderDiamond.flip(false, true);
		gameMusicText.flip(false, true);
		gameSoundText.flip(false, true);
		backButton.flip(false, true);
		backButtonTab.flip(false, true);

		selectSound = mgr.get("data/select1.mp3", Sound.class);
		music = mgr.get("data/music11.ogg", Music.class);
		// Music only starts if it is not already playing, so reopening the screen does not restart
		// it. It takes the saved musicVolume, which is 0 before the slider is first used.
		if (music.isPlaying() != true) {
			music.setLooping(true);
			music.play();
			music.setVolume(OptionsScreen.musicVolume);

		}

		Gdx.input.setInputProcessor(this);
	}

	@Override
	public final void update(double dt) {

		if (state == LoadPhase.Loading) {
			loadTime += dt;
			if (gameContext.getAssetManager().update()) {
				loadGameAssets();
				state = LoadPhase.InitialGems;
			}
		} else {
			if (state == LoadPhase.InitialGems) {
				// Polling isTouched rather than using events lets the knob follow a held pointer
				// every frame, which gives dragging.
				if (Gdx.input.isTouched()) {
					touchPoint.x = Gdx.input.getX();
					touchPoint.y = Gdx.input.getY();
					gameContext.getCamera().unproject(touchPoint);
					// Music track band: x from 125 to 374, y from 333 to 359, all exclusive. For
					// example, x 251.5 gives (251.5 − 127) / 249 = 0.5.
					if (((touchPoint.x > 125 && touchPoint.x < 374) && (touchPoint.y > 333 && touchPoint.y < 359))) {

						musicSliderKnob.x = touchPoint.x;
						musicSliderKnob.y = touchPoint.y;
						musicDragging = true;
						musicVolume = (musicSliderKnob.x - 127) / 249;
						music.setVolume(musicVolume);
					} else if (((touchPoint.x > 125 && touchPoint.x < 374) && (touchPoint.y > 470 && touchPoint.y < 496))) {

						sfxSliderKnob.x = touchPoint.x;
						sfxSliderKnob.y = touchPoint.y;
						sfxDragging = true;
						// This only stores the volume; it takes effect when sounds are played, for
						// example the select sound at sfxVolume × 0.1.
						sfxVolume = (sfxSliderKnob.x - 127) / 249;

					}
					// Touches at x 126 or 127 give −0.004 or 0, so any knob left of 128 is snapped
					// to exactly 0. The check also runs when the touch is outside both tracks, in
					// which case the knob has not moved.
					if (musicSliderKnob.x < 128) {
						musicVolume = 0;
						music.setVolume(musicVolume);
					}
					if (sfxSliderKnob.x < 128) {
						sfxVolume = 0;
					}
				} else {
					musicDragging = false;

				}
			}

		}
	}

	@Override
	public final void render() {
		SpriteBatch spriteBatch = gameContext.getSpriteBatch();

		if (state != LoadPhase.Loading) {
			spriteBatch.draw(coverBackground, 0, 0);

			spriteBatch.draw(optionBoard, 33, 215);
			spriteBatch.draw(barLineBackground, 109, 472);
			spriteBatch.draw(barLineBackground, 109, 335);
			spriteBatch.draw(gameMusicText, 163, 289);
			spriteBatch.draw(gameSoundText, 163, 421);
			if (assetsLoaded == true) {
				// Knob x is rebuilt from the static volumes each frame, so values set elsewhere
				// show up. For example, sfxVolume 1 puts the knob at 376.
				sfxSliderKnob.x = (sfxVolume * 249) + 127;
				musicSliderKnob.x = (musicVolume * 249) + 127;
				// The start cap appears only once the knob passes 135, which is a volume of about
				// 0.032.
				if (musicSliderKnob.x > 135) {
					spriteBatch.draw(barStartTile, 112, 338);
				}
				if (sfxSliderKnob.x > 135) {
					spriteBatch.draw(barStartTile, 112, 475);
				}
				// Number of tiles: i runs while i < (x − 127) / 14 − 1. For x 376 that is 249 / 14
				// − 1 ≈ 16.79, so 17 tiles are drawn at x 127, 141, …, 351.
				for (int i = 0; i < (((musicSliderKnob.x) - 127) / 14) - 1; i++) {
					spriteBatch.draw(soundBarTile, (14 * i) + 127, 339);
				}
				for (int i = 0; i < (((sfxSliderKnob.x) - 127) / 14) - 1; i++) {
					spriteBatch.draw(soundBarTile, (14 * i) + 127, 476);
				}
				// The knob image is drawn 20 pixels left of the knob x, at a fixed y for each
				// track.
				spriteBatch.draw(sliderDiamond, musicSliderKnob.x - 20, 332);
				spriteBatch.draw(sliderDiamond, sfxSliderKnob.x - 20, 469);
			}
			if (backPressed == false) {
				spriteBatch.draw(backButton, 190, 515);
			} else {
				spriteBatch.draw(backButtonTab, 190, 515);
			}

			if (musicSliderKnob.x > 135) {
				spriteBatch.draw(barStartTile, 112, 338);

			}
			if (sfxSliderKnob.x > 135) {
				spriteBatch.draw(barStartTile, 112, 475);
			}
			for (int i = 0; i < (((musicSliderKnob.x) - 127) / 14) - 1; i++) {
				spriteBatch.draw(soundBarTile, (14 * i) + 127, 339);
			}
			for (int i = 0; i < (((sfxSliderKnob.x) - 127) / 14) - 1; i++) {
				spriteBatch.draw(soundBarTile, (14 * i) + 127, 476);
			}
			musicDragging = true;
			spriteBatch.draw(sliderDiamond, musicSliderKnob.x - 20, 332);
			sfxDragging = true;
			spriteBatch.draw(sliderDiamond, sfxSliderKnob.x - 20, 469);
		} else {
			spriteBatch.draw(loadingBackground, 0, 0);

			spriteBatch.draw(loadingAnimation.getFrame(loadTime, 0), 82, 238);
		}

	}

	private Vector3 touchPoint;

	@Override
	public final boolean touchDown(int x, int y, int pointer, int button) {
		if (button == 0) {
			touchPoint.x = x;
			touchPoint.y = y;
			gameContext.getCamera().unproject(touchPoint);
			// The select sound plays on every primary press, wherever it lands.
			selectSound.play(OptionsScreen.sfxVolume * 0.1f);
			// This back box matches the back button's drawing position (190, 515) and extends to x
			// 285 and y 554.
			if (touchPoint.x > 190 && touchPoint.x < 285 && touchPoint.y > 515
					&& touchPoint.y < 554) {
				backPressed = true;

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
			if (touchPoint.x > 190 && touchPoint.x < 285 && touchPoint.y > 515
					&& touchPoint.y < 554) {
				backPressed = false;
				gameContext.switchState("StateMenu");

			}
		}
		backPressed = false;

		return false;
	}

	@Override
	public final void reset() {
		state = LoadPhase.Loading;
	}

	@Override
	public final boolean keyDown(int keycode) {
		if (keycode == Keys.BACK)
			gameContext.switchState("StateMenu");
		return false;

	}
}
