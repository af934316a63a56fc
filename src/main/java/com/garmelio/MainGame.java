/*
 * Hosts the game as an Android activity. onCreate stacks the game view and a bottom banner layout
 * in the inherited root layout, creates the banner and interstitial ads, and starts a timer thread
 * that onDestroy interrupts. onReady and onPause resume or pause the render thread's scene and the
 * sounds, and flip isRunning. The methods game code calls for views and ads hand their work to the
 * UI thread through runOnUiThread. Both ranking launches share rankIntent's extras and one request
 * code, and a successful result writes the returned nickname and id into the save data.
 */
package com.garmelio;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.KeyEvent;
import android.widget.FrameLayout;

import app.engine.BaseActivity;

import com.gh.jranking.RankActivity;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.d;

/**
 * The launcher activity: holds the game view, the banner and the dialogs, and starts the ranking
 * screens for a result.
 */
public class MainGame extends BaseActivity {
	public static String logTag = "garmelio";
	/**
	 * The render thread draws only while the window has focus.
	 */
	public static boolean windowFocused = false;
	/**
	 * Request code for both ranking launches; onActivityResult acts only on results carrying it.
	 */
	static final int RANK_REQUEST = 0;
	/**
	 * Sent as the PORT extra, beside the host read from a string resource.
	 */
	static final int RANK_PORT = 8081;

	public GameView gameView;
	/**
	 * 0 once the surface is created; surfaceChanged is ignored while the activity is paused.
	 */
	public int activityState = 1;
	public FrameLayout layout;
	public FrameLayout gameLayout;
	public FrameLayout bannerLayout;
	public AdView adView;
	public InterstitialAd interstitialAd;
	public d.a adRequestBuilder = new d.a();
	/**
	 * True from onReady until onPause.
	 */
	public boolean isRunning = false;
	/**
	 * Milliseconds since the banner was last shown or hidden; the banner shows after
	 * bannerHiddenTime ms hidden and hides after bannerShownTime ms shown.
	 */
	public int bannerTime = 0;
	public int bannerHiddenTime = 30000;
	public int bannerShownTime = 60000;
	MainHandler handler;
	AdWrapper adListener;
	Thread timer;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		handler = new MainHandler(this);
		// The activity is passed both as the context and as the third argument.
		gameView = new GameView(this, null, this);

		// rootLayout and centerLayout are inherited from BaseActivity; these fields only keep them
		// under new names.
		layout = rootLayout;
		gameLayout = centerLayout;
		gameLayout.addView(gameView);
		bannerLayout = new FrameLayout(this);
		// Full width, as tall as its content and pinned to the bottom, so the banner covers the
		// lower edge of the game rather than shrinking it.
		bannerLayout.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
				FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM));
		// A FrameLayout draws later children on top, so adding the game first keeps the banner
		// above it.
		layout.addView(gameLayout);
		layout.addView(bannerLayout);
		setContentView(layout);

		// Kept in a field because showAdOrUrl builds the first LoadAdTask from this same listener.
		adListener = new AdWrapper(this);
		adView = new AdView(this);
		adView.setAdListener(adListener);
		interstitialAd = new InterstitialAd(this);

		// Runs GameTimerTask on its own thread for the activity's life.
		timer = new Thread(new GameTimerTask(this));
		timer.start();
	}

	@Override
	public void onReady() {
		isRunning = true;
		// renderThread is static and null until it is created, so an early call skips it.
		if (GameView.renderThread != null) {
			GameView.renderThread.resumeScene(0, 0, 0, 0);
		}
		if (gameView.sound != null) {
			gameView.sound.resumePaused();
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		isRunning = false;
		// Back to the paused value, so surfaceChanged calls are ignored from here on.
		activityState = 1;
		if (GameView.renderThread != null) {
			GameView.renderThread.pauseScene(0, 0, 0, 0);
		}
		if (gameView.sound != null) {
			gameView.sound.pauseAll();
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Interrupting only signals the thread; releaseResources runs at once without waiting for
		// it to end.
		timer.interrupt();
		gameView.releaseResources();
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
		windowFocused = hasFocus;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back is consumed and opens the exit dialog, id 1, so the default back handling never
		// finishes the activity.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			showDialog(1);
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * Shows the pause popup, whose yes and no reach the scene as button codes 1000 and 1001.
	 */
	public void showPausePopup() {
		// These methods only post a task to the UI thread, so they may be called from any thread;
		// off the UI thread they return before the task has run.
		runOnUiThread(new PopupTask(this));
	}

	public void showAd() {
		runOnUiThread(new AddViewTask(this));
	}

	public void hideAd() {
		runOnUiThread(new RemoveViewTask2(this));
	}

	public void loadInterstitial() {
		runOnUiThread(new AdLoadTask(this));
	}

	public void showInterstitial() {
		runOnUiThread(new AdStatusTask(this));
	}

	public void launchImagePicker(int requestCode) {
		Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
		// Any image type; the pick comes back to onActivityResult under requestCode.
		intent.setType("image/*");
		startActivityForResult(intent, requestCode);
	}

	public void shareText(String text) {
		Intent intent = new Intent(Intent.ACTION_SEND);
		intent.setType("text/plain");
		intent.putExtra(Intent.EXTRA_TEXT, text);
		// A null title leaves the chooser's heading to the system.
		startActivity(Intent.createChooser(intent, null));
	}

	/**
	 * Without a title the ads start with text as the app id and the first banner is loaded;
	 * otherwise dialog 3 asks whether to open text.
	 */
	public void showAdOrUrl(String title, String text) {
		if (title == null) {
			MobileAds.initialize(this, text);
			// run() is called directly, so the first banner load happens on the calling thread,
			// while AdWrapper's retries go through runOnUiThread.
			new LoadAdTask(adListener).run();
			return;
		}
		// Left on gameView because onCreateDialog reads the title and url from there.
		gameView.dialogTitle = title;
		gameView.dialogUrl = text;
		// Managed dialogs are cached after their first creation, so removing dialog 3 first makes
		// onCreateDialog build it again with the new title and url.
		removeDialog(3);
		showDialog(3);
	}

	public void startRankWithTids(String gid, String ver, int tid, String tids, int uid, String nick, String key, String value) {
		// TYPE 0 adds the TIDS list; startNetRank uses TYPE 1 with score, level and comment.
		Intent intent = rankIntent(0, gid, ver, tid, uid, nick, key, value);
		intent.putExtra("TIDS", tids);
		startActivityForResult(intent, RANK_REQUEST);
	}

	public void startNetRank(String gid, String ver, int tid, int uid, String nick, int score, int level, String comment, String key, String value) {
		Intent intent = rankIntent(1, gid, ver, tid, uid, nick, key, value);
		intent.putExtra("SCORE", score);
		intent.putExtra("LV", level);
		intent.putExtra("CMT", comment);
		startActivityForResult(intent, RANK_REQUEST);
	}

	/**
	 * Extras both launches share; key and value add one caller-chosen extra, and a key already set
	 * here, such as NICK, would be overwritten by it.
	 */
	Intent rankIntent(int type, String gid, String ver, int tid, int uid, String nick, String key, String value) {
		Intent intent = new Intent(this, RankActivity.class);
		intent.putExtra("TYPE", type);
		intent.putExtra("GID", gid);
		intent.putExtra("VER", ver);
		intent.putExtra("TID", tid);
		intent.putExtra("UID", uid);
		intent.putExtra("NICK", nick);
		intent.putExtra(key, value);
		intent.putExtra("IP", getString(R.string.garmelio_rank_host));
		intent.putExtra("PORT", RANK_PORT);
		return intent;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A cancelled result, another request code or a missing data intent leaves the save data
		// untouched.
		if (requestCode != RANK_REQUEST || resultCode != RESULT_OK || data == null) {
			return;
		}
		gameView.saveData.playerName = data.getStringExtra("NICK");
		// The returned UID is stored as lastRank, or -1 when the extra is absent.
		gameView.saveData.lastRank = data.getIntExtra("UID", -1);
		// The database is opened only for this save and closed again straight after.
		gameView.database.open();
		gameView.database.save(gameView.saveData);
		gameView.database.close();
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		// Dialogs 2 and 3 read their title and text from gameView when built; any other id yields
		// an empty dialog from the bare builder.
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		switch (id) {
		case 0:
			builder.setTitle("PAUSE").setMessage("Go back to the menu?")
					.setPositiveButton("Yes", new ConfirmRewardClickListener(this))
					.setNegativeButton("No", new ResetRewardClickListener(this));
			break;
		case 1:
			builder.setTitle("EXIT").setMessage("Quit the game?")
					.setPositiveButton("Yes", new ExitDialogListener(this))
					.setNegativeButton("No", new DismissDialogListener(this));
			break;
		case 2:
			builder.setTitle(gameView.dialogTitle).setMessage(gameView.dialogMessage)
					.setPositiveButton("OK", new DismissDialogListener(this));
			break;
		case 3:
			builder.setTitle(gameView.dialogTitle).setMessage(gameView.dialogUrl)
					.setPositiveButton("Open", new ConfirmDialogListener(this))
					.setNegativeButton("Cancel", new DismissDialogListener(this));
			break;
		}
		return builder.create();
	}
}
