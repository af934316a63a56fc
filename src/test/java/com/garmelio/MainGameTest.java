/*
 * Drives the whole MainGame through Host under Robolectric while its render thread runs. Checks
 * what reaches the screen and the framework: pixels of the shared surface bitmap, the current
 * scene, dialogs, started intents, registered receivers and media players. Each test starts the
 * activity with host.start or menu(), acts by taps, key events or lifecycle calls, then polls with
 * await. The colour constants are exact ARGB values compared with pixel().
 */
package com.garmelio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.KeyguardManager;
import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import android.view.MotionEvent;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;

public class MainGameTest extends GameTest {
	/**
	 * Exact colours read back at fixed points. ARCADE_UP and ARCADE_DOWN are the same pixel before
	 * and during a press on the arcade button.
	 */
	static final int INFO_PAGE = 0xFFECEFF1;
	static final int TITLE_NAME = 0xFFFF8F00;
	static final int ARCADE_UP = 0xFF1565C0;
	static final int ARCADE_DOWN = 0xFFFFB300;

	/**
	 * Takes the green byte (bits 8 to 15) and the red byte (bits 16 to 23). It is true when green
	 * beats red by more than 40: for 0xFF20A040, green 160 > red 32 + 40, so true.
	 */
	static boolean green(int color) {
		return (color >> 8 & 0xff) > (color >> 16 & 0xff) + 40;
	}

	@Test
	public void opensOnTheInfoPageAndATouchFadesTheLogoAndSlidesTheTitleIn() {
		host.start();
		// The game view must sit inside gameLayout, not be the content view itself.
		assertEquals(host.game.gameLayout, host.game.gameView.getParent());
		await(3000, () -> pixel(240, 400) == INFO_PAGE);
		assertTrue(scene() instanceof StartScene);

		host.tap(240, 400);
		await(3000, () -> scene() instanceof LogoScene);
		LogoScene logo = (LogoScene) scene();
		// Waits for both the logo's colour and an ad request before the title phase.
		await(3000, () -> green(pixel(240, 400)) && host.game.adView.request != null);
		await(5000, () -> logo.phase == LogoScene.LogoPhase.LOGO_TITLE);
		// The title pixel differs when the phase begins and reaches its colour later, which shows
		// the slide-in.
		assertNotEquals(TITLE_NAME, pixel(240, 70));
		await(5000, () -> pixel(240, 70) == TITLE_NAME);
	}

	@Test
	public void aTouchOnTheTitleOpensTheMenuWhoseButtonsShowThePressAndActOnRelease() {
		host.start();
		await(3000, () -> scene() instanceof StartScene);
		host.tap(240, 400);
		await(8000, () -> pixel(240, 70) == TITLE_NAME);
		host.tap(240, 400);
		LogoScene logo = (LogoScene) scene();
		await(3000, () -> logo.phase == LogoScene.LogoPhase.LOGO_MENU && pixel(125, 240) == ARCADE_UP);

		// A bare ACTION_DOWN draws the pressed button but keeps the scene. Only ACTION_UP opens
		// GameScreen.
		host.touch(MotionEvent.ACTION_DOWN, 240, 266);
		await(1000, () -> pixel(125, 240) == ARCADE_DOWN);
		assertTrue(scene() == logo);
		host.touch(MotionEvent.ACTION_UP, 240, 266);
		await(3000, () -> scene() instanceof GameScreen);
	}

	@Test
	public void menuButtonsOpenInfoShareAndClassic() {
		LogoScene logo = menu();
		host.tap(240, 775);
		await(2000, () -> logo.phase == LogoScene.LogoPhase.LOGO_INFO);
		host.tap(100, 750);
		await(2000, () -> logo.phase == LogoScene.LogoPhase.LOGO_MENU);

		// Share starts a chooser whose EXTRA_INTENT is an ACTION_SEND intent.
		host.tap(415, 715);
		await(2000, () -> shadowOf(host.game).peekNextStartedActivity() != null);
		Intent chooser = shadowOf(host.game).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		assertEquals(Intent.ACTION_SEND, ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getAction());

		host.tap(240, 400);
		await(3000, () -> scene() instanceof ResultActivity);
	}

	@Test
	public void menuExitFinishesTheActivity() {
		menu();
		host.tap(240, 666);
		await(2000, () -> host.game.isFinishing());
	}

	@Test
	public void soundAndQualityToggleSwapTheirImagesAndStaySaved() {
		menu();
		// The sound toggle switches soundEnabled off and swaps its image. The quality toggle swaps
		// the image at (10, 790).
		host.tap(430, 780);
		await(2000, () -> pixel(385, 790) == 0xFF455A64);
		assertFalse(host.game.gameView.sound.soundEnabled);
		host.tap(55, 780);
		await(2000, () -> pixel(10, 790) == 0xFF6A1B9A);
		// Stops this activity so menu() builds a new one, which must read both settings back from
		// storage.
		host.stop();

		menu();
		assertEquals(0f, host.game.gameView.saveData.ratio, 0f);
		assertEquals(0, host.game.gameView.saveData.unlockLevel);
		assertFalse(host.game.gameView.sound.soundEnabled);
		await(2000, () -> pixel(385, 790) == 0xFF455A64 && pixel(10, 790) == 0xFF6A1B9A);
	}

	@Test
	public void theBackKeyAsksBeforeTheGameEnds() {
		host.start();
		host.back();
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertTrue(dialog.isShowing());
		// The negative button only closes the dialog. The positive button finishes the activity
		// and the render thread ends within 2 s.
		host.dialogButton(Dialog.BUTTON_NEGATIVE);
		assertFalse(dialog.isShowing());
		assertFalse(host.game.isFinishing());

		host.back();
		host.dialogButton(Dialog.BUTTON_POSITIVE);
		assertTrue(host.game.isFinishing());
		// Takes the static thread reference before waiting, so the loop polls that same thread.
		RenderThread thread = GameView.renderThread;
		await(2000, () -> !thread.isAlive());
	}

	@Test
	public void showDialogAtShowsTheInfoDialog() {
		host.start();
		host.game.gameView.showDialogAt(2, "INFO", "Server down");
		host.waitMs(100);
		AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
		assertEquals("INFO", shadowOf(dialog).getTitle());
		assertEquals("Server down", shadowOf(dialog).getMessage());
	}

	@Test
	public void underTheLockScreenTheGameWaitsForOneUnlockHoweverOftenItResumes() {
		Context app = RuntimeEnvironment.getApplication();
		// Puts the keyguard in restricted input mode, so the game starts locked.
		shadowOf((KeyguardManager) app.getSystemService(Context.KEYGUARD_SERVICE)).setinRestrictedInputMode(true);
		host.start();
		// setup already resumed once. A second resume must not register a second
		// ACTION_USER_PRESENT receiver, and the game stays stopped.
		host.controller.pause().resume();
		assertEquals(1, unlockReceivers());
		assertFalse(host.game.isRunning);

		// The unlock broadcast starts the game and unregisters its receiver.
		app.sendBroadcast(new Intent(Intent.ACTION_USER_PRESENT));
		host.waitMs(100);
		assertTrue(host.game.isRunning);
		assertEquals(0, unlockReceivers());
	}

	int unlockReceivers() {
		// Counts registered receivers whose filter holds ACTION_USER_PRESENT.
		int count = 0;
		for (ShadowApplication.Wrapper wrapper : shadowOf(RuntimeEnvironment.getApplication()).getRegisteredReceivers()) {
			count += wrapper.intentFilter.hasAction(Intent.ACTION_USER_PRESENT) ? 1 : 0;
		}
		return count;
	}

	@Test
	public void theMenuMusicPausesWithTheGameAndItsSceneAndPlaysOnWhenTheyResume() {
		List<MediaPlayer> players = new ArrayList<>();
		// Gives every media source a 60000 ms duration so players can prepare. The create listener
		// collects each player, and the last one is taken as the menu music.
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(60000, 0));
		ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(player));
		menu();
		await(2000, () -> !players.isEmpty() && players.get(players.size() - 1).isPlaying());
		MediaPlayer music = players.get(players.size() - 1);
		host.controller.pause();
		assertFalse(music.isPlaying());
		host.controller.resume();
		assertTrue(music.isPlaying());

		// Pausing the scene alone, with the activity running, must also stop the music.
		GameView.renderThread.pauseScene(0, 0, 0, 0);
		assertFalse(music.isPlaying());
		GameView.renderThread.resumeScene(0, 0, 0, 0);
		assertTrue(music.isPlaying());
	}
}
