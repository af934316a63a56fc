/*
 * Runs a tap-to-clear tile puzzle as one scene. The grid holds tiles of four colours: tapping a
 * connected same-coloured group of two or more clears it for points, tiles above fall into the
 * gaps, and fully emptied columns are refilled by sliding the columns on their left rightward and
 * feeding in new random columns. The outer update() is a per-frame scene state machine; in
 * GAME_START and GAME_CUTIN it steps Board.update(), a second state machine that takes a tap
 * through CHK_DELETE, CHK_DROP and ADDLINE back to WAIT and PLAYING, then draws the board and
 * advances the move, fade and text animation lists. Spawning, falling and sliding tiles exist only
 * in those lists until they land and write themselves back into Board.cells, so the field waits
 * for moveAnims to empty before reading the grid. Touches arrive through game.keyInput: keys[0]
 * carries the raw touch and keys[5] a button id latched by onInput. When no clearable group and no
 * hint remain, the result panel shows and a tap restarts.
 */
package com.garmelio;

import android.graphics.Paint;
import android.os.Handler;
import android.util.Log;

import app.engine.BitmapHolder;
import app.engine.DismissListener;
import app.engine.KeyInput;
import app.engine.MathUtil;
import app.engine.ModelFactory;
import app.engine.Sprite;
import app.engine.SpriteCanvas;

import com.gh.jranking.GRankView;

import java.util.ArrayList;

/**
 * Flower shop game scene: the flower board, its animations, the HUD and the result screen.
 */
public class ResultActivity extends BaseScene
{
    // --- Result state ---
    BitmapHolder panelBitmap;
    /**
     * Icon for the hint counter. initScene must load it before it constructs Board, because the
     * Board constructor hands it straight to the HintCounter.
     */
    BitmapHolder specialBitmap;
    BitmapHolder resultBitmap;
    GRankView rankView;
    int restartFlag;
    /**
     * Countdown for button 0. restartGame resets it to time 1, so each game allows one run of it;
     * once it reaches state -1 the button is no longer drawn.
     */
    CountdownTimer countdown;

    // --- GameState enum ---
    public enum ResultState
    {
        /**
         * Scene phases for the outer update(). setStateById maps a stored ordinal back to one of
         * these, so their order matters: ordinal 4, which the pause dialog stores in startPhase,
         * selects GAME_CUTIN.
         */
        APP_INIT, GAME_LOGO, GAME_INIT, GAME_START, GAME_CUTIN, GAME_START2, GAME_TITLE,
        GAME_PAUSE, GAME_MAIN, GAME_CLEAR, GAME_RESULT, GAME_NETRESULT, GAME_END, GAME_MAX
    }

    // --- Constants ---
    final int longDelay = 3000;
    /**
     * shortDelay is the length of the tween that ramps a falling tile's speed, and half of it is
     * the rise time of floating score text. longDelay above is the countdown's run time.
     */
    final int shortDelay = 1000;
    final int fadeDelay = 1000;
    final int stateNone = 0;
    /**
     * Cell code writes states as literals with the same values as these constants: 1 is a normal,
     * matchable tile and 4 a tile marked by a hint for removal. markGroups, scanColumns and
     * countOf only act on those two values.
     */
    final int stateNormal = 1;
    final int stateSelected = 2;
    final int stateRemoved = 4;
    final int stateLocked = 3;

    // --- State ---
    public ResultState state;
    public ResultState prevState;

    /**
     * Four tile images indexed by colour id. Every colour in play comes from nextInt(4) in
     * fillInit or addLine, so ids stay within 0..3.
     */
    BitmapHolder[] itemBitmaps;
    /**
     * Extra sprites drawn in GAME_START; entries whose isDead returns true are removed during the
     * draw pass, and restartGame empties the list.
     */
    ArrayList<MovingSprite> sprites;

    // --- Game objects ---
    Board board;
    CursorSprite cursor;

    /**
     * Digit sheets and the mascot. ScoreDisplay draws through num0Sprite, TextAnim through
     * scoreSprite, and the result screen animates mcSprite.
     */
    ModelFactory.Sprite num0Sprite;
    ModelFactory.Sprite num1Sprite;
    ModelFactory.Sprite scoreSprite;
    ModelFactory.Sprite mcSprite;
    /**
     * Assigned by the Board constructor rather than by initScene, so it is null until the board
     * exists.
     */
    HintCounter hintCounter;
    ScoreDisplay scoreDisplay;
    Counter statsHelper;

    // --- Stats ---
    int level;
    /**
     * Counts games after the first: levelUp increments level on every restart, and this only from
     * the second one on.
     */
    int levelsPlayed;
    float speedFactor;
    int score;
    int startCount;
    int dropCount;
    int maxCount;
    int timeLimit;
    int chainCount;
    int resetFrame;
    int startFrame;
    int sceneCounter;
    boolean firstRun;
    int spinCount;
    int waitFrames;
    int nextLevelScore;
    int bonusScore;
    String timeText;
    float timeScale;
    int lastEvent;
    int targetFps;
    int frameScore;
    int resetCount;
    int boardBottom;

    // --- Screen ---
    int screenWidth;
    int screenHeight;
    float[][] offsets;

    DismissListener inputListener;

    /**
     * Owns the tile grid, its layout and the field state machine. It also holds the three
     * animation lists whose entries read and write cells through isBlocked, cellIndex and setCell.
     * The outer scene drives it by calling update() once per frame and then advancing the lists.
     */
    public class Board
    {
        /**
         * Best single-tap score of the current game. The result screen shows it and the rank
         * summary sends it; fillInit clears it.
         */
        int bestBurst;
        /**
         * Current field step. update() moves it forward, onTouchDown and useHintAt start a clear
         * from FIELD_PLAYING, and the outer scene ends the game when it reads FIELD_GAMEOVER.
         */
        ResultFieldAction status;
        /**
         * Tally of tiles taken off the board, split by step: fades during CHK_DELETE count in
         * deleteEvents and falls started in CHK_DROP count in dropEvents. The result screen
         * reports deleteEvents as "FW".
         */
        int dropEvents;
        int deleteEvents;
        public boolean inputEnabled;
        /**
         * Index of the tapped tile, held only from onTouchDown until CHK_DELETE has used it; -1
         * otherwise.
         */
        public int selectedIndex;
        /**
         * -1 while no hint is armed. The outer update sets it to the HintCounter's index when the
         * icon is tapped, which routes the next touch to useHintAt.
         */
        public int hintIndex;
        /**
         * moveAnims holds spawns, falls and column slides, and the field waits for it to empty.
         * fadeAnims and textAnims are visual only, and the game-over check waits on fades as well.
         */
        public ArrayList<Anim> fadeAnims;
        public ArrayList<Anim> moveAnims;
        public ArrayList<Anim> textAnims;
        /**
         * Per column, the largest row index cleared by the last scan, or -1 if none. dropDeleted
         * walks each entry upward to 0 and leaves it at -1.
         */
        int[] lowestRemovedRow;
        /**
         * Only slots 0 and 1 are used: slot 0 is the rightmost fully emptied column and slot 1 is
         * the number of emptied columns minus one. Both are -1 when no column emptied.
         */
        int[] pendingCols;
        int spawnFrames;
        BitmapHolder[] boardBitmaps;
        /**
         * Row-major grid, index = row × cols + col. Null means the slot is empty, including while
         * its tile is still animating.
         */
        Cell[] cells;
        /**
         * Highest group id handed out by the last markGroups pass; the game-over test compares it
         * with the count of normal tiles.
         */
        int maxGroupId;
        int comboTotal;
        /**
         * The edges of the laid-out grid. left starts at 0, and setup adds half of any leftover
         * width to it and half of any leftover height to top.
         */
        int left;
        int top;
        int right;
        int bottom;
        /**
         * The play area before centring: the full width, and the height minus a 60-pixel strip at
         * the bottom for the HUD.
         */
        int areaRight;
        int areaBottom;
        int cellW;
        int cellH;
        float scale;
        int cols;
        int rows;
        /**
         * Smallest row and column holding a normal tile, as found by markGroups. draw() starts its
         * loops there; fillInit resets both to 0 so freshly spawned rows are not skipped.
         */
        int firstRow;
        int firstCol;
        boolean pendingRestart;

        public Board()
        {
            // These are only starting values. setup recomputes cellW and cellH from the area size,
            // and its centring may push top further down.
            top = 70;
            cellW = 40;
            cellH = 40;
            scale = 1.0f;
            inputEnabled = true;
            selectedIndex = -1;
            hintIndex = -1;
            boardBitmaps = new BitmapHolder[2];
            fadeAnims = new ArrayList<>();
            moveAnims = new ArrayList<>();
            textAnims = new ArrayList<>();
            bestBurst = 0;
            maxGroupId = 0;
            comboTotal = 0;
            spawnFrames = 1;
            pendingRestart = false;
            areaRight = GameView.screenWidth;
            areaBottom = GameView.screenHeight - 60;
            // The bg_buffer bitmap matches the title image's size, so the pre-rendered background
            // covers the same area as the image.
            boardBitmaps[0] = graphics.loadBitmapResource(R.drawable.garmelio_titlebg, game.bitmapListener);
            boardBitmaps[1] = graphics.createNamedBitmap(boardBitmaps[0].width, boardBitmaps[0].height, "bg_buffer", game.bitmapListener);
            // Pre-render the board background into an off-screen buffer
            graphics.getCanvas().setBitmap(boardBitmaps[1].bitmap);
            graphics.drawBitmapAnchored(boardBitmaps[0], 0, 0, 0);
            graphics.setColor(0x4433BB00);
            // left is still 0 here because setup has not yet run; the translucent green fill
            // covers the whole play area.
            graphics.fillRect(left, top, areaRight - left, areaBottom - top);
            graphics.setColor(0x88000000);
            // Dark strip under the board, from areaBottom + 5 to 5 pixels above the screen bottom;
            // the HUD buttons and hint icon sit centred in it.
            graphics.fillRect(0, areaBottom + 5, GameView.screenWidth, GameView.screenHeight - (areaBottom + 10));
            graphics.setAlpha(0xFF);
            // Points the shared canvas back at the frame buffer. Left on bg_buffer, all later
            // frame drawing would go into the background bitmap.
            graphics.getCanvas().setBitmap(graphics.buffer);
            // An 8-column, 11-row grid. setup reads itemBitmaps[0], so the item images must
            // already be loaded.
            setup(8, 11);
            int hintCounterX = GameView.centerX - 50;
            // Centres the icon vertically in the strip under the board, which runs from areaBottom
            // + 5 with a height of screenHeight − (areaBottom + 10).
            int hintCounterY = areaBottom + 5 + (GameView.screenHeight - (areaBottom + 10)) / 2;
            hintCounter = new HintCounter(0, hintCounterX, hintCounterY, specialBitmap);
            // Button 30 toggles sound; its image follows the current soundEnabled flag, and case
            // 30 in the scene update swaps it.
            if (game.sound.soundEnabled)
            {
                game.buttons.add(30, GameView.screenWidth - 5, areaBottom + 5 + (GameView.screenHeight - (areaBottom + 10)) / 2, 0, 0, 6, graphics.loadBitmapResource(R.drawable.sound_on, game.bitmapListener));
            }
            else
            {
                game.buttons.add(30, GameView.screenWidth - 5, areaBottom + 5 + (GameView.screenHeight - (areaBottom + 10)) / 2, 0, 0, 6, graphics.loadBitmapResource(R.drawable.sound_off, game.bitmapListener));
            }
            // Button 31 toggles the paint quality. A saved unlockLevel of 0 shows the "high"
            // image; case 31 flips both the flag and the image.
            if (game.saveData.unlockLevel == 0)
            {
                game.buttons.add(31, 5, areaBottom + 5 + (GameView.screenHeight - (areaBottom + 10)) / 2, 0, 0, 4, graphics.loadBitmapResource(R.drawable.high, game.bitmapListener));
            }
            else
            {
                game.buttons.add(31, 5, areaBottom + 5 + (GameView.screenHeight - (areaBottom + 10)) / 2, 0, 0, 4, graphics.loadBitmapResource(R.drawable.low, game.bitmapListener));
            }
            spawnFrames = 10;
            // Replaces the FIELD_RESTART that setup set. restartGame sets FIELD_RESTART again
            // before play begins.
            status = ResultFieldAction.FIELD_WAIT;
        }

        /**
         * Called from the outer release before the board reference is dropped. Afterwards the
         * lists and arrays are null, so no update, draw or animation may run on this board.
         */
        private void release()
        {
            for (int i = 0; i < cells.length; i++)
            {
                cells[i] = null;
            }
            cells = null;
            fadeAnims.clear();
            fadeAnims = null;
            moveAnims.clear();
            moveAnims = null;
            textAnims.clear();
            textAnims = null;
            boardBitmaps = null;
            lowestRemovedRow = null;
            pendingCols = null;
        }

        /**
         * Base for board animations. update() draws one frame and returns true when it has
         * finished; the outer loop then removes it. Moving subclasses call isBlocked, which may
         * snap their x or y onto the grid.
         */
        public abstract class Anim
        {
            public float x;
            public float y;
            public int timer;
            public int duration;
            public int frame;
            public int kind;
            int slot;
            public int factor;

            public Anim()
            {
                slot = 0;
                factor = 1;
            }

            public abstract boolean update(SpriteCanvas canvas);
        }

        /**
         * Slides a stack of tiles rightward along the bottom rows until the bottom tile meets an
         * occupied cell or the right edge, then writes each tile into cells.
         */
        class ColumnSlide extends Anim
        {
            float baseScale;
            float speed;
            int[] colors;

            /**
             * colors is indexed by row, with -1 for no tile; x and y are the centre of the bottom
             * tile.
             */
            public ColumnSlide(int[] colors, float x, float y, float speed)
            {
                baseScale = 1.0f;
                this.speed = 1.0f;
                this.colors = colors;
                this.x = x;
                this.y = y;
                this.speed = speed;
            }

            @Override
            public boolean update(SpriteCanvas canvas)
            {
                boolean done = false;
                // Distance for this frame. For example, speed 0.6 with a frameTime of 16 gives
                // 9.6: nine 1-pixel steps and then one of 0.6.
                float step = speed * RenderThread.frameTime;
                // Moving at most one pixel per pass checks every position, so a large frame step
                // cannot carry the stack past an occupied cell.
                while (step > 0.0f)
                {
                    if (step >= 1.0f)
                    {
                        x += 1.0f;
                    }
                    else
                    {
                        x += step;
                    }
                    step -= 1.0f;
                    // Tests the point half a cell to the right of the bottom tile's centre, which
                    // is the left edge of the next cell in the bottom row.
                    if (isBlocked(this, (int) x + cellW / 2, (int) y))
                    {
                        done = true;
                        step = 0.0f;
                    }
                }
                float baseY = y;
                // Walks from the bottom row up and raises baseY only for real tiles. Gaps marked
                // -1 are therefore skipped and the stack is drawn and stored contiguous from the
                // bottom.
                for (int i = colors.length - 1; i >= 0; i--)
                {
                    if (colors[i] >= 0)
                    {
                        canvas.drawBitmapScaled(itemBitmaps[colors[i]], x, baseY, 5, scale);
                        if (done)
                        {
                            // Uses the position after any snap by isBlocked, so a stack stopped at
                            // the right edge lands in the last column.
                            int ci = cellIndex((int) x, (int) baseY);
                            setCell(ci, colors[i]);
                        }
                        baseY -= cellH;
                    }
                }
                return done;
            }
        }

        /**
         * Grows a new tile from scale 0 at its slot and writes it into cells only when the timer
         * passes duration. Until then the slot stays null, which is why FIELD_RESTART waits for
         * moveAnims to empty.
         */
        class SpawnAnim extends Anim
        {
            float scale;
            int colorId;

            public SpawnAnim(int colorId, float x, float y, int duration)
            {
                scale = 0.0f;
                this.colorId = colorId;
                this.x = x;
                this.y = y;
                this.duration = duration;
                timer = 0;
            }

            @Override
            public boolean update(SpriteCanvas canvas)
            {
                canvas.drawBitmapScaled(itemBitmaps[colorId], x, y, 5, scale);
                // Timer is compared after the frame is drawn, so the final frame is drawn at the
                // last tweened scale and the tile is then placed by setCell at the exact centre.
                if (timer > duration)
                {
                    int ci = cellIndex((int) x, (int) y);
                    setCell(ci, colorId);
                    return true;
                }
                else
                {
                    // Board.this.scale is named explicitly because this class declares its own
                    // scale field, which is the value being animated.
                    scale = outer().game.tween.sinScaleFloat(timer, duration, Board.this.scale);
                    timer += RenderThread.frameTime;
                    return false;
                }
            }
        }

        /**
         * Shrinks a removed tile's image away. It is purely visual: the caller has already set the
         * cell to null.
         */
        class FadeAnim extends Anim
        {
            float shrinkScale;
            BitmapHolder bitmap;

            public FadeAnim(BitmapHolder bitmap, float x, float y, int duration)
            {
                shrinkScale = 1.0f;
                this.bitmap = bitmap;
                this.x = x;
                this.y = y;
                this.duration = duration;
                timer = 0;
            }

            @Override
            public boolean update(SpriteCanvas canvas)
            {
                canvas.drawBitmapScaled(bitmap, x, y, 5, shrinkScale);
                if (timer > duration)
                {
                    return true;
                }
                // Subtracts the tween from the board scale, so the image shrinks from full size as
                // the timer runs.
                shrinkScale = scale - outer().game.tween.sinScaleFloat(timer, duration, scale);
                timer += RenderThread.frameTime;
                return false;
            }
        }

        /**
         * Moves a tile straight down until the cell below it is occupied or it reaches the bottom
         * edge, then writes it back into cells with its colour, kept in kind.
         */
        class DropAnim extends Anim
        {
            float scale;
            float speed;
            float startPos;
            int elapsed;
            BitmapHolder bitmap;

            public DropAnim(BitmapHolder bitmap, int kind, float x, float y, float speed)
            {
                scale = Board.this.scale;
                this.speed = 1.0f;
                startPos = 0.0f;
                elapsed = 0;
                this.kind = kind;
                this.bitmap = bitmap;
                this.x = x;
                this.y = y;
                this.speed = speed;
            }

            @Override
            public boolean update(SpriteCanvas canvas)
            {
                boolean collided = false;
                // The pixels to move this frame come from a tween of speed over shortDelay using
                // the time since the drop began, so the fall speed changes over its first second.
                float step = game.tween.sinScaleFloat(elapsed, shortDelay, speed);
                elapsed += RenderThread.frameTime;
                while (step > 0.0f)
                {
                    if (step >= 1.0f)
                    {
                        y += 1.0f;
                    }
                    else
                    {
                        y += step;
                    }
                    step -= 1.0f;
                    // Tests half a cell below the centre. With unit steps, the test first hits
                    // when the tile centre reaches the centre of its landing row.
                    if (isBlocked(this, (int) x, (int) y + cellH / 2))
                    {
                        collided = true;
                        step = 0.0f;
                    }
                }
                // Writes the cell back at the index under its current position. isBlocked has
                // already snapped y for a bottom-edge landing.
                if (collided)
                {
                    int ci = cellIndex((int) x, (int) y);
                    // setCell recomputes the centre from the index, so a tile that stopped a
                    // fraction of a pixel past the centre is squared up on the grid.
                    setCell(ci, kind);
                }
                canvas.drawBitmapScaled(bitmap, x, y, 5, scale);
                return collided;
            }
        }

        /**
         * Draws a short string of digit frames from the score sheet, such as a points popup, after
         * an optional delay, for maxFrame time.
         */
        class TextAnim extends Anim
        {
            int charCount;
            int[] digits;
            int stepX;
            int maxFrame;
            int delay;

            /**
             * kind selects both the sheet row and the motion: 2 slides in horizontally, and any
             * other value fades while rising.
             */
            public TextAnim(String text, int x, int y, int delay, int maxFrame, int kind)
            {
                charCount = 0;
                digits = new int[] { 0,0,0,0,0,0,0 };
                stepX = 0;
                this.maxFrame = maxFrame;
                this.delay = delay;
                frame = 0;
                charCount = text.length();
                this.x = x;
                this.y = y;
                this.kind = kind;
                for (int i = 0; i < charCount; i++)
                {
                    int c = text.charAt(i);
                    if (c == 'x')
                    {
                        digits[i] = 10;
                    }
                    else
                    {
                        // Subtracting 48, the code of '0', turns '0'..'9' into frames 0..9; "48"
                        // becomes 4 and 8. 'x' maps to frame 10. digits holds seven characters.
                        digits[i] = c - 48;
                    }
                }
                stepX = 19;
                // The text is 19 pixels per character. If x + 19 × length runs past the screen
                // width, the digits are drawn leftward from x instead. For example, 3 characters
                // at x = 450 on a 480-wide screen reach 507, so the step becomes -19.
                int endX = (int) this.x;
                for (int i = 0; i < charCount; i++)
                {
                    endX += stepX;
                }
                // Draw right-to-left when the text would run off the screen
                if (endX > GameView.screenWidth)
                {
                    stepX = -19;
                }
            }

            @Override
            public boolean update(SpriteCanvas canvas)
            {
                // The delay counts down by frameTime and nothing is drawn until it has run out.
                if (delay > 0)
                {
                    delay -= RenderThread.frameTime;
                    return false;
                }
                else
                {
                    int sx = (int) x;
                    if (kind == 2)
                    {
                        // Horizontal offset from game.tween.sinOffset over maxFrame; y stays
                        // fixed.
                        sx = (int) (x - game.tween.sinOffset(frame, maxFrame, 180, GameView.screenWidth));
                        for (int i = 0; i < charCount; i++)
                        {
                            canvas.drawAnimFrame(scoreSprite, kind, digits[i], sx, (int) y);
                            sx += stepX;
                        }
                    }
                    else
                    {
                        // The alpha is lowered from 255 by a cosine tween and restored to 0xFF
                        // afterwards, so later draws are not left translucent.
                        canvas.setAlpha(0xFF - game.tween.cosScaledInt(frame, maxFrame, 255));
                        for (int i = 0; i < charCount; i++)
                        {
                            canvas.drawAnimFrame(scoreSprite, kind, digits[i], sx, (int) y - game.tween.sinScaledInt(frame, shortDelay / 2, 10));
                            sx += stepX;
                        }
                        canvas.setAlpha(0xFF);
                    }
                    frame += RenderThread.frameTime;
                    // Finished once frame time reaches maxFrame; the outer loop then removes it.
                    return frame >= maxFrame;
                }
            }
        }

        /**
         * Turns the tile at index into a DropAnim falling at speed, starting from the tile's
         * current position and colour.
         */
        public void moveCellAway(int index, float speed)
        {
            if (status == ResultFieldAction.FIELD_CHK_DELETE ||
                status == ResultFieldAction.FIELD_CHK_CHG ||
                status == ResultFieldAction.FIELD_CHK_DROP)
            {
                if (status != ResultFieldAction.FIELD_CHK_DROP)
                {
                    // In CHK_DELETE or CHK_CHG the event counts as a delete; in CHK_DROP it counts
                    // as a drop. In other states nothing is counted.
                    deleteEvents++;
                }
                else
                {
                    dropEvents++;
                }
            }
            moveAnims.add(new DropAnim(itemBitmaps[cells[index].colorId], cells[index].colorId, cells[index].x, cells[index].y, speed));
            // Clears the slot at once so the falling tile's own old cell does not block it in
            // isBlocked.
            cells[index] = null;
        }

        // Slides the columns left of the cleared ones and feeds in new random columns
        public void addLine()
        {
            // Nothing to do unless the last scan found a fully emptied column.
            if (pendingCols[0] < 0)
            {
                return;
            }
            // New columns start half a cell left of the board and each further one is placed a
            // cell further left, so they enter in a train from offscreen.
            int sx = left - cellW / 2;
            for (int col = pendingCols[0]; col >= 0; col--)
            {
                int[] colors = new int[rows];
                float drawX;
                float drawY;
                // Column 0 has no neighbour to its left, so a fresh random column is made and
                // counted off pendingCols[1].
                if (col == 0)
                {
                    pendingCols[1]--;
                    for (int j = rows - 1; j >= 0; j--)
                    {
                        colors[j] = GameView.randomSeeded.nextInt(4);
                    }
                    drawX = sx;
                    drawY = bottom - cellH / 2;
                    sx -= cellW;
                }
                else
                {
                    // Uses the bottom tile of the left neighbour as the stack's start. If that is
                    // empty, the whole column is empty because tiles have already fallen, and it
                    // is skipped.
                    Cell ref = cells[(rows - 1) * cols + (col - 1)];
                    if (ref == null)
                    {
                        continue;
                    }
                    drawX = ref.x;
                    drawY = ref.y;
                    for (int j = rows - 1; j >= 0; j--)
                    {
                        int si = cols * j + (col - 1);
                        // Lifts the neighbour's normal tiles out of cells so the slide can carry
                        // them. Empty or hint-marked slots become -1 and are not carried.
                        if (cells[si] != null && cells[si].state == 1)
                        {
                            colors[j] = cells[si].colorId;
                            cells[si] = null;
                        }
                        else
                        {
                            colors[j] = -1;
                        }
                    }
                }
                // cellH / 66 pixels per unit of frameTime; with cellH 40 that is about 0.6.
                addColumnSlide(colors, drawX, drawY, cellH / 66.0f);
            }
            // Marks the line as handled, so a second call before the next scan returns at once.
            pendingCols[0] = -1;
            // Adds the remaining new columns. The total matches the number of emptied columns:
            // with 2 emptied, slot 1 is 1; column 0 drops it to 0 and this loop adds one more.
            while (pendingCols[1] >= 0)
            {
                int[] colors = new int[rows];
                for (int j = rows - 1; j >= 0; j--)
                {
                    colors[j] = GameView.randomSeeded.nextInt(4);
                }
                float drawX = sx;
                float drawY = bottom - cellH / 2;
                sx -= cellW;
                addColumnSlide(colors, drawX, drawY, cellH / 66.0f);
                pendingCols[1]--;
            }
        }

        /**
         * Lays out a cols × rows grid in the play area, sizes tiles to fit, and allocates empty
         * cells and per-column arrays. It ends in FIELD_RESTART.
         */
        public void setup(int cols, int rows)
        {
            this.cols = cols;
            this.rows = rows;
            cells = null;
            // Integer division leaves a remainder. For example, a 670-pixel-tall area with 11 rows
            // gives cellH 60 with 10 left over, so the next lines move top down by 5 to centre the
            // grid.
            cellW = (areaRight - left) / cols;
            cellH = (areaBottom - top) / rows;
            int offsetX = (areaRight - left) % cellW / 2;
            if (offsetX > 0)
            {
                left += offsetX;
            }
            right = left + cellW * this.cols;
            int offsetY = (areaBottom - top) % cellH / 2;
            if (offsetY > 0)
            {
                top += offsetY;
            }
            bottom = top + this.rows * cellH;
            // Fits the tile image inside one cell on both axes and never enlarges it. A 60×60 cell
            // with an 80×80 image gives scale 0.75.
            float scaleX = (cellW * 1.0f) / itemBitmaps[0].width;
            float scaleY = (cellH * 1.0f) / itemBitmaps[0].height;
            scale = Math.min(scaleX, scaleY);
            scale = Math.min(1.0f, scale);
            Log.d("size", scaleX + "__" + scaleY);
            // Replaces the grid and both per-column arrays, so any earlier tiles are discarded and
            // the arrays must be re-initialised to -1 before use.
            cells = new Cell[cols * rows];
            lowestRemovedRow = new int[this.cols];
            pendingCols = new int[this.cols];
            status = ResultFieldAction.FIELD_RESTART;
        }

        public void setCell(int index, int colorId)
        {
            // The slot centre comes from the index. With cols 8, index 10 is column 2, row 1: x =
            // left + cellW/2 + 2·cellW and y = top + cellH/2 + cellH.
            cells[index] = new Cell(index, left + cellW / 2 + cellW * (index % cols), top + cellH / 2 + cellH * (index / cols));
            cells[index].width = cellW;
            cells[index].height = cellH;
            cells[index].setColor(colorId);
        }

        // --- Lifecycle ---
        final void restart()
        {
            // restartGame already sets FIELD_RESTART; setting it again here keeps the field
            // waiting for spawns even if restartGame changes.
            restartGame();
            status = ResultFieldAction.FIELD_RESTART;
        }

        // --- Rendering ---
        void draw(SpriteCanvas canvas)
        {
            // Draws the pre-rendered background first, so the tiles cover it.
            canvas.drawBitmapAnchored(boardBitmaps[1], 0, 0, 0);
            // Starts at firstRow and firstCol from the last markGroups pass to skip rows and
            // columns that held no normal tile.
            for (int row = firstRow; row < rows; row++)
            {
                for (int col = firstCol; col < cols; col++)
                {
                    int ci = row * cols + col;
                    if (cells[ci] != null)
                    {
                        cells[ci].drawCell(canvas);
                    }
                }
            }
        }

        // --- State machine update ---
        public void update()
        {
            // Field pipeline, one step per frame: PLAYING waits for input; CHK_DELETE scores and
            // fades the tapped group; CHK_DROP starts falls; ADDLINE waits for the falls and then
            // slides columns; WAIT waits for the slides, relabels groups and decides between
            // PLAYING and GAMEOVER.
            switch (status)
            {
            case FIELD_WAIT:
            {
                // Relabelling must wait until every moving tile has landed, because tiles in
                // flight are not in cells.
                if (moveAnims.size() > 0)
                {
                    break;
                }
                // Labels groups using the bottom-right tile as target. The count it returns is
                // ignored; only the labels and maxGroupId are needed for the check below.
                markGroups(cells[cells.length - 1]);
                // Game over needs two things: no hints are left, and the number of ids handed out
                // (maxGroupId + 1) equals the number of normal cells. In that case every cell got
                // its own id, so no tap can clear a group of 2 or more. The game also waits for
                // moves and fades to finish first.
                if (hintCounter.count < 1 && maxGroupId + 1 == countOf(1))
                {
                    // Holds the game-over decision until the last falls and fades finish, so the
                    // final clear is seen before the result screen.
                    if (moveAnims.size() > 0 || board.fadeAnims.size() > 0)
                    {
                        break;
                    }
                    status = ResultFieldAction.FIELD_GAMEOVER;
                    break;
                }
                else
                {
                    status = ResultFieldAction.FIELD_PLAYING;
                }
            }
            break;
            case FIELD_RESTART:
            {
                // Waits for fillInit's SpawnAnims to fill every slot before accepting input.
                if (moveAnims.size() > 0)
                {
                    break;
                }
                status = ResultFieldAction.FIELD_PLAYING;
                break;
            }
            case FIELD_CHK_DELETE:
            {
                // Labels groups with the tapped tile as target; n is the size of that tile's
                // group.
                int n = markGroups(cells[selectedIndex]);
                if (n >= 2)
                {
                    game.sound.playSound(R.raw.common_select);
                    // Score is 5n² + n. For example, 2 tiles give 22 and 3 tiles give 48.
                    n = (int) (5.0f * (float) n * (float) n + (float) n);
                    // bestBurst keeps the best single clear of this game. The saved field keeps
                    // the best across games and is only raised, never lowered.
                    if (n > board.bestBurst)
                    {
                        board.bestBurst = n;
                        if (n > game.saveData.soundOn)
                        {
                            game.saveData.soundOn = n;
                        }
                    }
                    // Pops the points one cell above the tapped tile; delay 0, lasting 1000,
                    // rising and fading (kind 0).
                    addText((n + ""), (int) cells[selectedIndex].x, (int) cells[selectedIndex].y - cellH, 0, 1000, 0);
                    // Must run before selectedIndex is reset, since it reads the tapped cell's
                    // group. It also fills lowestRemovedRow and pendingCols, which the drop and
                    // add-line steps use.
                    scanColumns(cells[selectedIndex]);
                    scoreDisplay.add(n);
                }
                selectedIndex = -1;
                // A tap on a lone tile costs nothing. lowestRemovedRow is all -1 after the last
                // drop pass and pendingCols[0] is -1 after the last addLine, so CHK_DROP and
                // ADDLINE do nothing.
                status = ResultFieldAction.FIELD_CHK_DROP;
            }
            break;
            case FIELD_CHK_DROP:
            {
                // Starts the falls right after the fades begin, without waiting for the fades to
                // finish.
                dropDeleted();
                status = ResultFieldAction.FIELD_ADDLINE;
            }
            break;
            case FIELD_ADDLINE:
            {
                if (moveAnims.size() > 0)
                {
                    // addLine reads the bottom row to find the columns to slide, so it must wait
                    // until every falling tile has landed.
                    break;
                }
                addLine();
                status = ResultFieldAction.FIELD_WAIT;
            }
            break;
            default:
                break;
            }
        }

        // --- Input ---
        public void onTouchDown(int x, int y)
        {
            // Touches count only in FIELD_PLAYING, so taps during animations are ignored rather
            // than queued.
            if (status != ResultFieldAction.FIELD_PLAYING)
            {
                return;
            }
            selectedIndex = -1;
            inputEnabled = false;
            // Takes the first tile whose box contains the point; a touch outside every tile leaves
            // the field in PLAYING.
            for (int i = 0; i < cells.length; i++)
            {
                if (cells[i] != null && cells[i].hitTest(x, y, 1.0f, 1.0f))
                {
                    selectedIndex = i;
                    break;
                }
            }
            if (selectedIndex < 0)
            {
                return;
            }
            status = ResultFieldAction.FIELD_CHK_DELETE;
        }

        /**
         * Removes any single tile the armed hint is aimed at, whatever its group, for a flat 100
         * points, then goes straight to CHK_DROP and skips CHK_DELETE.
         */
        public void useHintAt(int x, int y)
        {
            if (status != ResultFieldAction.FIELD_PLAYING)
            {
                return;
            }
            selectedIndex = -1;
            inputEnabled = false;
            for (int i = 0; i < cells.length; i++)
            {
                if (cells[i] != null && cells[i].hitTest(x, y, 1.0f, 1.0f))
                {
                    selectedIndex = i;
                    // State 4 keeps the tile out of grouping and marks it for scanColumns(null)
                    // below, which fades every state-4 tile.
                    cells[i].state = 4;
                    addText("100", (int) cells[i].x, (int) cells[i].y - cellH, 0, 1000, 0);
                    scoreDisplay.add(100);
                    // Disarms the hint so the next touch goes to onTouchDown again.
                    hintIndex = -1;
                    hintCounter.decrement();
                    // Runs while status is still PLAYING, so this fade adds to neither
                    // deleteEvents nor dropEvents.
                    scanColumns(null);
                    game.sound.playSound(R.raw.common_select);
                    break;
                }
            }
            // A touch that misses every tile leaves the hint armed and the state unchanged.
            if (selectedIndex < 0)
            {
                return;
            }
            selectedIndex = -1;
            status = ResultFieldAction.FIELD_CHK_DROP;
        }

        /**
         * Like moveCellAway, but the tile shrinks away in place and never returns to the grid.
         */
        public void fadeCell(int index, int duration)
        {
            if (status == ResultFieldAction.FIELD_CHK_DELETE ||
                status == ResultFieldAction.FIELD_CHK_CHG ||
                status == ResultFieldAction.FIELD_CHK_DROP)
            {
                if (status != ResultFieldAction.FIELD_CHK_DROP)
                {
                    deleteEvents++;
                }
                else
                {
                    dropEvents++;
                }
            }
            fadeAnims.add(new FadeAnim(itemBitmaps[cells[index].colorId], cells[index].x, cells[index].y, duration));
            // The slot is emptied at once so the falls started in CHK_DROP can pass through it.
            cells[index] = null;
        }

        // --- Cell operations ---
        public void addColumnSlide(int[] colors, float x, float bottomY, float speed)
        {
            moveAnims.add(new ColumnSlide(colors, x, bottomY, speed));
        }

        public void addText(String text, int x, int y, int delay, int maxFrame, int kind)
        {
            textAnims.add(new TextAnim(text, x, y, delay, maxFrame, kind));
        }

        // Returns true when the moving anim hit the board edge or an occupied cell
        public boolean isBlocked(Anim anim, int x, int y)
        {
            // The bottom edge is tested first and snaps the moving tile to the centre of the
            // bottom row. With bottom 735 and cellH 60, a test point at 735 sets y to 705.
            if (y >= bottom)
            {
                anim.y = bottom - cellH / 2;
                return true;
            }
            boolean blocked = false;
            // Left of the board is open space, so slides entering from offscreen are never blocked
            // there.
            if (x < left)
            {
                return false;
            }
            // Past the right edge the slide is snapped to the centre of the last column.
            if (x > right)
            {
                anim.x = right - cellW / 2;
                return true;
            }
            int ci = cellIndex(x, y);
            try
            {
                if (cells[ci] != null)
                {
                    blocked = true;
                }
            }
            catch (Exception e)
            {
                Log.d("exxxxx", "" + ci);
            }
            return blocked;
        }

        // Fades out the target's group (or the removed cells) and records emptied columns
        public void scanColumns(Cell target)
        {
            // Fades the removed tiles and records, per column, the lowest removed row and whether
            // the column is now empty. A null target removes only state-4 tiles; otherwise it also
            // removes the normal tiles in the target's group.
            for (int i = 0; i < lowestRemovedRow.length; i++)
            {
                lowestRemovedRow[i] = -1;
                pendingCols[i] = -1;
            }
            for (int col = 0; col < cols; col++)
            {
                int emptyCount = 0;
                for (int row = 0; row < rows; row++)
                {
                    int ci = cols * row + col;
                    // Relies on the group labels from the markGroups call just before; a stale
                    // labelling would remove the wrong tiles.
                    boolean removed = (target != null && cells[ci] != null && cells[ci].state == 1 && cells[ci].group == target.group)
                            || (cells[ci] != null && cells[ci].state == 4);
                    if (removed)
                    {
                        fadeCell(ci, 500);
                        lowestRemovedRow[col] = row;
                    }
                    else if (cells[ci] != null)
                    {
                        // A surviving tile does not count toward emptiness.
                        continue;
                    }
                    // emptyCount rises at most once per row, so it reaches rows only on the last
                    // row of a column in which every slot is empty or was removed in this scan.
                    emptyCount++;
                    if (emptyCount >= rows)
                    {
                        pendingCols[1]++;
                        if (pendingCols[0] < col)
                        {
                            pendingCols[0] = col;
                        }
                    }
                }
            }
        }

        public void dropDeleted()
        {
            // For each column, from the lowest removed row upward, sends every remaining normal
            // tile falling. The walk leaves every entry at -1.
            for (int col = 0; col < cols; col++)
            {
                while (lowestRemovedRow[col] >= 0)
                {
                    int ci = lowestRemovedRow[col] * cols + col;
                    if (cells[ci] != null && cells[ci].state == 1)
                    {
                        // The peak speed is 0.8 of a cell height; DropAnim ramps up to it through
                        // the tween.
                        moveCellAway(ci, 0.8f * (float) cellH);
                    }
                    lowestRemovedRow[col]--;
                }
            }
        }

        public int cellIndex(int x, int y)
        {
            // Converts a point to a row-major index. With left 0, top 75, cellW 60, cellH 60 and
            // cols 8, the point (150, 200) gives 2 + 2·8 = 18.
            return (x - left) / cellW + ((y - top) / cellH) * cols;
        }

        // Assigns group ids to connected cells; returns the size of the target's group
        public int markGroups(Cell target)
        {
            // Labels connected tiles in one pass, row by row and left to right, by linking each
            // tile to its left and upper neighbours. With a target only same-coloured neighbours
            // join. For example, with rows A A B / A B B, the A tiles share id 0, and the B tiles,
            // first ids 1 and 2, merge into 1.
            firstCol = 255;
            firstRow = 255;
            int groupId = -1;
            for (int row = 0; row < rows; row++)
            {
                // 255 means the tile on the left is empty or not normal, so a new run starts.
                int prevColor = 255;
                for (int col = 0; col < cols; col++)
                {
                    int ci = cols * row + col;
                    if (cells[ci] == null || cells[ci].state != 1)
                    {
                        prevColor = 255;
                        continue;
                    }
                    firstRow = Math.min(firstRow, row);
                    firstCol = Math.min(firstCol, col);
                    // Row 0 has nothing above, so only the left neighbour can join.
                    if (row != 0)
                    {
                        int above = ci - cols;
                        if (cells[above] != null && cells[above].state == 1 &&
                            (target == null || cells[ci].colorId == cells[above].colorId))
                        {
                            // A tile that starts a new run, one whose left neighbour differs or is
                            // empty, takes the group of the tile above and skips the left test.
                            if (cells[ci].colorId != prevColor && (target != null || prevColor == 255))
                            {
                                // A new run in this row joins the group of the cell above
                                cells[ci].group = cells[above].group;
                                prevColor = cells[ci].colorId;
                                continue;
                            }
                            // The left and upper neighbours meet: merge both groups into the smaller id
                            int leftIndex = ci - 1;
                            int minId = Math.min(cells[leftIndex].group, cells[above].group);
                            int maxId = Math.max(cells[leftIndex].group, cells[above].group);
                            // Renumbers the whole grid up to this tile, so earlier tiles labelled
                            // with the larger id are merged too.
                            for (int i = 0; i < ci; i++)
                            {
                                if (cells[i] != null && cells[i].group == maxId)
                                {
                                    cells[i].group = minId;
                                }
                            }
                            cells[ci].group = minId;
                        }
                    }
                    // Continues a run from the left, or with no target joins any occupied left
                    // neighbour regardless of colour.
                    if (cells[ci].colorId == prevColor || target == null && prevColor != 255)
                    {
                        cells[ci].group = cells[ci - 1].group;
                    }
                    else
                    {
                        groupId++;
                        cells[ci].group = groupId;
                        // With no target, runs in row 0 all share id 0, and a new run in a later
                        // row that would get id 0 is moved to 1, with the counter bumped to match.
                        if (target == null)
                        {
                            if (row == 0)
                            {
                                cells[ci].group = 0;
                            }
                            else if (cells[ci].group == 0)
                            {
                                cells[ci].group++;
                                groupId++;
                            }
                        }
                        prevColor = cells[ci].colorId;
                    }
                }
            }
            int count = 0;
            // Counts only for a target. A null target returns 0, and only the labels and
            // maxGroupId are kept.
            if (target != null)
            {
                for (int i = 0; i < cells.length; i++)
                {
                    if (cells[i] != null && cells[i].state == 1 && cells[i].group == target.group)
                    {
                        count++;
                    }
                }
            }
            // -1 when the grid has no normal tiles.
            maxGroupId = groupId;
            return count;
        }

        public int countOf(int state)
        {
            int n = 0;
            for (int i = 0; i < cells.length; i++)
            {
                if (cells[i] != null && cells[i].state == state)
                {
                    n++;
                }
            }
            return n;
        }

        /**
         * Empties every slot and queues a growing random tile for each one, so the grid fills over
         * 500 after play restarts. It also resets the per-column arrays and the per-game stats.
         */
        public void fillInit()
        {
            int sx = left + cellW / 2;
            int sy = top + cellH / 2;
            for (int i = 0; i < cells.length; i++)
            {
                cells[i] = null;
                int colorId = GameView.randomSeeded.nextInt(4);
                float x = (float) (sx + cellW * (i % cols));
                float y = (float) (sy + cellH * (i / cols));
                moveAnims.add(new SpawnAnim(colorId, x, y, 500));
            }
            // Both arrays start at -1 so the first CHK_DROP and ADDLINE do nothing until a scan
            // fills them.
            for (int i = 0; i < lowestRemovedRow.length; i++)
            {
                lowestRemovedRow[i] = -1;
                pendingCols[i] = -1;
            }
            firstCol = 0;
            firstRow = 0;
            deleteEvents = 0;
            dropEvents = 0;
            bestBurst = 0;
        }

        /**
         * Lets the animation classes, nested one level deeper, reach the scene's game for its
         * tween helpers.
         */
        final ResultActivity outer()
        {
            return ResultActivity.this;
        }
    }

    /**
     * Hint icon and remaining count. state is 0 when idle, 1 when armed by a tap, and -1 once used
     * up. Its draw is empty; the scene calls drawCount instead.
     */
    public class HintCounter extends MovingSprite
    {
        int index;
        int count;
        int idleFrames;
        int pulseFrames;
        float scale;
        int angle;
        BitmapHolder icon;

        public HintCounter(int index, int x, int y, BitmapHolder icon)
        {
            this.index = -1;
            // Starts at 3, but restartGame sets count to 1 for each game.
            count = 3;
            idleFrames = 0;
            pulseFrames = 0;
            scale = 1.0f;
            angle = 0;
            this.index = index;
            this.x = x;
            this.y = y;
            this.icon = icon;
            state = 0;
            width = icon.width;
            height = icon.height;
        }

        @Override
        public boolean isDead(SpriteCanvas canvas)
        {
            return state == 4;
        }

        public void decrement()
        {
            count--;
            // Leaves the armed state; with none left the state becomes -1 and hit ignores further
            // taps.
            state = (count < 1 ? -1 : 0);
        }

        @Override
        public void draw(SpriteCanvas canvas)
        {
        }

        public boolean hit(int x, int y)
        {
            // With no hints left the icon ignores taps, which lets the touch fall through to
            // onTouchDown.
            if (count < 1)
            {
                return false;
            }
            // While armed, any touch reports a hit.
            if (state == 1)
            {
                return true;
            }
            if (hitTest(x, y, 1.0f, 1.0f))
            {
                // Arms the hint. The wobble angle starts at 180, where the sine term is 0.
                angle = 180;
                state = 1;
                return true;
            }
            return false;
        }

        public void drawCount(SpriteCanvas canvas)
        {
            if (state == 1)
            {
                // Wobble the icon while the hint is armed
                canvas.drawBitmapRotated(icon, (int) x, (int) y, 5, (int) x, (int) y, (int) (Math.sin(Math.toRadians(angle)) * 40.0 - 20.0));
                // Rotation is sin(angle)·40 − 20 degrees, swinging between −60 and 20. The angle
                // advances by frameTime/8 per frame and wraps at 360.
                angle += RenderThread.frameTime / 8;
                angle = angle % 360;
            }
            else
            {
                canvas.drawBitmapAligned(icon, x, y, 5);
            }
            canvas.setColor(-1);
            canvas.setTextSizeAndScale(50.0f, 1.0f);
            // Count text sits 30 pixels right of the icon centre, for example "x1".
            canvas.drawTextAligned("x" + count, (int) (x + 30.0f), (int) y, 4);
        }
    }

    /**
     * One grid tile. index, x and y are fixed at its slot's centre by setCell. group is rewritten
     * on every markGroups pass.
     */
    public class Cell extends MovingSprite
    {
        int colorId;
        int index;
        int group;
        int tag;
        float scale;

        public Cell(int index, int x, int y)
        {
            this.index = -1;
            group = 0;
            tag = 0;
            // Reads the outer board field, so a Cell can only be built after initScene has
            // assigned board; setup has already computed the scale by then.
            scale = board.scale;
            this.index = index;
            this.x = x;
            this.y = y;
        }

        public void setColor(int colorId)
        {
            this.colorId = colorId;
        }

        @Override
        public boolean isDead(SpriteCanvas canvas)
        {
            return state == 4;
        }

        @Override
        public void draw(SpriteCanvas canvas)
        {
        }

        public void drawCell(SpriteCanvas canvas)
        {
            // Hint-marked tiles are hidden in the grid draw while their FadeAnim plays.
            if (state == 4)
            {
                return;
            }
            canvas.drawBitmapScaled(itemBitmaps[colorId], x, y, 5, scale);
        }
    }

    /**
     * Placeholder sprite that restartGame activates, sizes to 114 by 50 and centres.
     */
    public class CursorSprite extends MovingSprite
    {
        public CursorSprite()
        {
        }

        @Override
        public boolean isDead(SpriteCanvas canvas)
        {
            return state == 4;
        }

        public void activate()
        {
            state = 1;
        }
    }

    /**
     * Common sprite data. state starts at 1, the value grouping treats as a normal tile. x and y
     * are the centre, which hitTest relies on.
     */
    public abstract class MovingSprite implements Cloneable
    {
        public float x;
        public float y;
        public float width;
        public float height;
        public int layer;
        public int state;
        public int speedMode;
        public int spriteId;
        public float radius;
        public int flags;

        public MovingSprite()
        {
            state = 1;
            speedMode = 1;
            spriteId = -1;
            radius = 2.0f;
            flags = 0;
        }

        public void setPos(int x, int y)
        {
            this.x = (float) x;
            this.y = (float) y;
        }

        /**
         * Centre-based box test widened by half the touch size. A 60-wide tile at x = 100 with a
         * 1×1 touch accepts px from 69.5 to 130.5.
         */
        public boolean hitTest(float px, float py, float touchW, float touchH)
        {
            float hw = width / 2.0f;
            float hh = height / 2.0f;
            return MathUtil.abs(x - px) <= hw + touchW / 2.0f &&
                   MathUtil.abs(y - py) <= hh + touchH / 2.0f;
        }

        public abstract boolean isDead(SpriteCanvas canvas);

        public void draw(SpriteCanvas canvas)
        {
        }
    }

    /**
     * Right-aligned score counter that counts up toward target. digits holds decimal places units
     * first in seven slots, and draw lays them out leftward from x in 36-pixel steps.
     */
    class ScoreDisplay
    {
        int remaining;
        /**
         * value is the number on screen; target is the score so far. The result screen reads
         * target, so the final score does not depend on the count-up finishing.
         */
        int value;
        int[] digits = { 0,0,0,0,0,0,0 };
        int digitCount = 0;
        int divisor = 0;
        int target = 0;
        int countUpTimeLeft = 0;
        int y = 0;
        int x;

        public ScoreDisplay(int x, int y)
        {
            this.x = x;
            this.y = y;
        }

        void reset()
        {
            countUpTimeLeft = 0;
            divisor = 0;
            digitCount = 0;
            target = 0;
            value = 0;
            digits[0] = 0;
            remaining = 0;
            // add(0) rebuilds the digits from the zeroed value, leaving a single "0".
            add(0);
        }

        void add(int amount)
        {
            // Only the goal moves here. A non-zero gain starts a 1000 count-up window, and the
            // digits are rebuilt from the displayed value, not from the new target.
            target += amount;
            if (target != value)
            {
                countUpTimeLeft = 1000;
            }
            else
            {
                countUpTimeLeft = 0;
            }
            // Counts decimal places and leaves divisor at the top place. For 345 the loop exits
            // with digitCount 3 and divisor 100; the next loop then stores 5, 4, 3 in
            // digits[0..2].
            for (digitCount = 1, divisor = 1, remaining = value; remaining > 0; remaining = remaining / 10, divisor *= 10)
            {
                if (remaining / 10 < 1)
                {
                    break;
                }
                digitCount++;
            }
            remaining = value;
            for (int i = digitCount - 1; i >= 0; i--)
            {
                digits[i] = remaining / divisor;
                remaining = remaining % divisor;
                divisor /= 10;
            }
        }

        void draw(SpriteCanvas canvas)
        {
            if (target != value)
            {
                // Count up quickly while far from the target, slowly near it
                int t = target - 500;
                int incr;
                // Adds a full frameTime per frame while more than 500 short of the target and a
                // fifteenth of it after that. From 0 to 600, the fast rate holds until the value
                // passes 100.
                if (value < t)
                {
                    incr = RenderThread.frameTime;
                }
                else
                {
                    incr = RenderThread.frameTime / 15;
                }
                value += incr;
                countUpTimeLeft -= RenderThread.frameTime;
                // Snaps to the target when reached or when the 1000 window set by add runs out, so
                // the count-up never lasts longer than that.
                if (value >= target || countUpTimeLeft < 1)
                {
                    countUpTimeLeft = 0;
                    value = target;
                }
                for (digitCount = 1, divisor = 1, remaining = value; remaining > 0; remaining = remaining / 10, divisor *= 10)
                {
                    if (remaining / 10 < 1)
                    {
                        break;
                    }
                    digitCount++;
                }
                remaining = value;
                for (int i = digitCount - 1; i >= 0; i--)
                {
                    digits[i] = remaining / divisor;
                    remaining = remaining % divisor;
                    divisor /= 10;
                }
            }
            int sx = x;
            int sy = y;
            for (int i = 0; i < digitCount; i++)
            {
                canvas.drawAnimFrame(num0Sprite, 0, digits[i], sx, sy);
                sx -= 36;
            }
        }
    }

    class Counter
    {
    }

    /**
     * Field steps. Board.update handles WAIT, RESTART, CHK_DELETE, CHK_DROP and ADDLINE; PLAYING
     * is set there and read by the input methods, and GAMEOVER is read by the scene. Other values
     * fall to the default case and do nothing.
     */
    public enum ResultFieldAction
    {
        FIELD_NOUSE, FIELD_WAIT, FIELD_PLAYING, FIELD_CHK_DELETE, FIELD_CHK_DELETE2,
        FIELD_CHK_CHG, FIELD_CHK_DROP, FIELD_CHK_DROP2, FIELD_CHK_DOWN, FIELD_SENDED,
        FIELD_ADDLINE_INIT, FIELD_ADDLINE, FIELD_SUB_LINE, FIELD_WON, FIELD_GAMEOVER,
        FIELD_RESTART, FIELD_STATUS_MAX
    }

    abstract class Timeline
    {
        int posX;
        int posY;
        int value;
        int time;
        int state;

        public Timeline()
        {
            value = 0;
            time = 0;
            state = 0;
        }

        // --- Lifecycle ---
        public void start(int decrement)
        {
            // Starts only from idle state 0, spending decrement from time once; repeated calls
            // while running do nothing.
            if (state == 0)
            {
                time -= decrement;
                state = 1;
            }
        }

        public void setPosition(int x, int y)
        {
            posX = x;
            posY = y;
        }
    }

    /**
     * One 3000-long run per start. Trace: reset(0, 1) gives time 1, state 0; start(1) gives time
     * 0, state 1; after longDelay time is not above 0, so state becomes -1 and the scene stops
     * drawing button 0.
     */
    class CountdownTimer extends Timeline
    {
        int progress;
        int duration;
        int elapsed;

        public CountdownTimer(int value, int time)
        {
            progress = 0;
            this.value = value;
            this.time = time;
            state = 0;
            duration = longDelay;
            elapsed = 0;
        }

        boolean update(SpriteCanvas canvas)
        {
            if (state == -1)
            {
                return true;
            }
            if (state == 1)
            {
                // progress follows a tween up to 360 over the run.
                progress = game.tween.sinScaledInt(elapsed, duration, 360);
                elapsed += RenderThread.frameTime;
                if (elapsed > duration)
                {
                    elapsed = 0;
                    if (time > 0)
                    {
                        state = 0;
                    }
                    else
                    {
                        state = -1;
                    }
                }
            }
            return false;
        }

        public void reset(int value, int time)
        {
            this.value = value;
            this.time = time;
            state = 0;
            duration = longDelay;
            elapsed = 0;
        }
    }

    /**
     * The order matters. init must set up the base scene before initScene, which loads assets,
     * builds the board and reads startPhase.
     */
    public ResultActivity(GameView gameView, Handler handler)
    {
        cursor = new CursorSprite();
        itemBitmaps = new BitmapHolder[4];
        sprites = new ArrayList<>();
        screenWidth = 800;
        screenHeight = 480;
        inputListener = new ResultViewCloseListener(this);
        spinCount = 0;
        nextLevelScore = 0;
        bonusScore = 0;
        timeText = "0.0";
        timeScale = 1.0f;
        lastEvent = 0;
        targetFps = 60;
        frameScore = 0;
        restartFlag = 0;
        resetCount = 0;
        offsets = new float[][]{{0.0f, 0.0f}, {0.0f, 0.0f}, {0.0f, 0.0f}, {0.0f, 0.0f}, {0.0f, 0.0f}, {0.0f, 0.0f},
                {0.0f, 0.0f}, {0.0f, 0.0f}, {0.0f, 0.0f}, {0.0f, 0.0f}};
        firstRun = true;
        // The screen-size fields set above are used only for the cursor position in restartGame.
        init(gameView, handler);
        initScene();
    }

    @Override
    public void onInput(Sprite button)
    {
        // keys[5] latches one button event. The button's id goes into code for the scene
        // update to dispatch, and further presses are dropped until the update clears the latch.
        KeyInput.KeyEntry[] keys = game.keyInput.entries;
        if (keys[5].pressed)
        {
            return;
        }
        button.xfermode = SpriteCanvas.dstOutMode;
        keys[0].pressed = false;
        keys[5].pressed = true;
        keys[5].code = button.id;
    }

    /**
     * Finds the state with this ordinal; an ordinal with no match leaves state unchanged.
     */
    public void setStateById(int ordinal)
    {
        for (int i = 0; i < ResultState.values().length; i++)
        {
            if (ResultState.values()[i].ordinal() == ordinal)
            {
                state = ResultState.values()[i];
                break;
            }
        }
    }

    void drawBoard(SpriteCanvas canvas)
    {
        board.draw(canvas);
    }

    @Override
    public boolean handleTouch(Sprite button)
    {
        KeyInput.KeyEntry[] keys = game.keyInput.entries;
        // Accepts only a touch that is down while the button bar is not busy and this button is
        // active.
        if (!(keys[0].pressed && !game.buttons.busy && button.active))
        {
            return false;
        }
        if (!keys[0].pressed)
        {
            return false;
        }
        // The down point must lie inside the button rectangle, edges included; on a hit the
        // pressed image is shown.
        if (!(keys[0].downX >= button.left && keys[0].downX <= button.right &&
              keys[0].downY >= button.top && keys[0].downY <= button.bottom))
        {
            return false;
        }
        button.frame = 1;
        button.currentImage = button.pressedImage;
        return true;
    }

    /**
     * Resets the whole game. It needs countdown, board, hintCounter and scoreDisplay from
     * initScene and game.buttons.buttons[0] from the button setup, and it ends with the field in
     * FIELD_RESTART, waiting for fillInit's spawns.
     */
    public void restartGame()
    {
        countdown.reset(0, 1);
        waitFrames = 0;
        spinCount = 0;
        nextLevelScore = 0;
        bonusScore = 0;
        timeText = "0.0";
        timeScale = 1.0f;
        lastEvent = 0;
        targetFps = 60;
        frameScore = 0;
        restartFlag = 1;
        firstRun = true;
        boardBottom = 2000;
        speedFactor = 3.0f;
        score = 0;
        dropCount = 5;
        startCount = 5;
        maxCount = 10;
        timeLimit = 5000;
        chainCount = 0;
        resetFrame = 0;
        startFrame = 1000;
        // level counts games started since initScene: the first restart makes it 1, and each later
        // one also bumps levelsPlayed.
        levelUp();
        cursor.activate();
        cursor.width = 114.0f;
        cursor.height = 50.0f;
        cursor.layer = 0;
        cursor.setPos(screenWidth / 2, screenHeight / 2);
        sprites.clear();
        // Drops leftover animations before fillInit queues fresh spawns, so no old tile can land
        // in the new grid.
        board.fadeAnims.clear();
        board.moveAnims.clear();
        board.textAnims.clear();
        countdown.setPosition(game.buttons.buttons[0].centerX, game.buttons.buttons[0].centerY);
        scoreDisplay.reset();
        board.fillInit();
        board.status = ResultFieldAction.FIELD_RESTART;
        // Each game gets one hint, whatever HintCounter's constructor set.
        hintCounter.count = 1;
    }

    /**
     * Bumps level on every call; levelsPlayed counts only calls after the first.
     */
    void levelUp()
    {
        level++;
        if (level > 1)
        {
            levelsPlayed++;
        }
    }

    void drawStage(SpriteCanvas canvas, int mode)
    {
        // Mode 0 clears to black, mode 1 adds a level and next-score line at the top centre, and
        // mode 2 draws the score counter.
        if (mode == 0)
        {
            canvas.setColor(0xFF000000);
            canvas.fillRect(0, 0, GameView.screenWidth, GameView.screenHeight);
        }
        else if (mode == 1)
        {
            canvas.setColor(0xFF000000);
            canvas.fillRect(0, 0, GameView.screenWidth, GameView.screenHeight);
            canvas.setColor(0xFFFFFFFF);
            canvas.setTextSizeAndScale(15.0f, 1.0f);
            String text = game.context.getString(R.string.garmelio_level) + " " + level + " "
                    + game.context.getString(R.string.garmelio_next) + " " + nextLevelScore;
            canvas.drawTextAligned(text, GameView.centerX, 0, 1);
        }
        else if (mode == 2)
        {
            canvas.setColor(0xFF000000);
            canvas.fillRect(0, 0, GameView.screenWidth, GameView.screenHeight);
            scoreDisplay.draw(canvas);
        }
    }

    public void initScene()
    {
        sceneCounter = 0;
        state = ResultState.GAME_LOGO;
        firstFrame = true;
        // Loads the saved settings before anything reads them: the Board constructor picks the
        // sound and quality button images from game.saveData.
        game.database.open();
        game.database.loadInto(game.saveData);
        game.database.close();
        level = 0;
        levelsPlayed = 0;
        score = 0;
        countdown = new CountdownTimer(0, 1);
        scoreDisplay = new ScoreDisplay(GameView.screenWidth - 50, 10);
        statsHelper = new Counter();
        // Item and special images must be loaded before new Board(), whose setup sizes tiles from
        // itemBitmaps[0] and whose constructor passes specialBitmap to the HintCounter.
        itemBitmaps[0] = graphics.loadBitmapResource(R.drawable.garmelio_item_0, game.bitmapListener);
        itemBitmaps[1] = graphics.loadBitmapResource(R.drawable.garmelio_item_1, game.bitmapListener);
        itemBitmaps[2] = graphics.loadBitmapResource(R.drawable.garmelio_item_2, game.bitmapListener);
        itemBitmaps[3] = graphics.loadBitmapResource(R.drawable.garmelio_item_3, game.bitmapListener);
        specialBitmap = graphics.loadBitmapResource(R.drawable.garmelio_special_1, game.bitmapListener);
        num0Sprite = graphics.createSprite();
        num0Sprite.model = graphics.loadSprite(R.raw.garmelio_num0, game.spriteCache);
        num0Sprite.bitmap = graphics.loadBitmapResource(R.drawable.garmelio_num0, game.bitmapListener);
        num1Sprite = graphics.createSprite();
        num1Sprite.model = graphics.loadSprite(R.raw.garmelio_num1, game.spriteCache);
        num1Sprite.bitmap = graphics.loadBitmapResource(R.drawable.garmelio_num1, game.bitmapListener);
        scoreSprite = graphics.createSprite();
        scoreSprite.model = graphics.loadSprite(R.raw.garmelio_score, game.spriteCache);
        scoreSprite.bitmap = graphics.loadBitmapResource(R.drawable.garmelio_score, game.bitmapListener);
        mcSprite = graphics.createSprite();
        mcSprite.bitmap = graphics.loadBitmapResource(R.drawable.garmelio_mcsprite, game.bitmapListener);
        mcSprite.model = graphics.loadSprite(R.raw.garmelio_mcsprite, game.spriteCache);
        SpriteCanvas.setAnimFrame(mcSprite, 1, -1);
        mcSprite.scaleAll(4.0f);
        mcSprite.scaleAt(8, 4.0f);
        mcSprite.scaleAt(11, 4.0f);
        mcSprite.scaleAt(14, 4.0f);
        board = new Board();
        // Jump straight to a scene state requested by the render thread
        int startState = GameView.renderThread.startPhase;
        // A non-zero startPhase overrides the default GAME_LOGO and is cleared, so it applies to
        // this one scene start only; 4 selects GAME_CUTIN.
        if (startState != 0)
        {
            firstFrame = true;
            frameTimer = 0;
            setStateById(startState);
            GameView.renderThread.startPhase = 0;
        }
        game.sound.playMusic(R.raw.garmelio_title);
        game.sound.startMusic(true);
        game.buttons.add(10, 100, 1, 0, 0, 1,
                              graphics.loadBitmapResource(R.drawable.garmelio_exit_up, game.bitmapListener),
                              graphics.loadBitmapResource(R.drawable.garmelio_exit_dn, game.bitmapListener));
        // Four text entries with ids 20 to 23 are registered at the same position, (centerX, 400).
        game.buttons.addText(game, 20, game.context.getString(R.string.garmelio_shop), 40, -1, -16777216, GameView.centerX, 400, 5);
        game.buttons.addText(game, 21, game.context.getString(R.string.garmelio_maxmp), 40, -1, -16777216, GameView.centerX, 400, 5);
        game.buttons.addText(game, 22, game.context.getString(R.string.garmelio_reload), 40, -1, -16777216, GameView.centerX, 400, 5);
        game.buttons.addText(game, 23, game.context.getString(R.string.garmelio_back), 40, -1, -16777216, GameView.centerX, 400, 5);
        game.activity.loadInterstitial();
    }

    @Override
    public void onResume()
    {
        game.sound.saveTrackStates();
        game.sound.resumePaused();
    }

    @Override
    public boolean update()
    {
        // One frame per call. The result is always true.
        switch (state)
        {
        case APP_INIT:
        {
            graphics.setColor(0xFF0033CC);
            graphics.fillRect(0, 0, GameView.screenWidth, GameView.screenHeight);
            graphics.setColor(0xFFFF0000);
            graphics.fillRect(0, 10, 50, 50);
        }
        break;
        case GAME_LOGO:
        {
            drawBoard(graphics);
            if (firstFrame)
            {
                // Fades in from black over 1000 while the board is drawn behind.
                graphics.setARGB((int) (255.0f - game.tween.sinScaleFloat(frameTimer, 1000, 255)), 0, 0, 0);
                graphics.fillRect(0, 0, GameView.screenWidth, GameView.screenHeight);
                graphics.setAlpha(0xFF);
                frameTimer += RenderThread.frameTime;
                if (frameTimer > 1000)
                {
                    firstFrame = false;
                    frameTimer = 0;
                }
            }
            else
            {
                frameTimer += RenderThread.frameTime;
                // On the next frame, starts a new game, blacks out the snapshot canvas and enters
                // GAME_START.
                if (frameTimer > 0)
                {
                    restartGame();
                    drawStage(snapshotCanvas, 0);
                    firstFrame = true;
                    frameTimer = startFrame;
                    state = ResultState.GAME_START;
                }
            }
        }
        break;
        case GAME_INIT:
            state = ResultState.GAME_START;
            break;
        case GAME_CUTIN:
        case GAME_START:
        {
            // The field steps before the draw, so a state change shows in the same frame; the
            // animation lists are advanced after the board so moving tiles draw on top.
            board.update();
            drawBoard(graphics);
            drawOverlay(graphics);
            frameScore = 0;
            for (int i = 0; i < sprites.size(); i++)
            {
                MovingSprite sp = sprites.get(i);
                if (sp.isDead(graphics))
                {
                    // Stepping i back after a removal keeps the next element from being skipped.
                    i--;
                    sprites.remove(sp);
                }
                else
                {
                    sp.draw(graphics);
                }
            }
            for (int i = 0; i < board.moveAnims.size(); i++)
            {
                Board.Anim anim = board.moveAnims.get(i);
                if (anim.update(graphics))
                {
                    i--;
                    board.moveAnims.remove(anim);
                }
            }
            for (int i = 0; i < board.fadeAnims.size(); i++)
            {
                Board.Anim anim = board.fadeAnims.get(i);
                if (anim.update(graphics))
                {
                    i--;
                    board.fadeAnims.remove(anim);
                }
            }
            for (int i = 0; i < board.textAnims.size(); i++)
            {
                Board.Anim anim = board.textAnims.get(i);
                if (anim.update(graphics))
                {
                    i--;
                    board.textAnims.remove(anim);
                }
            }
            hintCounter.drawCount(graphics);
            // Button 0 and the countdown are drawn and updated only until the countdown ends.
            if (countdown.state != -1)
            {
                game.buttons.draw(graphics, 0);
                countdown.update(graphics);
            }
            game.buttons.draw(graphics, 10);
            game.buttons.draw(graphics, 30);
            game.buttons.draw(graphics, 31);
            // Ends the frame here: the score and input are skipped and GAME_RESULT takes over,
            // with its timer reset for the panel animation.
            if (board.status == ResultFieldAction.FIELD_GAMEOVER)
            {
                graphics.setColor(0x88000000);
                graphics.fillRect(0, 0, GameView.screenWidth, GameView.screenHeight);
                setState(ResultState.GAME_RESULT);
                captureFrame = true;
                firstFrame = true;
                frameTimer = 0;
                break;
            }
            scoreDisplay.draw(graphics);
            KeyInput.KeyEntry[] keys = game.keyInput.entries;
            // Handles one latched button per frame and then breaks, so a board touch in that same
            // frame is not processed.
            if (keys[5].pressed)
            {
                switch (keys[5].code)
                {
                case 0:
                    // Button 0 works only while the countdown is idle; starting it switches to
                    // GAME_CUTIN, which runs the same frame code as GAME_START.
                    if (countdown.state == 0)
                    {
                        firstFrame = true;
                        waitFrames = 0;
                        countdown.start(1);
                        setState(ResultState.GAME_CUTIN);
                        captureFrame = true;
                        graphics.setColor(0x88000000);
                        graphics.fillRect(0, 0, GameView.screenWidth, GameView.screenHeight);
                        graphics.setAlpha(0xFF);
                    }
                    break;
                case 1:
                    break;
                case 10:
                    captureFrame = true;
                    // Button 10 notifies the activity and pauses; the pause state then waits for
                    // code 1000 or 1001 in keys[5].
                    game.notifyActivity(0);
                    setState(ResultState.GAME_PAUSE);
                    break;
                case 30:
                    // Toggles sound, keeps ratio in the save data matched at 0 or 1, swaps the
                    // button image and writes the save data at once.
                    if (game.sound.soundEnabled)
                    {
                        game.saveData.ratio = 0.0f;
                        game.sound.stopMusic();
                        game.sound.soundEnabled = false;
                        game.buttons.buttons[30].normalImage = graphics.loadBitmapResource(R.drawable.sound_off, game.bitmapListener);
                    }
                    else
                    {
                        game.saveData.ratio = 1.0f;
                        game.sound.soundEnabled = true;
                        game.sound.startMusic(true);
                        game.buttons.buttons[30].normalImage = graphics.loadBitmapResource(R.drawable.sound_on, game.bitmapListener);
                    }
                    game.buttons.buttons[30].currentImage = game.buttons.buttons[30].normalImage;
                    game.database.open();
                    game.database.save(game.saveData);
                    game.database.close();
                    break;
                case 31:
                    // Toggles between the low and high paint options, swaps the image, and saves
                    // the choice.
                    if (game.saveData.unlockLevel == 0)
                    {
                        game.saveData.unlockLevel = 1;
                        graphics.setPaintOptions(false, false);
                        game.buttons.buttons[31].normalImage = graphics.loadBitmapResource(R.drawable.low, game.bitmapListener);
                    }
                    else
                    {
                        graphics.setPaintOptions(true, true);
                        game.saveData.unlockLevel = 0;
                        game.buttons.buttons[31].normalImage = graphics.loadBitmapResource(R.drawable.high, game.bitmapListener);
                    }
                    game.buttons.buttons[31].currentImage = game.buttons.buttons[31].normalImage;
                    game.database.open();
                    game.database.save(game.saveData);
                    game.database.close();
                    break;
                default:
                    break;
                }
                game.sound.playSound(R.raw.common_select);
                // Clears the latch so onInput can accept the next button, and frees the button
                // bar.
                game.buttons.busy = false;
                keys[5].pressed = false;
                keys[2].pressed = false;
                break;
            }
            if (keys[0].pressed)
            {
                int touchX = keys[0].downX;
                int touchY = keys[0].downY;
                // With no hint armed, a touch on the hint icon arms it and any other touch goes to
                // the board; once armed, the next touch spends the hint.
                if (board.hintIndex < 0)
                {
                    if (hintCounter.hit(touchX, touchY))
                    {
                        game.sound.playSound(R.raw.common_select);
                        board.hintIndex = hintCounter.index;
                    }
                    else
                    {
                        board.onTouchDown(touchX, touchY);
                    }
                }
                else
                {
                    board.useHintAt(touchX, touchY);
                }
            }
            break;
        }
        case GAME_MAIN:
        {
            drawBoard(graphics);
            break;
        }
        case GAME_PAUSE:
        {
            // Shows the captured snapshot while the pause dialog is up.
            graphics.canvas.drawBitmap(snapshotCanvas.buffer, 0.0f, 0.0f, graphics.paint);
            KeyInput.KeyEntry[] keys = game.keyInput.entries;
            if (keys[5].pressed)
            {
                switch (keys[5].code)
                {
                case 1000:
                    // Stores 4 so the next scene start, through setStateById, opens at GAME_CUTIN.
                    GameView.renderThread.startPhase = 4;
                    GameView.renderThread.startScene(RenderThread.SceneEvent.EVT_LOGO);
                    break;
                case 1001:
                    // Resuming from GAME_END, reached through its result dialog, goes to
                    // GAME_INIT, which moves on to GAME_START; otherwise play resumes in the state
                    // before the pause.
                    if (prevState == ResultState.GAME_END)
                    {
                        state = ResultState.GAME_INIT;
                    }
                    else
                    {
                        drawStage(snapshotCanvas, 0);
                        state = prevState;
                    }
                    break;
                default:
                    break;
                }
                game.activity.removeDialog(0);
                game.keyInput.entries[5].pressed = false;
                game.buttons.busy = false;
            }
            break;
        }
        case GAME_END:
        {
            graphics.canvas.drawBitmap(snapshotCanvas.buffer, 0.0f, 0.0f, graphics.paint);
            // Waits 1000 over the snapshot, then shows the result dialog on the UI thread and
            // pauses. prevState becomes GAME_END, so code 1001 from the dialog leads to GAME_INIT.
            if (frameTimer >= 1000)
            {
                firstFrame = false;
                frameTimer = 0;
                game.activity.runOnUiThread(new ShowResultDialogTask(this));
                prevState = state;
                state = ResultState.GAME_PAUSE;
                break;
            }
            else
            {
                frameTimer += RenderThread.frameTime;
                break;
            }
        }
        case GAME_NETRESULT:
        {
            graphics.setColor(0xFF000000);
            graphics.fillRect(0, 0, GameView.screenWidth, GameView.screenHeight);
            if (firstFrame)
            {
                // Fades the snapshot out over 1000; at frameTimer 500 the alpha is 255 − 127 =
                // 128.
                graphics.setAlpha(0xFF - (frameTimer * 0xFF) / 1000);
                graphics.canvas.drawBitmap(snapshotCanvas.buffer, 0.0f, 0.0f, graphics.paint);
                frameTimer += RenderThread.frameTime;
                if (frameTimer > 1000)
                {
                    graphics.setAlpha(0xFF);
                    firstFrame = false;
                    frameTimer = 0;
                }
                break;
            }
            // Leaves once the field is back in FIELD_RESTART.
            if (board.status == ResultFieldAction.FIELD_RESTART)
            {
                setState(ResultState.GAME_INIT);
                firstFrame = true;
                frameTimer = 0;
            }
            break;
        }
        case GAME_RESULT:
        {
            graphics.canvas.drawBitmap(snapshotCanvas.buffer, 0.0f, 0.0f, graphics.paint);
            if (firstFrame)
            {
                // Slide in the mascot and grow the result panel
                graphics.advanceAnim(mcSprite, GameView.screenWidth - game.tween.sinScaledInt(frameTimer, 1000, 430), 200);
                scoreDisplay.draw(graphics);
                graphics.setColor(0x99000000);
                graphics.drawRoundRect(GameView.centerX - 150,
                                       game.tween.sinScaledInt(frameTimer, 2000, GameView.centerY - 50) - 300,
                                       300, game.tween.sinScaledInt(frameTimer, 2000, 300), 50.0f, 50.0f, Paint.Style.FILL);
                graphics.setAlpha(0xFF);
                frameTimer += RenderThread.frameTime;
                if (frameTimer > 2000)
                {
                    // Takes the target rather than the displayed value, so the final score counts
                    // even if the count-up has not finished.
                    score = scoreDisplay.target;
                    firstFrame = false;
                    frameTimer = 0;
                    graphics.setAlpha(0xFF);
                    // The summary string reports deleteEvents as "FW" and the best single clear as
                    // "Burst".
                    game.activity.startNetRank(game.dbName, game.version, 3, game.saveData.lastRank, game.saveData.playerName, score, level, "FW " + board.deleteEvents + " Burst " + board.bestBurst, "BGID", "2131165308");
                    game.activity.showInterstitial();
                }
            }
            else
            {
                graphics.advanceAnim(mcSprite, GameView.screenWidth - 430, 200);
                scoreDisplay.draw(graphics);
                graphics.setColor(0x99000000);
                graphics.drawRoundRect(GameView.centerX - 150, GameView.centerY - 350, 300, 300, 50.0f, 50.0f, Paint.Style.FILL);
                graphics.setColor(-1);
                graphics.setTextSizeAndScale(40.0f, 1.0f);
                graphics.drawTextAligned(game.context.getString(R.string.garmelio_result), GameView.centerX, GameView.centerY - 350, 1);
                graphics.setTextSizeAndScale(30.0f, 1.0f);
                graphics.drawTextAligned(game.context.getString(R.string.garmelio_ballcount) + " " + board.bestBurst, GameView.centerX, GameView.centerY - 230, 1);
                graphics.drawTextAligned(game.context.getString(R.string.garmelio_score) + " : " + score, GameView.centerX, GameView.centerY - 150, 1);
                graphics.setTextSizeAndScale(20.0f, 1.0f);
                graphics.drawTextAligned(game.context.getString(R.string.garmelio_end_info), GameView.centerX, GameView.centerY + 140 - 200, 9);
                // Any touch restarts. board.restart runs restartGame and leaves the field in
                // FIELD_RESTART, and the scene goes through GAME_INIT to GAME_START.
                if (game.keyInput.entries[0].pressed)
                {
                    game.viewState.level = level;
                    game.viewState.score = score;
                    board.restart();
                    setState(ResultState.GAME_INIT);
                    captureFrame = true;
                    firstFrame = true;
                    frameTimer = 0;
                }
            }
        }
        break;
        default:
            break;
        }
        return true;
    }

    public void drawOverlay(SpriteCanvas canvas)
    {
    }

    /**
     * Keeps the previous state, which the pause dialog's resume path returns to.
     */
    public void setState(ResultState newState)
    {
        prevState = state;
        state = newState;
    }

    @Override
    public void onPause()
    {
        game.sound.pauseAll();
    }

    void removeRankView()
    {
        // Does nothing without a rank view; otherwise the view is removed on the UI thread, where
        // Android requires view changes to run.
        if (rankView == null)
        {
            return;
        }
        game.activity.runOnUiThread(new RemoveResultViewTask(this));
    }

    @Override
    public void release()
    {
        // Saves the settings first, while game.saveData is still available.
        game.database.open();
        game.database.save(game.saveData);
        game.database.close();
        if (rankView != null)
        {
            removeRankView();
        }
        rankView = null;
        cursor = null;
        num0Sprite = null;
        num1Sprite = null;
        scoreSprite = null;
        mcSprite = null;
        specialBitmap = null;
        resultBitmap = null;
        panelBitmap = null;
        itemBitmaps = null;
        inputListener = null;
        // Board.release must run before the reference is cleared, because it needs the board's own
        // lists.
        board.release();
        board = null;
        countdown = null;
        scoreDisplay = null;
        sprites.clear();
        sprites = null;
        game.spriteCache.clear();
        game.bitmapListener.clear();
        game.buttons.clear();
        game.sound.stopAll();
        graphics.restoreCanvas();
        snapshotCanvas.restoreCanvas();
    }
}
