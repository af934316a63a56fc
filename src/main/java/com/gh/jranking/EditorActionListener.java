package com.gh.jranking;

import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;

/**
 * On Done, checks the name against namePattern and maxNameLength before storing it as the nickname.
 */
class EditorActionListener implements TextView.OnEditorActionListener {
  final GRankList owner;

  EditorActionListener(GRankList owner) {
    this.owner = owner;
  }

  @Override
  public boolean onEditorAction(TextView view, int actionId, KeyEvent event) {

    if (actionId == EditorInfo.IME_ACTION_DONE) {
      if (!view.getText().toString().equals("")) {
        if (!owner.namePattern.matcher(owner.nameInput.getText().toString()).matches()) {
          owner.activity.showToast(owner.activity, owner.activity.getString(ResourceIds.getStringId("gr_info_input")));
          return false;
        }
        owner.nameLength = owner.nameInput.getText().toString().length();
        // Text longer than maxNameLength is cut to maxNameLength and not saved; the user must confirm again.
        if (owner.nameLength > owner.maxNameLength) {

          owner.nameInput.setText(owner.nameInput.getText().toString().substring(0, owner.maxNameLength));
          owner.nameLength = owner.maxNameLength;
          owner.activity.showToast(owner.activity, "Your name should be no longer than " + owner.maxNameLength + " letters.");
          return false;
        }
      } else {
        // An empty name becomes "NoName".
        owner.nameInput.setText("NoName");
      }

      owner.activity.userInfo.nickname = owner.nameInput.getText().toString();
    }

    // Returning false lets the keyboard's default Done handling continue.
    return false;
  }
}
