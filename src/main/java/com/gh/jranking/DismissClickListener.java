package com.gh.jranking;

import android.content.DialogInterface;

class DismissClickListener
  implements DialogInterface.OnClickListener
{
  final RankActivity activity;
  
  DismissClickListener(RankActivity paramRankActivity)
  {
    activity = paramRankActivity;
  }
  
  @Override
  public void onClick(DialogInterface paramDialogInterface, int paramInt)
  {
    // Only dismisses the dialog; the activity is not used.
    paramDialogInterface.dismiss();
  }
}
