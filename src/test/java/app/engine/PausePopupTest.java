/*
 * Checks PausePopup inside a Robolectric activity: getInstance keeps returning the first popup
 * whatever its later arguments, show adds one view however often it is called, clicks on the yes,
 * no and root views reach the handler as messages whose what is the view id, and dismiss removes
 * the view again.
 */
package app.engine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.widget.FrameLayout;

import com.garmelio.R;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PausePopupTest {
	@Test
	public void clicksReachTheHandlerAsTheirViewIds() {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		FrameLayout parent = new FrameLayout(activity);
		final List<Integer> clicks = new ArrayList<Integer>();
		Handler handler = new Handler(Looper.getMainLooper()) {
			@Override
			public void handleMessage(Message msg) {
				clicks.add(msg.what);
			}
		};
		PausePopup popup = PausePopup.getInstance(activity, R.drawable.garmelio_ui_popup_big, R.drawable.garmelio_ui_ext_pop,
				R.drawable.garmelio_pop_yes, R.drawable.garmelio_pop_no, handler);
		assertSame(popup, PausePopup.getInstance(activity, 0, 0, 0, 0, null));
		popup.show(parent);
		// The second show must not add another copy.
		popup.show(parent);
		assertEquals(1, parent.getChildCount());
		parent.findViewById(R.id.cpop_yes).performClick();
		parent.findViewById(R.id.cpop_no).performClick();
		parent.findViewById(R.id.cpop_root).performClick();
		// The handler runs on the main looper, so its posted messages are delivered only once the
		// looper is idled.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(3, clicks.size());
		assertEquals(R.id.cpop_yes, (int) clicks.get(0));
		assertEquals(R.id.cpop_no, (int) clicks.get(1));
		assertEquals(R.id.cpop_root, (int) clicks.get(2));
		popup.dismiss();
		assertEquals(0, parent.getChildCount());

		// After dismiss, a popup got with a null handler closes itself when its root is tapped.
		PausePopup plain = PausePopup.getInstance(activity, R.drawable.garmelio_ui_popup_big, R.drawable.garmelio_ui_ext_pop,
				R.drawable.garmelio_pop_yes, R.drawable.garmelio_pop_no, null);
		plain.show(parent);
		parent.findViewById(R.id.cpop_root).performClick();
		assertEquals(0, parent.getChildCount());
	}
}
