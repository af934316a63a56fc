package com.gh.jranking;

class RankCallbackImpl
  extends ActionCallbackBase
{
  final RankActivity activity;
  
  RankCallbackImpl(RankActivity paramRankActivity)
  {
    super();
    activity = paramRankActivity;
  }
  
  @Override
  public void onAction(int paramInt)
  {
    // Only action code 1 is handled; other codes are ignored.
    if (paramInt != 1) {
      return;
    }
    for (int i = 0; i < activity.netClient.received.size(); i++)
    {
      Packet localPacket = activity.netClient.received.get(i);
      if (localPacket == null) {
        continue;
      }
      if (localPacket.getCmd().equals("RRG"))
      {
        // Removal shifts later packets left, so i is decremented to avoid skipping the next one.
        activity.netClient.received.remove(i);
        i--;
        int k = localPacket.removeInt("MAX");
        activity.rankData.clearScores(true);
        activity.rankData.resetScores(true);
        for (int j = 0; j < k; j++) {
          // Reads MAX entries, each taking the next SC, NM and NT values in order.
          activity.rankData.addScore(true, localPacket.removeInt("SC"), 1.0F, localPacket.removeString("NM"), localPacket.removeString("NT"));
        }
      }
      else if ((localPacket.getCmd().equals("XUX")) || (localPacket.getCmd().equals("NOT")) || (localPacket.getCmd().equals("ADG")) || (localPacket.getCmd().equals("ERR")))
      {
        activity.netClient.received.remove(i);
        i--;
      }
      // Disconnects on every non-null packet seen, handled or not.
      activity.netClient.disconnect();
    }
  }
}
