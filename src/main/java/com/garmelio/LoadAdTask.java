/*
 * Runnable that builds a d value through d.a().a() and hands it to the ad view of the wrapper's
 * game.
 */
package com.garmelio;

import com.google.android.gms.ads.d;

class LoadAdTask
  implements Runnable
{
  final AdWrapper wrapper;
  
  LoadAdTask(AdWrapper wrapper)
  {
    this.wrapper = wrapper;
  }
  
  @Override
  public void run()
  {
    d request = new d.a().a();
    wrapper.game.adView.a(request);
  }
}
