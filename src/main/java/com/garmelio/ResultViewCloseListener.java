/*
 * Dismiss callback for a ResultActivity: id 0 drops the rankView reference and restarts the board,
 * and any other id is ignored.
 */
package com.garmelio;

import app.engine.DismissListener;

class ResultViewCloseListener
    extends DismissListener
{

    ResultViewCloseListener(ResultActivity resultactivity)
    {
        owner = resultactivity;
    }

    @Override
    public void onDismiss(int i)
    {
        switch(i)
        {
        case 0:
            owner.rankView = null;
            owner.board.restart();
            break;

        default:
            break;
        }
    }

    final ResultActivity owner;
}
