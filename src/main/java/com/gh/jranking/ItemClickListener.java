/*
 * Opens a message dialog for a tapped ranking row, titled with that entry's user key and showing
 * its message.
 */
package com.gh.jranking;

import android.view.View;
import android.widget.AdapterView;

class ItemClickListener implements AdapterView.OnItemClickListener {
  final GRankList owner;

  ItemClickListener(GRankList owner) {
    this.owner = owner;
  }

  @Override
  public void onItemClick(AdapterView<?> adapterView, View v, int index, long itemId) {
    RankEntry entry = (RankEntry) owner.items.get((int) itemId);
    owner.activity.showMessageDialog(2, entry.userKey, entry.message);
  }
}
