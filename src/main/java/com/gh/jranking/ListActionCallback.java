package com.gh.jranking;

class ListActionCallback extends ActionCallbackBase {
  final GRankList owner;

  ListActionCallback(GRankList owner) {
    this.owner = owner;
  }

  /**
   * Action 1 reads the first received message; actions 3 and 4 set and clear buttonsLocked, which
   * blocks button clicks.
   */
  @Override
  public void onAction(int action) {
    if (action == 0) {
      ;
    } else if (action == ResourceIds.getViewId("gr_rank_bt0")) {
      if (owner.callback != null) owner.callback.onAction(10);

      owner.destroy();

    } else if (action == 1) {

      // Assumes netClient.received holds at least one message.
      owner.handleResponse(owner.activity.netClient.received.get(0));
    } else if (action == 3) {
      owner.buttonsLocked = true;
    } else if (action == 4) {
      owner.buttonsLocked = false;
    }
  }
}
