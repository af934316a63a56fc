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
        owner.game.activity.layout.removeView(owner.resultView);
        owner.resultView.close();
    }

    final ResultActivity owner;
}
