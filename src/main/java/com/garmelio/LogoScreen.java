/*
 * Runs the opening sequence as a frame-timed state machine: update redraws the whole screen on
 * every call and normally moves through S_INIT, S_START and S_END, then requests the EVT_GAME1
 * scene and returns false. S_INIT fades out of black over the dimmed background and raises the
 * logo; S_START slides two side images in, shows a caption with a SKIP button and waits for key
 * slot 2; S_END fades to black. The state, firstFrame and frameTimer fields carry progress across
 * calls, and input reaches update only through the key slots that onInput sets. release saves game
 * data and clears the shared caches, buttons and sound.
 */
package com.garmelio;

import android.os.Handler;
import android.util.Log;
import app.engine.BitmapHolder;
import app.engine.Sprite;
import app.engine.SpriteCanvas;

public class LogoScreen extends BaseScene
{
    BitmapHolder backgroundImage;
    /**
     * Side images: index 0 rests at the left edge (x 0) and index 1 at the right edge (x
     * screenWidth) once they have slid in.
     */
    BitmapHolder[] buttonImages;
    BitmapHolder logoImage;

    /**
     * Only S_INIT, S_START and S_END have drawing code in update; APP_INIT, S_NEXT and S_MAX fall
     * to the default case, which draws nothing and keeps returning true.
     */
    public enum State
    {
        APP_INIT,
        S_INIT,
        S_START,
        S_NEXT,
        S_END,
        S_MAX;
    }

    public State state;

    public LogoScreen(GameView gameView, Handler handler)
    {
        init(gameView, handler);
        init();
    }

    /**
     * Resets to S_INIT with firstFrame set, restores both canvases, loads the background, two side
     * images and logo through game.bitmapListener, and registers the SKIP button; it reads the
     * inherited graphics, snapshotCanvas and game fields, and the constructor calls it right after
     * init(gameView, handler).
     */
    public void init() {
        state = State.S_INIT;
        firstFrame = true;

        graphics.restoreCanvas();
        snapshotCanvas.restoreCanvas();
        backgroundImage = graphics.loadBitmapResource(R.drawable.garmelio_titlebg, game.bitmapListener);
        buttonImages = new BitmapHolder[] {
            graphics.loadBitmapResource(R.drawable.garmelio_event_0, game.bitmapListener),
            graphics.loadBitmapResource(R.drawable.garmelio_event_1, game.bitmapListener)};
        logoImage = graphics.loadBitmapResource(R.drawable.garmelio_logo, game.bitmapListener);
        // Button id 0 drawn by game.buttons in S_START; its hit goes through onInput to key slot 5.
        game.buttons.addText(game, 0, "SKIP", 20, 0xffffffff, 0xff000000, GameView.screenWidth - 50, GameView.screenHeight - 20, 5);

        // A nonzero startPhase overrides the S_INIT start with the stored state ordinal and is
        // then cleared so it applies only once.
        if(GameView.renderThread.startPhase != 0) {
            firstFrame = true;
            frameTimer = 0;
            // With APP_INIT set first, a startPhase that matches no ordinal leaves the scene in
            // APP_INIT; for example 2 selects S_START while 9 matches nothing.
            state = State.APP_INIT;

            setState(GameView.renderThread.startPhase);
            GameView.renderThread.startPhase = 0;
        }
    }

    @Override
    public boolean update() {
        // Each case repaints from black, then adds RenderThread.frameTime to frameTimer;
        // firstFrame splits a state into two timed sub-phases, and crossing a limit resets
        // frameTimer to 0 for the next one.
        switch(state) {
            case S_INIT:
                graphics.setColor(0xff000000);
                graphics.fillRect(0, 0, GameView.screenWidth, GameView.screenHeight);

                graphics.setAlpha(100);
                graphics.drawBitmapAnchored(backgroundImage, GameView.centerX, 0, 1);
                graphics.setAlpha(255);

                if(firstFrame)
                {
                    // Overlay alpha is 255 minus the tween, so at tween 0 the screen is fully
                    // black and at tween 255 the overlay is invisible.
                    int srcA = (int)(255.0f - game.tween.sinScaleInt(frameTimer, 1000, 255));
                    graphics.setARGB(srcA, 0, 0, 0);
                    graphics.fillRect(0, 0, GameView.screenWidth, GameView.screenHeight);
                    graphics.setAlpha(255);

                    frameTimer += RenderThread.frameTime;
                    if(frameTimer > 1000)
                    {
                        firstFrame  = false;
                        frameTimer  = 0;
                        game.tween.reset(0, 225, 1000);
                    }
                }
                else
                {
                    // The logo's y is screenHeight + 220 minus a tween scaled to 220: at tween 0
                    // it sits 220 below the bottom edge, at 220 it reaches screenHeight, the
                    // position S_START and S_END use.
                    graphics.drawBitmapAligned(logoImage, GameView.centerX,
                        GameView.screenHeight + 220 - game.tween.sinScaleInt(frameTimer, 1000, 220),
                        9
                    );

                    frameTimer += RenderThread.frameTime;
                    if(frameTimer > 1000)
                    {
                        firstFrame = true;
                        frameTimer = 0;
                        state      = State.S_START;
                    }
                }
                break;

            case S_START:
                graphics.setColor(0xff000000);
                graphics.fillRect(0, 0, GameView.screenWidth, GameView.screenHeight);

                graphics.setAlpha(100);
                graphics.drawBitmapAnchored(backgroundImage, GameView.centerX, 0, 1);
                graphics.setAlpha(255);

                // Image 0's x is -width plus a tween scaled to its width, reaching 0 when the
                // tween reaches the width; image 1 mirrors this, moving left from screenWidth.
                if(firstFrame)
                {
                    // slide the two side images in from the screen edges
                    graphics.drawBitmapAnchored(buttonImages[0], -buttonImages[0].width + game.tween.cosScaledInt(frameTimer, 1000, buttonImages[0].width),
                        GameView.screenHeight - 185, 8);
                    graphics.drawBitmapAnchored(buttonImages[1], GameView.screenWidth - game.tween.cosScaledInt(frameTimer, 1000, buttonImages[1].width),
                        GameView.screenHeight - 185, 8);

                    graphics.drawBitmapAnchored(logoImage, GameView.centerX, GameView.screenHeight, 9);

                    frameTimer += RenderThread.frameTime;
                    if(frameTimer > 1000)
                    {
                        firstFrame = false;
                        frameTimer = 0;
                    }
                }
                else
                {

                    // Static layout after the slide; S_END redraws this same layout together with
                    // the caption.
                    graphics.drawBitmapAnchored(buttonImages[0], 0, GameView.screenHeight - 185, 8);
                    graphics.drawBitmapAnchored(buttonImages[1], GameView.screenWidth, GameView.screenHeight - 185, 10);

                    graphics.drawBitmapAnchored(logoImage, GameView.centerX, GameView.screenHeight, 9);

                    graphics.setColor(0xffffffff);
                    graphics.setTextSizeAndScale(22.0f, 1.0f);
                    graphics.drawTextAligned("\ub9c8\uc655?", GameView.centerX - 190, GameView.screenHeight - 190, 9);

                    // drawTypewriterText is given frameTimer and a 5000 duration, while S_END
                    // draws the same string with drawWrappedTextOffset, which takes no timer.
                    graphics.drawTypewriterText("\ufffd?\ub9c8\uc655???\ufffd\uc544?\ufffd\ub294???\ufffd\uc758\ufffd?\uac16\ucd94\ufffd?\ufffd\ufffd \ubabb\ud560 \ub9dd\uc815 \uae38\uc744 \ub9c9\uc544? ?\ufffd\ud68c?\ufffd\uac8c ?\ufffd\uc8fc\ufffd??\ufffd\ud558?\ufffd\ud558??",
                        GameView.centerX - 220, GameView.screenHeight - 180, 440, 170, 0xFFFFFFFF, 20, frameTimer, 5000);

                    frameTimer += RenderThread.frameTime;
                    // After 20000 ms in this sub-phase the scene presses key slot 2 itself, which
                    // the check below turns into the move to S_END.
                    if(frameTimer > 20000)
                    {
                        game.keyInput.entries[2].pressed = true;
                    }

                    game.buttons.draw(graphics, 0);
                    // SKIP does not leave the state: it sets frameTimer to 10000, past the 5000
                    // caption duration and halfway to the 20000 timeout, and clears slots 5 and 2;
                    // since this runs before the slot-2 check, a skip in the same frame as the
                    // timeout cancels that advance.
                    if(game.keyInput.entries[5].pressed) {
                        frameTimer = 10000;
                        game.buttons.busy = false;
                        game.keyInput.entries[5].pressed = false;
                        game.keyInput.entries[2].pressed = false;
                    }

                    // Slot 2 is the only exit from S_START; both slots are cleared so a held press
                    // does not carry into S_END.
                    if(game.keyInput.entries[2].pressed) {
                        firstFrame = true;
                        frameTimer = 0;
                        state = State.S_END;

                        game.buttons.busy  = false;

                        game.keyInput.entries[5].pressed = false;
                        game.keyInput.entries[2].pressed = false;
                    }
                }
                break;

            case S_END:
                graphics.setColor(0xff000000);
                graphics.fillRect(0, 0, GameView.screenWidth, GameView.screenHeight);

                graphics.setAlpha(100);
                graphics.drawBitmapAnchored(backgroundImage, GameView.centerX, 0, 1);
                graphics.setAlpha(255);

                graphics.drawBitmapAnchored(buttonImages[0], 0, GameView.screenHeight - 185, 8);
                graphics.drawBitmapAnchored(buttonImages[1], GameView.screenWidth, GameView.screenHeight - 185, 10);

                graphics.drawBitmapAnchored(logoImage, GameView.centerX, GameView.screenHeight, 9);

                graphics.setColor(0xffffffff);
                graphics.setTextSizeAndScale(22.0f, 1.0f);
                graphics.drawTextAligned("\ub9c8\uc655?", GameView.centerX - 190, GameView.screenHeight - 190, 9);

                graphics.drawWrappedTextOffset("\ufffd?\ub9c8\uc655???\ufffd\uc544?\ufffd\ub294???\ufffd\uc758\ufffd?\uac16\ucd94\ufffd?\ufffd\ufffd \ubabb\ud560 \ub9dd\uc815 \uae38\uc744 \ub9c9\uc544? ?\ufffd\ud68c?\ufffd\uac8c ?\ufffd\uc8fc\ufffd??\ufffd\ud558?\ufffd\ud558??",
                    GameView.centerX - 220, GameView.screenHeight - 180, 440, 170, 0xFFFFFFFF, 20);

                // Overlay alpha follows the tween directly here, the reverse of the opening fade
                // in S_INIT.
                if(firstFrame)
                {
                    int srcA = (int)game.tween.sinScaleInt(frameTimer, 1000, 255);
                    graphics.setARGB(srcA, 0, 0, 0);
                    graphics.fillRect(0, 0, GameView.screenWidth, GameView.screenHeight);
                    graphics.setAlpha(255);

                    frameTimer += RenderThread.frameTime;
                    if(frameTimer > 1000)
                    {
                        // This is the only path that returns false; every other path through
                        // update returns true.
                        GameView.renderThread.startScene(RenderThread.SceneEvent.EVT_GAME1);
                        return false;
                    }
                }
                break;

            default:
                break;
        }

        return true;
    }

    @Override
    public void release()
    {
        // Saves game.saveData through open, save, close before freeing shared sprite, bitmap and
        // button state, stopping sound, and restoring both canvases as init does.
        game.database.open();
        game.database.save(game.saveData);
        game.database.close();

        game.spriteCache.clear();
        game.bitmapListener.clear();
        game.buttons.clear();
        game.sound.stopAll();
        graphics.restoreCanvas();
        snapshotCanvas.restoreCanvas();

        Log.d("logo", "end");
    }

    public void setState(int newState)
    {
        // Linear search for the constant whose ordinal equals newState; a negative or too-large
        // value leaves state unchanged instead of throwing as values()[newState] would.
        for(int i = 0;i < State.values().length;i++)
        {
            if(State.values()[i].ordinal() == newState)
            {
                state = State.values()[i];
                return;
            }
        }
    }

    @Override
    public void onPause() {
        game.sound.pauseAll();
    }

    @Override
    public void onResume() {
        game.sound.saveTrackStates();
        game.sound.resumePaused();
    }

    @Override
    public void onInput(Sprite sprite)
    {
        // a touch presses key slot 5 once and remembers which sprite was hit
        if(game.keyInput.entries[5].pressed) {
            // Touches are dropped until update clears slot 5, so the id stored in code belongs to
            // the first sprite hit.
            return;
        }

        // Marks the hit sprite with dst-out mode and stores its id in code.
        sprite.xfermode = SpriteCanvas.dstOutMode;
        // Accepting a touch also releases slot 0.
        game.keyInput.entries[0].pressed = false;
        game.keyInput.entries[5].pressed = true;
        game.keyInput.entries[5].code = sprite.id;
    }
}
