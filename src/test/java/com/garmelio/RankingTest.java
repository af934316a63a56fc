/*
 * Checks round trips between the game and the jranking screens against the RankServer that
 * GameTest opens on port 8081. Scores are seeded with RRS requests through server.answer, and the
 * game opens RankActivity by intent. host.launch starts the activity and host.returnResult feeds
 * its result back, after which saved() reads the stored nick and uid. Also checks the logo's rank
 * pages, with the server up and down.
 */
package com.garmelio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;

import com.gh.jranking.RankEntry;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

public class RankingTest extends GameTest {
	/**
	 * Resolves a view id from its name at run time through the activity's resources.
	 */
	int id(Activity activity, String name) {
		return activity.getResources().getIdentifier(name, "id", activity.getPackageName());
	}

	@Test
	public void menuRankingListsTheServersScoresAndTheNickAndUidComeBack() {
		for (int uid = 1; uid <= 3; uid++) {
			// Arcade (TID 2) scores 100, 200 and 300 for uids 1 to 3, stored under the keys p1_1,
			// p2_2 and p3_3.
			server.answer("CMD=RRS&UID=" + uid + "&TID=2&NAME=p" + uid + "&SCORE=" + uid * 100 + "&NATION=KOR&CMT=LV 1");
		}
		menu();
		// With uid 2 and nick p2, row 1 (p2's 200, second after p3's 300) gets the highlight
		// background.
		host.game.gameView.saveData.lastRank = 2;
		host.game.gameView.saveData.playerName = "p2";
		host.tap(240, 533);
		await(2000, () -> shadowOf(host.game).peekNextStartedActivity() != null);
		Intent intent = shadowOf(host.game).peekNextStartedActivity();
		assertEquals(0, intent.getIntExtra("TYPE", -1));
		// TIDS lists tournaments as id,name pairs split by '/'. TID picks the one shown first.
		assertEquals("2,Arcade/3,Classic", intent.getStringExtra("TIDS"));
		assertEquals(2, intent.getIntExtra("TID", 0));

		Activity ranking = host.launch();
		ListView list = ranking.findViewById(id(ranking, "gr_rank_list"));
		await(5000, () -> list.getAdapter().getCount() == 3);
		assertEquals("p3_3", ((RankEntry) list.getAdapter().getItem(0)).getUserKey());
		assertEquals(R.drawable.gr_fillrectroundme, shadowOf(list.getAdapter().getView(1, null, list)
				.findViewById(id(ranking, "gr_appd_root")).getBackground()).getCreatedFromResId());

		// gr_rank_bt0 finishes the activity. returnResult hands the nick and uid back, and the
		// game stores them, with lastRank holding the uid.
		ranking.findViewById(id(ranking, "gr_rank_bt0")).performClick();
		assertTrue(ranking.isFinishing());
		host.returnResult();
		assertEquals("p2", saved().playerName);
		assertEquals(2, saved().lastRank);
	}

	@Test
	public void theResultScreenSubmitsTheNameAndTheNextResultScreenStartsWithIt() {
		menu();
		// (240, 266) is the menu's arcade button.
		host.tap(240, 266);
		await(3000, () -> scene() instanceof GameScreen
				&& ((GameScreen) scene()).field.state == GameScreen.FieldState.FIELD_PLAYING);
		GameScreen arcade = (GameScreen) scene();
		arcade.scoreView.add(300);
		arcade.field.state = GameScreen.FieldState.FIELD_GAMEOVER;
		await(5000, () -> shadowOf(host.game).peekNextStartedActivity() != null);

		Activity result = host.launch();
		((EditText) result.findViewById(id(result, "gr_appd_et"))).setText("carol");
		result.findViewById(id(result, "gr_appd_bt2")).performClick();
		await(5000, () -> result.isFinishing());
		host.returnResult();
		assertEquals("carol", saved().playerName);
		assertEquals(1, saved().lastRank);
		assertTrue(server.answer("CMD=RRG&TID=2&MAX=5").contains("SC=300&NM=carol_1"));

		// Waits past the result phase's first frame before tapping to play again.
		await(3000, () -> arcade.phase == GameScreen.Phase.GAME_RESULT && !arcade.firstFrame);
		host.tap(240, 400);
		await(3000, () -> arcade.field.state == GameScreen.FieldState.FIELD_PLAYING);
		arcade.field.state = GameScreen.FieldState.FIELD_GAMEOVER;
		await(5000, () -> shadowOf(host.game).peekNextStartedActivity() != null);
		Activity next = host.launch();
		// The next result screen opens with the saved nick already typed.
		assertEquals("carol", ((EditText) next.findViewById(id(next, "gr_appd_et"))).getText().toString());
	}

	@Test
	public void logoRankPagesShowTheLocalTableAndTheServersTopScores() {
		// One score each for TID 0 and TID 1, so each server page shows its own top entry.
		server.answer("CMD=RRS&UID=1&TID=0&NAME=ann&SCORE=900&NATION=KOR&CMT=x");
		server.answer("CMD=RRS&UID=2&TID=1&NAME=bob&SCORE=800&NATION=USA&CMT=x");
		LogoScene logo = rankPage();
		await(2000, () -> pixel(125, 70) == MainGameTest.ARCADE_UP);

		host.tap(240, 750);
		await(5000, () -> logo.phase == LogoScene.LogoPhase.LOGO_RANKNET && !logo.firstFrame);
		assertEquals("ann_1", host.game.gameView.saveData.getEntry(true, 0).playerName);
		// Only one entry exists on the server for TID 0, so the second row has no name.
		assertEquals(null, host.game.gameView.saveData.getEntry(true, 1).playerName);
		host.tap(100, 750);
		await(2000, () -> logo.phase == LogoScene.LogoPhase.LOGO_RANK);

		host.tap(380, 750);
		await(5000, () -> logo.phase == LogoScene.LogoPhase.LOGO_RANKNET && !logo.firstFrame);
		assertEquals("bob_2", host.game.gameView.saveData.getEntry(true, 0).playerName);
		// From the second server page, the same tap returns to the menu.
		host.tap(380, 750);
		await(2000, () -> logo.phase == LogoScene.LogoPhase.LOGO_MENU);
	}

	@Test
	public void withTheServerDownTheRankPageSaysSoAndTheMenuComesBack() throws Exception {
		// With the server closed, the page request fails, the menu returns and a dialog shows
		// garmelio_info_sever.
		server.close();
		LogoScene logo = rankPage();
		host.tap(240, 750);
		await(5000, () -> logo.phase == LogoScene.LogoPhase.LOGO_MENU);
		host.waitMs(100);
		AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
		assertEquals(host.game.getString(R.string.garmelio_info_sever), shadowOf(dialog).getMessage());
	}

	LogoScene rankPage() {
		// host.scene opens the logo scene at LOGO_RANK and waits 100 ms, so the phase can be
		// asserted at once.
		host.start();
		host.scene(RenderThread.SceneEvent.EVT_LOGO, LogoScene.LogoPhase.LOGO_RANK.ordinal());
		assertEquals(LogoScene.LogoPhase.LOGO_RANK, ((LogoScene) scene()).phase);
		return (LogoScene) scene();
	}
}
