/*
 * Tests the classic mode scene, ResultActivity, in two ways. Some tests run it inside the live
 * game through Host taps and await. Others build it on the test thread with lay() and step it with
 * press and frames from GameTest, so nothing else updates the scene between checks. Those
 * frame-driven tests check group scores, falling cells, the hint, the countdown cut-in and game
 * over. The live tests cover the handoff to the ranking screen and the pause popup's sound and
 * quality toggles, which are saved to the database.
 */
package com.garmelio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import org.junit.Test;

public class ClassicTest extends GameTest {
	/**
	 * Colour ids, used as the third entry of each lay() cell and compared with Cell.colorId.
	 */
	static final int RED = 0, GREEN = 1, BLUE = 2;
	/**
	 * Columns 0 to 7 of row 10, alternating RED and GREEN, so no two side-by-side cells share a
	 * colour and no group can be tapped.
	 */
	static final int[][] NO_PAIRS = {{0, 10, RED}, {1, 10, GREEN}, {2, 10, RED}, {3, 10, GREEN},
			{4, 10, RED}, {5, 10, GREEN}, {6, 10, RED}, {7, 10, GREEN}};

	ResultActivity screen;
	ResultActivity.Board board;

	/**
	 * Opens the menu, taps its centre button, which leads to ResultActivity, and waits up to 4 s
	 * until the board is playing.
	 */
	ResultActivity classic() {
		menu();
		host.tap(240, 400);
		await(4000, () -> scene() instanceof ResultActivity
				&& ((ResultActivity) scene()).board.status == ResultActivity.ResultFieldAction.FIELD_PLAYING);
		return (ResultActivity) scene();
	}

	/** A classic scene driven frame by frame on this thread, its board holding only the given cells. */
	void lay(int[]... cells) {
		// idleView gives a view with no render thread, so only frames() and press() advance this
		// scene.
		screen = new ResultActivity(idleView(), null);
		screen.restartGame();
		screen.state = ResultActivity.ResultState.GAME_START;
		board = screen.board;
		// Drops move animations queued so far, so the next frames see only the laid cells.
		board.moveAnims.clear();
		for (int[] cell : cells) {
			// Column 7, row 10 lands at index 10 * cols + 7, the same mapping cell() reads back.
			board.setCell(cell[1] * board.cols + cell[0], cell[2]);
		}
		// One frame from FIELD_WAIT settles the board; with a hint left it ends in FIELD_PLAYING,
		// as the hint test asserts.
		board.status = ResultActivity.ResultFieldAction.FIELD_WAIT;
		frames(screen, 1);
	}

	ResultActivity.Cell cell(int column, int row) {
		// Returns null where no cell is laid or where a cell has been cleared.
		return board.cells[row * board.cols + column];
	}

	@Test
	public void theBoardFillsAndATapOnAGroupClearsItAndScores() {
		// A fixed seed makes the filled board repeat run after run.
		GameView.randomSeeded.setSeed(1);
		ResultActivity classic = classic();
		ResultActivity.Cell[] cells = classic.board.cells;
		ResultActivity.Cell target = null;
		for (int i = 0; i < cells.length; i++) {
			assertEquals(i, cells[i].index);
			// i % cols > 0 skips the first column, so i - 1 is always the left neighbour in the
			// same row.
			if (i % classic.board.cols > 0 && cells[i - 1].colorId == cells[i].colorId) {
				target = cells[i];
			}
		}
		host.tap((int) target.x, (int) target.y);
		// A pair scores 5 * 2 * 2 + 2 = 22, the least any group can score.
		await(2000, () -> classic.scoreDisplay.target >= 22);
	}

	@Test
	public void groupsScoreFiveTimesTheSquarePlusTheSizeAndCellsAboveFall() {
		// Three REDs form an L with GREEN on top of the column. BLUE stands alone at (5, 10).
		lay(new int[] {7, 10, RED}, new int[] {7, 9, RED}, new int[] {6, 10, RED}, new int[] {7, 8, GREEN},
				new int[] {5, 10, BLUE});
		press(screen, cell(5, 10).x, cell(5, 10).y);
		frames(screen, 3);
		// A lone cell is no group, so the score stays 0.
		assertEquals(0, screen.scoreDisplay.target);

		press(screen, cell(7, 10).x, cell(7, 10).y);
		frames(screen, 1);
		// Three cells: 5 * 3 * 3 + 3 = 48.
		assertEquals(48, screen.scoreDisplay.target);
		// After 60 frames (1.2 s of 20 ms frames), GREEN has fallen two rows into the cleared
		// space.
		frames(screen, 60);
		assertEquals(GREEN, cell(7, 10).colorId);
		assertNull(cell(7, 8));
	}

	@Test
	public void theCountdownButtonStartsItsCutInWhileTheBoardPlaysOn() {
		lay(new int[] {7, 10, RED}, new int[] {7, 9, RED});
		screen.onInput(screen.game.buttons.buttons[0]);
		frames(screen, 1);
		// The cut-in starts, but the next press still reaches the board.
		assertEquals(ResultActivity.ResultState.GAME_CUTIN, screen.state);
		assertEquals(1, screen.countdown.state);
		press(screen, cell(7, 10).x, cell(7, 10).y);
		frames(screen, 1);
		assertEquals(22, screen.scoreDisplay.target);
	}

	@Test
	public void theHintClearsAnyOneCellAndWithNoPairAndNoHintLeftTheGameEnds() {
		lay(NO_PAIRS);
		assertEquals(ResultActivity.ResultFieldAction.FIELD_PLAYING, board.status);
		// Pressing the hint counter first lets the next press clear a single, ungrouped cell for
		// 100.
		press(screen, screen.hintCounter.x, screen.hintCounter.y);
		press(screen, cell(3, 10).x, cell(3, 10).y);
		assertEquals(100, screen.scoreDisplay.target);
		assertEquals(0, screen.hintCounter.count);
		assertNull(cell(3, 10));

		lay(NO_PAIRS);
		// lay's own frame ran with a hint left. The hint count is zeroed and the board put back in
		// FIELD_WAIT so the next frames check again.
		screen.hintCounter.count = 0;
		board.status = ResultActivity.ResultFieldAction.FIELD_WAIT;
		frames(screen, 2);
		assertEquals(ResultActivity.ResultFieldAction.FIELD_GAMEOVER, board.status);
		assertEquals(ResultActivity.ResultState.GAME_RESULT, screen.state);
	}

	@Test
	public void gameOverSendsTheScoreToTheRankingScreenAndShowsTheInterstitial() {
		ResultActivity classic = classic();
		classic.scoreDisplay.add(500);
		// Forcing game over makes the game start the ranking activity. TID 3 is Classic in the
		// TIDS list that RankingTest checks.
		classic.board.status = ResultActivity.ResultFieldAction.FIELD_GAMEOVER;
		await(5000, () -> shadowOf(host.game).peekNextStartedActivity() != null);
		Intent intent = shadowOf(host.game).getNextStartedActivity();
		assertEquals(1, intent.getIntExtra("TYPE", 0));
		assertEquals(3, intent.getIntExtra("TID", 0));
		assertEquals(500, intent.getIntExtra("SCORE", 0));
		host.waitMs(100);
		assertFalse(host.game.interstitialAd.b());
	}

	@Test
	public void pauseSoundAndQualityWorkAsInArcade() {
		ResultActivity classic = classic();
		// The pause button adds a second child, the popup, to gameLayout. Its button at (310, 460)
		// returns to play, and the one at (170, 460) goes back to the menu.
		host.tap(100, 25);
		await(2000, () -> host.game.gameLayout.getChildCount() == 2);
		host.tap(310, 460);
		await(2000, () -> classic.state == ResultActivity.ResultState.GAME_START);

		host.tap(425, 770);
		await(2000, () -> !host.game.gameView.sound.soundEnabled);
		host.tap(55, 770);
		await(2000, () -> host.game.gameView.saveData.unlockLevel == 0);

		host.tap(100, 25);
		await(2000, () -> host.game.gameLayout.getChildCount() == 2);
		host.tap(170, 460);
		await(3000, () -> scene() instanceof LogoScene);
		Ranking saved = saved();
		assertEquals(0f, saved.ratio, 0f);
		assertEquals(0, saved.unlockLevel);
	}
}
