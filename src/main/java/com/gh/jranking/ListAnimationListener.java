/*
 * Destroys the owning ranking list once its animation ends; start and repeat events are ignored.
 */
package com.gh.jranking;

import android.view.animation.Animation;

class ListAnimationListener implements Animation.AnimationListener {
  final GRankList owner;

  ListAnimationListener(GRankList owner) {
    this.owner = owner;
  }

  @Override
  public void onAnimationEnd(Animation animation) {
    owner.destroy();
  }

  @Override
  public void onAnimationRepeat(Animation animation) {
  }

  @Override
  public void onAnimationStart(Animation animation) {
  }
}
