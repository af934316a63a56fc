/*
 * Title and menu scene driven by the GameState field. The constructor binds the scene through
 * init; then initButtons loads the title and menu bitmaps, adds the text buttons and may restore a
 * saved state. onInput records the pressed sprite's id in key slot 5. Each update draws the
 * current screen; when slot 5 is pressed, it switches on that id to change state or ask the render
 * thread for another scene, then clears slot 5 and buttons.busy so the next press can register.
 * release drops the sprites and clears the shared caches, buttons and sounds.
 */
package com.garmelio;

import android.os.Handler;

import app.engine.BitmapHolder;
import app.engine.KeyInput.KeyEntry;
import app.engine.Sprite;
import app.engine.SpriteCanvas;

public class StateScreen extends BaseScene {

	public GameState state;

	BitmapHolder waitSprite;
	BitmapHolder titleSprite;	
	BitmapHolder menuSprite;
	
	BitmapHolder[] buttonSprites;
	

	// 게임 상태 정의 
	public enum GameState {
		/**
		 * Only S_INIT, S_TITLE, S_MAINMENU, S_GAMEMENU, S_RANKMENU and S_OPTIONMENU do work in
		 * update; the others draw nothing. restoreState matches these constants by ordinal.
		 */
		APP_INIT,
		S_INIT,
		S_START,
		S_TITLE,	
		S_MAINMENU, 
		S_GROUPMENU,
		S_GAMEMENU,
		S_RANKMENU,
		S_OPTIONMENU,
		S_SELECTCHAR,	
		S_MAIN,
		S_END,
		
		S_MAX
			
		
	}

	public StateScreen(GameView game, final Handler callback) {

		// 리소스 생성
		init(game, callback);
	
		initButtons();
	}
	
	
	@Override
	public void release() {
		// 리소스 해제 
		waitSprite = null;
		titleSprite = null;
		buttonSprites = null;
		
		game.spriteCache.clear();
        game.bitmapListener.clear();
        game.buttons.clear();
        
        game.sound.stopAll();
	}

	/**
	 * Sets state to the constant whose ordinal equals id, so 4 gives S_MAINMENU; an id with no
	 * match leaves state as it was.
	 */
	public void restoreState(int id)
	{
		for (int i=0 ; i < GameState.values().length; i++) {
			if (GameState.values()[i].ordinal() == id) {
				state = GameState.values()[i];
				return;
			}
		}
	}
	
	@Override
	public void onPause() {
		
	}
	@Override
	public void onInput(Sprite sprite) {
		
		KeyEntry[] entries = game.keyInput.entries;
		// A press that update has not yet consumed blocks new ones, so only the first tap counts
		// until then.
		if (entries[5].pressed) {
			return;
		}
		
		sprite.xfermode = SpriteCanvas.dstOutMode;
		// Clearing the down flag stops the same touch from hitting another sprite through
		// handleTouch.
		entries[0].pressed = false;
		// code carries the pressed sprite's id, which update() switches on to pick the
		// next state.
		entries[5].code = sprite.id;
		entries[5].pressed = true;

	}
	
	@Override
	public boolean update()
	{
	
		// Returns false only from S_INIT, which moves straight to S_TITLE; every other state
		// returns true.
		switch (state) {
		case APP_INIT:
			break;
		case S_INIT:
			state = GameState.S_TITLE;
			return false;

		case S_END:
			break;

		case S_TITLE:
	
			// draw title
			graphics.drawBitmapAnchored(titleSprite, GameView.centerX, GameView.centerY, 5); 
			
			game.buttons.draw(graphics, 0);
			game.buttons.draw(graphics, 1);
				
			if (game.keyInput.entries[5].pressed)  {	// on key pressed
				// Only ids 0 and 1 are acted on here; any other id just clears the press.
				switch (game.keyInput.entries[5].code) {
				case 0 : 
					GameView.renderThread.startScene(RenderThread.SceneEvent.EVT_LOGO);	
					break;
				case 1: 
					frameTimer = 0;
					break;
				}				
				
				// busy was set when handleTouch accepted the press; clearing it here lets buttons
				// be hit again.
				game.buttons.busy = false;
				
				game.keyInput.entries[5].pressed = false;
				game.keyInput.entries[2].pressed = false;
				
			}	
			
			break;

		case S_SELECTCHAR:
			break;
			
		case S_MAINMENU:
			
			// firstFrame is cleared here with no further setup, unlike in the game and rank menus.
			if (firstFrame) {
				firstFrame = false;
			}
		
			// draw title
			graphics.drawBitmapAnchored(titleSprite, GameView.centerX, GameView.centerY, 5); 
		
			// menu
			graphics.drawBitmapAnchored(menuSprite, GameView.centerX, 50, 1);

			game.buttons.draw(graphics, 0);
			
			game.buttons.draw(graphics, 2);	
			game.buttons.draw(graphics, 11);			
			
			
			if (game.keyInput.entries[5].pressed)  {	// on key pressed
				// ids 0, 1, 2 and 11 pick the next menu; firstFrame is set again so the next
				// state runs its one-time setup.
				switch (game.keyInput.entries[5].code) {
				case 0 : 
					state = GameState.S_GAMEMENU;
					break;
				case 1 : 
					state = GameState.S_RANKMENU;
					break;
				case 2:
					state = GameState.S_OPTIONMENU;
					break;
				case 11: 
					state = GameState.S_TITLE;
					break;
				}	
				firstFrame = true;
				game.keyInput.entries[5].pressed = false;
				
				game.buttons.busy = false;
			}	
			
			break;

		case S_GAMEMENU:
			
			// One-time setup on entering this menu: the menu bar bitmap is dropped.
			if (firstFrame) {
				menuSprite = null;
				firstFrame = false;
			}
			
			// draw title
			graphics.drawBitmapAnchored(titleSprite, GameView.centerX, GameView.centerY, 5); 
		
			
			game.buttons.draw(graphics, 0);
			game.buttons.draw(graphics, 1);
			game.buttons.draw(graphics, 10);	
			game.buttons.draw(graphics, 11);				

			
			// 버튼 눌러짐 
			if (game.keyInput.entries[5].pressed)  {	// on key pressed
				switch (game.keyInput.entries[5].code) {
				// Ids 0 and 1 both start the game-selection scene; id 2 does nothing.
				case 0 : 
				case 1: 
					GameView.renderThread.startScene(RenderThread.SceneEvent.EVT_SELECTGAME);
					break;
					
				case 2:
					break;
				case 10:
					state = GameState.S_MAINMENU;
					break;
				case 11: 
					state = GameState.S_TITLE;
					break;
				}			
				firstFrame = true;
				game.keyInput.entries[5].pressed = false;
				game.buttons.busy = false;
			}	
			
			break;
			
		case S_RANKMENU:
			
			if (firstFrame) {
				menuSprite = null;
				firstFrame = false;
			}
			
			// draw title
			graphics.drawBitmapAnchored(titleSprite, GameView.centerX, GameView.centerY, 5); 
		
			
			game.buttons.draw(graphics, 0);
			game.buttons.draw(graphics, 1);
			game.buttons.draw(graphics, 10);	
			game.buttons.draw(graphics, 11);				
			
			// 버튼 눌러짐 
			if (game.keyInput.entries[5].pressed)  {	// on key pressed
				// Ids 0 and 1 are consumed but change nothing; only 10 and 11 leave the rank menu.
				switch (game.keyInput.entries[5].code) {
				case 0 : 
				case 1: 					
					break;
					
				case 10:
					state = GameState.S_MAINMENU;
					break;		
				case 11: 
					state = GameState.S_TITLE;
					break;
				}			
				firstFrame = true;
				game.keyInput.entries[5].pressed = false;
				game.buttons.busy = false;
			}	
			
			break;

			
		case S_OPTIONMENU:
			
			if (firstFrame) {
				firstFrame = false;
			}
		
			// draw title
			graphics.drawBitmapAnchored(titleSprite, GameView.centerX, GameView.centerY, 5); 
		
			
			
			game.buttons.draw(graphics, 0);
			game.buttons.draw(graphics, 1);
			game.buttons.draw(graphics, 10);					
			game.buttons.draw(graphics, 11);						
			
			
			// 버튼 눌러짐 
			if (game.keyInput.entries[5].pressed)  {	// on key pressed
				// Same exits as the rank menu: 10 returns to the main menu and 11 to the title.
				switch (game.keyInput.entries[5].code) {
				case 0 : 
				case 1: 
					break;
				case 10:
					state = GameState.S_MAINMENU;
					break;			
				case 11: 
					state = GameState.S_TITLE;
					break;
				}			
				firstFrame = true;
				game.keyInput.entries[5].pressed = false;
				game.buttons.busy = false;
			}	
			
			break;
			
		default:
			break;
		}

		return true;
	}


	@Override
	public void onResume() {
		
		
		
	}
	

	/**
	 * Called from the constructor, after init has bound graphics and snapshotCanvas.
	 */
	public void initButtons()
	{
		// Starts at S_INIT; a nonzero startPhase from the render thread is treated as a saved
		// state ordinal to restore instead.
		state = GameState.S_INIT;
	
		// Both canvases are restored before any bitmaps are loaded.
		graphics.restoreCanvas();
		snapshotCanvas.restoreCanvas();			
		titleSprite = graphics.loadBitmapResource(R.drawable.garmelio_titlename, game.bitmapListener);
		menuSprite = graphics.loadBitmapResource(R.drawable.garmelio_menubar, game.bitmapListener);
		
		
		

		if (GameView.renderThread.startPhase != 0) {
			
			frameTimer = 0;	// restart animating...
			state = GameState.S_INIT;
			restoreState(GameView.renderThread.startPhase);
			
			// startPhase is zeroed so the saved state is restored only once.
			GameView.renderThread.startPhase = 0;
		}
		
		
		{	
				// MAIN MENU
				game.buttons.addText(game, 1, "READY", 40, 0xffffffff, 0xff000000, GameView.centerX, GameView.centerY - 40, 5);
				// Ids 1 and 2 sit at the same point 40 units above centre, and id 0 sits 40 below.
				// The title draws ids 0 and 1, while the main menu draws 0 and 2, so the two
				// overlapping labels are never shown together.
				game.buttons.addText(game, 2, "WAIT..", 40, 0xffffffff, 0xff000000, GameView.centerX, GameView.centerY - 40, 5);
				game.buttons.addText(game, 0, "EXIT", 40, 0xffffffff, 0xff000000, GameView.centerX, GameView.centerY + 40, 5);					
				
		}

	}


}
