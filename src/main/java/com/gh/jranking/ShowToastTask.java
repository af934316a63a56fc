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
    // Duration 1 is Toast.LENGTH_LONG.
    Toast.makeText(context, message, 1).show();
  }
}
