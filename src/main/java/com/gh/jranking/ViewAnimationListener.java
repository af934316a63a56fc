/*
 * Destroys the owning result view when its animation ends; start and repeat events are ignored.
 */
package com.gh.jranking;

import android.view.animation.Animation;

class ViewAnimationListener implements Animation.AnimationListener {
  final GRankView owner;

  ViewAnimationListener(GRankView owner) {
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
