package com.garmelio;

class RemoveViewTask2
  implements Runnable
{
  final MainGame game;
  
  RemoveViewTask2(MainGame game)
  {
    this.game = game;
  }
  
  @Override
  public void run()
  {
    // Detaches the ad view from the banner layout; meant to run on the UI thread.
    game.bannerLayout.removeView(game.adView);
  }
}
