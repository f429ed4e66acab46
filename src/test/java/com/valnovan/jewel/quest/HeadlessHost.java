/*
 * Runs a Game on the libGDX headless backend for the tests and shares static touch and text-prompt
 * state with them. run() creates the game inside the application's create callback, on the
 * backend's thread, runs the test body there and hands any failure back to the JUnit thread. Tests
 * step time only through frames(), which renders once and clears justTouched; screen(), click()
 * and key() are built on it. The fixed 1/60 s delta makes a count of frames a fixed span of game
 * time.
 */
package com.valnovan.jewel.quest;

import static org.junit.Assert.assertTrue;

import java.lang.reflect.Proxy;
import java.nio.IntBuffer;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReference;

import com.badlogic.gdx.ApplicationAdapter;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input;
import com.badlogic.gdx.InputProcessor;
import com.badlogic.gdx.backends.headless.HeadlessApplication;
import com.badlogic.gdx.backends.headless.HeadlessApplicationConfiguration;
import com.badlogic.gdx.backends.headless.mock.graphics.MockGraphics;
import com.badlogic.gdx.backends.headless.mock.input.MockInput;
import com.badlogic.gdx.graphics.GL20;

/**
 * Test host: runs the Game on libGDX's headless backend, with a stub GL, a 480x800 screen, a fixed
 * frame time and an Input that keeps the input processor and a touch state the tests set.
 */
public class HeadlessHost {
	/**
	 * 60 frames make one second of game time.
	 */
	static final float DELTA = 1 / 60f;
	/** Gdx.input's polled touch; justTouched lasts one frame. */
	static boolean touched, justTouched;
	static int touchX, touchY;
	/** The listener of the last text prompt. */
	static Input.TextInputListener textListener;

	/** GL20 stub: ints -> 1 (non-zero handles), compile/link status -> 1, active uniforms/attribs -> 0. */
	static GL20 stubGL () {
		// A dynamic proxy answers every GL20 call without a GPU.
		return (GL20)Proxy.newProxyInstance(GL20.class.getClassLoader(), new Class[] {GL20.class}, (p, m, a) -> {
			String n = m.getName();
			// Shader and program queries write into the caller's buffer at its current position
			// without moving it. 1 reports compile and link success, and 0 active uniforms or
			// attributes leaves nothing to enumerate.
			if ((n.equals("glGetShaderiv") || n.equals("glGetProgramiv")) && a[2] instanceof IntBuffer) {
				int pname = (Integer)a[1];
				int v = (pname == GL20.GL_ACTIVE_UNIFORMS || pname == GL20.GL_ACTIVE_ATTRIBUTES) ? 0 : 1;
				((IntBuffer)a[2]).put(((IntBuffer)a[2]).position(), v);
				return null;
			}
			Class<?> r = m.getReturnType();
			// Every other call gets a default by its return type; 1 rather than 0 keeps created
			// handles non-zero.
			if (r == int.class) return 1;
			if (r == boolean.class) return false;
			if (r == float.class) return 0f;
			if (r == String.class) return "";
			if (n.equals("hashCode")) return 0;
			if (n.equals("equals")) return p == a[0];
			return null;
		});
	}

	/**
	 * A fixed 480x800 size, so the tests' pixel coordinates always hit the same buttons.
	 */
	static class TestGraphics extends MockGraphics {
		@Override public int getWidth () { return 480; }
		@Override public int getHeight () { return 800; }
		@Override public int getBackBufferWidth () { return 480; }
		@Override public int getBackBufferHeight () { return 800; }
		@Override public float getDeltaTime () { return DELTA; }
	}

	static class TestInput extends MockInput {
		/**
		 * Kept here so tests can find the current screen through getInputProcessor.
		 */
		InputProcessor processor;
		@Override public void setInputProcessor (InputProcessor processor) { this.processor = processor; }
		@Override public InputProcessor getInputProcessor () { return processor; }
		@Override public boolean isTouched () { return touched; }
		@Override public boolean justTouched () { return justTouched; }
		@Override public int getX () { return touchX; }
		@Override public int getY () { return touchY; }
		/**
		 * Stores the listener without prompting; a test answers by calling input on it.
		 */
		@Override public void getTextInput (Input.TextInputListener l, String title, String text, String hint) {
			textListener = l;
		}
	}

	interface Body {
		void run (Game game) throws Throwable;
	}

	/** Builds a Game with the callback, creates it and runs body on the headless gdx thread. */
	static void run (Callback callback, Body body) throws Throwable {
		// The body runs on the backend's thread, so the latch and the error reference carry
		// completion and failures back to this one.
		CountDownLatch done = new CountDownLatch(1);
		AtomicReference<Throwable> err = new AtomicReference<>();
		// The touch and prompt statics outlive a test, so they are reset before each game.
		touched = justTouched = false;
		textListener = null;
		HeadlessApplication app = new HeadlessApplication(new ApplicationAdapter() {
			@Override
			public void create () {
				try {
					Gdx.gl = Gdx.gl20 = stubGL(); // headless leaves Gdx.gl null
					Gdx.graphics = new TestGraphics();
					Gdx.input = new TestInput();
					Game game = new Game(callback);
					// The Game is created by hand inside the adapter, so the body receives it
					// already created.
					game.create();
					body.run(game);
				} catch (Throwable t) {
					err.set(t);
				} finally {
					done.countDown();
				}
			}
		}, new HeadlessApplicationConfiguration());
		// A body that hangs fails after 60 seconds instead of blocking the suite.
		assertTrue("timed out", done.await(60, TimeUnit.SECONDS));
		app.exit();
		// Rethrown here so JUnit sees the failure on the test thread.
		if (err.get() != null) throw err.get();
	}

	/** Steps n frames of the game. */
	static void frames (Game game, int n) {
		for (int i = 0; i < n; i++) {
			game.render();
			// Cleared after each render, so a press counts as just touched for one frame only.
			justTouched = false;
		}
	}

	/** Steps frames until a screen takes input, i.e. its assets are in, and returns that screen. */
	static BaseScreen screen (Game game) throws InterruptedException {
		// One frame first, so a pending screen switch happens before the wait.
		frames(game, 1);
		long end = System.currentTimeMillis() + 20000;
		// Waits up to 20 seconds of wall time; if no screen takes input by then, the cast yields
		// null.
		while (Gdx.input.getInputProcessor() == null && System.currentTimeMillis() < end) {
			frames(game, 1);
			Thread.sleep(1);
		}
		return (BaseScreen)Gdx.input.getInputProcessor();
	}

	/** Presses and releases at (x, y) as libGDX delivers a tap to the input processor, then steps a frame. */
	static void click (Game game, int x, int y) {
		InputProcessor in = Gdx.input.getInputProcessor();
		// touched stays false, so this reaches only the event handlers, not code that polls the
		// touch.
		in.touchDown(x, y, 0, 0);
		in.touchUp(x, y, 0, 0);
		frames(game, 1);
	}

	/** Presses the key on the input processor, then steps a frame. */
	static void key (Game game, int keycode) {
		Gdx.input.getInputProcessor().keyDown(keycode);
		frames(game, 1);
	}
}
