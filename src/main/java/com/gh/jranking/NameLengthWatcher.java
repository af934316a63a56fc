/*
 * Text watcher for the ranking list's name field that keeps the list's nameLength in step with the
 * text.
 */
package com.gh.jranking;

import android.text.Editable;
import android.text.TextWatcher;

/**
 * Caps the entered text at maxNameLength characters by deleting the surplus after each change.
 */
class NameLengthWatcher implements TextWatcher {
  final GRankList list;

  NameLengthWatcher(GRankList list) {
    this.list = list;
  }

  @Override
  public void afterTextChanged(Editable s) {
    list.nameLength = s.toString().length();
    // With maxNameLength 10, pasting 12 characters deletes the last 2; at exactly 10 the delete
    // range is empty.
    if (list.nameLength >= list.maxNameLength) {
      s.delete(list.maxNameLength, list.nameLength);
      list.nameLength = list.maxNameLength - 1;
    }
  }

  @Override
  public void beforeTextChanged(CharSequence s, int start, int count, int after) {
  }

  @Override
  public void onTextChanged(CharSequence s, int start, int before, int count) {
  }
}
