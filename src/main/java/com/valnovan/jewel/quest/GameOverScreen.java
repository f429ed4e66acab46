/*
 * Shows a game-over menu with retry, main-menu and score buttons. A loading stage covers the time
 * its textures, fonts and sound take to arrive. The constructor loads a few loading images at
 * once, and queueAssets only queues the menu assets. update then polls the AssetManager each frame
 * until they are done, calls loadGameAssets and moves phase from Loading to InitialGems, which
 * switches render from the loading animation to the menu. touchDown picks a highlight in
 * selectedButton and plays a click, while touchUp acts on the box under the release; while
 * popupMode is true both test a separate set of score-popup boxes.
 */
package com.valnovan.jewel.quest;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.assets.AssetManager;
import com.badlogic.gdx.assets.loaders.BitmapFontLoader;
import com.badlogic.gdx.audio.Sound;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.Vector3;

public final class GameOverScreen
        extends BaseScreen {
    /**
     * Built anew in each loadGameAssets call and drawn only while popupMode is true; touchUp
     * chooses its view through the static ScoreBoardScreen.mode.
     */
    private ScoreBoardScreen scoreBoard;
    /**
     * Seconds spent in the Loading phase; it grows only there and is the time fed to the loading
     * animation, so it stops changing once the menu shows.
     */
    private float elapsedTime = 0;
    private boolean backButtonVisible = false;
    /**
     * While true, render draws the score board and its back button over the menu, and both touch
     * handlers skip the three menu boxes and test only the popup boxes.
     */
    private boolean popupMode = false;
    /**
     * Highlight code: 0 none, 1 retry, 2 main menu, 3 score, 4 popup back; a press sets it and
     * every release clears it.
     */
    private int selectedButton = 0;
    /**
     * Starts in Loading, so render does not reach the menu regions before loadGameAssets has
     * filled them.
     */
    private LoadPhase phase = LoadPhase.Loading;
    private TextureRegion[] loadingFrames = new TextureRegion[3];
    private TextureRegion scoreButtonRegion = null;
    private TextureRegion retryButtonRegion = null;
    private TextureRegion mainMenuRegion = null;
    private TextureRegion tabEffectRegion = null;
    private TextureRegion gameOverNameRegion = null;
    private TextureRegion backButtonRegion = null;
    private TextureRegion backButtonTabRegion = null;
    private Sound selectSound = null;
    private TextureRegion loadingBackgroundRegion;
    private Vector3 touchPoint;
    public FrameSequence loadingAnimation;
    /**
     * Static, so every instance shares one region; the constructor and unloadAssets set it back to
     * null, and only loadGameAssets gives it a value.
     */
    public static TextureRegion coverPageRegion = null;

    public enum LoadPhase {
        Loading,
        InitialGems
    }

    public GameOverScreen(final Game context) {
        super(context);
        // Clears a region left by an earlier instance, so nothing here refers to an old cover page
        // before this screen's own loadGameAssets runs.
        GameOverScreen.coverPageRegion = null;
        final AssetManager assets = this.gameContext.getAssetManager();
        assets.load("data/loading-background.png", Texture.class);
        assets.load("data/loadind-text-2.png", Texture.class);
        assets.load("data/loadind-text-3.png", Texture.class);
        assets.load("data/loadind-text-4.png", Texture.class);
        // finishLoading blocks until the four loading images are in, because render draws them on
        // the first frame, before update has polled for the menu assets.
        assets.finishLoading();
        this.loadingBackgroundRegion = new TextureRegion(assets.get("data/loading-background.png", Texture.class));
        this.loadingFrames[0] = new TextureRegion(assets.get("data/loadind-text-2.png", Texture.class));
        this.loadingFrames[1] = new TextureRegion(assets.get("data/loadind-text-3.png", Texture.class));
        this.loadingFrames[2] = new TextureRegion(assets.get("data/loadind-text-4.png", Texture.class));
        // Every region of this screen is flipped vertically, matching the fonts that queueAssets
        // loads with params.flip set.
        this.loadingBackgroundRegion.flip(false, true);
        this.loadingFrames[0].flip(false, true);
        this.loadingFrames[1].flip(false, true);
        this.loadingFrames[2].flip(false, true);
        this.touchPoint = new Vector3();
        // Built over the three loading frames with a 0.2 step; render asks it for a frame at
        // elapsedTime.
        this.loadingAnimation = new FrameSequence(0.2f, this.loadingFrames);
    }

    @Override
    public void queueAssets() {
        final AssetManager assets = this.gameContext.getAssetManager();
        assets.load("data/cover-page-bg.png", Texture.class);
        assets.load("data/retry-btn.png", Texture.class);
        assets.load("data/main-menu.png", Texture.class);
        assets.load("data/score-btn.png", Texture.class);
        assets.load("data/main-button-tab-effect.png", Texture.class);
        assets.load("data/game-over-name-image.png", Texture.class);
        assets.load("data/score-board.png", Texture.class);
        assets.load("data/back-button.png", Texture.class);
        assets.load("data/back-button-tab.png", Texture.class);
        assets.load("data/classic-btn.png", Texture.class);
        assets.load("data/time-attack.png", Texture.class);
        assets.load("data/classic-btn-tab.png", Texture.class);
        assets.load("data/time-attack-tab.png", Texture.class);
        assets.load("data/select1.mp3", Sound.class);
        final BitmapFontLoader.BitmapFontParameter params = new BitmapFontLoader.BitmapFontParameter();
        params.flip = true;
        assets.load("data/abc.fnt", BitmapFont.class, params);
        assets.load("data/phrastic.fnt", BitmapFont.class, params);
    }

    @Override
    public void unloadAssets() {
        // The fields are nulled before the unloads, so this screen holds no reference to a texture
        // or sound the AssetManager may dispose.
        GameOverScreen.coverPageRegion = null;
        this.scoreButtonRegion = null;
        this.retryButtonRegion = null;
        this.mainMenuRegion = null;
        this.tabEffectRegion = null;
        this.gameOverNameRegion = null;
        this.backButtonRegion = null;
        this.backButtonTabRegion = null;
        this.selectSound = null;
        // Each path queued in queueAssets has a matching unload here; keep the two lists in step
        // when an asset is added or removed.
        final AssetManager assets = this.gameContext.getAssetManager();
        assets.unload("data/cover-page-bg.png");
        assets.unload("data/main-menu.png");
        assets.unload("data/retry-btn.png");
        assets.unload("data/score-btn.png");
        assets.unload("data/main-button-tab-effect.png");
        assets.unload("data/game-over-name-image.png");
        assets.unload("data/abc.fnt");
        assets.unload("data/phrastic.fnt");
        assets.unload("data/score-board.png");
        assets.unload("data/back-button.png");
        assets.unload("data/back-button-tab.png");
        assets.unload("data/classic-btn.png");
        assets.unload("data/time-attack.png");
        assets.unload("data/classic-btn-tab.png");
        assets.unload("data/time-attack-tab.png");
        assets.unload("data/select1.mp3");
    }

    @Override
    public void loadGameAssets() {
        final AssetManager assets = this.gameContext.getAssetManager();
        // assets.get throws for a path that has not finished loading; in this class loadGameAssets
        // is called only from update after assets.update() returns true.
        GameOverScreen.coverPageRegion = new TextureRegion(assets.get("data/cover-page-bg.png", Texture.class));
        this.mainMenuRegion = new TextureRegion(assets.get("data/main-menu.png", Texture.class));
        this.retryButtonRegion = new TextureRegion(assets.get("data/retry-btn.png", Texture.class));
        this.scoreButtonRegion = new TextureRegion(assets.get("data/score-btn.png", Texture.class));
        this.tabEffectRegion = new TextureRegion(assets.get("data/main-button-tab-effect.png", Texture.class));
        this.gameOverNameRegion = new TextureRegion(assets.get("data/game-over-name-image.png", Texture.class));
        this.backButtonRegion = new TextureRegion(assets.get("data/back-button.png", Texture.class));
        this.backButtonTabRegion = new TextureRegion(assets.get("data/back-button-tab.png", Texture.class));
        this.selectSound = assets.get("data/select1.mp3", Sound.class);
        GameOverScreen.coverPageRegion.flip(false, true);
        this.scoreButtonRegion.flip(false, true);
        this.retryButtonRegion.flip(false, true);
        this.mainMenuRegion.flip(false, true);
        this.tabEffectRegion.flip(false, true);
        this.gameOverNameRegion.flip(false, true);
        this.backButtonRegion.flip(false, true);
        this.backButtonTabRegion.flip(false, true);
        // Input is registered last, after selectSound and the regions that the handlers and render
        // rely on are assigned.
        Gdx.input.setInputProcessor(this);
        // The board starts in classic view; touchUp later switches it through the static
        // ScoreBoardScreen.mode.
        this.scoreBoard = new ScoreBoardScreen(this.gameContext, -3, ScoreBoardScreen.ScoreMode.ShowScoresClassic);
    }

    @Override
    public void update(final double deltaTime) {
        // Once phase is InitialGems nothing happens here, and only reset sets it back to Loading.
        if (this.phase == LoadPhase.Loading) {
            this.elapsedTime += deltaTime;
            final AssetManager assets = this.gameContext.getAssetManager();
            // AssetManager.update loads part of the queue per call and returns true once
            // everything queued is loaded, so this check repeats each frame until then.
            if (assets.update()) {
                this.loadGameAssets();
                this.phase = LoadPhase.InitialGems;
            }
        }
    }

    @Override
    public void render() {
        final SpriteBatch spriteBatch = this.gameContext.getSpriteBatch();
        if (this.phase == LoadPhase.Loading) {
            spriteBatch.draw(this.loadingBackgroundRegion, 0.0f, 0.0f);
            spriteBatch.draw(this.loadingAnimation.getFrame(this.elapsedTime, 0), 82.0f, 238.0f);
        }
        else {
            spriteBatch.draw(GameOverScreen.coverPageRegion, 0.0f, 0.0f);
            spriteBatch.draw(this.retryButtonRegion, 133.0f, 260.0f);
            spriteBatch.draw(this.mainMenuRegion, 133.0f, 378.0f);
            spriteBatch.draw(this.scoreButtonRegion, 133.0f, 495.0f);
            spriteBatch.draw(this.gameOverNameRegion, 120.0f, 184.0f);
            // The tab effect is offset by 11 on both axes from its button's origin: retry at (133,
            // 260) gets it at (144, 271), main menu 378 gives 389, and score 495 gives 506.
            if (this.selectedButton == 1) {
                spriteBatch.draw(this.tabEffectRegion, 144.0f, 271.0f);
            }
            else if (this.selectedButton == 2) {
                spriteBatch.draw(this.tabEffectRegion, 144.0f, 389.0f);
            }
            else if (this.selectedButton == 3) {
                spriteBatch.draw(this.tabEffectRegion, 144.0f, 506.0f);
            }
            // Drawn after the menu so the popup covers it.
            if (this.popupMode) {
                this.scoreBoard.draw();
                spriteBatch.draw(this.backButtonRegion, 195.0f, 554.0f);
                if (this.selectedButton == 4) {
                    spriteBatch.draw(this.backButtonTabRegion, 195.0f, 554.0f);
                }
            }
        }
    }

    @Override
    public boolean touchDown(final int x, final int y, final int pointer, final int button) {
        // Only button 0, the left button or a primary touch, is handled; other buttons fall
        // through and return false.
        if (button == 0) {
            this.touchPoint.x = x;
            this.touchPoint.y = y;
            // Unprojecting turns screen pixels into camera coordinates, the same space that the
            // draw positions and hit boxes use.
            this.gameContext.getCamera().unproject(this.touchPoint);
            // The click plays on every left press, even one that lands outside all boxes, at
            // OptionsScreen.sfxVolume scaled by 0.1.
            this.selectSound.play(OptionsScreen.sfxVolume * 0.1f);
            if (!this.popupMode) {
                // Bounds are strict: a press at (200, 290) lies within x 131..321 and y 272..310,
                // so selectedButton becomes 1 and render draws the tab effect over retry.
                if (this.touchPoint.x > 131.0f && this.touchPoint.x < 321.0f && this.touchPoint.y > 272.0f && this.touchPoint.y < 310.0f) {
                    this.selectedButton = 1;
                }
                else if (this.touchPoint.x > 131.0f && this.touchPoint.x < 321.0f && this.touchPoint.y > 390.0f && this.touchPoint.y < 429.0f) {
                    this.selectedButton = 2;
                }
                else if (this.touchPoint.x > 131.0f && this.touchPoint.x < 321.0f && this.touchPoint.y > 507.0f && this.touchPoint.y < 546.0f) {
                    this.selectedButton = 3;
                }
            }
            else if (this.touchPoint.x > 195.0f && this.touchPoint.x < 288.0f && this.touchPoint.y > 554.0f && this.touchPoint.y < 593.0f) {
                this.selectedButton = 4;
            }
        }
        // Returning false reports the event as not consumed.
        return false;
    }

    @Override
    public boolean touchUp(final int x, final int y, final int pointer, final int button) {
        if (button == 0) {
            this.touchPoint.x = x;
            this.touchPoint.y = y;
            this.gameContext.getCamera().unproject(this.touchPoint);
            // Actions depend only on where the release lands, so a press on score followed by a
            // release on retry triggers retry.
            if (!this.popupMode) {
                if (this.touchPoint.x > 131.0f && this.touchPoint.x < 321.0f && this.touchPoint.y > 272.0f && this.touchPoint.y < 310.0f) {
                    this.selectedButton = 0;
                    // Retry and main menu leave this screen by state name, while the score box
                    // opens the popup in place.
                    this.gameContext.switchState("StateMenu2");
                }
                else if (this.touchPoint.x > 131.0f && this.touchPoint.x < 321.0f && this.touchPoint.y > 390.0f && this.touchPoint.y < 429.0f) {
                    this.selectedButton = 0;
                    this.gameContext.switchState("StateMenu");
                }
                else if (this.touchPoint.x > 131.0f && this.touchPoint.x < 321.0f && this.touchPoint.y > 507.0f && this.touchPoint.y < 546.0f) {
                    this.selectedButton = 0;
                    this.backButtonVisible = true;
                    this.popupMode = true;
                }
            }
            else {
                // The tab strip spans y 214..246 and splits at x 240: a release at (100, 230)
                // selects classic scores, one at (300, 230) time attack, and x exactly 240 matches
                // neither.
                if (this.touchPoint.x > 68.0f && this.touchPoint.x < 240.0f && this.touchPoint.y > 214.0f && this.touchPoint.y < 246.0f) {
                    ScoreBoardScreen.mode = ScoreBoardScreen.ScoreMode.ShowScoresClassic;
                }
                else if (this.touchPoint.x > 240.0f && this.touchPoint.x < 406.0f && this.touchPoint.y > 214.0f && this.touchPoint.y < 246.0f) {
                    ScoreBoardScreen.mode = ScoreBoardScreen.ScoreMode.ShowScoresTimeAttack;
                }
                // Tested apart from the tabs; the back box sits at y 554..593, clear of the tab
                // strip, so one release matches at most one of them.
                if (this.touchPoint.x > 195.0f && this.touchPoint.x < 288.0f && this.touchPoint.y > 554.0f && this.touchPoint.y < 593.0f) {
                    this.selectedButton = 0;
                    this.backButtonVisible = false;
                    this.popupMode = false;
                }
            }
        }
        // Clears the highlight after every release, including ones outside all boxes and releases
        // of other buttons.
        this.selectedButton = 0;
        return false;
    }

    @Override
    public void reset() {
        // update will poll the AssetManager again and rerun loadGameAssets once it reports done.
        this.phase = LoadPhase.Loading;
    }
}
