/*
 * Dismiss callback for a GameScreen: on id 0 it clears the dialog reference and restarts the
 * field; other ids do nothing.
 */
package com.garmelio;

import app.engine.DismissListener;

class ViewCloseListener
extends DismissListener
{
    final GameScreen owner;

    ViewCloseListener(GameScreen gameScreen)
    {
        owner = gameScreen;
    }

    @Override
    public void onDismiss(int listenerId)
    {
        switch(listenerId)
        {
        case 0:
            owner.dialog = null;
            owner.field.restart();
            break;

        default:
            break;
        }
    }
}
