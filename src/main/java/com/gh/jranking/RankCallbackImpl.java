/*
 * On action 1, scans the client's received queue: an RRG packet replaces the activity's score list
 * with MAX entries read from SC, NM and NT, and XUX, NOT, ADG and ERR packets are discarded.
 * Disconnect is called after each non-null packet examined.
 */
package com.gh.jranking;

class RankCallbackImpl
  extends ActionCallbackBase
{
  final RankActivity activity;
  
  RankCallbackImpl(RankActivity activity)
  {
    super();
    this.activity = activity;
  }
  
  @Override
  public void onAction(int action)
  {
    if (action != 1) {
      return;
    }
    for (int i = 0; i < activity.netClient.received.size(); i++)
    {
      Packet packet = activity.netClient.received.get(i);
      if (packet == null) {
        continue;
      }
      if (packet.getCmd().equals("RRG"))
      {
        activity.netClient.received.remove(i);
        // Stepping back after a removal keeps the next packet from being skipped.
        i--;
        int k = packet.removeInt("MAX");
        activity.rankData.clearScores(true);
        activity.rankData.resetScores(true);
        for (int j = 0; j < k; j++) {
          activity.rankData.addScore(true, packet.removeInt("SC"), 1.0F, packet.removeString("NM"), packet.removeString("NT"));
        }
      }
      else if ((packet.getCmd().equals("XUX")) || (packet.getCmd().equals("NOT")) || (packet.getCmd().equals("ADG")) || (packet.getCmd().equals("ERR")))
      {
        activity.netClient.received.remove(i);
        i--;
      }
      activity.netClient.disconnect();
    }
  }
}
