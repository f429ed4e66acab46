/*
 * Runs one timed match-three game on libGDX. update polls the asset manager until the queued
 * textures, fonts and sounds are ready, then steps a GameState machine that carries a chosen swap
 * through slide, fade, fall and cascade phases, and render draws the board and overlays from the
 * same fields. Touch input is split: update reads the pointer each frame to pick and swap gems,
 * while touchDown and touchUp handle the buttons and dialogs through hit rectangles in the same
 * coordinates as the draw calls. stateTimer, selectedGem, targetGem and fallingGroups are shared
 * by all these paths, and every phase change sets stateTimer back to 0. When the lives run out,
 * the board flies off and a score table opens.
 */
package com.valnovan.jewel.quest;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input;
import com.badlogic.gdx.assets.AssetManager;
import com.badlogic.gdx.assets.loaders.BitmapFontLoader;
import com.badlogic.gdx.audio.Music;
import com.badlogic.gdx.audio.Sound;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.GlyphLayout;
import com.badlogic.gdx.graphics.g2d.ParticleEffect;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.math.Vector3;

import java.util.ArrayList;

/**
 * Gameplay screen for the timed match-three mode: an 8×8 board, three lives of 10 s each that
 * refill on every match, limited hints, and pause, restart and menu dialogs. GameState drives it;
 * update advances it and render draws it.
 */
public final class GameScreen extends BaseScreen {
    /**
     * Top-left pixel of the 8×8 grid. Every cell is 50 px square, so the grid spans x 41 to 441
     * and y 148 to 548. The board background is drawn 3 px up and to the left of it, at (38, 145).
     */
    private static final Vector2 boardOrigin = new Vector2(41, 148);
    /**
     * Static switch checked at the end of each unpaused update. A value of 1 is cleared back to 0,
     * the state returns to Loading and the game switches to StateGameover. resetGame also clears
     * it.
     */
    public static int gameOverFlag = 0;
    /**
     * Static mute choice shared by every GameScreen. The music button toggles it, and resetGame
     * mirrors it into musicOff, which picks the button sprite.
     */
    public static boolean musicMuted = false;
    /**
     * Match groups found by the last trySwap or cascade check. DisappearingGems clears exactly
     * these cells, spawnParticles scores them and render fades them, so it must be set before any
     * of those states is entered.
     */
    private MatchGroups fallingGroups;
    /**
     * Sum of groupSize × 5 × comboMultiplier over every scored group. For example, a 3-gem match
     * (15) followed by a 4-gem cascade at combo 2 (40) gives 55. The total is passed to the score
     * table when the lives run out.
     */
    private int score;
    /**
     * One texture per gem kind, chosen by render's switch over the seven kinds.
     */
    private TextureRegion gemTexture1;
    private TextureRegion gemTexture2;
    private TextureRegion gemTexture3;
    private TextureRegion gemTexture4;
    private TextureRegion gemTexture5;
    private TextureRegion gemTexture6;
    private TextureRegion gemTexture7;
    private TextureRegion selectorTexture;
    private BitmapFont phrasticFont;
    private BitmapFont countFont;
    private BitmapFont comboFont;
    private BitmapFont messageFont;
    /**
     * Countdown for the current life, in seconds. It starts at 10 and is forced back to 10 on
     * every frame spent in DisappearingGems. On reaching 0 it costs a life and restarts at 10.
     */
    private double secondsLeft;
    /**
     * Sounds: three match sounds picked by cascade depth in playMatchSound, the tap sound, and the
     * landing sound played when a fall ends.
     */
    private Sound matchSound;
    private Sound jewelsMatchedSound;
    private Sound hyperSound;
    private Sound selectSound;
    private Sound fallSound;
    private Music bgMusic;
    /**
     * Created by update when TimeFinished ends, and drawn by render while the state is
     * ShowingScoreTable.
     */
    private ScoreBoardScreen scoreScreen;
    /**
     * Cell shown by the hint animation. It is set only when a hint is spent and read only while
     * hintTimer is positive.
     */
    private Cell hintGem;
    /**
     * Seconds spent in Loading; render uses it to pick the loading animation frame. It is never
     * reset in this class.
     */
    private float loadTime = 0;
    /**
     * Seconds left of the life-lost animation. Only update decreases it, and only while shaking is
     * true. It starts at 1, but nothing is drawn until a lost life sets it to 0.3 and sets
     * shaking.
     */
    private double shakeTime = 1;
    /**
     * Pressed-sprite flags for the hint, reset and menu buttons. touchDown sets them and every
     * touchUp clears them.
     */
    private boolean hintPressed = false;
    /**
     * Stops the board from being reshuffled twice in a row. It is set when a board with no moves
     * is sent to DisappearingBoard, and cleared when gems next disappear or when the new board
     * starts to fall in.
     */
    private boolean boardRefilled = false;
    private boolean resetPressed = false;
    private boolean menuPressed = false;
    /**
     * Picks the music button sprite and is kept in step with the static musicMuted.
     */
    private boolean musicOff = false;
    /**
     * While this flag or either of the two dialog flags below is true, the whole game part of
     * update is skipped (timers, countdown and state machine freeze), and touches go to that
     * panel's buttons.
     */
    private boolean pauseShown = false;
    private boolean restartDialogShown = false;
    private boolean menuDialogShown = false;
    /**
     * Which button shows its pressed overlay: 1 to 3 are the pause panel's resume, reset and main
     * menu; 4 and 5 are restart yes and no; 6 and 7 are menu yes and no; 8 is the score-table back
     * button; 9 is the pause button; 0 means none. touchDown sets it and every touchUp clears it.
     */
    private int selectedButton = 0;
    /**
     * Set by render whenever the score table is drawn, and cleared by its back button or by
     * resetGame. While it is true, the gameplay buttons and drag-swaps in touchDown and touchUp
     * are ignored and the mode tabs respond.
     */
    private boolean scoreTableShown = false;
    /**
     * True while the life-lost animation plays; render turns it off once shakeTime is no longer
     * positive.
     */
    private boolean shaking = false;
    /**
     * The constructor calls resetGame, which sets this to 10 before any frame runs.
     */
    private int hintsLeft = 15;
    /**
     * Lives remaining; the round ends at 0. render draws one life-line sprite per life.
     */
    private int livesLeft = 3;
    /**
     * Cascade depth of the current move. It is zeroed on every Wait frame, raised to 1 when the
     * swap lands and by 1 for each cascade. It multiplies the points and picks the match sound.
     */
    private int comboMultiplier = 0;
    /**
     * Pointer position after unproject, in the same coordinates as the draw calls. update
     * overwrites it on every unpaused frame and the touch handlers overwrite it on each event;
     * render uses it for the hover selector.
     */
    private Vector3 touchPoint = null;
    private GameAssets translator = GameAssets.getInstance();
    /**
     * Stays Loading until update sees every queued asset arrive.
     */
    private GameState state = GameState.Loading;
    /**
     * The three frames of the loading-text animation, loaded in the constructor.
     */
    private TextureRegion[] loadingTextures = new TextureRegion[3];
    private TextureRegion gameBackground = null;
    private TextureRegion boardBackground = null;
    private TextureRegion hintButton = null;
    private TextureRegion musicOnButton = null;
    private TextureRegion resetButton = null;
    private TextureRegion menuButton = null;
    private TextureRegion pauseButton = null;
    private TextureRegion timeBackground = null;
    private TextureRegion gameTitle = null;
    private TextureRegion hintHitButton = null;
    private TextureRegion resetHitButton = null;
    private TextureRegion menuHitButton = null;
    private TextureRegion musicOffButton = null;
    /**
     * Twenty hint highlight frames at 0.02 s each, 0.4 s in all, shown while hintTimer counts down
     * from 1.5 s.
     */
    private TextureRegion[] gemHighlightFrames = null;
    private FrameSequence gemHighlightAnim = null;
    private TextureRegion pauseTab = null;
    private TextureRegion coverBackground = null;
    private TextureRegion pauseText = null;
    private TextureRegion resumeButton = null;
    private TextureRegion pauseResetButton = null;
    private TextureRegion mainMenuButton = null;
    private TextureRegion pauseTabEffect = null;
    private TextureRegion textBox = null;
    private TextureRegion yesButton = null;
    private TextureRegion noButton = null;
    private TextureRegion yesButtonTab = null;
    private TextureRegion noButtonTab = null;
    private TextureRegion exitTextTab = null;
    private TextureRegion smallTimeBar = null;
    private TextureRegion backButton = null;
    private TextureRegion backButtonTab = null;
    private TextureRegion hintCountBackground = null;
    private TextureRegion loadingBackground;
    /**
     * Six frames at 0.05 s each span 0.3 s, the same length as the life-lost animation that update
     * starts.
     */
    private TextureRegion[] numberFrames = null;
    private FrameSequence numberAnim = null;
    private TextureRegion lifeLineTexture = null;
    /**
     * Advanced by loadTime in render while the state is Loading.
     */
    public FrameSequence loadingAnimation;
    /**
     * Live board. Its cells carry falling, startY and fallDistance, which render reads to animate
     * each gem.
     */
    private Board board;
    /**
     * Two-digit seconds text for the current life, rebuilt on every unpaused frame.
     */
    private String timeText;
    private String hintsLeftText;
    /**
     * The first tapped gem and the neighbour it is swapped with, as grid indices; (-1, -1) means
     * none. Both stay set through ChangingGems, when render slides them and update then swaps them
     * on the board.
     */
    private Cell selectedGem;
    private Cell targetGem;
    /**
     * Floating score texts, removed once finished.
     */
    private ArrayList<FloatingText> popups;
    /**
     * Loaded once; spawnParticles makes a copy of it for each matched cell.
     */
    private ParticleEffect starEffectTemplate;
    /**
     * Running star effects. update advances them, render draws them, and they are pruned once
     * complete.
     */
    private ArrayList<ParticleEffect> starEffects;
    /**
     * Time spent in the current timed state. Every transition sets it back to 0, so each phase
     * measures from its own start.
     */
    private double stateTimer;
    /**
     * Length in seconds of the swap slide, the fade of matched gems, the fall after clearing and
     * the DisappearingBoard phase.
     */
    private double changeDuration;
    /**
     * Length of the InitialGems fall-in and of the TimeFinished pause before the score table.
     */
    private double initDuration;
    /**
     * How long a spent hint stays highlighted.
     */
    private double hintDuration;
    /**
     * Seconds of hint highlight left; no hint is shown at -1 or any value at or below 0.
     */
    private double hintTimer;

    /**
     * Loads only the loading-screen art, synchronously, so render can show it at once. The game
     * assets are queued later by queueAssets and arrive while that screen is up. The final
     * resetGame fills the board and sets score, countdown, hints and lives before any frame runs.
     */
    public GameScreen(Game game) {
        super(game);
        AssetManager manager = gameContext.getAssetManager();
        manager.load("data/loading-background.png", Texture.class);
        manager.load("data/loadind-text-2.png", Texture.class);
        manager.load("data/loadind-text-3.png", Texture.class);
        manager.load("data/loadind-text-4.png", Texture.class);
        // Blocks until the four loading images are in memory. AssetManager.get throws for an asset
        // that is not loaded, so the gets below depend on this call.
        manager.finishLoading();
        loadingBackground = new TextureRegion(manager.get("data/loading-background.png", Texture.class));
        loadingTextures[0] = new TextureRegion(manager.get("data/loadind-text-2.png", Texture.class));
        loadingTextures[1] = new TextureRegion(manager.get("data/loadind-text-3.png", Texture.class));
        loadingTextures[2] = new TextureRegion(manager.get("data/loadind-text-4.png", Texture.class));
        // Regions are flipped vertically because y grows down the screen here. loadGameAssets does
        // the same for the game textures it draws.
        loadingBackground.flip(false, true);
        loadingTextures[0].flip(false, true);
        loadingTextures[1].flip(false, true);
        loadingTextures[2].flip(false, true);
        board = new Board();
        // Three frames at 0.2 s each.
        loadingAnimation = new FrameSequence(0.2f, loadingTextures);
        timeText = "";
        hintsLeftText = "";
        // (-1, -1) marks that no gem is selected.
        selectedGem = new Cell(-1, -1);
        targetGem = new Cell(-1, -1);
        popups = new ArrayList<>();
        touchPoint = new Vector3();
        starEffectTemplate = new ParticleEffect();
        // The effect definition is read from data/particleStars and its images from the data
        // folder.
        starEffectTemplate.load(Gdx.files.internal("data/particleStars"), Gdx.files.internal("data"));
        starEffects = new ArrayList<>();
        stateTimer = 0;
        changeDuration = 0.3;
        initDuration = 1;
        hintDuration = 1.5;
        hintTimer = -1;
        // update overwrites this with 0 on the first Wait frame.
        comboMultiplier = 1;
        resetGame();
    }

    @Override
    public final void queueAssets() {
        // Queues the game assets for asynchronous loading. Every path that loadGameAssets fetches
        // must be queued here, or its get call fails once update reports loading done.
        AssetManager manager = gameContext.getAssetManager();
        BitmapFontLoader.BitmapFontParameter bmFontParams = new BitmapFontLoader.BitmapFontParameter();
        // Fonts are loaded flipped so text reads upright in the same y-down space as the flipped
        // regions.
        bmFontParams.flip = true;
        manager.load("data/abc.fnt", BitmapFont.class, bmFontParams);
        manager.load("data/castle1.fnt", BitmapFont.class, bmFontParams);
        manager.load("data/phrastic.fnt", BitmapFont.class, bmFontParams);
        manager.load("data/hint-count-bg.png", Texture.class);
        manager.load("data/main-button-tab-effect.png", Texture.class);
        manager.load("data/game-background.png", Texture.class);
        manager.load("data/selector.png", Texture.class);
        manager.load("data/jems-white-background.png", Texture.class);
        manager.load("data/diamond-1.png", Texture.class);
        manager.load("data/diamond-2.png", Texture.class);
        manager.load("data/diamond-3.png", Texture.class);
        manager.load("data/diamond-4.png", Texture.class);
        manager.load("data/diamond-5.png", Texture.class);
        manager.load("data/diamond-6.png", Texture.class);
        manager.load("data/life-line.png", Texture.class);
        manager.load("data/diamond-7.png", Texture.class);
        manager.load("data/hint-button.png", Texture.class);
        manager.load("data/home_bt_bgm_on-hd.png", Texture.class);
        manager.load("data/reset-button.png", Texture.class);
        manager.load("data/menu-button.png", Texture.class);
        manager.load("data/game_bt_pause_on-hd.png", Texture.class);
        manager.load("data/time-background.png", Texture.class);
        manager.load("data/GAME-NAME.png", Texture.class);
        manager.load("data/hint-hit-btn.png", Texture.class);
        manager.load("data/menu-hit-btn.png", Texture.class);
        manager.load("data/reset-hit-btn.png", Texture.class);
        manager.load("data/music-btn-off.png", Texture.class);
        manager.load("data/exit-text-tab.png", Texture.class);
        manager.load("data/small-time-bar-bg.png", Texture.class);
        manager.load("data/score-board.png", Texture.class);
        manager.load("data/back-button.png", Texture.class);
        manager.load("data/back-button-tab.png", Texture.class);
        manager.load("data/classic-btn.png", Texture.class);
        manager.load("data/time-attack.png", Texture.class);
        manager.load("data/classic-btn-tab.png", Texture.class);
        manager.load("data/time-attack-tab.png", Texture.class);
        manager.load("data/match.mp3", Sound.class);
        manager.load("data/jewels_matched.ogg", Sound.class);
        manager.load("data/sound_hyper_v.ogg", Sound.class);
        manager.load("data/select1.mp3", Sound.class);
        manager.load("data/fall.ogg", Sound.class);
        manager.load("data/music11.ogg", Music.class);
        manager.load("data/cover-page-bg.png", Texture.class);
        manager.load("data/pause-text.png", Texture.class);
        manager.load("data/rsume-btn.png", Texture.class);
        manager.load("data/reset-btn.png", Texture.class);
        manager.load("data/main-menu.png", Texture.class);
        manager.load("data/text-box.png", Texture.class);
        manager.load("data/yes-btn.png", Texture.class);
        manager.load("data/yes-btn-tab.png", Texture.class);
        manager.load("data/no-btn.png", Texture.class);
        manager.load("data/no-btn-tab.png", Texture.class);
        manager.load("data/hint highlight0001.png", Texture.class);
        manager.load("data/hint highlight0002.png", Texture.class);
        manager.load("data/pause-tab.png", Texture.class);
        manager.load("data/hint highlight0003.png", Texture.class);
        manager.load("data/hint highlight0004.png", Texture.class);
        manager.load("data/hint highlight0005.png", Texture.class);
        manager.load("data/hint highlight0006.png", Texture.class);
        manager.load("data/hint highlight0007.png", Texture.class);
        manager.load("data/hint highlight0008.png", Texture.class);
        manager.load("data/hint highlight0009.png", Texture.class);
        manager.load("data/hint highlight0010.png", Texture.class);
        manager.load("data/hint highlight0011.png", Texture.class);
        manager.load("data/hint highlight0012.png", Texture.class);
        manager.load("data/hint highlight0013.png", Texture.class);
        manager.load("data/hint highlight0014.png", Texture.class);
        manager.load("data/hint highlight0015.png", Texture.class);
        manager.load("data/hint highlight0016.png", Texture.class);
        manager.load("data/hint highlight0017.png", Texture.class);
        manager.load("data/hint highlight0018.png", Texture.class);
        manager.load("data/hint highlight0019.png", Texture.class);
        manager.load("data/hint highlight0020.png", Texture.class);
        manager.load("data/1.png", Texture.class);
        manager.load("data/2.png", Texture.class);
        manager.load("data/3.png", Texture.class);
        manager.load("data/4.png", Texture.class);
        manager.load("data/5.png", Texture.class);
        manager.load("data/6.png", Texture.class);
        // These loads are only queued. update advances them with the manager's update() and shows
        // the loading screen meanwhile.
        resetGame();
    }

    @Override
    public final void unloadAssets() {
        // Drops the cached references before the manager's unload calls below release the assets.
        // loadGameAssets must run again before update or render use any of these fields.
        gameBackground = null;
        gemTexture1 = null;
        gemTexture2 = null;
        gemTexture3 = null;
        gemTexture4 = null;
        gemTexture5 = null;
        gemTexture6 = null;
        gemTexture7 = null;
        selectorTexture = null;
        phrasticFont = null;
        messageFont = null;
        countFont = null;
        comboFont = null;
        matchSound = null;
        gemHighlightAnim = null;
        gemHighlightFrames = null;
        jewelsMatchedSound = null;
        numberFrames = null;
        numberAnim = null;
        hintCountBackground = null;
        hyperSound = null;
        selectSound = null;
        fallSound = null;
        bgMusic = null;
        pauseTab = null;
        boardBackground = null;
        hintButton = null;
        musicOnButton = null;
        resetButton = null;
        menuButton = null;
        pauseButton = null;
        timeBackground = null;
        gameTitle = null;
        hintHitButton = null;
        resetHitButton = null;
        lifeLineTexture = null;
        menuHitButton = null;
        musicOffButton = null;
        coverBackground = null;
        pauseText = null;
        resumeButton = null;
        mainMenuButton = null;
        pauseResetButton = null;
        pauseTabEffect = null;
        textBox = null;
        yesButton = null;
        noButton = null;
        yesButtonTab = null;
        noButtonTab = null;
        exitTextTab = null;
        smallTimeBar = null;
        backButton = null;
        backButtonTab = null;
        // Each path must match the one queued in queueAssets.
        AssetManager manager = gameContext.getAssetManager();
        manager.unload("data/abc.fnt");
        manager.unload("data/castle1.fnt");
        manager.unload("data/jems-white-background.png");
        manager.unload("data/game-background.png");
        manager.unload("data/selector.png");
        manager.unload("data/match.mp3");
        manager.unload("data/diamond-1.png");
        manager.unload("data/diamond-2.png");
        manager.unload("data/diamond-3.png");
        manager.unload("data/diamond-4.png");
        manager.unload("data/diamond-5.png");
        manager.unload("data/diamond-6.png");
        manager.unload("data/diamond-7.png");
        manager.unload("data/jewels_matched.ogg");
        manager.unload("data/sound_hyper_v.ogg");
        manager.unload("data/select1.mp3");
        manager.unload("data/fall.ogg");
        manager.unload("data/life-line.png");
        manager.unload("data/music11.ogg");
        manager.unload("data/hint-button.png");
        manager.unload("data/hint-count-bg.png");
        manager.unload("data/home_bt_bgm_on-hd.png");
        manager.unload("data/reset-button.png");
        manager.unload("data/menu-button.png");
        manager.unload("data/game_bt_pause_on-hd.png");
        manager.unload("data/pause-tab.png");
        manager.unload("data/time-background.png");
        manager.unload("data/GAME-NAME.png");
        manager.unload("data/hint-hit-btn.png");
        manager.unload("data/reset-hit-btn.png");
        manager.unload("data/menu-hit-btn.png");
        manager.unload("data/music-btn-off.png");
        manager.unload("data/cover-page-bg.png");
        manager.unload("data/pause-text.png");
        manager.unload("data/rsume-btn.png");
        manager.unload("data/main-menu.png");
        manager.unload("data/reset-btn.png");
        manager.unload("data/main-button-tab-effect.png");
        manager.unload("data/text-box.png");
        manager.unload("data/yes-btn.png");
        manager.unload("data/yes-btn-tab.png");
        manager.unload("data/no-btn.png");
        manager.unload("data/no-btn-tab.png");
        manager.unload("data/exit-text-tab.png");
        manager.unload("data/small-time-bar-bg.png");
        manager.unload("data/phrastic.fnt");
        manager.unload("data/score-board.png");
        manager.unload("data/back-button.png");
        manager.unload("data/back-button-tab.png");
        manager.unload("data/classic-btn.png");
        manager.unload("data/time-attack.png");
        manager.unload("data/classic-btn-tab.png");
        manager.unload("data/time-attack-tab.png");
        manager.unload("data/hint highlight0001.png");
        manager.unload("data/hint highlight0002.png");
        manager.unload("data/hint highlight0003.png");
        manager.unload("data/hint highlight0004.png");
        manager.unload("data/hint highlight0005.png");
        manager.unload("data/hint highlight0006.png");
        manager.unload("data/hint highlight0007.png");
        manager.unload("data/hint highlight0008.png");
        manager.unload("data/hint highlight0009.png");
        manager.unload("data/hint highlight0010.png");
        manager.unload("data/hint highlight0011.png");
        manager.unload("data/hint highlight0012.png");
        manager.unload("data/hint highlight0013.png");
        manager.unload("data/hint highlight0014.png");
        manager.unload("data/hint highlight0015.png");
        manager.unload("data/hint highlight0016.png");
        manager.unload("data/hint highlight0017.png");
        manager.unload("data/hint highlight0018.png");
        manager.unload("data/hint highlight0019.png");
        manager.unload("data/hint highlight0020.png");
        manager.unload("data/1.png");
        manager.unload("data/2.png");
        manager.unload("data/3.png");
        manager.unload("data/4.png");
        manager.unload("data/5.png");
        manager.unload("data/6.png");
    }

    @Override
    public final void loadGameAssets() {
        // Base-class loading runs before this screen fetches its own assets.
        super.loadGameAssets();
        // The arrays are sized for the twenty hint frames and six number frames fetched below. The
        // flip loop further down also assumes exactly six number frames.
        gemHighlightFrames = new TextureRegion[20];
        numberFrames = new TextureRegion[6];
        AssetManager manager = gameContext.getAssetManager();
        gemHighlightFrames[0] = new TextureRegion(manager.get("data/hint highlight0001.png", Texture.class));
        gemHighlightFrames[1] = new TextureRegion(manager.get("data/hint highlight0002.png", Texture.class));
        gemHighlightFrames[2] = new TextureRegion(manager.get("data/hint highlight0003.png", Texture.class));
        gemHighlightFrames[3] = new TextureRegion(manager.get("data/hint highlight0004.png", Texture.class));
        gemHighlightFrames[4] = new TextureRegion(manager.get("data/hint highlight0005.png", Texture.class));
        gemHighlightFrames[5] = new TextureRegion(manager.get("data/hint highlight0006.png", Texture.class));
        gemHighlightFrames[6] = new TextureRegion(manager.get("data/hint highlight0007.png", Texture.class));
        gemHighlightFrames[7] = new TextureRegion(manager.get("data/hint highlight0008.png", Texture.class));
        gemHighlightFrames[8] = new TextureRegion(manager.get("data/hint highlight0009.png", Texture.class));
        gemHighlightFrames[9] = new TextureRegion(manager.get("data/hint highlight0010.png", Texture.class));
        gemHighlightFrames[10] = new TextureRegion(manager.get("data/hint highlight0011.png", Texture.class));
        gemHighlightFrames[11] = new TextureRegion(manager.get("data/hint highlight0012.png", Texture.class));
        gemHighlightFrames[12] = new TextureRegion(manager.get("data/hint highlight0013.png", Texture.class));
        gemHighlightFrames[13] = new TextureRegion(manager.get("data/hint highlight0014.png", Texture.class));
        gemHighlightFrames[14] = new TextureRegion(manager.get("data/hint highlight0015.png", Texture.class));
        gemHighlightFrames[15] = new TextureRegion(manager.get("data/hint highlight0016.png", Texture.class));
        gemHighlightFrames[16] = new TextureRegion(manager.get("data/hint highlight0017.png", Texture.class));
        gemHighlightFrames[17] = new TextureRegion(manager.get("data/hint highlight0018.png", Texture.class));
        gemHighlightFrames[18] = new TextureRegion(manager.get("data/hint highlight0019.png", Texture.class));
        gemHighlightFrames[19] = new TextureRegion(manager.get("data/hint highlight0020.png", Texture.class));
        numberFrames[0] = new TextureRegion(manager.get("data/1.png", Texture.class));
        numberFrames[1] = new TextureRegion(manager.get("data/2.png", Texture.class));
        numberFrames[2] = new TextureRegion(manager.get("data/3.png", Texture.class));
        numberFrames[3] = new TextureRegion(manager.get("data/4.png", Texture.class));
        numberFrames[4] = new TextureRegion(manager.get("data/5.png", Texture.class));
        numberFrames[5] = new TextureRegion(manager.get("data/6.png", Texture.class));
        gameBackground = new TextureRegion(manager.get("data/game-background.png", Texture.class));
        // 0.02 s per frame for the hint glow and 0.05 s per frame for the life-lost numbers.
        gemHighlightAnim = new FrameSequence(0.02f, gemHighlightFrames);
        numberAnim = new FrameSequence(0.05f, numberFrames);
        boardBackground = new TextureRegion(manager.get("data/jems-white-background.png", Texture.class));
        // These gets succeed only because update calls this method after the manager reports that
        // every queued asset has loaded.
        phrasticFont = manager.get("data/phrastic.fnt", BitmapFont.class);
        // messageFont and countFont are the same BitmapFont object. The grey that render sets on
        // countFont therefore also colours the countdown text drawn with messageFont.
        messageFont = manager.get("data/abc.fnt", BitmapFont.class);
        countFont = manager.get("data/abc.fnt", BitmapFont.class);
        comboFont = manager.get("data/castle1.fnt", BitmapFont.class);
        hintHitButton = new TextureRegion(manager.get("data/hint-hit-btn.png", Texture.class));
        resetHitButton = new TextureRegion(manager.get("data/reset-hit-btn.png", Texture.class));
        pauseTab = new TextureRegion(manager.get("data/pause-tab.png", Texture.class));
        menuHitButton = new TextureRegion(manager.get("data/menu-hit-btn.png", Texture.class));
        exitTextTab = new TextureRegion(manager.get("data/exit-text-tab.png", Texture.class));
        selectorTexture = new TextureRegion(manager.get("data/selector.png", Texture.class));
        gemTexture1 = new TextureRegion(manager.get("data/diamond-1.png", Texture.class));
        gemTexture2 = new TextureRegion(manager.get("data/diamond-2.png", Texture.class));
        gemTexture3 = new TextureRegion(manager.get("data/diamond-3.png", Texture.class));
        gemTexture4 = new TextureRegion(manager.get("data/diamond-4.png", Texture.class));
        lifeLineTexture = new TextureRegion(manager.get("data/life-line.png", Texture.class));
        gemTexture5 = new TextureRegion(manager.get("data/diamond-5.png", Texture.class));
        gemTexture6 = new TextureRegion(manager.get("data/diamond-6.png", Texture.class));
        gemTexture7 = new TextureRegion(manager.get("data/diamond-7.png", Texture.class));
        hintButton = new TextureRegion(manager.get("data/hint-button.png", Texture.class));
        musicOnButton = new TextureRegion(manager.get("data/home_bt_bgm_on-hd.png", Texture.class));
        resetButton = new TextureRegion(manager.get("data/reset-button.png", Texture.class));
        pauseButton = new TextureRegion(manager.get("data/game_bt_pause_on-hd.png", Texture.class));
        timeBackground = new TextureRegion(manager.get("data/time-background.png", Texture.class));
        menuButton = new TextureRegion(manager.get("data/menu-button.png", Texture.class));
        gameTitle = new TextureRegion(manager.get("data/GAME-NAME.png", Texture.class));
        musicOffButton = new TextureRegion(manager.get("data/music-btn-off.png", Texture.class));
        coverBackground = new TextureRegion(manager.get("data/cover-page-bg.png", Texture.class));
        pauseText = new TextureRegion(manager.get("data/pause-text.png", Texture.class));
        resumeButton = new TextureRegion(manager.get("data/rsume-btn.png", Texture.class));
        mainMenuButton = new TextureRegion(manager.get("data/main-menu.png", Texture.class));
        pauseResetButton = new TextureRegion(manager.get("data/reset-btn.png", Texture.class));
        pauseTabEffect = new TextureRegion(manager.get("data/main-button-tab-effect.png", Texture.class));
        textBox = new TextureRegion(manager.get("data/text-box.png", Texture.class));
        yesButton = new TextureRegion(manager.get("data/yes-btn.png", Texture.class));
        noButton = new TextureRegion(manager.get("data/no-btn.png", Texture.class));
        yesButtonTab = new TextureRegion(manager.get("data/yes-btn-tab.png", Texture.class));
        noButtonTab = new TextureRegion(manager.get("data/no-btn-tab.png", Texture.class));
        smallTimeBar = new TextureRegion(manager.get("data/small-time-bar-bg.png", Texture.class));
        backButton = new TextureRegion(manager.get("data/back-button.png", Texture.class));
        backButtonTab = new TextureRegion(manager.get("data/back-button-tab.png", Texture.class));
        hintCountBackground = new TextureRegion(manager.get("data/hint-count-bg.png", Texture.class));
        // Flipped vertically like the loading art, so each one draws upright in the y-down
        // coordinates used by render.
        boardBackground.flip(false, true);
        gameBackground.flip(false, true);
        selectorTexture.flip(false, true);
        hintCountBackground.flip(false, true);
        gemTexture1.flip(false, true);
        gemTexture2.flip(false, true);
        gemTexture3.flip(false, true);
        gemTexture4.flip(false, true);
        gemTexture5.flip(false, true);
        gemTexture6.flip(false, true);
        gemTexture7.flip(false, true);
        hintButton.flip(false, true);
        pauseTab.flip(false, true);
        // The loop bound of 6 matches the length of numberFrames.
        for (int i = 0; i < 6; ++i) {
            numberFrames[i].flip(false, true);
        }
        musicOnButton.flip(false, true);
        resetButton.flip(false, true);
        backButton.flip(false, true);
        lifeLineTexture.flip(false, true);
        backButtonTab.flip(false, true);
        exitTextTab.flip(false, true);
        timeBackground.flip(false, true);
        menuButton.flip(false, true);
        pauseButton.flip(false, true);
        gameTitle.flip(false, true);
        hintHitButton.flip(false, true);
        resetHitButton.flip(false, true);
        menuHitButton.flip(false, true);
        musicOffButton.flip(false, true);
        coverBackground.flip(false, true);
        pauseText.flip(false, true);
        resumeButton.flip(false, true);
        mainMenuButton.flip(false, true);
        pauseResetButton.flip(false, true);
        smallTimeBar.flip(false, true);
        pauseTabEffect.flip(false, true);
        textBox.flip(false, true);
        yesButton.flip(false, true);
        noButton.flip(false, true);
        yesButtonTab.flip(false, true);
        noButtonTab.flip(false, true);
        matchSound = manager.get("data/match.mp3", Sound.class);
        jewelsMatchedSound = manager.get("data/jewels_matched.ogg", Sound.class);
        hyperSound = manager.get("data/sound_hyper_v.ogg", Sound.class);
        selectSound = manager.get("data/select1.mp3", Sound.class);
        fallSound = manager.get("data/fall.ogg", Sound.class);
        bgMusic = manager.get("data/music11.ogg", Music.class);
        // Music already playing from an earlier visit is left running, so returning to this screen
        // does not restart the track.
        if (!bgMusic.isPlaying()) {
            bgMusic.setLooping(true);
            bgMusic.setVolume(OptionsScreen.musicVolume);
            bgMusic.play();
        }
        // Routes key and touch events to this screen's keyDown, touchDown and touchUp.
        Gdx.input.setInputProcessor(this);
    }

    /**
     * Advances one frame. While the pause panel or either confirmation dialog is open, the game
     * part is skipped and only the music volume at the end is updated. The state blocks below are
     * separate ifs run in order, so a state entered in one block can be advanced by the same
     * frame's delta in a later block; ChangingGems, for example, moves into DisappearingGems,
     * whose timer then gains delta in the same frame.
     */
    @Override
    public final void update(double delta) {
        if (!(pauseShown || restartDialogShown || menuDialogShown)) {
            // The pointer is read every frame, touched or not, so render can draw the hover
            // selector.
            touchPoint.x = Gdx.input.getX();
            touchPoint.y = Gdx.input.getY();
            gameContext.getCamera().unproject(touchPoint);
            if (state == GameState.Loading) {
                loadTime += delta;
                // AssetManager.update loads part of the queue on each call and returns true once
                // nothing is left.
                if (gameContext.getAssetManager().update()) {
                    // This fetches everything queued in queueAssets. It must run only after
                    // update() reports that all loads are done.
                    loadGameAssets();
                    // The first gems now fall in from the positions the board gave them.
                    state = GameState.InitialGems;
                }
                // No game logic runs until loading completes.
                return;
            }
            // shakeTime may end slightly below 0; render treats any value at or below 0 as
            // finished.
            if (shaking) {
                if (shakeTime > 0) {
                    shakeTime -= delta;
                }
            }
            int count = starEffects.size();
            for (int i = 0; i < count; ++i) {
                // Particle effects advance by the raw frame time from Gdx.graphics rather than by
                // the delta parameter.
                starEffects.get(i).update(Gdx.graphics.getDeltaTime());
            }
            secondsLeft -= delta;
            if (secondsLeft > 0) {
                // Truncates to whole seconds and pads to two digits, so 9.7 s shows as 09.
                int intSecs = (int) secondsLeft;
                if (intSecs < 10) {
                    timeText = "0" + intSecs;
                } else {
                    timeText = "" + intSecs;
                }
            } else if (secondsLeft <= 0) {
                // A life runs out. The life-lost animation runs for 0.3 s, matching numberAnim's 6
                // × 0.05 s, and the next life gets a fresh 10 s.
                livesLeft -= 1;
                shakeTime = 0.3;
                shaking = true;
                secondsLeft = 10;
            }
            // The guard keeps TimeFinished from restarting and reshuffling the fly-off distances
            // on every later frame.
            if (livesLeft == 0) {
                if (state != GameState.TimeFinished && state != GameState.ShowingScoreTable) {
                    state = GameState.TimeFinished;
                    // Marks every gem as falling off the board; render animates this with easeIn
                    // during TimeFinished.
                    randomizeBoard();
                }
            }
            // Drawn over the hint counter.
            hintsLeftText = "" + hintsLeft;
            // Finished items are pruned before this frame's new popups and effects are added, so a
            // newly spawned one is drawn at least once.
            removeFinishedPopups();
            removeFinishedEffects();
            if (state == GameState.InitialGems) {
                stateTimer += delta;
                // After initDuration (1 s) the gems have reached their cells, and resetCells runs
                // before input is accepted.
                if (stateTimer >= initDuration) {
                    state = GameState.Wait;
                    board.resetCells();
                    stateTimer = 0;
                }
            }
            if (state == GameState.Wait) {
                // Wait means no move is in progress, so the combo count starts over. The
                // constructor's value of 1 is replaced here on the first Wait frame.
                comboMultiplier = 0;
            }
            // justTouched is true only on the frame a touch begins, so holding a finger down does
            // not select again and again.
            if (Gdx.input.justTouched() && isOnBoard((int) touchPoint.x, (int) touchPoint.y)) {
                // Taps during the fade and fall phases are ignored. In the other states that are
                // not Wait or SelectedGem, a tap only plays the select sound.
                if (state != GameState.FallingGems && state != GameState.DisappearingGems) {
                    selectSound.play(OptionsScreen.sfxVolume * 0.1f);
                    if (state == GameState.Wait) {
                        state = GameState.SelectedGem;
                        // The first tap records the gem under the finger. trySwap later checks it
                        // against a neighbour, either on a second tap or when the finger is
                        // released.
                        Cell gem = gemAtPosition((int) touchPoint.x, (int) touchPoint.y);
                        selectedGem.x = gem.x;
                        selectedGem.y = gem.y;
                    } else if (state == GameState.SelectedGem) {
                        // A tap that is not a valid swap drops the selection. This includes a
                        // second tap on the same gem, whose distance is 0, not 1.
                        if (!trySwap((int) touchPoint.x, (int) touchPoint.y)) {
                            selectedGem.x = -1;
                            selectedGem.y = -1;
                            state = GameState.Wait;
                        }
                    }
                }
            }
            if (state == GameState.ChangingGems) {
                stateTimer += delta;
                // Only now, after render has drawn the slide, is the live board swapped.
                // comboMultiplier goes from 0 to 1 before scoring, so a first match pays 5 points
                // per gem.
                if (stateTimer >= changeDuration) {
                    state = GameState.DisappearingGems;
                    board.swapCells(selectedGem.x, selectedGem.y, targetGem.x, targetGem.y);
                    comboMultiplier += 1;
                    playMatchSound();
                    spawnParticles();
                    stateTimer = 0;
                }
            }
            if (state == GameState.DisappearingGems) {
                // Holding the countdown at 10 throughout the fade means the current life restarts
                // from 10 once the fade ends.
                secondsLeft = 10;
                // A successful match makes the board eligible for an automatic reshuffle again.
                boardRefilled = false;
                stateTimer += delta;
                if (stateTimer >= changeDuration) {
                    state = GameState.FallingGems;
                    // Clears each cell listed in each group. The board's settle, move and refill
                    // steps then run in that order to set up the fall that FallingGems animates.
                    for (int i = 0; i < fallingGroups.size(); ++i) {
                        for (int j = 0; j < fallingGroups.get(i).size(); ++j) {
                            board.clearCell(fallingGroups.get(i).get(j).x, fallingGroups.get(i).get(j).y);
                        }
                    }
                    board.settleCells();
                    board.moveFallingCells();
                    board.refillEmptyCells();
                    stateTimer = 0;
                }
            }
            if (state == GameState.FallingGems) {
                stateTimer += delta;
                if (stateTimer >= changeDuration) {
                    fallSound.play(OptionsScreen.sfxVolume);
                    state = GameState.Wait;
                    stateTimer = 0;
                    board.resetCells();
                    // If the fall leaves new matches, another round starts and the combo grows, so
                    // a second round pays 10 points per gem and a third pays 15.
                    fallingGroups = board.findMatches();
                    if (!fallingGroups.isEmpty()) {
                        comboMultiplier += 1;
                        spawnParticles();
                        playMatchSound();
                        state = GameState.DisappearingGems;
                    } else {
                        // With no match and no possible move, the board is thrown off and
                        // replaced. boardRefilled stops this from happening twice before the next
                        // match or the next new board.
                        if (board.findHintMove().isEmpty() && !boardRefilled) {
                            boardRefilled = true;
                            state = GameState.DisappearingBoard;
                            randomizeBoard();
                        }
                    }
                }
            } else if (state == GameState.DisappearingBoard) {
                stateTimer += delta;
                if (stateTimer >= changeDuration) {
                    // The old gems have been animated off. fillBoard supplies a new set, which
                    // falls in during InitialGems.
                    state = GameState.InitialGems;
                    boardRefilled = false;
                    board.fillBoard();
                    stateTimer = 0;
                }
            } else if (state == GameState.TimeFinished) {
                stateTimer += delta;
                // After 1 s of fly-off, the score table opens in classic mode with the final
                // score.
                if (stateTimer >= initDuration) {
                    scoreScreen = new ScoreBoardScreen(gameContext, score, ScoreBoardScreen.ScoreMode.ShowScoresClassic);
                    state = GameState.ShowingScoreTable;
                    stateTimer = 0;
                }
            }
            if (hintTimer > 0) {
                // Counts down by the raw frame time; render shows the highlight while it is above
                // 0.
                hintTimer -= Gdx.graphics.getDeltaTime();
            }
            // The flag is cleared before switching, so it is acted on only once.
            if (gameOverFlag == 1) {
                gameOverFlag = 0;
                state = GameState.Loading;
                gameContext.switchState("StateGameover");
            }
        }
        // Runs even while a dialog freezes the game. Pause silences the track without stopping it,
        // and every other frame restores the option volume, which is 0 after muting.
        if (pauseShown) {
            if (bgMusic.isPlaying()) {
                bgMusic.setVolume(0f);
            }
        } else {
            if (bgMusic.isPlaying()) {
                bgMusic.setVolume(OptionsScreen.musicVolume);
            }
        }
    }

    /**
     * Removes completed particle effects in place. After a removal, i and count step back so the
     * element that slid into slot i is still checked. Example: for [done, live], index 0 is
     * removed and the live effect is then tested at index 0.
     */
    private void removeFinishedEffects() {
        int count = starEffects.size();
        for (int i = 0; i < count; ++i) {
            if (starEffects.get(i).isComplete()) {
                starEffects.remove(i);
                i -= 1;
                count -= 1;
            }
        }
    }

    /**
     * Same in-place removal as removeFinishedEffects, applied to finished score popups.
     */
    private void removeFinishedPopups() {
        int count = popups.size();
        for (int i = 0; i < count; ++i) {
            if (popups.get(i).isFinished()) {
                popups.remove(i);
                i -= 1;
                count -= 1;
            }
        }
    }

    @Override
    public final void render() {
        SpriteBatch spriteBatch = gameContext.getSpriteBatch();
        if (state != GameState.Loading) {
            spriteBatch.draw(gameBackground, 0, 0);
            spriteBatch.draw(boardBackground, 38, 145);
            spriteBatch.draw(hintCountBackground, 186, 565);
            spriteBatch.draw(hintButton, 195, 606);
            spriteBatch.draw(musicOnButton, 205, 719);
            spriteBatch.draw(resetButton, 295, 694);
            spriteBatch.draw(timeBackground, 4, 3);
            spriteBatch.draw(pauseButton, 380, 3);
            // selectedButton 9 means the pause button is held down.
            if (selectedButton == 9) {
                spriteBatch.draw(pauseTab, 380, 3);
            }
            spriteBatch.draw(menuButton, 110, 700);
            spriteBatch.draw(gameTitle, 110, 20);
            spriteBatch.draw(smallTimeBar, 409, 688);
            // One life-line sprite per remaining life. The one at (38, 60) goes first, then (53,
            // 30), and the one at (23, 30) goes last.
            if (livesLeft == 3) {
                spriteBatch.draw(lifeLineTexture, 53, 30);
                spriteBatch.draw(lifeLineTexture, 23, 30);
                spriteBatch.draw(lifeLineTexture, 38, 60);
            } else if (livesLeft == 2) {
                spriteBatch.draw(lifeLineTexture, 53, 30);
                spriteBatch.draw(lifeLineTexture, 23, 30);
            } else if (livesLeft == 1) {
                spriteBatch.draw(lifeLineTexture, 23, 30);
            }
            // Drawn only while a life-lost animation runs. With 3 lives nothing matches, since no
            // life has been lost yet.
            if (shakeTime > 0) {
                if (shaking) {
                    if (livesLeft == 2) {
                        // 0.3f - shakeTime is the time since the life was lost because update
                        // sets shakeTime to 0.3. Both values must change together. The draw
                        // position depends on how many lives remain.
                        spriteBatch.draw(numberAnim.getFrame(0.3f - (float) shakeTime, 1), 29, 15);
                    } else if (livesLeft == 1) {
                        spriteBatch.draw(numberAnim.getFrame(0.3f - (float) shakeTime, 1), 44, -15);
                    } else if (livesLeft == 0) {
                        spriteBatch.draw(numberAnim.getFrame(0.3f - (float) shakeTime, 1), 14, -15);
                    }
                }
            } else {
                // Once shakeTime runs out, render rather than update ends the animation.
                shaking = false;
            }
            // Pressed sprites are drawn over the normal ones while touchDown's matching flag is
            // set.
            if (hintPressed) spriteBatch.draw(hintHitButton, 195, 607);
            if (resetPressed) spriteBatch.draw(resetHitButton, 295, 694);
            if (menuPressed) spriteBatch.draw(menuHitButton, 110, 700);
            if (!musicOff) {
                spriteBatch.draw(musicOnButton, 205, 719);
            } else {
                spriteBatch.draw(musicOffButton, 205, 719);
            }
            // A new Color and GlyphLayout are built each frame to centre the score on x 255; a 40
            // px wide text starts at x 235.
            countFont.setColor(new Color(0.2f, 0.2f, 0.2f, 1));
            countFont.draw(spriteBatch, "" + score,
                    255f - (new GlyphLayout(countFont, "" + score).width / 2),
                    103);
            // Right-aligned, so the countdown ends at x 453 whatever its width.
            messageFont.draw(spriteBatch, timeText,
                    453 - new GlyphLayout(messageFont, timeText).width,
                    700);
            phrasticFont.setColor(new Color(0, 0, 0, 1));
            // The hint count is centred on x 235, over the hint counter background drawn at (186,
            // 565).
            phrasticFont.draw(spriteBatch, hintsLeftText,
                    235f - (new GlyphLayout(phrasticFont, hintsLeftText).width / 2),
                    587);
            // Gems are hidden while the score table is up.
            if (state != GameState.ShowingScoreTable) {
                for (int col = 0; col < 8; ++col) {
                    for (int row = 0; row < 8; ++row) {
                        TextureRegion texture;
                        // Each kind maps to one gem texture. Any other kind is an empty cell and
                        // draws nothing.
                        switch (board.getCell(col, row).getKind()) {
                            case sqWhite:
                                texture = gemTexture1;
                                break;
                            case sqRed:
                                texture = gemTexture2;
                                break;
                            case sqPurple:
                                texture = gemTexture3;
                                break;
                            case sqOrange:
                                texture = gemTexture4;
                                break;
                            case sqGreen:
                                texture = gemTexture5;
                                break;
                            case sqYellow:
                                texture = gemTexture6;
                                break;
                            case sqBlue:
                                texture = gemTexture7;
                                break;
                            default:
                                texture = null;
                                break;
                        }
                        if (texture != null) {
                            // Resting position; for example, col 2, row 3 draws at (141, 298).
                            float x = boardOrigin.x + col * 50;
                            float y = row * 50 + boardOrigin.y;
                            Color color = new Color(1, 1, 1, 1);
                            if (state == GameState.InitialGems) {
                                // While new gems come in, each one eases from boardOrigin.y + its
                                // startY × 50 by fallDistance × 50 px over initDuration (1 s).
                                y = Easing.easeOut(stateTimer, boardOrigin.y + board.getCells()[col][row].startY * 50,
                                        board.getCells()[col][row].fallDistance * 50, initDuration);
                            } else {
                                if (state == GameState.DisappearingBoard || state == GameState.TimeFinished) {
                                    // When the board leaves, randomizeBoard's distances of 10 to 16
                                    // cells move each gem 500 to 800 px along y within 1 s. That
                                    // is farther than the 400 px board height.
                                    y = Easing.easeIn(stateTimer, boardOrigin.y + board.getCells()[col][row].startY * 50,
                                            board.getCells()[col][row].fallDistance * 50, initDuration);
                                } else {
                                    // Cells still flagged as falling after a clear ease down over
                                    // changeDuration; in FallingGems, stateTimer runs from 0 to
                                    // 0.3 s.
                                    if ((state == GameState.Wait || state == GameState.SelectedGem || state == GameState.FallingGems)
                                            && board.getCell(col, row).falling) {
                                        y = Easing.easeOut(stateTimer, boardOrigin.y + board.getCells()[col][row].startY * 50,
                                                board.getCells()[col][row].fallDistance * 50, changeDuration);
                                    } else {
                                        if (state == GameState.ChangingGems) {
                                            // Each of the two gems slides by the index difference
                                            // times 50 px toward the other over changeDuration.
                                            // The board itself is swapped only when ChangingGems
                                            // ends.
                                            if (col == selectedGem.x && row == selectedGem.y) {
                                                x = Easing.easeOut(stateTimer, boardOrigin.x + col * 50,
                                                        (targetGem.x - selectedGem.x) * 50, changeDuration);
                                                y = Easing.easeOut(stateTimer, boardOrigin.y + row * 50,
                                                        (targetGem.y - selectedGem.y) * 50, changeDuration);
                                            } else {
                                                if (col == targetGem.x && row == targetGem.y) {
                                                    x = Easing.easeOut(stateTimer, boardOrigin.x + col * 50,
                                                            (selectedGem.x - targetGem.x) * 50, changeDuration);
                                                    y = Easing.easeOut(stateTimer, boardOrigin.y + row * 50,
                                                            (selectedGem.y - targetGem.y) * 50, changeDuration);
                                                }
                                            }
                                        } else if (state == GameState.DisappearingGems) {
                                            // Matched gems fade out linearly. Alpha is 1 −
                                            // stateTimer / 0.3, so it is 0.5 at 0.15 s.
                                            if (fallingGroups.containsMatch(new Cell(col, row))) {
                                                color = new Color(1, 1, 1, 1 - (float) (stateTimer / changeDuration));
                                            }
                                        }
                                    }
                                }
                            }
                            // The tint is set for each gem and then reset to opaque white, so
                            // later draws are not tinted.
                            spriteBatch.setColor(color);
                            spriteBatch.draw(texture, x, y);
                            spriteBatch.setColor(new Color(1, 1, 1, 1));
                        }
                    }
                    // Hover selector under the pointer, drawn 1 px left and 3 px up from the
                    // cell's corner.
                    if (isOnBoard((int) touchPoint.x, (int) touchPoint.y)) {
                        Cell cell = gemAtPosition((int) touchPoint.x, (int) touchPoint.y);
                        spriteBatch.draw(selectorTexture,
                                (int) boardOrigin.x - 1 + cell.x * 50,
                                (int) boardOrigin.y + cell.y * 50 - 3);
                    }
                    // The chosen gem keeps a selector while it waits for its neighbour.
                    if (state == GameState.SelectedGem) {
                        spriteBatch.setColor(1, 1, 1, 1);
                        spriteBatch.draw(selectorTexture,
                                (int) boardOrigin.x + selectedGem.x * 50 - 1,
                                (int) boardOrigin.y + selectedGem.y * 50 - 3);
                        spriteBatch.setColor(1, 1, 1, 1);
                    }
                }
                if (hintTimer > 0) {
                    // The highlight is drawn a further 13 px left and 14 px up from this point,
                    // because its sprite is larger than a cell.
                    float x = boardOrigin.x + hintGem.x * 50 - 2;
                    float y = boardOrigin.y + hintGem.y * 50 - 1;
                    // hintDuration - hintTimer is the time since the hint started.
                    spriteBatch.draw(gemHighlightAnim.getFrame((float) hintDuration - (float) hintTimer, 0), x - 13, y - 14);
                }
            }
            // scoreScreen exists here because update creates it just before it enters
            // ShowingScoreTable.
            if (state == GameState.ShowingScoreTable) {
                scoreTableShown = true;
                scoreScreen.draw();
                spriteBatch.draw(backButton, 195, 554);
                if (selectedButton == 8) {
                    spriteBatch.draw(backButtonTab, 195, 554);
                }
            }
            // Popups and particles are drawn over the board and score table but under any dialog.
            int count = popups.size();
            for (int i = 0; i < count; ++i) {
                popups.get(i).render();
            }
            count = starEffects.size();
            for (int i = 0; i < count; ++i) {
                starEffects.get(i).draw(spriteBatch);
            }
            // The cover image goes over everything drawn so far, then the three pause buttons; the
            // glow overlay follows selectedButton 1 to 3.
            if (pauseShown) {
                spriteBatch.draw(coverBackground, 0, 0);
                spriteBatch.draw(pauseText, 168, 184);
                spriteBatch.draw(resumeButton, 132, 261);
                spriteBatch.draw(pauseResetButton, 132, 348);
                spriteBatch.draw(mainMenuButton, 132, 432);
                if (selectedButton == 1) {
                    spriteBatch.draw(pauseTabEffect, 143, 272);
                } else if (selectedButton == 2) {
                    spriteBatch.draw(pauseTabEffect, 143, 359);
                } else if (selectedButton == 3) {
                    spriteBatch.draw(pauseTabEffect, 143, 443);
                }
            }
            // Restart confirmation, with the same yes and no sprites as the menu dialog,
            // highlighted for selectedButton 4 and 5.
            if (restartDialogShown) {
                spriteBatch.draw(coverBackground, 0, 0);
                spriteBatch.draw(textBox, 35, 256);
                spriteBatch.draw(yesButton, 174, 467);
                spriteBatch.draw(noButton, 241, 467);
                if (selectedButton == 4) {
                    spriteBatch.draw(yesButtonTab, 174, 467);
                } else if (selectedButton == 5) {
                    spriteBatch.draw(noButtonTab, 241, 467);
                }
            }
            // Exit-to-menu confirmation, highlighted for selectedButton 6 and 7.
            if (menuDialogShown) {
                spriteBatch.draw(coverBackground, 0, 0);
                spriteBatch.draw(exitTextTab, 35, 256);
                spriteBatch.draw(yesButton, 174, 467);
                spriteBatch.draw(noButton, 241, 467);
                if (selectedButton == 6) {
                    spriteBatch.draw(yesButtonTab, 174, 467);
                } else if (selectedButton == 7) {
                    spriteBatch.draw(noButtonTab, 241, 467);
                }
            }
        } else {
            // Until loading completes, only the loading background and its animated text are
            // drawn, because the game regions are not fetched yet.
            spriteBatch.draw(loadingBackground, 0, 0);
            spriteBatch.draw(loadingAnimation.getFrame(loadTime, 0), 82, 238);
        }
    }

    @Override
    public final boolean keyDown(int keycode) {
        if (keycode == Input.Keys.BACK) {
            pauseShown = true;
        }
        return false;
    }

    @Override
    public final boolean keyUp(int keycode) {
        return false;
    }

    /**
     * Handles the press half of every button: it records which button to highlight or sets a
     * pressed flag, and touchUp performs the action. Only button 0 is handled, and every such
     * press plays the select sound at a tenth of the effects volume. All hit tests use strict
     * bounds, so a touch exactly on an edge misses.
     */
    @Override
    public final boolean touchDown(int screenX, int screenY, int pointer, int button) {
        if (button == 0) {
            touchPoint.x = screenX;
            touchPoint.y = screenY;
            // Screen pixels are converted to drawing coordinates before the rectangles are tested.
            gameContext.getCamera().unproject(touchPoint);
            selectSound.play(OptionsScreen.sfxVolume * 0.1f);
            if (state == GameState.ShowingScoreTable) {
                if (touchPoint.x > 195 && touchPoint.x < 288) {
                    if (touchPoint.y > 554 && touchPoint.y < 593) {
                        selectedButton = 8;
                    }
                }
            }
            if (pauseShown) {
                // The three pause buttons share x 145 to 330, with rows at y 276 to 308, 364 to
                // 396 and 448 to 480.
                if (touchPoint.x > 145 && touchPoint.x < 330) {
                    if (touchPoint.y > 276 && touchPoint.y < 308) {
                        selectedButton = 1;
                    } else {
                        if (touchPoint.y > 364 && touchPoint.y < 396) {
                            selectedButton = 2;
                        } else {
                            if (touchPoint.y > 448 && touchPoint.y < 480) {
                                selectedButton = 3;
                            }
                        }
                    }
                }
            }
            if (restartDialogShown) {
                if (touchPoint.x > 174 && touchPoint.x < 238) {
                    if (touchPoint.y > 467 && touchPoint.y < 498) {
                        selectedButton = 4;
                    }
                } else {
                    if (touchPoint.x > 241 && touchPoint.x < 305) {
                        if (touchPoint.y > 467 && touchPoint.y < 498) {
                            selectedButton = 5;
                        }
                    }
                }
            }
            if (menuDialogShown) {
                if (touchPoint.x > 174 && touchPoint.x < 238) {
                    if (touchPoint.y > 467 && touchPoint.y < 498) {
                        selectedButton = 6;
                    }
                } else {
                    if (touchPoint.x > 241 && touchPoint.x < 305) {
                        if (touchPoint.y > 467 && touchPoint.y < 498) {
                            selectedButton = 7;
                        }
                    }
                }
            }
            // Gameplay buttons respond only when no dialog or score table is up, and here they
            // only set their pressed sprites.
            if (!menuDialogShown &&
                    !restartDialogShown &&
                    !pauseShown &&
                    !scoreTableShown) {
                // The hint button's hit box is 79 px square from (195, 606), where its sprite is
                // drawn.
                if (touchPoint.x > 195 && touchPoint.x < 274 && touchPoint.y > 606 && touchPoint.y < 685) {
                    hintPressed = true;
                } else if (touchPoint.x > 295 && touchPoint.x < 354 && touchPoint.y > 694 && touchPoint.y < 753) {
                    resetPressed = true;
                } else if (touchPoint.x > 110 && touchPoint.x < 169 && touchPoint.y > 700 && touchPoint.y < 759) {
                    menuPressed = true;
                } else if (touchPoint.x > 205 && touchPoint.x < 263 && touchPoint.y > 719 && touchPoint.y < 777) {
                    // Muting zeroes both the music and effects volumes, and update applies the
                    // zero music volume on the next frame. Unmuting sets both to 0.5, not to any
                    // earlier value, and restarts the track. musicMuted is static, so the choice
                    // survives into a new GameScreen, and resetGame copies it into musicOff.
                    if (!musicMuted) {
                        musicOff = true;
                        OptionsScreen.musicVolume = 0f;
                        OptionsScreen.sfxVolume = 0f;
                        musicMuted = true;
                    } else {
                        musicOff = false;
                        musicMuted = false;
                        OptionsScreen.sfxVolume = 0.5f;
                        OptionsScreen.musicVolume = 0.5f;
                        bgMusic.setLooping(true);
                        bgMusic.setVolume(OptionsScreen.musicVolume);
                        bgMusic.play();
                    }
                } else if (touchPoint.x > 380 && touchPoint.x < 480 && touchPoint.y > 3 && touchPoint.y < 108) {
                    // Pressing the pause button only highlights it; the panel opens on release.
                    selectedButton = 9;
                }
            }
        }
        return false;
    }

    @Override
    public final boolean touchUp(int screenX, int screenY, int pointer, int button) {
        if (button == 0) {
            touchPoint.x = screenX;
            touchPoint.y = screenY;
            gameContext.getCamera().unproject(touchPoint);
            if (state == GameState.ShowingScoreTable) {
                if (touchPoint.x > 195 && touchPoint.x < 288) {
                    if (touchPoint.y > 554 && touchPoint.y < 593) {
                        selectedButton = 0;
                        scoreTableShown = false;
                        // Leaving the score table returns to Loading, so the next update on this
                        // screen polls the asset manager again before play.
                        state = GameState.Loading;
                        gameContext.switchState("StateMenu");
                    }
                }
            }
            // The left and right tabs switch ScoreBoardScreen's static display mode between
            // classic and time-attack scores. The boundary at x 240 itself hits neither tab.
            if (scoreTableShown) {
                if (touchPoint.x > 68 && touchPoint.x < 240) {
                    if (touchPoint.y > 214 && touchPoint.y < 246) {
                        ScoreBoardScreen.mode = ScoreBoardScreen.ScoreMode.ShowScoresClassic;
                    }
                } else {
                    if (touchPoint.x > 240 && touchPoint.x < 406) {
                        if (touchPoint.y > 214 && touchPoint.y < 246) {
                            ScoreBoardScreen.mode = ScoreBoardScreen.ScoreMode.ShowScoresTimeAttack;
                        }
                    }
                }
            }
            if (pauseShown) {
                if (touchPoint.x > 145 && touchPoint.x < 330) {
                    if (touchPoint.y > 276 && touchPoint.y < 308) {
                        selectedButton = 0;
                        pauseShown = false;
                    } else {
                        if (touchPoint.y > 364 && touchPoint.y < 396) {
                            selectedButton = 0;
                            // Reset from the pause panel. resetGame does not set state, so
                            // DisappearingBoard is set here first, and randomizeBoard gives the
                            // current gems their fly-off distances.
                            state = GameState.DisappearingBoard;
                            randomizeBoard();
                            resetGame();
                            pauseShown = false;
                        } else {
                            if (touchPoint.y > 448 && touchPoint.y < 480) {
                                selectedButton = 0;
                                pauseShown = false;
                                // Goes to the main menu straight from the pause panel, without the
                                // confirmation dialog.
                                gameContext.switchState("StateMenu");
                            }
                        }
                    }
                }
            }
            if (restartDialogShown) {
                if (touchPoint.x > 174 && touchPoint.x < 238) {
                    if (touchPoint.y > 467 && touchPoint.y < 498) {
                        selectedButton = 0;
                        // Same restart sequence as the pause panel's reset button.
                        state = GameState.DisappearingBoard;
                        randomizeBoard();
                        resetGame();
                        restartDialogShown = false;
                    }

                } else {
                    if (touchPoint.x > 241 && touchPoint.x < 305) {
                        if (touchPoint.y > 467 && touchPoint.y < 498) {
                            selectedButton = 0;
                            restartDialogShown = false;
                        }
                    }
                }
            }
            if (menuDialogShown) {
                if (touchPoint.x > 174 && touchPoint.x < 238) {
                    if (touchPoint.y > 467 && touchPoint.y < 498) {
                        selectedButton = 0;
                        // Confirmed exit to the menu.
                        gameContext.switchState("StateMenu");
                        menuDialogShown = false;
                    }
                } else {
                    if (touchPoint.x > 241 && touchPoint.x < 305) {
                        if (touchPoint.y > 467 && touchPoint.y < 498) {
                            selectedButton = 0;
                            menuDialogShown = false;
                        }
                    }
                }
            }
            if (!menuDialogShown &&
                    !restartDialogShown &&
                    !pauseShown &&
                    !scoreTableShown) {
                // Button actions fire on release; a press only swaps the sprite. A hint is spent
                // only while hints remain and the board has a move, and the first suggested cell is
                // highlighted for hintDuration.
                if (touchPoint.x > 195 && touchPoint.x < 274) {
                    if (touchPoint.y > 606 && touchPoint.y < 685) {
                        hintPressed = false;
                        ArrayList<Cell> hintMove = board.findHintMove();
                        if (hintsLeft > 0 && !hintMove.isEmpty()) {
                            // Only the first cell of the suggested move is highlighted; the rest
                            // of the list is not used here.
                            hintGem = hintMove.get(0);
                            hintTimer = hintDuration;
                            hintsLeft -= 1;
                        }
                    }
                } else {
                    if (touchPoint.x > 295 && touchPoint.x < 354) {
                        if (touchPoint.y > 694 && touchPoint.y < 753) {
                            resetPressed = false;
                            // The reset button only asks; the restart runs when yes is tapped.
                            restartDialogShown = true;
                        }
                    } else {
                        if (touchPoint.x > 110 && touchPoint.x < 169) {
                            if (touchPoint.y > 700 && touchPoint.y < 759) {
                                menuPressed = false;
                                // The menu button only asks; the exit runs when yes is tapped.
                                menuDialogShown = true;
                            }
                        } else {
                            if (touchPoint.x > 380 && touchPoint.x < 480) {
                                if (touchPoint.y > 3 && touchPoint.y < 108) {
                                    selectedButton = 0;
                                    // With the pause panel open, the next update skips the game
                                    // part.
                                    pauseShown = true;
                                }
                            }
                        }
                    }
                }
                // Drag-to-swap. Releasing on a cell other than the selected one tries the swap;
                // releasing on the same cell keeps the selection, so a later tap can finish the
                // move. A release off the board fails trySwap's bounds check and returns to Wait.
                if (state == GameState.SelectedGem) {
                    Cell gem = gemAtPosition((int) touchPoint.x, (int) touchPoint.y);
                    if ((gem.x != selectedGem.x || gem.y != selectedGem.y)
                            && !trySwap((int) touchPoint.x, (int) touchPoint.y)) {
                        state = GameState.Wait;
                    }
                }
            }
        }
        selectedButton = 0;
        hintPressed = false;
        menuPressed = false;
        resetPressed = false;
        return false;
    }

    /**
     * Marks all 64 cells as falling, so render's easeIn carries the whole board off during
     * DisappearingBoard or TimeFinished.
     */
    private void randomizeBoard() {
        for (int x = 0; x < 8; ++x) {
            for (int y = 0; y < 8; ++y) {
                board.getCell(x, y).falling = true;
                board.getCell(x, y).startY = y;
                // MathUtils.random(1, 7) is inclusive, so distances run from 10 to 16 cells. startY
                // gets the cell's own row, so the easing starts from where the gem is drawn now.
                board.getCell(x, y).fallDistance = MathUtils.random(1, 7) + 9;
            }
        }
    }

    /**
     * Strict bounds: x must lie between 41 and 441 and y between 148 and 548, so the edge pixel x
     * 41 itself is off the board.
     */
    private static boolean isOnBoard(int x, int y) {
        return x > boardOrigin.x && x < boardOrigin.x + 8 * 50 && y > boardOrigin.y && y < boardOrigin.y + 8 * 50;
    }

    /**
     * Returns a new Cell on each call, so callers may keep or change it.
     */
    private static Cell gemAtPosition(int x, int y) {
        // Converts a pixel position to grid indices. Example: (141, 260) gives ((141-41)/50,
        // (260-148)/50) = (2, 2). Integer division truncates toward zero, so a point up to 49 px left of or above the
        // origin still maps to index 0; callers check isOnBoard first.
        return new Cell((x - (int) boardOrigin.x) / 50, (y - (int) boardOrigin.y) / 50);
    }

    /**
     * Scores every group in fallingGroups at the current comboMultiplier. Each group adds one
     * floating points text at its middle cell and one star effect per gem, placed 20 px into the
     * cell, and its points are added to score. Example: a 3-gem group at combo 2 shows and adds
     * 30.
     */
    private void spawnParticles() {
        int count = fallingGroups.size();
        for (int i = 0; i < count; ++i) {
            MatchList group = fallingGroups.get(i);
            int groupSize = group.size();
            popups.add(new FloatingText(gameContext, comboFont,
                    groupSize * 5 * comboMultiplier,
                    boardOrigin.x + group.getMiddle().x * 50,
                    boardOrigin.y + group.getMiddle().y * 50,
                    false));
            for (int j = 0; j < groupSize; ++j) {
                ParticleEffect newEffect = new ParticleEffect(starEffectTemplate);
                newEffect.setPosition(
                        boardOrigin.x + group.get(j).x * 50 + 20,
                        boardOrigin.y + group.get(j).y * 50 + 20);
                newEffect.start();
                starEffects.add(newEffect);
            }
            // The popup shows the same amount that is added to score here.
            score += groupSize * 5 * comboMultiplier;
        }
    }

    /**
     * Returns true and enters ChangingGems only when the pixel is on the board, its cell is an
     * orthogonal neighbour of selectedGem, and the swap would make at least one match. The
     * neighbour test is |dx| + |dy| = 1: (3,4) to (3,5) passes, while the diagonal (4,5) gives 2
     * and fails. targetGem is overwritten even when the swap fails.
     */
    private boolean trySwap(int x, int y) {
        targetGem = gemAtPosition(x, y);
        if (x > boardOrigin.x && x < boardOrigin.x + 8 * 50 && y > boardOrigin.y && y < boardOrigin.y + 8 * 50) {
            if (Math.abs(selectedGem.x - targetGem.x) + Math.abs(selectedGem.y - targetGem.y) == 1) {
                // The swap is tried on a copy so the live board keeps its layout during the
                // ChangingGems slide. The real swap happens in update once that animation ends.
                // The groups found here stay in fallingGroups and are the cells cleared in
                // DisappearingGems.
                Board virtualBoard = new Board(board);
                // The live board is untouched here, so a failed swap needs no undo.
                virtualBoard.swapCells(selectedGem.x, selectedGem.y, targetGem.x, targetGem.y);
                fallingGroups = virtualBoard.findMatches();
                if (!fallingGroups.isEmpty()) {
                    state = GameState.ChangingGems;
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * The sound rises with cascade depth: combo 1 plays the plain match sound, combo 2 the second
     * sound, and combo 3 or more the third.
     */
    private void playMatchSound() {
        if (comboMultiplier == 1) {
            matchSound.play(OptionsScreen.sfxVolume);
        } else if (comboMultiplier == 2) {
            jewelsMatchedSound.play(OptionsScreen.sfxVolume);
        } else {
            hyperSound.play(OptionsScreen.sfxVolume);
        }
    }

    /**
     * This does not change state, so callers set it themselves. Hints are restored to 10 and lives
     * to 3, each life with a fresh 10 s countdown. A score table left open (the pause panel opens
     * over it) is closed, or its flag would keep blocking the buttons of the new game.
     */
    private void resetGame() {
        score = 0;
        scoreTableShown = false;
        gameOverFlag = 0;
        // fillBoard provides a new set of gems; the state the caller sets decides how they are
        // animated.
        board.fillBoard();
        // Keeps the music button sprite in step with a mute chosen earlier, even on another
        // GameScreen.
        if (musicMuted) {
            musicOff = true;
        } else {
            musicOff = false;
        }
        secondsLeft = 10;
        hintsLeft = 10;
        livesLeft = 3;
    }

    @Override
    public final void reset() {
        state = GameState.Loading;
    }

    /**
     * Phases in flow order: Loading, then InitialGems, then Wait and SelectedGem for input. A
     * valid swap runs ChangingGems, DisappearingGems and FallingGems, going back to
     * DisappearingGems on each cascade. DisappearingBoard replaces a board with no moves, and
     * TimeFinished leads to ShowingScoreTable when the lives run out.
     */
    public enum GameState {
        Loading,
        InitialGems,
        Wait,
        SelectedGem,
        ChangingGems,
        DisappearingGems,
        FallingGems,
        DisappearingBoard,
        TimeFinished,
        ShowingScoreTable
    }
}
