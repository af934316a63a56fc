/*
 * Runnable that removes the ResultActivity's rankView from the activity layout, then destroys that
 * view.
 */
package com.garmelio;

class RemoveResultViewTask
    implements Runnable
{

    RemoveResultViewTask(ResultActivity resultactivity)
    {
        owner = resultactivity;
    }

    @Override
    public void run()
    {
        owner.game.activity.layout.removeView(owner.rankView);
        owner.rankView.destroy();
    }

    final ResultActivity owner;
}
