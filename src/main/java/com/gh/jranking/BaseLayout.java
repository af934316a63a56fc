/*
 * Abstract RelativeLayout base that consumes every touch it receives and logs when it leaves the
 * window. It also gives subclasses layout size constants, a mode value and active and network
 * flags, and playAnimation is an empty hook for them to override.
 */
package com.gh.jranking;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.animation.Animation;
import android.widget.RelativeLayout;

public abstract class BaseLayout extends RelativeLayout {
	
	public int mode = 0;
	public final int matchParent= LayoutParams.MATCH_PARENT;
	public final int wrapContent= LayoutParams.WRAP_CONTENT;		
	boolean active = true;
	boolean netAction = true;
	public BaseLayout(Context context) {
		super(context);
	}
	public BaseLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	/**
	 * Returning true claims the whole touch sequence, so touches on empty areas of this layout do
	 * not reach views behind it.
	 */
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		return true;
	}
	@Override
	protected void onDetachedFromWindow ()  {
		super.onDetachedFromWindow();
		Log.d(this.getClass().getSimpleName(), "detached view");
	}
	
	public void setNetAction(boolean netAction) {
		this.netAction = netAction;
	}
	public void playAnimation(int mode, Animation.AnimationListener listener) {}
}
