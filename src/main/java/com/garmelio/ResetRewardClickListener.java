package com.garmelio;

import android.content.DialogInterface;
import app.engine.KeyInput;

class ResetRewardClickListener
  implements DialogInterface.OnClickListener
{
  final MainGame game;
  
  ResetRewardClickListener(MainGame game)
  {
    this.game = game;
  }
  
  @Override
  public void onClick(DialogInterface dialog, int which)
  {
    KeyInput.KeyEntry[] entries = game.gameView.keyInput.entries;
    // Simulates key 5 being pressed; code 1001 differs from the confirm listener's 1000,
    // letting game code tell the two buttons apart.
    entries[5].pressed = true;
    entries[5].code = 1001;
    dialog.dismiss();
  }
}
