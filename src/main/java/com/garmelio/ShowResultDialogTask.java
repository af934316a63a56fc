/*
 * Runnable that makes the activity of the ResultActivity's game show dialog 0.
 */
package com.garmelio;

class ShowResultDialogTask
    implements Runnable
{

    ShowResultDialogTask(ResultActivity resultactivity)
    {
        owner = resultactivity;
    }

    @Override
    public void run()
    {
        owner.game.activity.showDialog(0);
    }

    final ResultActivity owner;
}
