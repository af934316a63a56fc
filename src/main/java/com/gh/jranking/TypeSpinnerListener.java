/*
 * Data type spinner handler: while the list is busy the spinner snaps back to dataId; otherwise
 * the picked position becomes dataId, sent as DID, and the list reloads from its first row.
 */
package com.gh.jranking;

import android.view.View;
import android.widget.AdapterView;

class TypeSpinnerListener
  implements AdapterView.OnItemSelectedListener
{
  final RankActivity activity;
  
  TypeSpinnerListener(RankActivity activity)
  {
    this.activity = activity;
  }
  
  @Override
  public void onItemSelected(AdapterView<?> parent, View view, int position, long id)
  {
    if (activity.rankList.isBusy())
    {
      activity.typeSpinner.setSelection(activity.dataId);
      return;
    }
    activity.dataId = position;
    activity.rankList.startRequest();
  }
  
  @Override
  public void onNothingSelected(AdapterView<?> parent) {}
}
