package com.garmelio;

import static org.junit.Assert.assertTrue;

import app.engine.KeyInput;

import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import rankserver.RankServer;

/**
 * Runs MainGame through the Host with the ranking server stand-in on the port the game uses.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = Host.ShadowGameSurface.class, qualifiers = "w480dp-h800dp-mdpi")
public abstract class GameTest {
	protected final Host host = new Host();
	protected RankServer server;
	ActivityController<MainGame> idle;

	@Before
	public void startServer() throws Exception {
		// Started before every test so the game's ranking requests on port 8081 are answered;
		// stopGame closes it.
		server = RankServer.start(8081);
	}

	@After
	public void stopGame() throws Exception {
		// host.game stays null in tests that only drive scenes through idleView.
		if (host.game != null) {
			host.stop();
		}
		if (idle != null) {
			idle.pause().stop().destroy();
		}
		server.close();
	}

	/** A game view with its canvases and no render thread, for scenes driven on this thread. */
	protected GameView idleView() {
		// Built once per test and reused by later calls; stopGame tears it down.
		if (idle == null) {
			idle = Robolectric.buildActivity(MainGame.class).setup();
			idle.get().gameView.setupResolution(Host.WIDTH, Host.HEIGHT);
		}
		// Set on every call so frames() matches the 20 ms frame its comment gives.
		RenderThread.frameTime = 20;
		return idle.get().gameView;
	}

	/** Runs frames of the scene as the render thread does, a frame taking 20 ms. */
	protected void frames(BaseScene scene, int count) {
		for (int i = 0; i < count; i++) {
			scene.update();
			KeyInput.KeyEntry[] entries = scene.game.keyInput.entries;
			// Cleared after each frame, so a press() lasts exactly one frame.
			entries[0].pressed = false;
			entries[2].pressed = false;
		}
	}

	/** A frame of the scene with a finger put down at x, y. */
	protected void press(BaseScene scene, float x, float y) {
		KeyInput.KeyEntry entry = scene.game.keyInput.entries[0];
		entry.pressed = true;
		entry.downX = (int) x;
		entry.downY = (int) y;
		frames(scene, 1);
	}

	/** Waits up to ms for the condition while the game runs, and fails without it. */
	protected void await(long ms, BooleanSupplier condition) {
		long end = System.currentTimeMillis() + ms;
		while (!condition.getAsBoolean()) {
			// The deadline is checked only after a failed condition, so an already true condition
			// passes at once.
			assertTrue("timed out", System.currentTimeMillis() < end);
			host.waitMs(20);
		}
	}

	/** The save data as the database holds it. */
	protected Ranking saved() {
		host.game.gameView.database.open();
		Ranking saved = host.game.gameView.database.load();
		host.game.gameView.database.close();
		return saved;
	}

	protected BaseScene scene() {
		return host.game.gameView.scene;
	}

	protected int pixel(int x, int y) {
		// Locks the surface as Host.scene does, so the read does not fall in the middle of a
		// frame.
		synchronized (host.surface()) {
			return host.surface().bitmap.getPixel(x, y);
		}
	}

	/** Starts the game and opens the menu, as the pause popup's yes does. */
	protected LogoScene menu() {
		host.start();
		host.scene(RenderThread.SceneEvent.EVT_LOGO, LogoScene.LogoPhase.LOGO_MENU.ordinal());
		// Waiting past firstFrame makes sure the menu has been drawn before taps land on it.
		await(5000, () -> ((LogoScene) scene()).phase == LogoScene.LogoPhase.LOGO_MENU && !scene().firstFrame);
		return (LogoScene) scene();
	}
}
