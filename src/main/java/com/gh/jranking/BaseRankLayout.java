/*
 * Base for the ranking screens: a RelativeLayout holding the owning activity, an enabled flag, a
 * rank index and a netAction flag that both constructors set to true. Touch events stop here
 * instead of reaching views underneath, and detachment is logged under the concrete subclass's
 * simple name.
 */
package com.gh.jranking;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.widget.RelativeLayout;

public abstract class BaseRankLayout
  extends RelativeLayout
{
  RankActivity activity;
  boolean enabled = true;
  public final int matchParent;
  boolean netAction;
  public int rankIndex = 0;
  public final int wrapContent;
  
  public BaseRankLayout(Context context)
  {
    super(context);
    // -1 and -2 are the values of ViewGroup.LayoutParams.MATCH_PARENT and WRAP_CONTENT.
    matchParent = -1;
    wrapContent = -2;
    netAction = true;
  }
  
  public BaseRankLayout(Context context, AttributeSet attrs)
  {
    super(context, attrs);
    matchParent = -1;
    wrapContent = -2;
    netAction = true;
  }
  
  @Override
  protected void onDetachedFromWindow()
  {
    super.onDetachedFromWindow();
    Log.d(getClass().getSimpleName(), "detached view");
  }
  
  @Override
  public boolean onTouchEvent(MotionEvent event)
  {
    return true;
  }
  
  public void setNetAction(boolean netAction)
  {
    this.netAction = netAction;
  }
}
