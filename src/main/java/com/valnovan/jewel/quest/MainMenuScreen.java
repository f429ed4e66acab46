/*
 * Runs the main menu: play, options, help and score buttons, a help page and a score popup, behind
 * a loading stage while their assets arrive. Loading images are loaded at once in the constructor.
 * The remaining assets are queued by queueAssets and polled each frame by update, and
 * loadGameAssets takes them once the AssetManager reports done. That moves phase out of Loading
 * and lets render draw the menu. helpOpen swaps the buttons for the help page, and popupOpen with
 * scoresOpen puts the score board on top. touchDown sets a highlight code and plays a click,
 * touchUp acts on the box under the release, and keyDown lets the back key close an open overlay.
 */
package com.valnovan.jewel.quest;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input;
import com.badlogic.gdx.assets.AssetManager;
import com.badlogic.gdx.assets.loaders.BitmapFontLoader;
import com.badlogic.gdx.audio.Sound;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.Vector3;

public final class MainMenuScreen
        extends BaseScreen {
    /**
     * Created in loadGameAssets and drawn only while popupOpen is true; touchUp picks its classic
     * or time-attack view through the static ScoreBoardScreen.mode.
     */
    private ScoreBoardScreen scoreBoard;
    private Sound selectSound;
    /**
     * Every shown path sets and clears popupOpen together with scoresOpen; render draws the popup
     * by popupOpen, while the overlay branches of the handlers and keyDown test scoresOpen.
     */
    private boolean popupOpen;
    private boolean scoresOpen;
    /**
     * Highlight code: 0 none, 1 play, 2 options, 3 help, 6 score, 4 help back, 5 score back; a
     * press sets it and every release clears it.
     */
    private int selectedButton;
    /**
     * Seconds spent loading; it advances only in the Loading phase and picks the loading animation
     * frame.
     */
    private float elapsedTime;
    /**
     * While true, render shows the help page and its back button in place of the four menu
     * buttons, and touches are tested only against that back box.
     */
    private boolean helpOpen;
    GameAssets translator;
    /**
     * Starts in Loading; update moves it to InitialGems and reset moves it back.
     */
    private LoadPhase phase;
    private TextureRegion[] loadingFrames;
    private TextureRegion coverRegion;
    private TextureRegion helpButtonRegion;
    private TextureRegion optionButtonRegion;
    private TextureRegion playButtonRegion;
    private TextureRegion tabEffectRegion;
    private TextureRegion helpScreenRegion;
    private TextureRegion backButtonRegion;
    private TextureRegion backButtonTabRegion;
    private TextureRegion scoreButtonRegion;
    private TextureRegion loadingBackgroundRegion;
    private Vector3 touchPoint;
    public FrameSequence loadingAnimation;

    public enum LoadPhase {
        Loading,
        InitialGems
    }

    public MainMenuScreen(final Game context) {
        super(context);
        this.popupOpen = false;
        this.scoresOpen = false;
        this.selectedButton = 0;
        this.elapsedTime = 0.0f;
        this.helpOpen = false;
        this.translator = GameAssets.getInstance();
        this.phase = LoadPhase.Loading;
        this.loadingFrames = new TextureRegion[3];
        this.coverRegion = null;
        this.helpButtonRegion = null;
        this.optionButtonRegion = null;
        this.playButtonRegion = null;
        this.tabEffectRegion = null;
        this.helpScreenRegion = null;
        this.backButtonRegion = null;
        this.backButtonTabRegion = null;
        this.scoreButtonRegion = null;
        final AssetManager assets = this.gameContext.getAssetManager();
        assets.load("data/loading-background.png", Texture.class);
        assets.load("data/loadind-text-2.png", Texture.class);
        assets.load("data/loadind-text-3.png", Texture.class);
        assets.load("data/loadind-text-4.png", Texture.class);
        // finishLoading blocks so the loading images exist for the first render, which draws them
        // before update has loaded anything else.
        assets.finishLoading();
        this.loadingBackgroundRegion = new TextureRegion(assets.get("data/loading-background.png", Texture.class));
        this.loadingFrames[0] = new TextureRegion(assets.get("data/loadind-text-2.png", Texture.class));
        this.loadingFrames[1] = new TextureRegion(assets.get("data/loadind-text-3.png", Texture.class));
        this.loadingFrames[2] = new TextureRegion(assets.get("data/loadind-text-4.png", Texture.class));
        // Every region is flipped vertically, matching the font loaded with params.flip in
        // queueAssets.
        this.loadingBackgroundRegion.flip(false, true);
        this.loadingFrames[0].flip(false, true);
        this.loadingFrames[1].flip(false, true);
        this.loadingFrames[2].flip(false, true);
        this.touchPoint = new Vector3();
        // Three frames with a 0.2 step, sampled by render at elapsedTime.
        this.loadingAnimation = new FrameSequence(0.2f, this.loadingFrames);
    }

    @Override
    public void queueAssets() {
        final AssetManager assets = this.gameContext.getAssetManager();
        assets.load("data/cover-page-bg.png", Texture.class);
        assets.load("data/play-btn.png", Texture.class);
        assets.load("data/option-btn.png", Texture.class);
        assets.load("data/help-btn.png", Texture.class);
        assets.load("data/main-button-tab-effect.png", Texture.class);
        assets.load("data/score-btn.png", Texture.class);
        assets.load("data/back-button.png", Texture.class);
        assets.load("data/back-button-tab.png", Texture.class);
        assets.load("data/help-screen.png", Texture.class);
        assets.load("data/score-board.png", Texture.class);
        assets.load("data/back-button.png", Texture.class);
        assets.load("data/back-button-tab.png", Texture.class);
        assets.load("data/classic-btn.png", Texture.class);
        assets.load("data/time-attack.png", Texture.class);
        assets.load("data/classic-btn-tab.png", Texture.class);
        assets.load("data/time-attack-tab.png", Texture.class);
        final BitmapFontLoader.BitmapFontParameter params = new BitmapFontLoader.BitmapFontParameter();
        // The font is loaded flipped, consistent with the vertical flip on every region of this
        // screen.
        params.flip = true;
        assets.load("data/phrastic.fnt", BitmapFont.class, params);
        assets.load("data/select1.mp3", Sound.class);
    }

    @Override
    public void unloadAssets() {
        // References are dropped before unloading, so no field points at a texture or sound the
        // AssetManager may dispose.
        this.coverRegion = null;
        this.selectSound = null;
        this.optionButtonRegion = null;
        this.playButtonRegion = null;
        this.helpButtonRegion = null;
        this.tabEffectRegion = null;
        this.backButtonRegion = null;
        this.backButtonTabRegion = null;
        this.helpScreenRegion = null;
        this.scoreButtonRegion = null;
        // Each load in queueAssets has a matching unload here; keep the two lists in step when
        // changing the screen's assets.
        final AssetManager assets = this.gameContext.getAssetManager();
        assets.unload("data/cover-page-bg.png");
        assets.unload("data/select1.mp3");
        assets.unload("data/option-btn.png");
        assets.unload("data/play-btn.png");
        assets.unload("data/help-btn.png");
        assets.unload("data/main-button-tab-effect.png");
        assets.unload("data/back-button.png");
        assets.unload("data/back-button-tab.png");
        assets.unload("data/help-screen.png");
        assets.unload("data/score-btn.png");
        assets.unload("data/phrastic.fnt");
        assets.unload("data/score-board.png");
        assets.unload("data/back-button.png");
        assets.unload("data/back-button-tab.png");
        assets.unload("data/classic-btn.png");
        assets.unload("data/time-attack.png");
        assets.unload("data/classic-btn-tab.png");
        assets.unload("data/time-attack-tab.png");
    }

    @Override
    public void loadGameAssets() {
        // These gets throw unless the paths have finished loading; in this class loadGameAssets is
        // called only from update once assets.update() returns true.
        final AssetManager assets = this.gameContext.getAssetManager();
        this.optionButtonRegion = new TextureRegion(assets.get("data/option-btn.png", Texture.class));
        this.playButtonRegion = new TextureRegion(assets.get("data/play-btn.png", Texture.class));
        this.helpButtonRegion = new TextureRegion(assets.get("data/help-btn.png", Texture.class));
        this.tabEffectRegion = new TextureRegion(assets.get("data/main-button-tab-effect.png", Texture.class));
        this.helpScreenRegion = new TextureRegion(assets.get("data/help-screen.png", Texture.class));
        this.backButtonRegion = new TextureRegion(assets.get("data/back-button.png", Texture.class));
        this.backButtonTabRegion = new TextureRegion(assets.get("data/back-button-tab.png", Texture.class));
        this.coverRegion = new TextureRegion(assets.get("data/cover-page-bg.png", Texture.class));
        this.scoreButtonRegion = new TextureRegion(assets.get("data/score-btn.png", Texture.class));
        this.coverRegion.flip(false, true);
        this.optionButtonRegion.flip(false, true);
        this.playButtonRegion.flip(false, true);
        this.helpButtonRegion.flip(false, true);
        this.tabEffectRegion.flip(false, true);
        this.helpScreenRegion.flip(false, true);
        this.backButtonRegion.flip(false, true);
        this.scoreButtonRegion.flip(false, true);
        this.backButtonTabRegion.flip(false, true);
        // A fresh score board is built each time assets are taken, starting in classic view.
        this.scoreBoard = new ScoreBoardScreen(this.gameContext, -3, ScoreBoardScreen.ScoreMode.ShowScoresClassic);
        this.selectSound = assets.get("data/select1.mp3", Sound.class);
        // Input is registered last, after selectSound and every region used by render and the
        // handlers are assigned.
        Gdx.input.setInputProcessor(this);
    }

    @Override
    public void update(final double deltaTime) {
        // The pointer position is unprojected every frame, in every phase; the touch handlers
        // overwrite touchPoint with their own event coordinates before testing it.
        this.touchPoint.x = Gdx.input.getX();
        this.touchPoint.y = Gdx.input.getY();
        this.gameContext.getCamera().unproject(this.touchPoint);
        if (this.phase == LoadPhase.Loading) {
            this.elapsedTime += deltaTime;
            final AssetManager assets = this.gameContext.getAssetManager();
            // AssetManager.update returns true only once the whole queue is loaded; until then
            // this runs again each frame, and afterwards the menu regions are built and the phase
            // switches.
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
            spriteBatch.draw(this.coverRegion, 0.0f, 0.0f);
            // Help page and menu buttons exclude each other, but the score popup below is drawn in
            // either case, on top of what came first.
            if (!this.helpOpen) {
                spriteBatch.draw(this.playButtonRegion, 133.0f, 195.0f);
                spriteBatch.draw(this.optionButtonRegion, 133.0f, 313.0f);
                spriteBatch.draw(this.helpButtonRegion, 133.0f, 430.0f);
                spriteBatch.draw(this.scoreButtonRegion, 133.0f, 548.0f);
                // The tab effect is offset by 11 on both axes from its button's origin: play at
                // (133, 195) gives (144, 206), and code 6 for the score button gives (144, 559).
                if (this.selectedButton == 1) {
                    spriteBatch.draw(this.tabEffectRegion, 144.0f, 206.0f);
                }
                else if (this.selectedButton == 2) {
                    spriteBatch.draw(this.tabEffectRegion, 144.0f, 324.0f);
                }
                else if (this.selectedButton == 3) {
                    spriteBatch.draw(this.tabEffectRegion, 144.0f, 441.0f);
                }
                else if (this.selectedButton == 6) {
                    spriteBatch.draw(this.tabEffectRegion, 144.0f, 559.0f);
                }
            }
            else if (this.helpOpen) {
                // The help back button sits at (194, 555) and the popup's at (195, 554); they use
                // separate highlight codes, 4 and 5.
                spriteBatch.draw(this.helpScreenRegion, 34.0f, 167.0f);
                spriteBatch.draw(this.backButtonRegion, 194.0f, 555.0f);
                if (this.selectedButton == 4) {
                    spriteBatch.draw(this.backButtonTabRegion, 194.0f, 555.0f);
                }
            }
            if (this.popupOpen) {
                this.scoreBoard.draw();
                spriteBatch.draw(this.backButtonRegion, 195.0f, 554.0f);
                if (this.selectedButton == 5) {
                    spriteBatch.draw(this.backButtonTabRegion, 195.0f, 554.0f);
                }
            }
        }
    }

    @Override
    public boolean touchDown(final int x, final int y, final int pointer, final int button) {
        if (button == 0) {
            this.touchPoint.x = x;
            this.touchPoint.y = y;
            this.gameContext.getCamera().unproject(this.touchPoint);
            this.selectSound.play(OptionsScreen.sfxVolume * 0.1f);
            // With no overlay open the four button boxes are tested; a press at (200, 450) lies
            // within x 125..327 and y 431..484, so selectedButton becomes 3 and the help button is
            // highlighted.
            if (!this.helpOpen && !this.popupOpen && !this.scoresOpen) {
                if (this.touchPoint.x > 125.0f && this.touchPoint.x < 327.0f && this.touchPoint.y > 201.0f && this.touchPoint.y < 251.0f) {
                    this.selectedButton = 1;
                }
                else if (this.touchPoint.x > 125.0f && this.touchPoint.x < 327.0f && this.touchPoint.y > 317.0f && this.touchPoint.y < 366.0f) {
                    this.selectedButton = 2;
                }
                else if (this.touchPoint.x > 125.0f && this.touchPoint.x < 327.0f && this.touchPoint.y > 431.0f && this.touchPoint.y < 484.0f) {
                    this.selectedButton = 3;
                }
                else if (this.touchPoint.x > 125.0f && this.touchPoint.x < 327.0f && this.touchPoint.y > 548.0f && this.touchPoint.y < 602.0f) {
                    this.selectedButton = 6;
                }
            }
            else if (this.helpOpen) {
                if (this.touchPoint.x > 194.0f && this.touchPoint.x < 286.0f && this.touchPoint.y > 557.0f && this.touchPoint.y < 587.0f) {
                    this.selectedButton = 4;
                }
            }
            else if (this.scoresOpen && this.touchPoint.x > 195.0f && this.touchPoint.x < 288.0f && this.touchPoint.y > 554.0f && this.touchPoint.y < 593.0f) {
                this.selectedButton = 5;
            }
        }
        // Returning false leaves the event unconsumed.
        return false;
    }

    @Override
    public boolean touchUp(final int x, final int y, final int pointer, final int button) {
        if (button == 0) {
            this.touchPoint.x = x;
            this.touchPoint.y = y;
            this.gameContext.getCamera().unproject(this.touchPoint);
            // Actions depend on where the release lands, not the press; play and options switch
            // state by name, while help and score only set flags and stay on this screen.
            if (!this.helpOpen && !this.popupOpen && !this.scoresOpen) {
                if (this.touchPoint.x > 125.0f && this.touchPoint.x < 327.0f && this.touchPoint.y > 201.0f && this.touchPoint.y < 251.0f) {
                    this.selectedButton = 0;
                    this.gameContext.switchState("StateMenu2");
                }
                else if (this.touchPoint.x > 125.0f && this.touchPoint.x < 327.0f && this.touchPoint.y > 317.0f && this.touchPoint.y < 366.0f) {
                    this.selectedButton = 0;
                    this.gameContext.switchState("StateMenu3");
                }
                else if (this.touchPoint.x > 125.0f && this.touchPoint.x < 327.0f && this.touchPoint.y > 431.0f && this.touchPoint.y < 484.0f) {
                    this.selectedButton = 0;
                    this.helpOpen = true;
                }
                else if (this.touchPoint.x > 125.0f && this.touchPoint.x < 327.0f && this.touchPoint.y > 548.0f && this.touchPoint.y < 602.0f) {
                    this.selectedButton = 0;
                    // Both flags are set together because drawing follows popupOpen and input
                    // routing follows scoresOpen.
                    this.popupOpen = true;
                    this.scoresOpen = true;
                }
            }
            else if (this.helpOpen) {
                if (this.touchPoint.x > 194.0f && this.touchPoint.x < 286.0f && this.touchPoint.y > 557.0f && this.touchPoint.y < 587.0f) {
                    this.selectedButton = 0;
                    this.helpOpen = false;
                }
            }
            else if (this.scoresOpen) {
                // The tab strip spans y 214..246 and splits at x 240: a release at (100, 230)
                // picks classic, one at (300, 230) time attack, and x exactly 240 picks neither.
                if (this.touchPoint.x > 68.0f && this.touchPoint.x < 240.0f && this.touchPoint.y > 214.0f && this.touchPoint.y < 246.0f) {
                    ScoreBoardScreen.mode = ScoreBoardScreen.ScoreMode.ShowScoresClassic;
                }
                else if (this.touchPoint.x > 240.0f && this.touchPoint.x < 406.0f && this.touchPoint.y > 214.0f && this.touchPoint.y < 246.0f) {
                    ScoreBoardScreen.mode = ScoreBoardScreen.ScoreMode.ShowScoresTimeAttack;
                }
                // Checked apart from the tabs; the back box at y 554..593 lies clear of the strip,
                // so one release either closes the popup or changes tabs.
                if (this.touchPoint.x > 195.0f && this.touchPoint.x < 288.0f && this.touchPoint.y > 554.0f && this.touchPoint.y < 593.0f) {
                    this.selectedButton = 0;
                    this.popupOpen = false;
                    this.scoresOpen = false;
                }
            }
        }
        // The highlight is cleared after every release, whether or not a box was hit.
        this.selectedButton = 0;
        return false;
    }

    /**
     * The back key closes the top overlay first, help before scores; only with nothing open does it
     * call showRate, and only when a callback is set.
     */
    @Override
    public boolean keyDown(final int keycode) {
        if (keycode == Input.Keys.BACK) {
            if (this.helpOpen) {
                this.helpOpen = false;
            }
            else if (this.scoresOpen) {
                this.selectedButton = 0;
                this.scoresOpen = false;
                this.popupOpen = false;
            }
            else if (this.gameContext.callback != null) {
                this.gameContext.callback.showRate();
            }
        }
        // Returning false reports the key as not consumed, even when it closed an overlay.
        return false;
    }

    @Override
    public void reset() {
        // update will poll the AssetManager again and rerun loadGameAssets once it reports done.
        this.phase = LoadPhase.Loading;
    }
}
