/*
 * Abstract game surface that receives SurfaceHolder callbacks and gathers what a running game
 * works with: back and front sprite canvases, key input, a sprite slot pool, a bitmap listener,
 * sound, a controller, a tween and a network client. The constructor only forwards the context and
 * attributes to SurfaceView, so every other field stays null, zero or at its initializer until it
 * is assigned.
 */
package app.engine;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Display;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import java.util.Random;

/**
 * Base surface view for the game; the logical screen size and centre, the surface size, the scale
 * and the random sources are static, so all instances share them.
 */
public abstract class GameView extends SurfaceView implements SurfaceHolder.Callback {
    public static int screenWidth;
    public static int surfaceWidth;
    public static int surfaceHeight;
    public static int screenHeight;
    public static int centerX;
    public static int centerY;
    public static MathUtil mathUtil;
    public static float scaleX;
    public static float scaleY;
    /**
     * The seeded generator takes the current time as its seed, and the plain one uses the default
     * constructor, so both sequences differ from run to run.
     */
    public static Random randomSeeded = new Random(System.currentTimeMillis());
    public static Random plainRandom = new Random();

    public String dialogUrl;
    public String dialogMessage;
    public Context context;
    public AttributeSet attributes;
    public SurfaceHolder holder;
    public ArcTween tween;
    public Display display;
    public SpriteCanvas backCanvas;
    public SpriteCanvas frontCanvas;
    public KeyInput keyInput;
    public ModelFactory.SlotPool spriteCache;
    public BitmapListener bitmapListener;
    public Controller controller;
    public SoundManager sound;
    public int x;
    public int y;
    public String dialogTitle;
    public SocketClient netClient = null;
    public boolean running = true;

    public GameView(Context ctx, AttributeSet attrs) {
        super(ctx, attrs);
    }
}
