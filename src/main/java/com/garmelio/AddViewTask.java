package com.garmelio;

class AddViewTask
  implements Runnable
{
  final MainGame game;
  
  AddViewTask(MainGame game)
  {
    this.game = game;
  }
  
  @Override
  public void run()
  {
    // Adds the ad view to the banner layout; a Runnable so it can be posted to the UI thread.
    game.bannerLayout.addView(game.adView);
  }
}
