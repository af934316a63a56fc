/*
 * Opens two scenes directly with host.scene and checks their pixels and where their taps lead. The
 * event scene, a LogoScreen, goes on to GameScreen, and the main menu, a StateScreen, goes to
 * LogoScene.
 */
package com.garmelio;

import org.junit.Test;

public class ScenesTest extends GameTest {
	@Test
	public void theEventSceneShowsItsImagesTypesItsTextAndGoesOnToTheArcadeGame() {
		host.start();
		host.scene(RenderThread.SceneEvent.EVT_EVENT, 0);
		LogoScreen event = (LogoScreen) scene();
		await(5000, () -> event.state == LogoScreen.State.S_START && !event.firstFrame);
		await(1000, () -> pixel(5, 500) == 0xFFAD1457 && pixel(475, 500) == 0xFF00695C && pixel(185, 745) == 0xFF2E7D32);
		// After this tap, frameTimer reaches 10000 within a second. The next tap then leaves for
		// the arcade game.
		host.tap(430, 780);
		await(1000, () -> event.frameTimer >= 10000);
		host.tap(240, 300);
		await(3000, () -> scene() instanceof GameScreen);
	}

	@Test
	public void theMainMenuSceneShowsItsTitleAndButtonZeroLeadsToTheLogo() {
		host.start();
		host.scene(RenderThread.SceneEvent.EVT_MAINMENU, 0);
		await(2000, () -> ((StateScreen) scene()).state == StateScreen.GameState.S_TITLE && pixel(95, 400) == MainGameTest.TITLE_NAME);
		host.tap(240, 440);
		await(2000, () -> scene() instanceof LogoScene);
	}
}
