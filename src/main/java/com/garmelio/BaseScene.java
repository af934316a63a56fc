/*
 * Base class for game scenes. addInput queues touch events, and processInputs turns them into
 * flags on game.keyInput.entries: slot 0 holds the finger-down point, slot 1 the current drag
 * point, slot 2 the lift point and slot 6 a two-finger press. handleTouch hit-tests sprites
 * against slot 0 and writes the hit sprite's id to slot 4. init must run before any other method,
 * because it binds game and both canvases. Subclasses supply the per-frame update, the input
 * reaction and the lifecycle hooks.
 */
package com.garmelio;

import android.os.Handler;
import android.view.MotionEvent;
import android.view.SurfaceHolder;

import java.util.ArrayList;

import app.engine.KeyInput.KeyEntry;
import app.engine.Sprite;
import app.engine.SpriteCanvas;
import app.engine.TouchEvent;

public  abstract class  BaseScene {
	
	
	/**
	 * Events wait here in arrival order; processInputs takes them from the front and empties the
	 * list when input is blocked or a null event is met.
	 */
	public ArrayList<TouchEvent> pendingInputs = new ArrayList<TouchEvent>();	//   입력 동기화를 위한 변수
	
	public GameView game;
	public SpriteCanvas graphics;
	public SpriteCanvas snapshotCanvas;	
	
	 public boolean captureFrame;
	 public boolean firstFrame;
	 public int frameTimer;
	 boolean started;
	
	
	 SurfaceHolder surfaceHolder;
	
	
	public void addInput(final TouchEvent event) {
		pendingInputs.add(event);
	        
	}
	/**
	 * Registers this scene with game.buttons, so the most recently initialised scene receives button
	 * callbacks.
	 */
	public void init(GameView game, Handler handler)  {

		captureFrame = false;
		this.game = game;
		graphics = game.backCanvas;
		snapshotCanvas = game.frontCanvas;
		
		firstFrame = true;
		frameTimer = 0;
		started = false;
		game.buttons.scene = this;

	}


	public abstract void release();
	public abstract void onResume();
	public abstract void onPause();
		
	public abstract boolean update();	

	
	public  abstract void onInput(Sprite selectedSprite);
	
	
	/**
	 * Returns true and marks a press only when slot 0 records a finger-down, no button press is
	 * already busy, the sprite is active and the down point lies inside its bounds, edges
	 * included; a sprite spanning left 100 to right 200 accepts downX 200 but not 201.
	 */
	public boolean handleTouch(Sprite sprite)
	{
		KeyEntry[] entries = game.keyInput.entries;
		if (entries[0].pressed &&  !game.buttons.busy && sprite.active && entries[0].pressed
				&& sprite.left <=  entries[0].downX &&  entries[0].downX <= sprite.right
				&& sprite.top  <=  entries[0].downY &&  entries[0].downY <= sprite.bottom){
		
				game.buttons.busy = true;
				
				// pressed/dimmed 상태로 표시 
				sprite.frame = 10;	
				sprite.currentImage = sprite.pressedImage;
				
				// Slot 4 carries the hit sprite's id to whatever reads the press next.
				entries[4].code = sprite.id;
				entries[4].pressed = true;
				
				return true;
			}
		return false;
	}
	

	
	 boolean pressd = false;
	/**
	 * Drains the queue until it reaches an event that ends a gesture step, so one call usually
	 * applies a single down, up or pointer event plus any moves queued before it. Returns false
	 * when nothing was applied, and true otherwise.
	 */
	public boolean processInputs() {
	

		if (pendingInputs.size() < 1 )  {
			return false;
		}
		
		if (game.controller.isBlocked()) {
			if (pendingInputs.size() > 0)
				pendingInputs.clear();
			return false;
		}		

		game.keyInput.setCurrentEvent(null);
		while (pendingInputs.size() > 0 ) {
			TouchEvent event = pendingInputs.get(0);
			
			if (event != null) {
				int x = event.x;
				int y = event.y;
		
				game.keyInput.setCurrentEvent(event);
				pendingInputs.remove(event);
				
		
				
				switch (event.actionMasked) {
				case MotionEvent.ACTION_DOWN:
					game.keyInput.entries[0].downX = x;
					game.keyInput.entries[0].downY = y;
					game.keyInput.entries[0].pressed = true;
					game.keyInput.entries[1].downX = x;
					game.keyInput.entries[1].downY = y;
					game.keyInput.active = true;
					game.keyInput.entries[1].pressed = true;		
					game.keyInput.entries[6].pressed = false;	
					
					if (pendingInputs.size() <= 0 || pendingInputs.get(0).actionMasked  != MotionEvent.ACTION_POINTER_DOWN) {
						return true;
					}
					// a second finger follows: keep processing the queue
					game.keyInput.entries[6].pressed = true;	
					break;
				case MotionEvent.ACTION_UP:
					game.keyInput.entries[2].downX = x;
					game.keyInput.entries[2].downY = y;
					game.keyInput.entries[2].pressed = true;
					game.keyInput.entries[6].pressed = false;	
					game.keyInput.entries[1].pressed = false;	
					
					
					
					game.keyInput.active = false;	
					
					
				
				
					return true;
				case MotionEvent.ACTION_POINTER_UP:
					return true;
				case MotionEvent.ACTION_POINTER_DOWN:
					
					if (pendingInputs.size() > 0 && pendingInputs.get(0).actionMasked == MotionEvent.ACTION_POINTER_DOWN) {
						game.keyInput.entries[6].pressed = true;	
						break;
					}
					
					
					if (event.pointers[0].action == MotionEvent.ACTION_POINTER_DOWN && event.pointers[0].action == event.pointers[1].action) {
						game.keyInput.entries[6].pressed = true;	
					}
					
				
					return true;
				
				// Moves don't return, so a run of them collapses into the last position: for
				// MOVE(10,20), MOVE(15,25), UP(15,25), slot 1 ends at (15,25) before UP returns.
				case MotionEvent.ACTION_MOVE:
				
					if (game.keyInput.active) {
						game.keyInput.entries[1].downX = x;
						game.keyInput.entries[1].downY = y;
						game.keyInput.entries[1].pressed = true;
					}				
					break;	// MOVE						
				   
				}
			} else {
				pendingInputs.clear();
				return false;
			}
			
			
		}	
		return true;
	}
	
	
	
}
