/*
 * Tournament spinner handler: while the ranking list is busy the spinner snaps back to the current
 * tournament, otherwise the picked position's tournament id is stored and the list reloads from
 * its first row.
 */
package com.gh.jranking;

import android.view.View;
import android.widget.AdapterView;

class ScopeSpinnerListener
  implements AdapterView.OnItemSelectedListener
{
  final RankActivity activity;
  
  ScopeSpinnerListener(RankActivity activity)
  {
    this.activity = activity;
  }
  
  @Override
  public void onItemSelected(AdapterView<?> parent, View view, int position, long id)
  {
    if (activity.rankList.isBusy())
    {
      activity.tidSpinner.setSelection(activity.tids.indexOfTid(activity.tournamentId));
      return;
    }
    activity.tournamentId = activity.tids.getTid(position);
    activity.rankList.startRequest();
  }
  
  @Override
  public void onNothingSelected(AdapterView<?> parent) {}
}
