/*
 * Text watcher for the result view's name field that removes =, &, $ and ? as they are typed and
 * caps the length at maxNameLength.
 */
package com.gh.jranking;

import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;

class NameTextWatcher implements TextWatcher {

  final GRankView owner;

  NameTextWatcher(GRankView owner) {
    this.owner = owner;
  }

  @Override
  public void afterTextChanged(Editable s) {
    owner.nameLength = s.toString().length();
    // With maxNameLength 10, a 12-character text keeps only its first 10 characters.
    if (owner.nameLength >= owner.maxNameLength) {
      s.delete(owner.maxNameLength, owner.nameLength);
      owner.nameLength = owner.maxNameLength - 1;
    }
  }

  @Override
  public void beforeTextChanged(CharSequence s, int start, int count, int after) {
  }

  @Override
  public void onTextChanged(CharSequence s, int start, int before, int count) {
    String enteredText = s.toString();
    String check = enteredText.replaceAll("[[=][&][$][?]]", "");
    // Rewriting only when the filtered text differs stops setText from retriggering this watcher
    // without end.
    if (!owner.nameInput.getText().toString().equals(check)) {
      Log.e(owner.nameInput.getText().toString(), check);
      owner.nameInput.setText(check);
    }
  }
}
