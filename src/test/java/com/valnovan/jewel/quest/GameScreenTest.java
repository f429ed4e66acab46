/*
 * Plays the gameplay screen on the headless host through its buttons, taps and the frame clock,
 * and reads its private state by reflection: state machine, score, time, lives, hints and dialog
 * flags. Each test enters through play(), lays known kinds onto the live board with lay() so that
 * moves and cascades are fixed, and steps frames with until() to the state it checks. The score
 * files sit in the real home folder. The @Before and @After pair therefore saves, clears and
 * restores them, together with the static volume and mute settings that would otherwise carry into
 * the next test.
 */
package com.valnovan.jewel.quest;

import static com.valnovan.jewel.quest.HeadlessHost.*;
import static org.junit.Assert.*;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input;
import com.badlogic.gdx.InputProcessor;
import com.valnovan.jewel.quest.GameScreen.GameState;

/** The gameplay screen, reached from the mode select buttons, on the headless host. */
public class GameScreenTest {
	/** Base board, first index x (left to right), second y (top down): no match and no move. */
	static final String[] BASE = {"12345671", "45671234", "71234567", "34567123", "67123456", "23456712", "56712345", "12345671"};
	/** BASE with one move: swapping (0,6) and (0,7) makes 3s at row 7 x 0-2; the drop then lines 6s up at x 1-3. */
	static final String[] MOVE = {BASE[0], BASE[1], BASE[2], BASE[3], BASE[4], BASE[5], "36612345", "53365671"};
	/**
	 * Paths under the user's home. Index 0 holds the classic list, as
	 * gameEndAsksATopFiveNameAndSavesIt shows by writing file 0 and reading classicScores.
	 */
	static final String[] SCORES = {"data/scoresforjewelquest.xml", "data/scores1forjewelquest.xml"};
	/**
	 * Contents of each score file before the test, or null when the file did not exist.
	 */
	final String[] saved = new String[2];
	/**
	 * The static option volumes, saved before the test and put back after it.
	 */
	float music, sfx;

	/** The score files live in libGDX's external folder (the user's home): keep what is there. */
	@Before
	public void keepScores () throws Exception {
		music = OptionsScreen.musicVolume;
		sfx = OptionsScreen.sfxVolume;
		for (int i = 0; i < 2; i++) {
			File f = scoreFile(i);
			saved[i] = f.exists() ? new String(Files.readAllBytes(f.toPath()), "UTF-8") : null;
			// Deleting makes every test start with no saved scores.
			f.delete();
		}
	}

	@After
	public void restoreScores () throws Exception {
		OptionsScreen.musicVolume = music;
		OptionsScreen.sfxVolume = sfx;
		// The mute flag is static, so it is cleared too; otherwise a muted test would carry over
		// into the next one.
		GameScreen.musicMuted = false;
		for (int i = 0; i < 2; i++) {
			File f = scoreFile(i);
			if (saved[i] != null) Files.write(f.toPath(), saved[i].getBytes("UTF-8"));
			else f.delete();
		}
		new File(System.getProperty("user.home"), "data").delete(); // only if left empty
	}

	static File scoreFile (int i) {
		return new File(System.getProperty("user.home"), SCORES[i]);
	}

	static Object get (Object o, String name) throws Exception {
		// getDeclaredField looks only at the object's own class, so the field must be declared on
		// the runtime class itself, not inherited.
		Field f = o.getClass().getDeclaredField(name);
		f.setAccessible(true);
		return f.get(o);
	}

	static GameState state (GameScreen s) throws Exception {
		return (GameState)get(s, "state");
	}

	static Board board (GameScreen s) throws Exception {
		return (Board)get(s, "board");
	}

	/** Main menu's play, then the mode button at y; steps until the board has dropped in. */
	static GameScreen play (Game game, int modeY) throws Exception {
		// (226, 226) is the main menu's play button; modeY picks the mode, which is 226, 340 or
		// 457 in these tests.
		screen(game);
		click(game, 226, 226);
		screen(game);
		click(game, 226, modeY);
		GameScreen s = (GameScreen)screen(game);
		// The screen reaches Wait once the opening drop has landed.
		until(game, s, GameState.Wait);
		return s;
	}

	static void until (Game game, GameScreen s, GameState st) throws Exception {
		// At most 3000 frames, 50 seconds of game time at 1/60 s a frame, before the assert fails.
		for (int i = 0; i < 3000 && state(s) != st; i++)
			frames(game, 1);
		assertEquals(st, state(s));
	}

	static void lay (GameScreen s, String[] rows) throws Exception {
		Tile[][] c = board(s).getCells();
		for (int y = 0; y < 8; y++)
			for (int x = 0; x < 8; x++)
				c[x][y].setKind(Tile.toKind(rows[y].charAt(x) - '0'));
	}

	/**
	 * 64 ordinals, row by row, used to check whether a board changed.
	 */
	static String kinds (GameScreen s) throws Exception {
		StringBuilder b = new StringBuilder();
		for (int y = 0; y < 8; y++)
			for (int x = 0; x < 8; x++)
				b.append(board(s).getCell(x, y).getKind().ordinal());
		return b.toString();
	}

	static InputProcessor in () {
		return Gdx.input.getInputProcessor();
	}

	/** A finger on gem (x,y): pressed in one frame, which the update polls, released in the next. */
	static void tap (Game game, int x, int y) {
		drag(game, x, y, x, y);
	}

	static void drag (Game game, int x, int y, int toX, int toY) {
		// Gem centres are at x = 66 + 50 * column and y = 173 + 50 * row, so gem (0, 7) is at (66,
		// 523).
		touchX = 66 + 50 * x;
		touchY = 173 + 50 * y;
		// Both the polled flags and the touchDown event are given, since the screen may read
		// either. frames() clears justTouched after the first frame.
		justTouched = touched = true;
		in().touchDown(touchX, touchY, 0, 0);
		frames(game, 1);
		touchX = 66 + 50 * toX;
		touchY = 173 + 50 * toY;
		// The release lands on the target gem, so a drag between neighbours is a swap gesture.
		touched = false;
		in().touchUp(touchX, touchY, 0, 0);
		frames(game, 1);
	}

	@Test
	public void swapMatchesScoresCascadesRefillsAndReshuffles () throws Throwable {
		run(null, game -> {
			GameScreen s = play(game, 226);
			lay(s, MOVE);
			String before = kinds(s);
			tap(game, 0, 7); // no match made
			tap(game, 1, 7);
			drag(game, 0, 7, 2, 7); // not a neighbour
			// None of these moves may change the board or leave Wait.
			assertEquals(GameState.Wait, state(s));
			assertEquals(before, kinds(s));
			tap(game, 0, 6);
			tap(game, 0, 7);
			until(game, s, GameState.DisappearingGems);
			// 15 is three gems at 5 points each, times 1 for the first wave.
			assertEquals(3 * 5 * 1, get(s, "score"));
			assertEquals(10.0, (double)get(s, "secondsLeft"), 0.01); // a match refills the time
			until(game, s, GameState.FallingGems);
			assertEquals(5, board(s).getCell(0, 7).getKind().ordinal()); // dropped from row 6
			for (Tile[] col : board(s).getCells())
				for (Tile t : col)
					assertFalse(t.isKind(Tile.TileKind.sqEmpty));
			until(game, s, GameState.DisappearingGems); // the cascade, second wave
			MatchGroups groups = (MatchGroups)get(s, "fallingGroups");
			// The 6s from row 6 at x 1-2 fell beside the 6 already at (3,7), so the second wave
			// must include x 1-3.
			for (int x = 1; x <= 3; x++)
				assertTrue(groups.toString(), groups.containsMatch(new Cell(x, 7)));
			int cells = 0;
			for (MatchList g : groups)
				cells += g.size();
			// The second wave adds each of its cells at 5 points times 2, on top of the first
			// wave's 15.
			assertEquals(15 + cells * 5 * 2, get(s, "score"));
			until(game, s, GameState.FallingGems);
			lay(s, BASE); // no move left when the gems land
			// A board with no move clears itself and drops in a new one, which must again have a
			// move and no match.
			until(game, s, GameState.DisappearingBoard);
			until(game, s, GameState.InitialGems);
			assertNotEquals(0, board(s).findHintMove().size());
			assertTrue(board(s).findMatches().isEmpty());
		});
	}

	@Test
	public void hintMarksACellWithAMoveUntilHintsRunOut () throws Throwable {
		run(null, game -> {
			GameScreen s = play(game, 340);
			lay(s, BASE);
			click(game, 234, 645); // no move: no hint spent
			assertEquals(10, get(s, "hintsLeft"));
			lay(s, MOVE);
			click(game, 234, 645);
			assertEquals(new Cell(0, 6), get(s, "hintGem"));
			// The hint stays marked for about 1.5 seconds.
			assertEquals(1.5, (double)get(s, "hintTimer"), 0.05);
			assertEquals(9, get(s, "hintsLeft"));
			drag(game, 0, 6, 0, 7); // the hinted gem's move
			until(game, s, GameState.DisappearingGems);
			until(game, s, GameState.Wait);
			// These nine clicks and the last one must together bring hintsLeft to 0. The 100
			// frames, about 1.67 s, pass the 1.5 s hint, so the final click, with no hints left,
			// must leave the timer expired.
			for (int i = 0; i < 9; i++)
				click(game, 234, 645);
			frames(game, 100);
			click(game, 234, 645);
			assertEquals(0, get(s, "hintsLeft"));
			assertTrue((double)get(s, "hintTimer") <= 0);
		});
	}

	@Test
	public void tenSecondsALifeAndTheLastEndsTheGame () throws Throwable {
		run(null, game -> {
			GameScreen s = play(game, 457);
			// Steps to five frames before the clock runs out, with three lives still left; 20 more
			// frames cross zero and cost one life.
			frames(game, (int)((double)get(s, "secondsLeft") * 60) - 5);
			assertEquals(3, get(s, "livesLeft"));
			frames(game, 20);
			assertEquals(2, get(s, "livesLeft"));
			// 1200 frames are 20 seconds, the other two ten-second lives, so none are left and the
			// game ends.
			frames(game, 1200);
			assertEquals(0, get(s, "livesLeft"));
			assertEquals(GameState.TimeFinished, state(s));
			// At the end the gem at (3,3) must be falling at least ten rows, more than the board's
			// eight.
			assertTrue(board(s).getCell(3, 3).falling && board(s).getCell(3, 3).fallDistance >= 10);
			until(game, s, GameState.ShowingScoreTable);
			assertNotNull(get(s, "scoreScreen"));
			assertTrue((boolean)get(s, "scoreTableShown"));
			assertNull(textListener); // no points, no name asked
			key(game, Input.Keys.BACK); // pause over the table, then restart
			click(game, 237, 380);
			until(game, s, GameState.Wait);
			click(game, 234, 645); // the buttons answer again
			// After the restart the hints are back to 10, so one click leaves 9.
			assertEquals(9, get(s, "hintsLeft"));
		});
	}

	@Test
	public void pauseResumesRestartsAndLeaves () throws Throwable {
		run(null, game -> {
			GameScreen s = play(game, 226);
			lay(s, MOVE);
			// A match comes first so that the score is non-zero. The hint click and the 700 frames
			// then spend a hint and time, so the checks after the restart show them reset.
			tap(game, 0, 6);
			tap(game, 0, 7);
			until(game, s, GameState.Wait);
			click(game, 234, 645);
			frames(game, 700);
			click(game, 430, 50); // pause button
			assertTrue((boolean)get(s, "pauseShown"));
			double left = (double)get(s, "secondsLeft");
			// While paused the clock must not move at all: 60 frames later, secondsLeft is
			// unchanged.
			frames(game, 60);
			assertEquals(left, (double)get(s, "secondsLeft"), 0);
			click(game, 237, 292); // resume
			assertFalse((boolean)get(s, "pauseShown"));
			// The back key opens the same pause menu as the button.
			key(game, Input.Keys.BACK);
			assertTrue((boolean)get(s, "pauseShown"));
			assertNotEquals(0, get(s, "score"));
			click(game, 237, 380); // restart
			assertFalse((boolean)get(s, "pauseShown"));
			assertEquals(GameState.DisappearingBoard, state(s));
			assertEquals(0, get(s, "score"));
			assertEquals(10, get(s, "hintsLeft"));
			assertEquals(3, get(s, "livesLeft"));
			until(game, s, GameState.Wait);
			key(game, Input.Keys.BACK);
			click(game, 237, 464); // main menu
			assertTrue(screen(game) instanceof MainMenuScreen);
		});
	}

	@Test
	public void resetAndMenuDialogsAskYesOrNo () throws Throwable {
		run(null, game -> {
			GameScreen s = play(game, 226);
			lay(s, MOVE);
			String before = kinds(s);
			click(game, 324, 723); // reset
			assertTrue((boolean)get(s, "restartDialogShown"));
			click(game, 273, 482); // no
			assertFalse((boolean)get(s, "restartDialogShown"));
			assertEquals(GameState.Wait, state(s));
			// Answering no keeps the board exactly as laid.
			assertEquals(before, kinds(s));
			click(game, 324, 723);
			click(game, 206, 482); // yes
			assertEquals(GameState.DisappearingBoard, state(s));
			until(game, s, GameState.Wait);
			// Answering yes deals a new board, which must differ from the laid one.
			assertNotEquals(before, kinds(s));
			click(game, 139, 729); // menu
			assertTrue((boolean)get(s, "menuDialogShown"));
			click(game, 273, 482);
			assertFalse((boolean)get(s, "menuDialogShown"));
			// After no, the game screen must take input again.
			assertSame(s, in());
			click(game, 139, 729);
			click(game, 206, 482);
			assertTrue(screen(game) instanceof MainMenuScreen);
		});
	}

	@Test
	public void musicButtonMutesAndUnmutes () throws Throwable {
		run(null, game -> {
			GameScreen s = play(game, 226);
			click(game, 234, 748);
			// Muting sets both static volumes to 0; unmuting must bring both to 0.5.
			assertTrue(GameScreen.musicMuted && (boolean)get(s, "musicOff"));
			assertEquals(0, OptionsScreen.musicVolume + OptionsScreen.sfxVolume, 0);
			click(game, 234, 748);
			assertFalse(GameScreen.musicMuted || (boolean)get(s, "musicOff"));
			assertEquals(0.5f, OptionsScreen.musicVolume, 0);
			assertEquals(0.5f, OptionsScreen.sfxVolume, 0);
		});
	}

	/** A new score board with the points; asks a name when the name is given, else must ask none. */
	static ScoreBoardScreen scores (Game game, int points, ScoreBoardScreen.ScoreMode mode, String name) throws Exception {
		// Cleared first, so a prompt left from earlier cannot pass as this board's.
		textListener = null;
		// The constructor itself decides whether the points earn a place, and asks for a name
		// through getTextInput.
		ScoreBoardScreen b = new ScoreBoardScreen(game, points, mode);
		assertEquals(name != null, textListener != null);
		if (name != null) textListener.input(name);
		return b;
	}

	@Test
	public void gameEndAsksATopFiveNameAndSavesIt () throws Throwable {
		// Five saved classic scores, the last two tied at 10. The match scores 15, which passes
		// only the two 10s; of the tie, Di, the earlier one, stays and Ed drops out.
		Files.createDirectories(scoreFile(0).getParentFile().toPath());
		Files.write(scoreFile(0).toPath(), ("<scores><score name=\"Ann\" points=\"5000\"/><score name=\"Bob\" points=\"4000\"/>"
			+ "<score name=\"Cy\" points=\"3000\"/><score name=\"Di\" points=\"10\"/><score name=\"Ed\" points=\"10\"/></scores>").getBytes());
		run(null, game -> {
			GameScreen s = play(game, 226);
			lay(s, MOVE);
			tap(game, 0, 6);
			tap(game, 0, 7);
			// until() steps up to 3000 frames until the game reaches its score table.
			until(game, s, GameState.ShowingScoreTable);
			int score = (int)get(s, "score");
			assertNotNull(textListener);
			textListener.input("Abcdefghijklmnopq"); // cut to 15
			String list = "[(Ann, 5000), (Bob, 4000), (Cy, 3000), (Abcdefghijklmno, " + score + "), (Di, 10)]";
			click(game, 320, 230); // time attack tab
			assertEquals(ScoreBoardScreen.ScoreMode.ShowScoresTimeAttack, ScoreBoardScreen.mode);
			click(game, 150, 230);
			assertEquals(ScoreBoardScreen.ScoreMode.ShowScoresClassic, ScoreBoardScreen.mode);
			click(game, 240, 573); // back
			MainMenuScreen menu = (MainMenuScreen)screen(game);
			// The main menu's own score board must read the saved file back in this order.
			assertEquals(list, get(get(menu, "scoreBoard"), "classicScores").toString());
		});
	}

	@Test
	public void scoreListsKeepTheFiveHighestFirstPerMode () throws Throwable {
		run(null, game -> {
			screen(game);
			while (game.getAssetManager().isLoaded("data/phrastic.fnt"))
				game.getAssetManager().unload("data/phrastic.fnt"); // the board loads its own font
			ScoreBoardScreen.ScoreMode c = ScoreBoardScreen.ScoreMode.ShowScoresClassic;
			scores(game, 100, c, "a"); // fewer than five: any score above 1 asks
			scores(game, 300, c, "b");
			scores(game, 100, c, "c"); // a tie goes after the earlier one
			scores(game, 200, c, "d");
			scores(game, 400, c, "e");
			scores(game, 150, c, "f"); // the lowest, the later 100, drops out
			scores(game, 100, c, null); // equal to the fifth: not asked
			scores(game, 101, c, ""); // an empty name changes nothing
			scores(game, 7, ScoreBoardScreen.ScoreMode.ShowScoresTimeAttack, "t");
			// A negative score asks for nothing; here it only reads both lists back from the
			// files.
			ScoreBoardScreen read = scores(game, -3, c, null);
			assertEquals("[(e, 400), (b, 300), (d, 200), (f, 150), (a, 100)]", get(read, "classicScores").toString());
			// Time attack scores go to their own list.
			assertEquals("[(t, 7)]", get(read, "timeAttackScores").toString());
		});
	}
}
