/*
 * Runnable that removes the GameScreen's dialog from the activity layout, then destroys that
 * dialog view.
 */
package com.garmelio;

class RemoveViewTask
    implements Runnable
{

    RemoveViewTask(GameScreen gamescreen)
    {
        owner = gamescreen;
    }

    @Override
    public void run()
    {
        owner.game.activity.layout.removeView(owner.dialog);
        owner.dialog.destroy();
    }

    final GameScreen owner;
}
