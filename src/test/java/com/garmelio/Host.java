package com.garmelio;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.TextView;

import java.util.concurrent.locks.LockSupport;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSurfaceView;

import rankserver.RankServer;

/**
 * The host's part of running MainGame under Robolectric: a surface with a canvas, the surface and
 * focus callbacks, the main looper idled while the render thread runs, taps, the back key, the
 * activities the game starts and their results, and the surface saved as PNG.
 *
 * Run it with steps: mvn test -Dtest=Host -Dsteps="wait 2000; tap 240 400; png target/menu.png"
 * Steps: wait MS | tap X Y (game coordinates) | back | yes | no (the shown dialog's buttons) |
 * launch (the activity the game started) | click ID | type ID TEXT (views of the launched
 * activity) | png FILE | server off | scene EVENT PHASE (RenderThread.startScene)
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = Host.ShadowGameSurface.class, qualifiers = "w480dp-h800dp-mdpi")
public class Host {
	/**
	 * Game coordinates; touch() multiplies them by GameView.scaleX and scaleY.
	 */
	public static final int WIDTH = 480;
	public static final int HEIGHT = 800;

	/** The surface: each lockCanvas draws on the same bitmap. */
	public static class Surface extends ShadowSurfaceView.FakeSurfaceHolder {
		public final Bitmap bitmap = Bitmap.createBitmap(WIDTH, HEIGHT, Bitmap.Config.ARGB_8888);

		@Override
		public Canvas lockCanvas() {
			// Every frame draws on the same bitmap, so png() and pixel() see the last frame drawn.
			return new Canvas(bitmap);
		}

		@Override
		public Canvas lockCanvas(Rect dirty) {
			return lockCanvas();
		}

		@Override
		public Rect getSurfaceFrame() {
			// The frame is always 480 x 800, whatever the view's size.
			return new Rect(0, 0, WIDTH, HEIGHT);
		}
	}

	@Implements(SurfaceView.class)
	public static class ShadowGameSurface extends ShadowSurfaceView {
		/**
		 * surface() casts the holder back to this type, so every SurfaceView in these tests must
		 * use this shadow.
		 */
		final Surface surface = new Surface();

		@Implementation
		@Override
		protected SurfaceHolder getHolder() {
			return surface;
		}
	}

	public ActivityController<MainGame> controller;
	public MainGame game;
	public ActivityController<? extends Activity> launched;

	/** Creates MainGame, gives it focus and raises the surface callbacks that start the game. */
	public MainGame start() {
		controller = Robolectric.buildActivity(MainGame.class).setup();
		controller.windowFocusChanged(true);
		game = controller.get();
		raiseSurface();
		return game;
	}

	void raiseSurface() {
		Surface surface = surface();
		// Each callback gets created and then changed at 480 x 800, as a real surface would
		// arrive.
		for (SurfaceHolder.Callback callback : surface.getCallbacks()) {
			callback.surfaceCreated(surface);
			callback.surfaceChanged(surface, PixelFormat.RGBA_8888, WIDTH, HEIGHT);
		}
	}

	/** Takes the surface away and ends the activity, which stops the render thread. */
	public void stop() {
		// The launched activity goes first, then the surface, then the game itself.
		if (launched != null) {
			launched.destroy();
		}
		for (SurfaceHolder.Callback callback : surface().getCallbacks()) {
			callback.surfaceDestroyed(surface());
		}
		controller.pause().stop().destroy();
	}

	public Surface surface() {
		return (Surface) game.gameView.getHolder();
	}

	/** Lets the render thread run for ms milliseconds, running what it posts to the main thread. */
	public void waitMs(long ms) {
		long end = System.currentTimeMillis() + ms;
		do {
			// Robolectric's main looper runs only when idled; posts from the render thread would
			// wait otherwise.
			shadowOf(Looper.getMainLooper()).idle();
			// A 5 ms park between idles gives the render thread time to run; the loop runs once
			// even for 0 ms.
			LockSupport.parkNanos(5 * 1000000L);
		} while (System.currentTimeMillis() < end);
		// A last idle runs what was posted during the final park.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Starts a scene between two frames, as the game does, opening at its phase number pending (0: its first). */
	public void scene(RenderThread.SceneEvent event, int pending) {
		// startPhase is set before startScene and both happen under the surface lock, so the new
		// scene reads its phase between frames.
		synchronized (surface()) {
			GameView.renderThread.startPhase = pending;
			GameView.renderThread.startScene(event);
		}
		waitMs(100);
	}

	/** A finger put down and lifted at x, y of the game's 480 x 800 screen. */
	public void tap(int x, int y) {
		touch(MotionEvent.ACTION_DOWN, x, y);
		waitMs(100);
		touch(MotionEvent.ACTION_UP, x, y);
		waitMs(100);
	}

	void touch(int action, int x, int y) {
		long now = SystemClock.uptimeMillis();
		// A MotionEvent with only the down time, event time, action, x, y and meta state.
		MotionEvent event = MotionEvent.obtain(now, now, action, x * GameView.scaleX, y * GameView.scaleY, 0);
		game.getWindow().getDecorView().dispatchTouchEvent(event);
		// The event goes back to the pool once dispatched; it must not be used after this.
		event.recycle();
	}

	public void back() {
		// Both the down and the up go to top(), so the back key reaches a launched activity when
		// there is one.
		top().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		top().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		waitMs(100);
	}

	/** Presses a button of the dialog shown last. */
	public void dialogButton(int which) {
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(which).performClick();
		waitMs(100);
	}

	/** Starts the activity the game asked for, as Android would. */
	public Activity launch() {
		// Consumes the next started intent; launch() needs the game to have started one.
		Intent intent = shadowOf(game).getNextStartedActivity();
		Class<? extends Activity> type;
		try {
			type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
		} catch (ClassNotFoundException e) {
			throw new IllegalStateException(e);
		}
		// The game is paused and loses its surface as it would under another activity;
		// returnResult() raises both again.
		controller.pause();
		for (SurfaceHolder.Callback callback : surface().getCallbacks()) {
			callback.surfaceDestroyed(surface());
		}
		launched = Robolectric.buildActivity(type, intent).setup();
		waitMs(100);
		return launched.get();
	}

	/** Hands the launched activity's result to the game once it has finished and resumes the game. */
	public void returnResult() {
		Activity activity = launched.get();
		// The launched activity's own intent stands as the request, with its result code and data.
		shadowOf(game).receiveResult(activity.getIntent(), shadowOf(activity).getResultCode(),
				shadowOf(activity).getResultIntent());
		launched.destroy();
		launched = null;
		// Resumed before the surface returns, the reverse of launch().
		controller.resume();
		raiseSurface();
		waitMs(100);
	}

	public Activity top() {
		return launched != null ? launched.get() : game;
	}

	View view(String name) {
		Activity activity = top();
		return activity.findViewById(activity.getResources().getIdentifier(name, "id", activity.getPackageName()));
	}

	/** Saves the game's surface, or the launched activity's window, as a PNG file. */
	public void png(String file) throws Exception {
		Bitmap bitmap;
		if (launched == null) {
			Surface surface = surface();
			// Copied under the lock so a half-drawn frame is never saved.
			synchronized (surface) {
				bitmap = surface.bitmap.copy(Bitmap.Config.ARGB_8888, false);
			}
		} else {
			View root = launched.get().getWindow().getDecorView();
			// The window is drawn at its laid-out size, not the game's 480 x 800.
			bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
			root.draw(new Canvas(bitmap));
		}
		FileOutputStream out = new FileOutputStream(file);
		bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
	}

	/** Runs the steps of -Dsteps, with the ranking server stand-in on port 8081. */
	@Test
	public void run() throws Exception {
		RankServer server = RankServer.start(8081);
		start();
		String steps = System.getProperty("steps", "wait 2000; png target/start.png");
		for (String step : steps.split(";")) {
			// A limit of 3 keeps spaces in TEXT: "type gr_appd_et ann lee" gives word[2] = "ann
			// lee".
			String[] word = step.trim().split(" ", 3);
			switch (word[0]) {
			case "wait": waitMs(Long.parseLong(word[1])); break;
			case "tap": tap(Integer.parseInt(word[1]), Integer.parseInt(word[2])); break;
			case "back": back(); break;
			case "yes": dialogButton(Dialog.BUTTON_POSITIVE); break;
			case "no": dialogButton(Dialog.BUTTON_NEGATIVE); break;
			case "launch": launch(); break;
			case "click": view(word[1]).performClick(); waitMs(100); break;
			case "type": ((TextView) view(word[1])).setText(word[2]); break;
			case "png": png(word[1]); break;
			case "server": server.close(); break;
			// Both parts are trimmed, since a step may have extra spaces.
			case "scene": scene(RenderThread.SceneEvent.valueOf(word[1].trim()), Integer.parseInt(word[2].trim())); break;
			default: throw new IllegalArgumentException(step);
			}
			// After every step, a launched activity that has finished gets its result handed back.
			if (launched != null && launched.get().isFinishing()) {
				returnResult();
			}
		}
		stop();
		server.close();
	}
}
