/*
 * Handles actions from the result view: 1 processes the first received network message, 3 saves
 * the nickname and hides the keyboard, and 4 does the same, then notifies resultCallback and
 * returns the result to the caller.
 */
package com.gh.jranking;

class ViewActionCallback extends ActionCallbackBase {

  final GRankView owner;

  ViewActionCallback(GRankView owner) {
    this.owner = owner;
  }

  @Override
  public void onAction(int action) {
    if (action == 0) {
      ;
    } else if (action == 1) {
      owner.handleResponse(owner.activity.netClient.received.get(0));

    } else if (action == 3) {
      // An empty name is saved as NoName.
      if (owner.nameInput.getText().toString().equals(""))
        owner.nameInput.setText("NoName");
      owner.activity.userInfo.nickname = owner.nameInput.getText().toString();
      owner.activity.setKeyboardVisible(false, owner.nameInput);
    } else if (action == 4) {
      if (owner.nameInput.getText().toString().equals("")) {
        owner.nameInput.setText("NoName");
      }
      owner.activity.userInfo.nickname = owner.nameInput.getText().toString();
      owner.activity.setKeyboardVisible(false, owner.nameInput);
      owner.resultCallback.onAction(0);
      owner.activity.returnResult();
    }
  }
}
