/*
 * Runs RankActivity alone against a RankServer on port 8081, seeded with twelve arcade (TID 2)
 * scores and one classic (TID 3) score. intent() supplies the extras the game sends. The local
 * await idles the main looper between 20 ms sleeps, so replies posted from the network thread
 * reach the list. aPageReplyFillsTheListOnTheUiThread leaves the looper alone to show that the
 * list changes only when the looper runs.
 */
package com.gh.jranking;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.Spinner;

import com.garmelio.R;

import java.util.concurrent.locks.LockSupport;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import rankserver.RankServer;

@RunWith(RobolectricTestRunner.class)
public class RankActivityTest {
	RankServer server;

	@Before
	public void startServer() throws Exception {
		server = RankServer.start(8081);
		for (int uid = 1; uid <= 12; uid++) {
			// uid n scores n * 100 with comment LV n, so uid 12 is best at 1200.
			server.answer("CMD=RRS&UID=" + uid + "&TID=2&NAME=p" + uid + "&SCORE=" + uid * 100 + "&NATION=KOR&CMT=LV " + uid);
		}
		// uid 3 also has the single classic score.
		server.answer("CMD=RRS&UID=3&TID=3&NAME=p3&SCORE=50&NATION=KOR&CMT=FW 1");
	}

	@After
	public void stopServer() throws Exception {
		server.close();
	}

	/**
	 * Fails after 5 s, and idles once more after the condition holds so posted work has run.
	 */
	static void await(BooleanSupplier condition) {
		long end = System.currentTimeMillis() + 5000;
		while (!condition.getAsBoolean()) {
			assertTrue("timed out", System.currentTimeMillis() < end);
			shadowOf(Looper.getMainLooper()).idle();
			LockSupport.parkNanos(20 * 1000000L);
		}
		shadowOf(Looper.getMainLooper()).idle();
	}

	static Intent intent() {
		// UID 5 and nick bob are the player. IP and PORT point at the seeded server. BGID is a
		// drawable id passed as a string.
		return new Intent(RuntimeEnvironment.getApplication(), RankActivity.class)
				.putExtra("TYPE", 0).putExtra("TIDS", "2,Arcade/3,Classic").putExtra("TID", 2).putExtra("UID", 5)
				.putExtra("NICK", "bob").putExtra("BGID", "" + R.drawable.garmelio_rankbg)
				.putExtra("IP", "127.0.0.1").putExtra("PORT", 8081);
	}

	@Test
	public void theListPagesRowsBestFirstReloadsOnASpinnerShowsAnItemAndReturnsOnBack() {
		RankActivity activity = Robolectric.buildActivity(RankActivity.class, intent()).setup().get();
		ListView list = activity.findViewById(ResourceIds.getViewId("gr_rank_list"));
		// The first page holds 10 rows.
		await(() -> list.getAdapter().getCount() == 10);
		RankEntry first = (RankEntry) list.getAdapter().getItem(0);
		assertEquals(1, first.getRank());
		assertEquals("1200", first.getScore());
		assertEquals("p12_12", first.getUserKey());
		// Row 7 has rank 8, which is uid 5 with 500 (1200 is rank 1 and 500 is rank 8). It is the
		// player's own row, so it gets the highlight.
		View mine = list.getAdapter().getView(7, null, list).findViewById(ResourceIds.getViewId("gr_appd_root"));
		assertEquals(R.drawable.gr_fillrectroundme, shadowOf(mine.getBackground()).getCreatedFromResId());
		await(() -> activity.rankData.myRank == 8);

		// gr_rank_bt1 loads the next rows, and the list grows to all 12.
		activity.findViewById(ResourceIds.getViewId("gr_rank_bt1")).performClick();
		await(() -> list.getAdapter().getCount() == 12);
		assertEquals(11, ((RankEntry) list.getAdapter().getItem(10)).getRank());

		((Spinner) activity.findViewById(ResourceIds.getViewId("spinner2"))).setSelection(1);
		await(() -> list.getAdapter().getCount() == 1 && activity.tournamentId == 3);

		// Clicking a row shows a dialog titled with its user key, holding its comment.
		list.performItemClick(null, 0, 0);
		AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
		assertEquals("p3_3", shadowOf(dialog).getTitle());
		assertEquals("FW 1", shadowOf(dialog).getMessage());

		activity.findViewById(ResourceIds.getViewId("gr_rank_bt0")).performClick();
		assertTrue(activity.isFinishing());
		// The result returns the nick, the uid and the tournament chosen last, not the one passed
		// in.
		Intent result = shadowOf(activity).getResultIntent();
		assertEquals("bob", result.getStringExtra("NICK"));
		assertEquals(5, result.getIntExtra("UID", -1));
		assertEquals(3, result.getIntExtra("TID", 0));
	}

	@Test
	public void aPageReplyFillsTheListOnTheUiThread() {
		RankActivity activity = Robolectric.buildActivity(RankActivity.class, intent()).setup().get();
		ListView list = activity.findViewById(ResourceIds.getViewId("gr_rank_list"));
		long end = System.currentTimeMillis() + 5000;
		// Busy-waits without idling until the reply has set myRank. The list stays empty until one
		// idle runs the posted update.
		while (activity.rankData.myRank != 8) {
			assertTrue("timed out", System.currentTimeMillis() < end);
			LockSupport.parkNanos(20 * 1000000L);
		}
		assertEquals(0, list.getAdapter().getCount());
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(10, list.getAdapter().getCount());
	}

	@Test
	public void afterAFailedConnectionTheListStillReloads() throws Exception {
		server.close();
		RankActivity activity = Robolectric.buildActivity(RankActivity.class, intent()).setup().get();
		ListView list = activity.findViewById(ResourceIds.getViewId("gr_rank_list"));
		assertEquals(0, list.getAdapter().getCount());

		// Restarts and reseeds the server. The spinner change then reloads even though the first
		// connection failed.
		startServer();
		((Spinner) activity.findViewById(ResourceIds.getViewId("spinner2"))).setSelection(1);
		await(() -> list.getAdapter().getCount() == 1);
	}
}
