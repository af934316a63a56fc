/*
 * Dialog button listener that only dismisses the clicked dialog; onClick does not read the stored
 * activity.
 */
package com.gh.jranking;

import android.content.DialogInterface;

class DismissClickListener
  implements DialogInterface.OnClickListener
{
  final RankActivity activity;
  
  DismissClickListener(RankActivity activity)
  {
    this.activity = activity;
  }
  
  @Override
  public void onClick(DialogInterface dialog, int which)
  {
    dialog.dismiss();
  }
}
