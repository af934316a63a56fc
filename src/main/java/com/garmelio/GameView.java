/*
 * Game surface that owns the engine resources and the static render thread. The constructor builds
 * helpers and loads the saved Ranking, or seeds and saves defaults. setupResolution creates the
 * back and front layers once, and surfaceChanged then creates, resumes or replaces the thread and
 * hands it those layers. surfaceDestroyed stops and joins the thread, and releaseResources frees
 * everything so setup can run again.
 */
package com.garmelio;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.Log;
import android.view.Display;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.View;

import app.engine.ArcTween;
import app.engine.Controller;
import app.engine.KeyInput;
import app.engine.MathUtil;
import app.engine.SocketClient;
import app.engine.SoundManager;
import app.engine.SpriteCanvas;
import app.engine.TouchEvent;

import java.util.logging.Level;
import java.util.logging.Logger;

public class GameView extends app.engine.GameView implements SurfaceHolder.Callback{

    String dbName = "gh_garmelio";
    String dbPath = null;
	public String version ="1.0.0";
	public DbAdapter database;
    public MainGame activity;    
	/**
	 * Static so the exit and quit listeners can stop it; a dead thread is replaced rather than
	 * restarted, since a Thread cannot be started twice.
	 */
	public static RenderThread renderThread;
	public View contentView;
	public Ranking saveData;
	/**
	 * When false, the logical screen is fixed at 480x800 and scaled to the surface; when true it
	 * matches the surface size.
	 */
	public static boolean useDefaultSize=false;
    public boolean infoFirst =true;
    public BaseScene scene;
    public ButtonMenu buttons;
    public ViewState viewState;
    public boolean initialized = false;

	public GameView(Context context, AttributeSet attrs, MainGame act) {
		super(context, attrs);
        this.context = context;
        this.attributes = attrs;
       	this.activity = act;
        this.holder = getHolder();
        holder.addCallback(this);
        saveData =new Ranking();
        keyInput = new KeyInput();
  		// activity must already be set here, because RenderThread's constructor reads
  		// game.activity.handler, game.infoFirst and game.scene.
  		renderThread = new RenderThread(getHolder(), this);
  		buttons = new ButtonMenu();
  		mathUtil = new MathUtil();
  		tween = new ArcTween();
  		sound = new SoundManager(context);
		database = new DbAdapter(context, dbName );
		database.open();
		this.version= context.getString(R.string.garmelio_app_ver);
		
	
		try {
			Ranking rs = database.load();

			// No stored row yet, so the defaults are filled in and saved at once; later loads then
			// find a record.
			if( rs == null )
			{
			    Log.d("View","db init"+ saveData.topScores );
				saveData.lastRank=-1;
				saveData.unlockLevel=1;
				saveData.ratio = 1.0f;
				saveData.lastScore = 1;
				saveData.soundOn = 0;				
				saveData.playCount = saveData.bestTime =0;
				saveData.playerName ="";
				saveData.appVersion = version;
				database.save(saveData);
			}
			else {
				// Drops the placeholder score lists of the default instance before the loaded
				// record takes its place.
				saveData.clearLists();
				saveData = null;
				saveData = rs;
			}
		}
		catch (Exception ex) {
			// A failed load or save is only logged, and the constructor continues with whatever
			// saveData holds.
			Logger.getLogger(GameView.class.getName()).log(Level.SEVERE, null,
					ex);
		}
		database.close();
		
		
		netClient = new SocketClient(act);			
		setDrawingCacheEnabled(true);
		viewState = new ViewState(this);	
		Log.d(toString(),"INIT " );
        screenWidth=0;
        surfaceWidth=0;
	}
	
	/**
	 * Returns at once unless setupResolution has run. Otherwise it ends the scene through the
	 * render thread, then releases and nulls scene, controller, buttons, sound, network client and
	 * both canvases; clearing initialized lets setupResolution build them again.
	 */
	public void releaseResources() {

		if( !initialized )
			  return;

		contentView = null;
		if( renderThread !=null){
			renderThread.endScene(0,0,0,0);
		}
			
		if( scene != null )
		{
			scene.pendingInputs.clear();
			scene.pendingInputs = null;
			scene.release();
		}
		
		scene = null;

		if (controller != null)
			controller.release();
		controller = null;
		
		if (buttons != null) {
			buttons.clear();
			buttons = null;
		}

		if (sound != null) {
			sound.release();
			sound = null;
		}

		if (netClient != null) {
			netClient.close();
			netClient = null;
		}

		if (backCanvas != null)
			backCanvas.release();
		backCanvas = null;

		if (frontCanvas != null)
			frontCanvas.release();
		frontCanvas = null;
		tween = null;
		
		initialized = false;
	}

	public void notifyActivity(int evt) {	
		activity.showPausePopup();
	}
		
	/**
	 * Scales map logical to surface pixels. For example, a 720x1200 surface over 480x800 gives
	 * scaleX 1.5 and scaleY 1.5.
	 */
	public void setSize(int w, int h ) { 
		surfaceWidth = w;
		surfaceHeight = h;
		scaleX = (float) surfaceWidth / screenWidth;
		scaleY = (float) surfaceHeight / screenHeight;
		Log.d(toString(),  w+"_INIT_"+ h);
	}
	
	public void showDialogAt(int id, String title,String message) {
		// Title and message are stored before posting, because DialogTask rebuilds the dialog from
		// these fields on the UI thread.
		this.dialogTitle = title;
		this.dialogMessage = message;
		activity.runOnUiThread( new DialogTask( this,id ));
	}
	
	public void showMessage(String s, String msg)
	{
		activity.runOnUiThread( new MessageTask( this,s, msg) );
	}
	
    /**
     * Only clears the running flag: the thread leaves its loop after its current pass, and
     * surfaceDestroyed is what joins it.
     */
    public void stopThread() {
    	
        if( renderThread == null) return;

     	if (renderThread != null && renderThread.isAlive() ) {
    		renderThread.setRunning(false);
    		java.lang.System.gc();
    		Log.d(toString(), "thread close" + renderThread );
    	}     
    	
     	if (renderThread != null && renderThread.isAlive()) {
    		java.lang.System.out.println("th live!!!. ^^;");    	
    		
    	}  else {
    		renderThread.setRunning(false);
    		java.lang.System.gc();
    		Log.d(toString(), "thread close" + renderThread );
    	}
    
    }
    
    /**
     * Runs once per initialization, and later calls return after the gc. For example, a 720x1280
     * surface with useDefaultSize false gives logical 480x800, scaleX 1.5, scaleY 1.6 and center
     * 240,400.
     */
    public void setupResolution(int w, int h)
    {
    	java.lang.System.gc();

    	if( initialized ) return;

    	screenWidth = surfaceWidth = w;
		screenHeight  = surfaceHeight = h;

		if( !useDefaultSize ) {
    	 		screenWidth  = 480;
    	 		screenHeight = 800;
		}
		Log.d("init",surfaceWidth + " " + surfaceHeight);
		
		scaleY =1.0f;
		scaleX = 1.0f;
		scaleX = (float) surfaceWidth / screenWidth;
		scaleY = (float) surfaceHeight / screenHeight;
		
		centerX =  screenWidth/2;
        centerY =  screenHeight/2;
		backCanvas = new SpriteCanvas(new Canvas(), 0, 0, screenWidth,
				screenHeight);
		frontCanvas = new SpriteCanvas(new Canvas(), 0, 0,
				screenWidth, screenHeight);

		backCanvas.setContext( context); 
		frontCanvas.setContext( context); 
		backCanvas.setPaintOptions(false, !MathUtil.isPositive(saveData.unlockLevel));
		if( sound == null )
			sound = new SoundManager(context);
	    sound.setVolume(saveData.ratio );
	    sound.setEffectsEnabled(MathUtil.isPositive(saveData.stage));

		spriteCache = backCanvas.createSlotPool();
		bitmapListener = backCanvas.createCache();
		

		initialized = true;
		
		if( controller== null)
			controller = new Controller(backCanvas);
		
		controller.setColor( Color.BLACK);

    }
    
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if( scene != null )
		   scene.addInput( new TouchEvent(event) );
		return true;
    }

	public void setDisplay(Display d) {
		display = d;
	}
	
	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width,
			int height) {
		// Ignored until surfaceCreated sets activityState to 0. Otherwise, with no thread one is
		// created, a live thread is only resumed if paused, and a finished thread is replaced.
		if( activity.activityState != 0) return;
		setupResolution( width,height);
		if( renderThread == null )
		{
			renderThread = new RenderThread(getHolder(), this);
		}
		else if( renderThread.isAlive() )
		{
			if( renderThread.paused )
			{
				renderThread.resumeScene(0,0,0,0);
				renderThread.setRunning( true );
			}
			return;
		} else {
			renderThread = null;
			renderThread = new RenderThread(getHolder(), this );
		}
		
		// The layers are assigned before start because run reads mainLayer.buffer on its first
		// pass.
		renderThread.mainLayer = backCanvas;
		renderThread.overlayLayer = frontCanvas;
		// A new thread that starts paused means a scene survived, so that scene is resumed instead
		// of starting the one in currentEvent.
		if( renderThread.paused)
		{
			renderThread.resumeScene(0,0,0,0);
			renderThread.setRunning( true );
			renderThread.start();			
		} 
		else if( renderThread.running )  {
			System.out.println("what????");
			renderThread.resumeScene(0,0,0,0);
			return;
	   }
		else {
			renderThread.setRunning( true );
			renderThread.start();			
			renderThread.startScene(renderThread.currentEvent);
		}
		renderThread.onSizeChanged( width,height);
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		Log.d(toString(), "Create");
		activity.activityState = 0;
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		// The loop body runs once. Any exception from stopping or joining is ignored, and the
		// finally always drops the reference so surfaceChanged creates a fresh thread.
		int nRetry = 1;
		Log.d(toString(), activity.activityState + "__Destroy" + renderThread );
		while (nRetry != 0) {
			try {
				stopThread();
				renderThread.join();
			} catch (Exception ex) {
			} finally {
				renderThread = null;
			}
			nRetry = 0;
		}
	}

	
  
}
