package com.garmelio;

import android.content.DialogInterface;
import app.engine.KeyInput;

class ResetRewardClickListener
  implements DialogInterface.OnClickListener
{
  final MainGame game;
  
  ResetRewardClickListener(MainGame paramMainGame)
  {
    game = paramMainGame;
  }
  
  @Override
  public void onClick(DialogInterface paramDialogInterface, int paramInt)
  {
    KeyInput.KeyEntry[] localKeyEntry = game.gameView.keyInput.entries;
    // Simulates key 5 being pressed; code 1001 differs from the confirm listener's 1000,
    // letting game code tell the two buttons apart.
    localKeyEntry[5].pressed = true;
    localKeyEntry[5].code = 1001;
    paramDialogInterface.dismiss();
  }
}
