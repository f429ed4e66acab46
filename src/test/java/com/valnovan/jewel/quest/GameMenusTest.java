/*
 * Drives the menu screens of Game on the headless host, with taps at fixed pixel positions on the
 * 480x800 screen and back-key presses sent straight to the current input processor. On the main
 * menu, the buttons at y 225, 340, 455 and 575 lead to mode select, options, help and scores. Help
 * and scores open as overlays on the same screen, and while one is open the buttons under it must
 * not react. A back key with no overlay open asks the callback for the rate screen, and the tests
 * count those requests.
 */
package com.valnovan.jewel.quest;

import static com.valnovan.jewel.quest.HeadlessHost.*;
import static org.junit.Assert.*;

import org.junit.Test;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input.Keys;

/** The menus, run through Game on the headless backend. */
public class GameMenusTest {

	@Test
	public void startShowsTheMainMenuAfterLoading () throws Throwable {
		run(null, game -> {
			frames(game, 1);
			// One frame into loading the main menu no screen may take input yet; screen() then
			// waits until one does.
			assertNull("no input while loading", Gdx.input.getInputProcessor());
			assertTrue(screen(game) instanceof MainMenuScreen);
		});
	}

	@Test
	public void mainMenuOverlaysBackKeyAndButtons () throws Throwable {
		// A one-element array, so the callback lambda can count rate requests.
		int[] rates = {0};
		run(() -> rates[0]++, game -> {
			BaseScreen menu = screen(game);
			// help covers the buttons; the back key closes it before asking for the rate screen
			click(game, 230, 455);
			click(game, 230, 225);
			assertSame(menu, screen(game));
			key(game, Keys.BACK);
			assertEquals(0, rates[0]);
			key(game, Keys.BACK);
			assertEquals(1, rates[0]);
			click(game, 230, 455);
			click(game, 240, 572);
			key(game, Keys.BACK);
			assertEquals("help's back button closes it", 2, rates[0]);
			// scores: tabs pick the list, back button and back key close the overlay
			click(game, 230, 575);
			click(game, 300, 230);
			assertEquals(ScoreBoardScreen.ScoreMode.ShowScoresTimeAttack, ScoreBoardScreen.mode);
			click(game, 150, 230);
			assertEquals(ScoreBoardScreen.ScoreMode.ShowScoresClassic, ScoreBoardScreen.mode);
			click(game, 230, 340);
			assertSame("buttons are covered", menu, screen(game));
			// The overlay's back button at (240, 573) closes it, so the next back key reaches the
			// rate request.
			click(game, 240, 573);
			key(game, Keys.BACK);
			assertEquals(3, rates[0]);
			// With scores open again, the first back key only closes the overlay and the second
			// asks for the rate screen.
			click(game, 230, 575);
			key(game, Keys.BACK);
			assertEquals(3, rates[0]);
			key(game, Keys.BACK);
			assertEquals(4, rates[0]);
			click(game, 230, 340);
			assertTrue(screen(game) instanceof OptionsScreen);
			key(game, Keys.BACK);
			assertSame(menu, screen(game));
			click(game, 230, 225);
			assertTrue(screen(game) instanceof ModeSelectScreen);
		});
	}

	@Test
	public void modeSelectStartsEachModeAndBackKeyReturns () throws Throwable {
		run(null, game -> {
			BaseScreen menu = screen(game);
			click(game, 230, 225);
			BaseScreen modes = screen(game);
			key(game, Keys.BACK);
			assertSame(menu, screen(game));
			// Each of the three mode buttons must start a GameScreen; switchState back to
			// "StateMenu2" must bring back the same mode select object, not a new one.
			for (int y : new int[] {225, 340, 455}) {
				game.switchState("StateMenu2");
				assertSame(modes, screen(game));
				click(game, 230, y);
				assertTrue("button at y " + y, screen(game) instanceof GameScreen);
			}
		});
	}

	@Test
	public void optionsSlidersSetVolumesAndBackReturns () throws Throwable {
		run(null, game -> {
			BaseScreen menu = screen(game);
			click(game, 230, 340);
			screen(game);
			// touched stays set across frames, so the slider follows the polled position in each
			// update rather than a touch event. y 346 hits the music slider and y 483 the effects
			// slider.
			touched = true;
			touchX = 251;
			touchY = 346;
			frames(game, 1);
			assertEquals(0.498f, OptionsScreen.musicVolume, 0.01f);
			touchX = 200;
			touchY = 483;
			frames(game, 1);
			assertEquals(0.293f, OptionsScreen.sfxVolume, 0.01f);
			touchX = 126;
			frames(game, 1);
			assertEquals("left end snaps to silence", 0, OptionsScreen.sfxVolume, 0);
			touched = false;
			click(game, 237, 534);
			assertSame(menu, screen(game));
			click(game, 230, 340);
			screen(game);
			key(game, Keys.BACK);
			assertSame(menu, screen(game));
		});
	}

	@Test
	public void gameOverScreenRetryMenuAndScores () throws Throwable {
		run(null, game -> {
			BaseScreen menu = screen(game);
			click(game, 230, 225);
			BaseScreen modes = screen(game);
			click(game, 230, 225);
			screen(game);
			// Setting the static flag makes the next frame switch to GameOverScreen and clear the
			// flag back to 0.
			GameScreen.gameOverFlag = 1;
			frames(game, 1);
			BaseScreen over = screen(game);
			assertTrue(over instanceof GameOverScreen);
			assertEquals(0, GameScreen.gameOverFlag);
			// Game over buttons: retry at y 290 returns to the kept mode select, main menu is at
			// 410 and scores at 525.
			click(game, 230, 290);
			assertSame("retry", modes, screen(game));
			game.switchState("StateGameover");
			screen(game);
			click(game, 230, 410);
			assertSame("main menu", menu, screen(game));
			game.switchState("StateGameover");
			screen(game);
			click(game, 230, 525);
			click(game, 300, 230);
			assertEquals(ScoreBoardScreen.ScoreMode.ShowScoresTimeAttack, ScoreBoardScreen.mode);
			click(game, 150, 230);
			assertEquals(ScoreBoardScreen.ScoreMode.ShowScoresClassic, ScoreBoardScreen.mode);
			click(game, 230, 290);
			assertSame("popup covers the buttons", over, screen(game));
			// Closing the popup with its back button lets retry work again.
			click(game, 240, 573);
			click(game, 230, 290);
			assertSame(modes, screen(game));
		});
	}
}
