package com.garmelio;

import android.content.DialogInterface;
import app.engine.KeyInput;

class ConfirmRewardClickListener
  implements DialogInterface.OnClickListener
{
  final MainGame game;
  
  ConfirmRewardClickListener(MainGame game)
  {
    this.game = game;
  }
  
  @Override
  public void onClick(DialogInterface dialog, int which)
  {
    KeyInput.KeyEntry[] entries = game.gameView.keyInput.entries;
    entries[5].pressed = true;
    // Key 5 is pressed with code 1000; the reset listener uses 1001 for the other choice.
    entries[5].code = 1000;
    dialog.dismiss();
  }
}
