/*
 * Render loop thread for the game surface. Each pass locks the surface canvas and, unless paused,
 * draws a frame when the window is focused and a scene is ready; drawFrame feeds queued inputs to
 * the scene, updates it and scales mainLayer onto the canvas. Scenes change through startScene and
 * endScene, which share game.scene and nextEvent, while pauseScene and resumeScene toggle paused
 * and sceneReady. mainLayer and overlayLayer must be set before start.
 */
package com.garmelio;

import android.graphics.Canvas;
import android.graphics.Rect;
import android.os.Handler;
import android.util.Log;
import android.view.SurfaceHolder;

import app.engine.SpriteCanvas;

import java.util.logging.Level;
import java.util.logging.Logger;

public class RenderThread extends Thread {
	public long startTime;
	public long endTime;
	/**
	 * Milliseconds for the last frame plus one, so 16 ms of work gives 17.
	 */
	public static int frameTime = 1;

	// rendering info
	public static long totalFrameTime;

	public enum SceneEvent {
		EVT_NONE, EVT_LOGO, EVT_MAINMENU, 
		EVT_EVENT, EVT_NETWORK,EVT_SELECTGAME , EVT_GAME1, EVT_GAME2, EVT_GAME3, EVT_GAME4, EVT_INFO,
		EVT_END, EVT_MAX
	};

	public int startPhase = 0;
	
	private SurfaceHolder surfaceHolder;

	public boolean running;
	public Handler handler;

	public SceneEvent currentEvent;
	public SceneEvent nextEvent;
	public GameView game;
	public SpriteCanvas mainLayer;
	public SpriteCanvas overlayLayer;
	public boolean paused;
	/**
	 * Drawing gate: startScene and resumeScene set it to 1, and pauseScene and a scene replacement
	 * reset it to 0.
	 */
	int sceneReady =0 ;

	/**
	 * The start scene depends on infoFirst. If a scene already exists, no new one is queued and
	 * the thread starts paused, so surfaceChanged resumes that scene.
	 */
	public RenderThread(SurfaceHolder surfaceHolder, GameView game) {
		this.game = game;
		this.surfaceHolder = surfaceHolder;
		this.handler = game.activity.handler;
		this.currentEvent = game.infoFirst?SceneEvent.EVT_INFO : SceneEvent.EVT_LOGO;
		this.nextEvent = SceneEvent.EVT_NONE;
		paused = false;
		if( game.scene != null)
		{
			this.currentEvent = nextEvent = SceneEvent.EVT_NONE;
			paused = true;
		}
		
		
		
		setName(RenderThread.class.getName());
	}

	private void drawFrame(Canvas canvas) {
		// Inputs are applied before update, and nothing is drawn on a frame where update returns
		// false.
		game.scene.processInputs();
		if (game.scene.update()) {

			/* draw buffer lcd */
			if (game.keyInput.entries[0].pressed)
			{
				game.keyInput.entries[0].pressed = false;
			}
			// Key entries 0 and 2 are reset to not pressed after every update that returns true.
			game.keyInput.entries[2].pressed = false; 
			
			// Copies the main layer into the overlay layer only on the frame the scene is flagged
			// with captureFrame, then clears the flag so the copy happens once.
			if (game.scene.captureFrame) {
				Log.d(toString(), "save lcd");
				game.scene.captureFrame = false;
				overlayLayer.drawCanvasLayer(mainLayer, 0, 0, GameView.screenWidth, GameView.screenHeight);
			}
			
			// Scales the buffer from the logical size (screenWidth by screenHeight, e.g. 480x800) to the
			// surface size.
			canvas.drawBitmap(mainLayer.buffer, new Rect(0, 0, GameView.screenWidth, GameView.screenHeight),
					new Rect(0, 0, game.surfaceWidth, game.surfaceHeight), mainLayer.paint);

		}
	}

	public void onSizeChanged(int w, int h) {
	}
	
	/**
	 * Releases and clears the scene. If nextEvent holds a real event, that scene is started and
	 * nextEvent set to null; otherwise the loop is told to stop.
	 */
	public void endScene(int a0,int a1,int a2,int a3)
	{		
		Log.d( game.scene + "End Scene error" , "emd =" );
		
		if (game.scene != null) {
			try {
				game.scene.release();
				java.lang.System.gc();
			} catch (Exception e) {
				Log.d( game.scene + "End Scene error" , "e =" + e );

			}
		}

		game.scene = null;

		if (game.scene == null && nextEvent != null
				&& nextEvent != SceneEvent.EVT_NONE) {
			startScene(nextEvent);
			nextEvent = null;
			java.lang.System.gc();
			return;
		}

		setRunning(false);
	}  

	public void startScene(SceneEvent event)
	{
		// With a scene active, the event is stored as nextEvent, and endScene releases the old
		// scene and calls back here with game.scene null.
		if (game.scene != null)
		{
			sceneReady = 0;
			System.out.println(game.scene +" Running init-=--------------" + event);				
			nextEvent = event ; 
			endScene( 0,0,0,0);
			return;
		}
		
		if( event == null)
		{
			System.out.println(game.scene +" evt null-=--------------" + event);				
			return;
		}

		System.out.println(game.scene +" Running init-=--------------" + event + " max=" +  Runtime.getRuntime().maxMemory() / 1024 / 1024);				

		this.currentEvent = event;
		switch (event) {
		case EVT_MAINMENU:
			game.scene = new StateScreen( game, handler);
			break;
		case EVT_LOGO:
			game.scene = new LogoScene(game, handler);
			break;
		case EVT_GAME1:
			game.scene = new GameScreen(game, handler);
			break;
		case EVT_GAME2:
			game.scene = new ResultActivity( game, handler);
			break;
		case EVT_EVENT:
			game.scene = new LogoScreen( game, handler);
			break;
		case EVT_INFO:
			game.scene = new StartScene(game, handler);
			break;
		case EVT_GAME4:
		case EVT_GAME3:
		case EVT_NETWORK:
		case EVT_SELECTGAME:
		case EVT_END:
		case EVT_NONE:
		case EVT_MAX:
		default:
			break;
		}
		
		game.scene.surfaceHolder = surfaceHolder;	
		// totalFrameTime restarts at zero for each new scene.
		totalFrameTime=0;
		sceneReady = 1;
	}

	public void    setRunning(boolean b)
    {
            running = b;
    }

	public void stopRunning(int a0,int a1,int a2,int a3) {
        setRunning(false);
	}

	
	public void pauseScene(int a0,int a1,int a2,int a3)
	{
		// Repeated calls do nothing until resumeScene clears paused.
		if( paused == true ) return;
		if (game.scene != null )
		{			
			game.scene.onPause();  
		}
		sceneReady = 0;
		paused = true;
	}
	

	public void resumeScene(int a0,int a1,int a2,int a3)
	{
		// A second resume is ignored, so onResume runs once per pause.
		if( paused == false ) return;
		if ( game.scene != null )
		{			
			game.scene.onResume();
		}
		
		sceneReady = 1;
		paused = false;
	}
		
	@Override
	public void finalize()
	{
		System.out.println("------------end finally mem");
	}
	
	@Override	
	public void run()
	{
		Canvas firstCanvas;				
				
		// Before the loop, one canvas is locked and given mainLayer.buffer, which is why the
		// layers must be assigned before start.
		firstCanvas =  surfaceHolder.lockCanvas();
		
		if( firstCanvas != null ){
			firstCanvas.setBitmap( mainLayer.buffer);
			surfaceHolder.unlockCanvasAndPost(firstCanvas);
		}
			
		while (running) {			
			Canvas canvas = null;
			try {
				canvas = surfaceHolder.lockCanvas(null);
				synchronized (surfaceHolder) {
					startTime = System.currentTimeMillis();					
					// While paused the pass yields and continues, and the finally block still
					// unlocks the canvas locked above.
					if( paused ){
						yield();
						continue;
					}
					
					if( MainGame.windowFocused && sceneReady > 0 )
						drawFrame(canvas);

					endTime = System.currentTimeMillis();
					frameTime = (int) (endTime - startTime+1);
					totalFrameTime += frameTime;
										
				}
			} catch (Exception ex) {
				// Any exception ends the loop by clearing running.
				running = false;
				Logger.getLogger(toString()).log(Level.SEVERE, null, ex);
			} finally {
				// lockCanvas may return null, so only a canvas that was actually locked is posted.
				if (canvas != null)
					surfaceHolder.unlockCanvasAndPost(canvas);
			}
		}
	}
}
