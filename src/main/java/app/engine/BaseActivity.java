/*
 * Abstract Activity base that publishes itself through static fields, builds two full-size frame
 * layouts, keeps the screen on and offers network, toast, market and dp helpers. Subclasses put
 * their start-up work in onReady. onResume calls it at once when the device is unlocked; otherwise
 * it registers a one-shot receiver that calls onReady after the user unlocks and then unregisters
 * itself. The receiver field is shared by onResume, the receiver and onDestroy, so only one
 * registration is ever active.
 */
package app.engine;

import android.app.Activity;
import android.app.KeyguardManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.Gravity;
import android.view.ViewGroup.LayoutParams;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.Toast;

public abstract class BaseActivity extends Activity {
	/**
	 * Set in onCreate, so each newly created activity overwrites the values left by the previous
	 * one.
	 */
	public static Context appContext;
	public static Activity activity;
	/**
	 * Appended to the default store URL in openMarket whenever no usable url is passed.
	 */
	public static String marketPath="";

	/**
	 * Can run many times: once for each onResume while unlocked, or once after an unlock while
	 * locked.
	 */
	public abstract void onReady();

	protected FrameLayout rootLayout;
	protected FrameLayout centerLayout;
	private Display display;
	protected int state = 0;
	private String message = "";

	public static float getDensity(Context ctx) {
		DisplayMetrics dm = ctx.getResources().getDisplayMetrics();
		return dm.density;
	}

	/**
	 * Rounds to the nearest pixel: at density 1.5, 11 dp gives 16.5 + 0.5, which becomes 17.
	 */
	public static int dpToPx(Context ctx, int dp) {
		float density = getDensity(ctx);
		if (density != 1f) {
			return (int) (dp * density + 0.5);
		} else {
			return dp;
		}
	}

	public void showToast(Context ctx, String message) {
		Toast toast = Toast.makeText(ctx, message, Toast.LENGTH_LONG);
		toast.show();
	}

	/**
	 * Returns false when the service is missing or there is no active network, so callers need no
	 * null checks.
	 */
	public boolean isNetworkAvailable() {
		ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
		if (cm == null) {
			return false;
		} else {
			NetworkInfo info = cm.getActiveNetworkInfo();
			if (info == null) {
				return false;
			}
			return info.isConnected();
		}

	}
	/**
	 * A url is used only when it is longer than 4 characters; null or short values fall back to
	 * the default plus marketPath.
	 */
	public void openMarket(String url){
		String marketUrl = "http://market.example/" + marketPath;
		if(url!=null)
		{
			if(url.length()>4)marketUrl=url;
		}
		
		Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(marketUrl));
		startActivity(intent);
	}
	/**
	 * Both layouts fill the parent, and centerLayout centers its children; neither is attached to
	 * the window here.
	 */
	@Override
		protected void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			appContext = this;
			activity = this;
			display = ((WindowManager) getSystemService(WINDOW_SERVICE))
					.getDefaultDisplay();

			rootLayout = new FrameLayout(this);
			FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
			rootLayout.setLayoutParams(params);
			
			centerLayout = new FrameLayout(this);
			FrameLayout.LayoutParams centerParams = new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT,Gravity.CENTER);
			centerLayout.setLayoutParams(centerParams);
			
			getWindow().addFlags(android.view.WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
			state = 0;

		}
	/**
	 * After an unlock it calls onReady and then unregisters itself, so later unlocks do not repeat
	 * onReady.
	 */
	private class UserPresentReceiver extends BroadcastReceiver{

		@Override
		public void onReceive(Context context, Intent intent) {
			if(intent.getAction().equals(Intent.ACTION_USER_PRESENT)){
				onReady();
				if(presentReceiver !=null){
				unregisterReceiver(presentReceiver);
				presentReceiver = null;
				}
			}
			
		}
		
	}
	/**
	 * Non-null only while a registration is waiting for the user to unlock.
	 */
	UserPresentReceiver presentReceiver;
	@Override
	protected void onResume() {
		super.onResume();

		// while the lock screen is shown, wait until the user unlocks before starting
		KeyguardManager keyguardManager = (KeyguardManager)getSystemService(Activity.KEYGUARD_SERVICE);
		if(keyguardManager.inKeyguardRestrictedInputMode()){
			IntentFilter filter = new IntentFilter();
			filter.addAction(Intent.ACTION_USER_PRESENT);
			// Dropping the previous receiver first keeps a second onResume under the lock screen
			// from leaving two receivers that would each call onReady.
			if(presentReceiver != null) unregisterReceiver(presentReceiver);
			presentReceiver = new UserPresentReceiver();
			registerReceiver(presentReceiver, filter);
			
		}else{
			onReady();
		}
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Unregisters a receiver still waiting at destroy time, so it does not outlive the
		// activity.
		if(presentReceiver != null) unregisterReceiver(presentReceiver);
		presentReceiver = null;
	}
}
