/*
 * Finishes the game activity from both overridden a methods, with or without an error code, after
 * each superclass call.
 */
package com.garmelio;

import com.google.android.gms.ads.b;

class FinishOnAdListener extends b
{
  final MainGame game;
  
  FinishOnAdListener(MainGame game)
  {
    super();
    this.game = game;
  }
  
  @Override
  public void a()
  {
    super.a();
    game.finish();
  }
  
  @Override
  public void a(int errorCode)
  {
    super.a(errorCode);
    game.finish();
  }
}
