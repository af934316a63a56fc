package com.garmelio;

import static org.junit.Assert.assertTrue;

import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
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

	@Before
	public void startServer() throws Exception {
		server = RankServer.start(8081);
	}

	@After
	public void stopGame() throws Exception {
		if (host.game != null) {
			host.stop();
		}
		server.close();
	}

	/** Waits up to ms for the condition while the game runs, and fails without it. */
	protected void await(long ms, BooleanSupplier condition) {
		long end = System.currentTimeMillis() + ms;
		while (!condition.getAsBoolean()) {
			assertTrue("timed out", System.currentTimeMillis() < end);
			host.waitMs(20);
		}
	}

	protected BaseScene scene() {
		return host.game.gameView.scene;
	}

	protected int pixel(int x, int y) {
		synchronized (host.surface()) {
			return host.surface().bitmap.getPixel(x, y);
		}
	}

	/** Starts the game and goes on from the info page to the menu, as the pause popup does. */
	protected LogoScene menu() {
		host.start();
		await(5000, () -> scene() instanceof StartScene);
		GameView.renderThread.pendingCount = LogoScene.LogoPhase.LOGO_MENU.ordinal();
		host.tap(30, 150);
		await(5000, () -> scene() instanceof LogoScene && ((LogoScene) scene()).phase == LogoScene.LogoPhase.LOGO_MENU
				&& !scene().firstFrame);
		return (LogoScene) scene();
	}
}
