/*
 * Runnable that shows the message as a long toast in the given context, so callers can post it to
 * the UI thread; run does not read activity.
 */
package com.gh.jranking;

import android.content.Context;
import android.widget.Toast;

class ShowToastTask
  implements Runnable
{
  final RankActivity activity;
  final Context context;
  final String message;
  
  ShowToastTask(RankActivity activity, Context context, String message)
  {
    this.activity = activity;
    this.context = context;
    this.message = message;
  }
  
  @Override
  public void run()
  {
    Toast.makeText(context, message, Toast.LENGTH_LONG).show();
  }
}
