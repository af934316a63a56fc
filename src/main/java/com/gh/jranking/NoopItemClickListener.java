/*
 * Item click listener for the result view that ignores every tap on list rows.
 */
package com.gh.jranking;

import android.view.View;
import android.widget.AdapterView;

class NoopItemClickListener implements AdapterView.OnItemClickListener {
  final GRankView owner;

  NoopItemClickListener(GRankView owner) {
    this.owner = owner;
  }

  @Override
  public void onItemClick(AdapterView<?> adapterView, View arg1, int index, long itemId) {
  }
}
