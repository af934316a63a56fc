/*
 * Routes clicks on the ranking list's buttons and tab headers to the owning list. The reload
 * button forwards its own view id to reloadCallback, the refresh button requests the ranking
 * again, the four tab headers set option 0 to 3 and then reset and request, and the my-rank label
 * moves the page near the user's rank.
 */
package com.gh.jranking;

import android.view.View;

class ButtonClickListener implements View.OnClickListener {
  final GRankList owner;

  ButtonClickListener(GRankList owner) {
    this.owner = owner;
  }

  /**
   * While buttonsLocked is true every button is ignored, which blocks new requests until the pending one
   * ends.
   */
  @Override
  public void onClick(View v) {
    if (owner.buttonsLocked) return;
    if (v.getId() == ResourceIds.getViewId("gr_rank_bt0")) {
      owner.reloadCallback.onAction(ResourceIds.getViewId("gr_rank_bt0"));
    } else if (v.getId() == ResourceIds.getViewId("gr_rank_bt1")) {
      owner.requestRanking();
    } else if (v.getId() == ResourceIds.getViewId("gr_t_st1")) {
      // Clicking the tab that is already selected does nothing, so no duplicate request is sent.
      if (owner.option == 0) return;
      owner.option = 0;
      owner.resetList();
      owner.requestRanking();
    } else if (v.getId() == ResourceIds.getViewId("gr_t_st2")) {
      if (owner.option == 1) return;
      owner.option = 1;
      owner.resetList();
      owner.requestRanking();
    } else if (v.getId() == ResourceIds.getViewId("gr_t_st3")) {
      if (owner.option == 2) return;
      owner.option = 2;
      owner.resetList();
      owner.requestRanking();
    } else if (v.getId() == ResourceIds.getViewId("gr_t_st4")) {
      if (owner.option == 3) return;
      owner.option = 3;
      owner.resetList();
      owner.requestRanking();
    } else {
      if (v.getId() == ResourceIds.getViewId("gr_rank_myrank")) {
        // A negative myRank means no rank is known, so the click is ignored.
        if (owner.activity.rankData.myRank < 0) return;
        owner.resetList();
        // Starts five places above the user's rank, e.g. myRank 37 gives offset 32; for myRank 5
        // or less the offset keeps its value after resetList.
        int startOffset = owner.activity.rankData.myRank - 5;
        if (startOffset > 0) owner.offset = startOffset;
        owner.requestRanking();
      }
    }
  }
}
