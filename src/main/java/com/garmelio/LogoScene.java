/*
 * Runs the game's start-up screens as a state machine keyed on phase: a fading logo, a title
 * screen with an animated sprite, a button menu, an info panel, a local score table and a network
 * ranking view. The constructor loads bitmaps, registers buttons in the shared game.buttons
 * registry, builds a name EditText on the UI thread and opens the ranking connection. Each call to
 * update then draws the current phase and advances it. Touches reach update through onInput, which
 * stores the pressed button id in game.keyInput.entries[5]; update acts on that entry and clears
 * it. release saves game.saveData and empties the shared registries the scene filled.
 */
package com.garmelio;

import android.graphics.Bitmap;
import android.graphics.Paint;
import android.os.Handler;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.TextView.OnEditorActionListener;
import app.engine.BitmapHolder;
import app.engine.KeyInput;
import app.engine.KeyValueMessage;
import app.engine.StatusCallback;
import app.engine.Sprite;
import app.engine.SpriteCanvas;
import app.engine.ModelFactory;

public class LogoScene extends BaseScene
{
	/** Resources */
	BitmapHolder logoImage;
	BitmapHolder titleBgImage;
	BitmapHolder titleNameImage;
	ModelFactory.Sprite mcSprite;
	BitmapHolder pressTouchImage;
	BitmapHolder ciImage;
	BitmapHolder infoBgImage;
	EditText nameInput;
    float fade = 0.0f;  
	Bitmap bitmap;
    public LogoPhase phase;
	/**
	 * Passed to netClient.send with each ranking request, and built with a reference to this
	 * scene.
	 */
	StatusCallback responseHandler = new ServerMessageHandler(this);
	/**
	 * 0 selects Arcade and 1 selects Classic; the value is sent as TID and picks the heading text
	 * in LOGO_RANKNET.
	 */
	int rankMode;
	BitmapHolder grbImage;
	
    /**
     * setPhase maps integers to these constants by ordinal, so reordering them changes what a
     * given startPhase value opens. Phases with no case in update fall into default, which draws
     * nothing and returns true.
     */
    public enum LogoPhase {
    	APP_INIT, LOGO_INIT, LOGO_START, LOGO_TITLE, LOGO_MENU, LOGO_MAIN, LOGO_RANK, LOGO_RANKNET,
    	LOGO_NICK, LOGO_INFO, LOGO_NOTICE, LOGO_NOTCONN,LOGO_VERSION,LOGO_ERROR, WAIT_INIT,
    	LOGO_END, LOGO_MAX
    }

    /**
     * init must run first, because loadResources already uses graphics, game and snapshotCanvas.
     */
    public LogoScene(GameView gameView, Handler handler) {
		init(gameView, handler);
    	loadResources();
	}
	
	@Override
	public void release()
	{	
        // Saving comes before the teardown so the sound and unlockLevel settings changed in the
        // menu are kept.
        game.database.open();
        game.database.save(game.saveData);
        game.database.close();
		
		// The sprite is reset before its reference is dropped.
		mcSprite.reset();
		mcSprite = null;
		infoBgImage = null;
		logoImage = null;
	    titleBgImage = null;
	    titleNameImage = null;
	    pressTouchImage = null;
	    ciImage = null;
	    grbImage = null;
	    
	    nameInput.clearFocus();
	    nameInput.clearComposingText();
		nameInput = null;
	    // These registries live on game, not on the scene, so clearing them keeps this scene's
	    // buttons and cached sprites from carrying over into the next scene.
	    game.spriteCache.clear();
	    game.bitmapListener.clear();
	    game.buttons.clear();
	    game.sound.stopAll();
	    if(bitmap != null) {
	    	bitmap.recycle();
	    	bitmap = null;
	    }
	    
	    responseHandler = null;
		
		// Both canvases are restored here, as loadResources also does at start-up.
		graphics.restoreCanvas();
		snapshotCanvas.restoreCanvas();

		Log.d("logo", "end");
	}

	/**
	 * Finds the constant whose ordinal equals index. For example, 3 gives LOGO_TITLE and 6 gives
	 * LOGO_RANK. An index with no match leaves phase as it was.
	 */
	public void setPhase(int index) {
		for(int i = 0; i < LogoPhase.values().length; i++) {
			if(LogoPhase.values()[i].ordinal() == index) {
				phase = LogoPhase.values()[i];
				break;
			}
		}
	}

	/**
	 * Pausing saves the sound's track states and then pauses everything, and resuming restores
	 * them, so the two are handled as a pair.
	 */
	@Override
	public void onPause() {
		game.sound.saveTrackStates();
		game.sound.pauseAll();
	}

	@Override
	public void onInput(Sprite sprite)
	{
		// Entry 5 acts as the button-press slot: pressed marks a pending press, and code holds the
		// sprite id that update switches on.
		KeyInput.KeyEntry[] entries = game.keyInput.entries;
		
		// Only one button press is queued at a time; while entries[5] is still active, further touches
		// are dropped until update consumes it.
		if(entries[5].pressed) return;
		sprite.xfermode = SpriteCanvas.dstOutMode;
		// Clearing entries[0] keeps the same touch from also counting as the title screen's "press to
		// continue".
		entries[0].pressed = false;
		entries[5].pressed = true;
		entries[5].code = sprite.id;
	}

	@Override
    public boolean update() 
    {
    	// Returns false on calls where a button press was handled or a connection failure sent the
    	// scene back to the menu. Otherwise it returns true.
    	switch (phase) {
    	//==================================================================================
	    // For Application Loading
	    //==================================================================================
    	case APP_INIT:
	    	// APP_INIT lasts a single call. It resets the timer and flag that LOGO_INIT expects,
	    	// then hands over.
	    	game.showMessage(null, "YOUR_APP_ID");
	    	frameTimer = 0;
	    	firstFrame = true;
	    	phase = LogoPhase.LOGO_INIT;    		
	  	 	break; 
	  	 	
	    //==================================================================================
	    // For Logo Effect
	    //==================================================================================
    	case LOGO_INIT:

			if (firstFrame) {
				graphics.setColor(0xFFFFFFFF);
				graphics.fillRect(0, 0, game.screenWidth, game.screenHeight);
				// The logo fades in over 500 timer units, using integer math. For example, a
				// frameTimer of 250 gives an alpha of 255*250/500 = 127.
				graphics.setAlpha(255 * frameTimer / 500);
				graphics.drawBitmapAnchored(logoImage, game.centerX, game.centerY, 5);
				
				frameTimer += RenderThread.frameTime;
				if (frameTimer >= 500) {
					firstFrame = false;
					frameTimer = 0;
				}				
			}
			else {
				
				graphics.setColor(0xFFFFFFFF);
				graphics.fillRect(0, 0, game.screenWidth,
						game.screenHeight);
				
				graphics.drawBitmapAnchored(logoImage, game.centerX, game.centerY, 5);
						
				// A black overlay, with its alpha taken from tween.cosScaledInt over 1000 units,
				// is drawn on top of the logo. The phase moves to LOGO_TITLE once frameTimer
				// passes 1000.
				graphics.setARGB(game.tween.cosScaledInt(
						frameTimer, 1000, 255), 0 , 0, 0);
				graphics.fillRect(0, 0, game.screenWidth,
						game.screenHeight);				
				frameTimer += RenderThread.frameTime;
				
				if (frameTimer > 1000) {
					firstFrame = true;
					frameTimer = 0;					
					phase =  LogoPhase.LOGO_TITLE;
				}
			}
			graphics.setAlpha(255);
			break;
			
    	case LOGO_TITLE:
    		if(firstFrame) {
    			graphics.setColor(0xFF000000);
				graphics.fillRect(0, 0, game.screenWidth,
						game.screenHeight);
				// The background and the bottom image fade in together over 1000 units. Alpha is
				// set back to 255 straight after, so later drawing is not faded.
				graphics.setAlpha(255 * frameTimer / 1000);
				graphics.drawBitmapAnchored(titleBgImage, game.centerX, 0, 1);	
				graphics.drawBitmapAnchored(ciImage, game.centerX, 
		    			game.screenHeight - 5, 9);
				graphics.setAlpha(255);
		    	frameTimer += RenderThread.frameTime;
		    	if(frameTimer >= 1000) {
		    		// Sets up the tween that arcValue reads below, taking the title name from y
		    		// -260 down to 20 over 1000 units.
		    		game.tween.init(game.centerX, -260, game.centerX, 20, 1000);
		    		firstFrame = false;
		    		frameTimer = 0;	    		
		    	}
    		} else {
    			graphics.setColor(0xFF000000);
				graphics.fillRect(0, 0, game.screenWidth, game.screenHeight);
    			
    			graphics.drawBitmapAnchored(titleBgImage, game.centerX, 0, 1);
    			
    			// The sprite's x position is screenWidth minus a sinScaledInt offset of up to 430.
    			// It uses the same frameTimer as the title slide.
    			graphics.advanceAnim(mcSprite, game.screenWidth -
    					game.tween.sinScaledInt(frameTimer, 1000, 430), 200);

    			// When frameTimer reaches 1000 it stops advancing. From then on the title is
    			// pinned at y 20, and the sprite keeps the position given by the last timer value.
    			if(frameTimer < 1000) {
    				graphics.drawBitmapAligned(titleNameImage, game.centerX, 
    						game.tween.arcValue(frameTimer), 1);
    				frameTimer += RenderThread.frameTime;
    			} else {
    				graphics.drawBitmapAnchored(titleNameImage, game.centerX, 
	    	    			20, 1);
    			}    			
    			
    			graphics.drawBitmapAnchored(ciImage, game.centerX, game.screenHeight -1, 9);    			
	        	
	        	// blink the "press touch" image every half second
	        	if (RenderThread.totalFrameTime % 1000 <= 500)
	        		graphics.drawBitmapAnchored(pressTouchImage, game.centerX,
	    					game.screenHeight - 200, 1);
	    			
	        	// entries[0] is set by a touch elsewhere; onInput clears it when a menu button takes
	        	// the touch.
	        	if(game.keyInput.entries[0].pressed) {
	        		game.sound.playSound(R.raw.common_select);
					firstFrame = true;
					frameTimer = 0;
					phase = LogoPhase.LOGO_MENU;
				}		    			
    		}

    		// The locale is checked on every call in this phase, so the extra image appears only
    		// when the device's ISO3 country code is KOR.
    		if(game.context.getResources().getConfiguration().locale.getISO3Country().equals("KOR")) {
    			graphics.drawBitmapAnchored(grbImage, 1, 
    					game.screenHeight - 1, 8);
    		}
    		break;
			
		case LOGO_MENU:	
			
			graphics.setColor(0xFF000000);
			graphics.fillRect(0, 0, game.screenWidth, game.screenHeight);
			
			graphics.drawBitmapAnchored(titleBgImage, game.centerX, 0, 1);
			graphics.drawBitmapAnchored(titleNameImage, game.screenWidth - 26, 
	    			11, 2);
			
			// For 1000 units the buttons fade in with a sinScaledInt alpha while the sprite moves
			// by the complementary offset, screenWidth - 430 + sinScaledInt.
			if (firstFrame) {
				graphics.advanceAnim(mcSprite, game.screenWidth - 430
						+ game.tween.sinScaledInt(frameTimer, 1000, 430), 200);
				
				graphics.setAlpha(game.tween.sinScaledInt(frameTimer, 1000, 255));
				
				game.buttons.draw(graphics, 0);
				game.buttons.draw(graphics, 1);
				game.buttons.draw(graphics, 2);
				game.buttons.draw(graphics, 3);
				game.buttons.draw(graphics, 4);
				game.buttons.draw(graphics, 20);
				game.buttons.draw(graphics, 30);
				graphics.setAlpha(255);
				frameTimer += RenderThread.frameTime;
				if (frameTimer >= 1000) {
					firstFrame = false;
					frameTimer = 0;
				}
			}
			else {
				// Button 40 is drawn only after the fade-in has finished.
				game.buttons.draw(graphics, 40);
				
				game.buttons.draw(graphics, 0);
				game.buttons.draw(graphics, 1);
				game.buttons.draw(graphics, 2);
				game.buttons.draw(graphics, 3);
				game.buttons.draw(graphics, 4);
				game.buttons.draw(graphics, 20);
				game.buttons.draw(graphics, 30);
			}

			// Dispatches on the id that onInput stored. Ids 0 to 3 come from the loop in
			// loadResources, 4 is the ciImage button, 20 is sound, 30 is the high/low button and
			// 40 is the logo button.
			KeyInput.KeyEntry[] entries = game.keyInput.entries;
			if (entries[5].pressed) {

				switch (entries[5].code) {
				case 0:
					game.renderThread.startScene(RenderThread.SceneEvent.EVT_GAME1);
					break;
				case 1:
					game.renderThread.startScene(RenderThread.SceneEvent.EVT_GAME2);
					break;
				case 2:
					// The ranking view for id 2 is opened by the activity rather than by a phase
					// of this scene.
					game.activity.startRankWithTids(game.dbName, game.version, 2,
							"2,Arcade/3,Classic", game.saveData.lastRank, game.saveData.playerName, "BGID", "2131165308");
					break;					
				case 20:
					// Toggles sound, and swaps the button image so it shows the new state; currentImage
					// is set to the same bitmap as normalImage.
					if(game.sound.soundEnabled) {
						// The ratio is saved as 0 or 1 alongside soundEnabled, so the choice is
						// restored from saveData later.
						game.saveData.ratio = 0f;
						game.sound.stopMusic();
						game.sound.soundEnabled = false;
						game.buttons.buttons[20].normalImage = graphics.loadBitmapResource(R.drawable.sound_off,
				    			game.bitmapListener);
						game.buttons.buttons[20].currentImage = game.buttons.buttons[20].normalImage;
					} else {
						game.saveData.ratio = 1f;
						game.sound.soundEnabled = true;						
						game.sound.startMusic(true);

						game.buttons.buttons[20].normalImage = graphics.loadBitmapResource(R.drawable.sound_on,
				    			game.bitmapListener);
						game.buttons.buttons[20].currentImage = game.buttons.buttons[20].normalImage;
					}
					// Both toggles write saveData straight away with the same open/save/close
					// sequence.
					game.database.open();
					game.database.save(game.saveData);
					game.database.close();
					break;
				case 30: 
					// unlockLevel alternates between 0 and 1. The button shows "low" after
					// switching to 1 and "high" after switching back to 0, matching the image
					// chosen in loadResources.
					if(game.saveData.unlockLevel == 0) {
						game.saveData.unlockLevel = 1;
						
				    	graphics.setPaintOptions(false, false);
				    	
				    	game.buttons.buttons[30].normalImage = graphics.loadBitmapResource(R.drawable.low,
				    			game.bitmapListener);
				    	
				    	game.buttons.buttons[30].currentImage = game.buttons.buttons[30].normalImage;
					} else {
						
						graphics.setPaintOptions(false, true);
						
				    	game.saveData.unlockLevel = 0;
				    	game.buttons.buttons[30].normalImage = graphics.loadBitmapResource(R.drawable.high,
				    			game.bitmapListener);
				    	
				    	game.buttons.buttons[30].currentImage = game.buttons.buttons[30].normalImage;
					}
					
			    	game.database.open();
			    	game.database.save(game.saveData);
			    	game.database.close();
					break;
				case 40:
					game.activity.shareText("");
					break;
				case 3:
					game.activity.finish();
					break;
				case 4:
					phase = LogoPhase.LOGO_INFO;
					break;
				}

				// This cleanup runs for every id, including unknown ones and the ids that start a
				// game or finish the activity. It clears the pending press and entry 2 so the same
				// touch is not handled twice.
				game.sound.playSound(R.raw.common_select);
				game.buttons.busy = false;
				entries[5].pressed = false;
				entries[2].pressed = false;
				return false;
			}

			break;
			
		// Nothing is cleared behind the panel here, so it draws over whatever the background image
		// leaves uncovered.
		case LOGO_INFO:
			
			graphics.drawBitmapAnchored(titleBgImage, game.centerX, 0, 1);
			
			graphics.drawBitmapAnchored(infoBgImage, game.centerX, game.centerY, 5);
			game.buttons.draw(graphics, 10);
			
			entries = game.keyInput.entries;
			if (entries[5].pressed) {
				
				// Any press is consumed, but only the back button (id 10) changes the phase.
				if(entries[5].code == 10) {
					phase = LogoPhase.LOGO_MENU;
				}
				
				game.sound.playSound(R.raw.common_select);
				game.buttons.busy = false;
				entries[5].pressed = false;
				entries[2].pressed = false;
				return false;
			}

			break;
		case LOGO_RANK:
			graphics.drawBitmapAnchored(titleBgImage, game.centerX, 0, 1);
			graphics.setColor(0xAA000000);
			// The width is 400, centred on centerX, and the panel reaches to 80 above the bottom
			// edge, which leaves room for the text buttons at screenHeight - 50.
			graphics.drawRoundRect(game.centerX - 200, 1, 400, game.screenHeight - 80,
					10f, 10f, Paint.Style.FILL);
			graphics.setTextSizeAndScale(27, 1);
			graphics.setColor(0xFFFFFFFF);
			graphics.drawBitmapAnchored(game.buttons.buttons[0].normalImage, game.centerX,
					60, 1);
			graphics.drawBitmapAnchored(game.buttons.buttons[1].normalImage, game.centerX,
					game.centerY - 5, 1);
			graphics.drawTextAligned(game.context.getString(R.string.garmelio_score),
					game.centerX - 150, 5, 0);
			graphics.drawTextAligned(game.context.getString(R.string.garmelio_name),
					game.centerX + 150, 5, 2);
			graphics.setTextSizeAndScale(22, 1);

			// Draws nine rows 25 apart starting at y 135, so the last row (i = 8) sits at y 335.
			// An entry with a null date counts as empty and shows "No Data". Each score list needs
			// at least nine entries.
			for (int i = 0; i < 9; i++) {
				Ranking.ScoreEntry entry = game.saveData.scoreLists[0].get(i);
				if (entry.date != null) {
					graphics.drawTextAligned(entry.playerName, game.centerX + 150, 
							135 + i * 25, 2);
					graphics.drawTextAligned((i+1) + "st. " + entry.score, game.centerX - 150, 
						135 + i * 25 , 0);
				} else {
					graphics.drawTextAligned("No Data", game.centerX, 135 + i * 25, 2);
				}
			}
			
			// The second list uses the same layout, starting at centerY + 70.
			for (int i = 0; i < 9; i++) {
				Ranking.ScoreEntry entry = game.saveData.scoreLists[1].get(i);
				if (entry.date != null) {
					graphics.drawTextAligned(entry.playerName, game.centerX + 150, 
							game.centerY + 70 + i * 25, 2);
					graphics.drawTextAligned((i+1) + "st. " + entry.score, game.centerX - 150, 
						game.centerY + 70 + i * 25 , 0);
				} else {
					graphics.drawTextAligned("No Data", game.centerX, 
							game.centerY + 70 + i * 25, 2);
				}
			}
			
			game.buttons.draw(graphics, 10);
			game.buttons.draw(graphics, 12);
			game.buttons.draw(graphics, 13);
			entries = game.keyInput.entries;
			if (entries[5].pressed) {
				game.sound.playSound(R.raw.common_select);
				game.buttons.busy = false;
				entries[5].pressed = false;
				// The flags are cleared before reading entries[5].code, which stays set, so the
				// switch still sees the pressed button.
				entries[2].pressed = false;
				
				// The switch runs after the flags are cleared. Ids other than 10, 12 and 13 are
				// simply consumed.
				switch(entries[5].code) {
				case 10:
					phase = LogoPhase.LOGO_MENU;
					break;
				case 12:
					rankMode = 0;
					
					// With no connection, a dialog is shown and the scene returns to the menu
					// without sending anything.
					if(!game.netClient.ensureConnected()) {
						game.showDialogAt(2, "INFO", 
								game.context.getString(R.string.garmelio_info_sever));
						firstFrame = false;
						frameTimer = 0;
						phase = LogoPhase.LOGO_MENU;
						return false;
					}
					// The request asks for at most 10 entries for this game, mode and version. The
					// message is cleared and disposed right after send and is not used again.
					KeyValueMessage kvm = new KeyValueMessage();
					kvm.setCmd("RRG");
					kvm.put("GID", game.dbName);
					kvm.put("TID", rankMode);
					kvm.put("MAX", 10);
					kvm.put("VER", game.version);
					game.netClient.send(kvm, responseHandler);
					kvm.clear();
					kvm.dispose();
					frameTimer = 0;
					firstFrame = true;
					phase = LogoPhase.LOGO_RANKNET;
					break;
				case 13:
					rankMode = 1;
					if(!game.netClient.ensureConnected()) {
						game.showDialogAt(2, "INFO", 
								game.context.getString(R.string.garmelio_info_sever));
						firstFrame = false;
						frameTimer = 0;
						phase = LogoPhase.LOGO_MENU;
						return false;
					}
					// The same request as for id 12, except that TID is 1 for Classic.
					kvm = new KeyValueMessage();
					kvm.setCmd("RRG");
					kvm.put("GID", game.dbName);
					kvm.put("TID", rankMode);
					kvm.put("MAX", 10);
					kvm.put("VER", game.version);

					game.netClient.send(kvm, responseHandler);
					kvm.clear();
					kvm.dispose();
					frameTimer = 0;
					firstFrame = true;
					phase = LogoPhase.LOGO_RANKNET;
					break;
				}
				return false;
			}

			break;
		case LOGO_RANKNET:
			graphics.setColor(0xFF000000);
			graphics.fillRect(0, 0, game.screenWidth, game.screenHeight);
			graphics.drawBitmapAnchored(titleBgImage, game.centerX, 0, 1);
			
			// While firstFrame stays true this phase shows only the wait text, and it drops back
			// to the menu with a dialog if the client disconnects. The list below draws only once
			// firstFrame is false, and this phase never clears it on its own.
			if(firstFrame) {
				if(!game.netClient.connected) {
					game.showDialogAt(2, "INFO", 
							game.context.getString(R.string.garmelio_info_sever));
					firstFrame = false;
					frameTimer = 0;
					phase = LogoPhase.LOGO_MENU;
					return false;
				}
				graphics.drawWrappedTextOffset("Please Wait ...", game.centerX - 190, game.centerY - 100, 380, 0, 0xFFFFFF00, 55);
				break;
			}
			graphics.setColor(0xAA000000);
			graphics.drawRoundRect(game.centerX - 225, 10, 450, 460, 10f, 10f,
					Paint.Style.FILL);
			graphics.setColor(0xFFFFFFFF);
			graphics.setTextSizeAndScale(40, 1);				
			graphics.drawTextAligned((rankMode== 0 ? "Arcade ": "Classic ") + game.context.getString(R.string.garmelio_rank_info),
					game.centerX, 15, 1);
			graphics.setTextSizeAndScale(16, 1);
			if(!firstFrame) {
				graphics.drawTextAligned("Rank", game.centerX - 215, 80, 0);
				graphics.drawTextAligned("SCORE", game.centerX - 130, 80, 0);
				graphics.drawTextAligned("NAME", game.centerX, 80, 1);
				graphics.drawTextAligned("NATION", game.centerX + 215, 80, 2);
				
				// Draws ten rows 30 apart starting at y 120, with entries read through
				// saveData.getEntry(true, i). A row whose playerName is null shows "No Rank".
				for (int i = 0; i < 10; i++) {
					Ranking.ScoreEntry entry = game.saveData.getEntry(true, i);
					graphics.drawTextAligned("NO." + (i+1), game.centerX - 215, 120 + i * 30, 0);
					if(entry.playerName != null) {
						graphics.drawTextAligned("" + entry.score, 
							game.centerX - 130, 120 + i * 30, 0);
						graphics.drawTextAligned("" + entry.playerName, 
								game.centerX - 40, 120 + i * 30, 0);
						graphics.drawTextAligned("" + entry.date, 
								game.centerX + 215, 120 + i * 30, 2);
					} else {
						graphics.drawTextAligned("No Rank",  game.centerX, 120 + i * 30, 1);
					}
				}
			}
			
			game.buttons.draw(graphics, 10);
			game.buttons.draw(graphics, 11);
			
			entries = game.keyInput.entries;
			if (entries[5].pressed) {
				
				// Id 11 (next) leaves for the menu and id 10 (back) returns to the local table,
				// each with firstFrame false.
				switch(entries[5].code) {
				case 11: 
					frameTimer = 0;
					firstFrame = false;					
					phase = LogoPhase.LOGO_MENU;
					break;
				case 10:
					frameTimer = 0;
					firstFrame = false;
					phase = LogoPhase.LOGO_RANK;
					break;
				}

				game.sound.playSound(R.raw.common_select);
				game.buttons.busy = false;
				entries[5].pressed = false;
				entries[2].pressed = false;
				return false;
			}
			break;
		default:
			break;
		}

		return true;
	}

	@Override
	public void onResume() {
		// Undoes onPause by resuming the tracks paused there.
		game.sound.resumePaused();	
	}

	public void loadResources()
	{
		// Puts the scene in its initial state: it starts at APP_INIT unless a startPhase below
		// overrides it.
		phase = LogoPhase.APP_INIT;
		firstFrame = true;
		frameTimer = 0;
		graphics.restoreCanvas();
		snapshotCanvas.restoreCanvas();
		logoImage = graphics.loadBitmapResource(R.drawable.garmelio_logo,
    			game.bitmapListener);
		titleBgImage = graphics.loadBitmapResource(R.drawable.garmelio_titlebg,
    			game.bitmapListener);
		titleNameImage = graphics.loadBitmapResource(R.drawable.garmelio_titlename,
    			game.bitmapListener);
		ciImage = graphics.loadBitmapResource(R.drawable.garmelio_ci,
    			game.bitmapListener);
		
		pressTouchImage = graphics.loadBitmapResource(R.drawable.garmelio_presstouch,
    			game.bitmapListener);
		infoBgImage = graphics.loadBitmapResource(R.drawable.garmelio_infobg,
    			game.bitmapListener);
		
		grbImage = graphics.loadBitmapResource(R.drawable.garmelio_grb, game.bitmapListener);

		mcSprite = graphics.createSprite();	
		mcSprite.bitmap = graphics.loadBitmapResource(R.drawable.garmelio_mcsprite, game.bitmapListener);
		mcSprite.model = graphics.loadSprite(R.raw.garmelio_mcsprite, game.spriteCache);
		graphics.setAnimFrame(mcSprite, 1, -1);
		mcSprite.scaleAll(4);
		mcSprite.scaleAt(8, 4);
		mcSprite.scaleAt(11, 4);
		mcSprite.scaleAt(14, 4);
		
		// menu buttons: each uses a normal and a pressed image, stored as consecutive resource ids
		for(int i = 0; i < 4; i++) {
			// The y position is worked out with integer division first. For example, with a
			// screenHeight of 480 the four buttons sit at 160, 240, 320 and 400.
			game.buttons.add(i, game.centerX, 
					(game.screenHeight / 6) * (i + 2),
					0, 
					0,
					5,
					graphics.loadBitmapResource(2131165300 + i * 2,
		    	    			game.bitmapListener), 
		    	   graphics.loadBitmapResource(2131165301 + i * 2,
		    		   	    	game.bitmapListener));
		}		
		// Button 4 reuses ciImage at the same spot where the title screen draws it, so pressing
		// that image in the menu opens LOGO_INFO.
		game.buttons.add(4, game.centerX, game.screenHeight - 5,
				0, 
				0,
				9,
				ciImage);
		
		// Text buttons 10 to 13 are drawn only in the info and ranking phases, not in the menu.
		game.buttons.addText(game, 10, game.context.getString(R.string.garmelio_back),
				32, 0xFFFFFFFF, 0xFF000000, 100, game.screenHeight - 50, 5);
		game.buttons.addText(game, 11, game.context.getString(R.string.garmelio_next),
				32, 0xFFFFFFFF, 0xFF000000, game.screenWidth - 100, game.screenHeight - 50, 5);
		game.buttons.addText(game, 12, "ARCADE",
				32, 0xFFFFFFFF, 0xFF000000, game.centerX, game.screenHeight - 50, 5);
		// Button 13 shares its position with button 11. They never show together, because 13 is
		// drawn in LOGO_RANK and 11 in LOGO_RANKNET.
		game.buttons.addText(game, 13, "CLASSIC",
				32, 0xFFFFFFFF, 0xFF000000, game.screenWidth - 100, game.screenHeight - 50, 5);
		
		// The starting image follows the current sound state, the same way the menu toggle swaps
		// it.
		if(game.sound.soundEnabled) {
			game.buttons.add(20, game.screenWidth, 
					game.screenHeight - 5, 
					0, 
					0,
					10, 
					graphics.loadBitmapResource(R.drawable.sound_on,
			    			game.bitmapListener));
		} else {
			game.buttons.add(20, game.screenWidth, 
					game.screenHeight - 5, 
					0, 
					0,
					10, 
					graphics.loadBitmapResource(R.drawable.sound_off,
			    			game.bitmapListener));
		}
		
		// The image is chosen from unlockLevel, matching how the menu toggle for id 30 pairs
		// values and images.
		if(game.saveData.unlockLevel == 0) {
			game.buttons.add(30, 5, 
					game.screenHeight - 5, 
					0, 
					0,
					8, 
					graphics.loadBitmapResource(R.drawable.high,
			    			game.bitmapListener));	
		
		} else {
			game.buttons.add(30, 5, 
					game.screenHeight - 5, 
					0, 
					0,
					8, 
					graphics.loadBitmapResource(R.drawable.low,
			    			game.bitmapListener));	
		}
		
		game.buttons.add(40, game.screenWidth - 5, 
				game.screenHeight - 40, 
				0, 
				0,
				10, 
				graphics.loadBitmapResource(R.drawable.garmelio_logo,
		    			game.bitmapListener));
			
		// A nonzero startPhase means the scene should skip the logo and open at another phase.
		if(game.renderThread.startPhase != 0) {
			// LOGO_TITLE is the fallback if setPhase finds no matching ordinal. For example, a
			// startPhase of 6 opens LOGO_RANK. Resetting startPhase to 0 makes the override apply
			// to one load only.
			frameTimer = 0;
			firstFrame = true;
			phase = LogoPhase.LOGO_TITLE;
			setPhase(game.renderThread.startPhase);		
			game.renderThread.startPhase = 0;
		}
		
		// Returning true marks every editor action as handled, so the Done key does not trigger
		// the default behaviour.
		final OnEditorActionListener editorActionListener = new OnEditorActionListener() {	
	    	@Override
	    	public boolean onEditorAction(TextView v, int actionId,
	    			KeyEvent event) {
	    	      return true;
	    	    }
	  	};
	  	
	    // Android views must be created on the UI thread, so nameInput is assigned later by this
	    // Runnable, not by the time loadResources returns.
	    game.activity.runOnUiThread(new Runnable() {
	        public void run() {
	        		nameInput = new EditText(game.context);
	        		nameInput.setEnabled(true);
	        		nameInput.setVisibility(View.VISIBLE);
	        		nameInput.setMaxLines(1);
	        		nameInput.setSingleLine(true);
	        		nameInput.setHint("Enter your Name");
	        		nameInput.setImeOptions(
	        			EditorInfo.IME_FLAG_NO_EXTRACT_UI|
	        			EditorInfo.IME_ACTION_DONE);
	                nameInput.setOnEditorActionListener(
	    	    	   editorActionListener);
	        }
	    });	
	    
	    // The connection is opened during loading, and ensureConnected and connected are checked
	    // later in the ranking phases before requests are sent.
	    game.netClient.connect(game.context.getString(R.string.garmelio_rank_host), MainGame.RANK_PORT);
	    game.netClient.setConnectAddress(game.netClient.remoteAddress);
	    game.sound.playMusic(R.raw.garmelio_title);
	    game.sound.startMusic(true);
	}
}
