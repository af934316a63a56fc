/*
 * Runnable that asks the owning GameScreen's activity to show dialog 0.
 */
package com.garmelio;

class ShowDialogTask
    implements Runnable
{

    ShowDialogTask(GameScreen gamescreen)
    {
        owner = gamescreen;
    }

    @Override
    public void run()
    {
        owner.game.activity.showDialog(0);
    }

    final GameScreen owner;
}
