/*
 * Tests arcade mode two ways: through the running app, tapping screen points on host and awaiting
 * conditions, and through lay, which builds a GameScreen on the test thread with a hand-placed
 * field and steps it with frames and press. A group scores five times its size squared plus its
 * size, so a pair gives 22 and three cells 48.
 */
package com.garmelio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.gh.jranking.RankActivity;

import org.junit.Test;

public class ArcadeTest extends GameTest {
	/**
	 * Cell types as placeCell takes them.
	 */
	static final int RED = 0, GREEN = 1, BLUE = 2, YELLOW = 3;

	GameScreen screen;
	GameScreen.PlayField field;

	/**
	 * Taps the arcade entry of the menu and waits up to three seconds for play to start.
	 */
	GameScreen arcade() {
		menu();
		host.tap(240, 266);
		await(3000, () -> scene() instanceof GameScreen
				&& ((GameScreen) scene()).field.state == GameScreen.FieldState.FIELD_PLAYING);
		return (GameScreen) scene();
	}

	/** An arcade scene driven frame by frame on this thread, its field holding only the given cells. */
	void lay(int[]... cells) {
		// Triples are {column, row, type}; the huge interval holds back new lines until a test
		// lowers it.
		screen = new GameScreen(idleView(), null);
		screen.phase = GameScreen.Phase.GAME_START;
		screen.resetGame();
		field = screen.field;
		field.moving.clear();
		field.interval = 100000;
		for (int[] cell : cells) {
			field.placeCell(cell[1] * field.columns + cell[0], cell[2]);
		}
		field.state = GameScreen.FieldState.FIELD_WAIT;
		frames(screen, 1);
	}

	GameScreen.Cell cell(int column, int row) {
		return field.cells[row * field.columns + column];
	}

	@Test
	public void aTapOnAGroupClearsItAndScores() {
		// A fixed seed repeats the field; the loop keeps the last cell with a same-type cell right
		// below it, a group of at least two.
		GameView.randomSeeded.setSeed(1);
		GameScreen arcade = arcade();
		GameScreen.Cell[] cells = arcade.field.cells;
		GameScreen.Cell target = null;
		for (int i = 0; i + arcade.field.columns < cells.length; i++) {
			if (cells[i] != null && cells[i + arcade.field.columns] != null && cells[i].type == cells[i + arcade.field.columns].type) {
				target = cells[i];
			}
		}
		host.tap((int) target.x, (int) target.y);
		await(2000, () -> arcade.scoreView.target >= 22);
	}

	@Test
	public void groupsScoreFiveTimesTheSquarePlusTheSizeAndCellsAboveFall() {
		lay(new int[] {10, 12, RED}, new int[] {10, 11, RED}, new int[] {9, 12, RED}, new int[] {10, 10, GREEN},
				new int[] {8, 12, BLUE});
		// A lone cell neither scores nor leaves the field.
		press(screen, cell(8, 12).x, cell(8, 12).y);
		frames(screen, 3);
		assertEquals(0, screen.scoreView.target);
		assertEquals(BLUE, cell(8, 12).type);

		press(screen, cell(10, 12).x, cell(10, 12).y);
		frames(screen, 2);
		// Three reds give 5 * 9 + 3 = 48 and leave 47 cells to the next level; after 60 frames the
		// green at row 10 has fallen to the bottom.
		assertEquals(48, screen.scoreView.target);
		assertEquals(47, screen.cellsToNextLevel);
		assertNull(cell(9, 12));
		frames(screen, 60);
		assertEquals(GREEN, cell(10, 12).type);
		assertNull(cell(10, 10));
	}

	@Test
	public void theSpecialItemStartsItsCutInWhileTheFieldPlaysOn() {
		lay(new int[] {10, 12, RED}, new int[] {10, 11, RED});
		// Button 0 starts the cut-in, yet a pair tapped during it still scores 22.
		screen.onInput(screen.game.buttons.buttons[0]);
		frames(screen, 1);
		assertEquals(GameScreen.Phase.GAME_CUTIN, screen.phase);
		assertEquals(1, screen.special.state);
		press(screen, cell(10, 12).x, cell(10, 12).y);
		frames(screen, 1);
		assertEquals(22, screen.scoreView.target);
	}

	@Test
	public void emptiedColumnsCloseNewLinesArriveAndAFullRowEndsTheGame() {
		lay(new int[] {10, 12, YELLOW}, new int[] {9, 12, RED}, new int[] {9, 11, RED}, new int[] {8, 12, BLUE});
		// Clearing the reds empties column 9, and the blue in column 8 moves across into it.
		press(screen, cell(9, 12).x, cell(9, 12).y);
		frames(screen, 60);
		assertEquals(BLUE, cell(9, 12).type);
		assertNull(cell(8, 12));

		// With the interval lowered, 80 frames fill column 8 to every row.
		field.interval = 100;
		frames(screen, 80);
		assertEquals(field.rows, countColumn(8));

		// One cell and a short interval reach game over within ten frames; one more frame moves
		// the scene to its result phase.
		lay(new int[] {0, 12, RED});
		field.interval = 100;
		frames(screen, 10);
		assertEquals(GameScreen.FieldState.FIELD_GAMEOVER, field.state);
		frames(screen, 1);
		assertEquals(GameScreen.Phase.GAME_RESULT, screen.phase);
	}

	int countColumn(int column) {
		int count = 0;
		for (int row = 0; row < field.rows; row++) {
			count += cell(column, row) != null ? 1 : 0;
		}
		return count;
	}

	@Test
	public void clearingTheLevelsCountRaisesTheLevelAndTheBombClearsTheNextTappedCell() {
		lay(new int[] {10, 12, RED}, new int[] {10, 11, RED}, new int[] {9, 12, BLUE}, new int[] {9, 11, GREEN});
		// Clearing the pair uses up the last two, so the level rises to 2, the count resets to 100
		// and the interval becomes 2700.
		screen.cellsToNextLevel = 2;
		press(screen, cell(10, 12).x, cell(10, 12).y);
		frames(screen, 1);
		assertEquals(2, screen.level);
		assertEquals(100, screen.cellsToNextLevel);
		assertEquals(2700, field.interval);

		frames(screen, 60);
		assertEquals(BLUE, cell(10, 12).type);
		int score = screen.scoreView.target;
		int bombs = screen.bomb.count;
		// Tapping the bomb makes it the field's tool; the next tapped cell then clears for 100
		// points and one bomb is used.
		press(screen, screen.bomb.x, screen.bomb.y);
		assertEquals(screen.bomb.id, field.toolIndex);
		press(screen, cell(10, 12).x, cell(10, 12).y);
		assertEquals(score + 100, screen.scoreView.target);
		assertEquals(bombs - 1, screen.bomb.count);
		frames(screen, 60);
		assertEquals(GREEN, cell(10, 12).type);
		assertEquals(1, countColumn(10) + countColumn(9));
	}

	@Test
	public void gameOverSlidesTheResultInAndSendsTheScoreToTheRankingScreen() {
		GameScreen arcade = arcade();
		arcade.scoreView.add(300);
		arcade.field.state = GameScreen.FieldState.FIELD_GAMEOVER;
		await(5000, () -> shadowOf(host.game).peekNextStartedActivity() != null);
		Intent intent = shadowOf(host.game).getNextStartedActivity();
		assertEquals(RankActivity.class.getName(), intent.getComponent().getClassName());
		assertEquals(1, intent.getIntExtra("TYPE", 0));
		assertEquals(2, intent.getIntExtra("TID", 0));
		assertEquals(300, intent.getIntExtra("SCORE", 0));
		assertEquals("127.0.0.1", intent.getStringExtra("IP"));
		host.waitMs(100);
		assertFalse(host.game.interstitialAd.b());
	}

	@Test
	public void theExitButtonPausesWithAPopupWhoseYesGoesToTheMenuAndNoBackToPlay() {
		GameScreen arcade = arcade();
		// 100, 25 pauses with the popup as gameLayout's second child; 310, 460 is its no, 170, 460
		// its yes.
		host.tap(100, 25);
		await(2000, () -> arcade.phase == GameScreen.Phase.GAME_PAUSE && host.game.gameLayout.getChildCount() == 2);
		host.tap(310, 460);
		await(2000, () -> arcade.phase == GameScreen.Phase.GAME_START && host.game.gameLayout.getChildCount() == 1);

		host.tap(100, 25);
		await(2000, () -> host.game.gameLayout.getChildCount() == 2);
		host.tap(170, 460);
		await(3000, () -> scene() instanceof LogoScene && ((LogoScene) scene()).phase == LogoScene.LogoPhase.LOGO_MENU);
	}

	@Test
	public void aPopupLeftOpenWhenTheGameEndedIsBuiltAnewForTheNextGame() {
		arcade();
		host.tap(100, 25);
		await(2000, () -> host.game.gameLayout.getChildCount() == 2);
		// Stopping with the popup open must not break the popup of the next game.
		host.stop();

		GameScreen arcade = arcade();
		host.tap(100, 25);
		await(2000, () -> host.game.gameLayout.getChildCount() == 2);
		host.tap(310, 460);
		await(2000, () -> arcade.phase == GameScreen.Phase.GAME_START && host.game.gameLayout.getChildCount() == 1);
	}

	@Test
	public void soundAndQualityToggleAndAreSaved() {
		GameScreen arcade = arcade();
		// 425, 770 turns sound off; the tap at 240, 25 is awaited through unlockLevel reaching 0,
		// which saved() also reads back with ratio 0.
		host.tap(425, 770);
		await(2000, () -> !host.game.gameView.sound.soundEnabled);
		host.tap(240, 25);
		await(2000, () -> host.game.gameView.saveData.unlockLevel == 0);
		Ranking saved = saved();
		assertEquals(0f, saved.ratio, 0f);
		assertEquals(0, saved.unlockLevel);
		assertTrue(arcade.phase == GameScreen.Phase.GAME_START);
	}
}
