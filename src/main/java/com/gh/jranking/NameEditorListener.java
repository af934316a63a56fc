/*
 * Handles the Done key on the result view's name field, filtering and length-checking non-empty
 * text and turning empty text into NoName before the nickname is saved.
 */
package com.gh.jranking;

import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;

/**
 * On Done, strips punctuation and spaces, enforces maxNameLength and stores the nickname.
 */
class NameEditorListener implements TextView.OnEditorActionListener {

  final GRankView owner;

  NameEditorListener(GRankView owner) {
    this.owner = owner;
  }

  @Override
  public boolean onEditorAction(TextView view, int actionId, KeyEvent event) {

    if (actionId == EditorInfo.IME_ACTION_DONE) {
      if (!view.getText().toString().equals("")) {
        String enteredText = owner.nameInput.getText().toString();
        // Each character in the class is removed wherever it occurs, so "a.b c" becomes "abc".
        String check = enteredText.replaceAll("[[?][$]\\(\\)\\{\\}[*][+]\\^[|]\\[\\]#%&@`:;\\-.<>,~=' ]", "");
        owner.nameInput.setText(check);
        owner.nameLength = check.length();
        // Over-long text is cut and the method returns before saving, so the nickname keeps its
        // old value until Done is pressed again.
        if (owner.nameLength > owner.maxNameLength) {
          owner.nameInput.setText(owner.nameInput.getText().toString().substring(0, owner.maxNameLength));

          owner.nameLength = owner.maxNameLength;

          owner.activity.showToast(owner.activity, "Your name should be no longer than " + owner.maxNameLength + " letters.");
          return false;
        }
      } else {
        owner.nameInput.setText("NoName");
      }

      owner.activity.userInfo.nickname = owner.nameInput.getText().toString();
    }

    // Returning false leaves the editor's default Done handling in place.
    return false;
  }
}
