package com.garmelio;

import android.content.DialogInterface;
import app.engine.KeyInput;

class ConfirmRewardClickListener
  implements DialogInterface.OnClickListener
{
  final MainGame game;
  
  ConfirmRewardClickListener(MainGame paramMainGame)
  {
    game = paramMainGame;
  }
  
  @Override
  public void onClick(DialogInterface paramDialogInterface, int paramInt)
  {
    KeyInput.KeyEntry[] localKeyEntry = game.gameView.keyInput.entries;
    localKeyEntry[5].pressed = true;
    // Key 5 is pressed with code 1000; the reset listener uses 1001 for the other choice.
    localKeyEntry[5].code = 1000;
    paramDialogInterface.dismiss();
  }
}
