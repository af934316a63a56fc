/*
 * Routes the result view's clicks: the reset button closes the activity, and the second button
 * submits the name.
 */
package com.gh.jranking;

import android.view.View;

class ViewClickListener implements View.OnClickListener {
  final GRankView owner;

  ViewClickListener(GRankView owner) {
    this.owner = owner;
  }

  @Override
  public void onClick(View v) {
    // With fewer than one ticket every click is ignored.
    if (owner.activity.userInfo.tickets < 1) return;
    if (v.getId() == ResourceIds.getViewId("gr_appd_reset")) {
      owner.activity.finish();
    } else if (v.getId() == ResourceIds.getViewId("gr_appd_bt2")) {
      owner.submitName();
    }
  }
}
