/*
 * Runnable that refreshes the list's my-rank label, showing the rank or a no-data text when myRank
 * is negative, then notifies the adapter so the rows redraw.
 */
package com.gh.jranking;

import android.widget.TextView;

class RankTextUpdater implements Runnable {
  final GRankList owner;

  RankTextUpdater(GRankList owner) {
    this.owner = owner;
  }

  @Override
  public void run() {
    if (owner.activity.rankData.myRank >= 0) {
      TextView rankTextView = (TextView) owner.findView(ResourceIds.getViewId("gr_rank_myrank"));
      rankTextView.setText("Your Ranking is " + owner.activity.rankData.myRank);
    } else {
      TextView rankTextView = (TextView) owner.findView(ResourceIds.getViewId("gr_rank_myrank"));
      rankTextView.setText("No Ranking Data");
    }
    owner.adapter.notifyDataSetChanged();
  }
}
