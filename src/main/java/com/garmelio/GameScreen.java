/*
 * A tap-to-clear puzzle scene. A PlayField grid of typed cells is grouped by connectivity, and
 * tapping a group of two or more removes it for points. Cells above the gap then fall, columns to
 * the left slide right into emptied columns, and a timer pushes a new random column in from the
 * left edge. update() is the per-frame entry point: it switches on Phase, advances
 * PlayField.update's own FieldState machine during play, steps and prunes the effect lists, draws
 * the HUD, and acts on button releases that onInput parks in key slot 5. Game over hands off to an
 * animated result panel, a network ranking submit and a tap-to-restart.
 */
package com.garmelio;

import android.graphics.Paint;
import android.os.Handler;
import android.util.Log;

import app.engine.BitmapHolder;
import app.engine.DismissListener;
import app.engine.MathUtil;
import app.engine.ModelFactory;
import app.engine.SoundManager;
import app.engine.SpriteCanvas;
import app.engine.Sprite;
import app.engine.KeyInput;

import com.gh.jranking.GRankView;

import java.util.ArrayList;

/**
 * Scene holding the grid, the HUD objects and the phase machine. Its inner classes are non-static,
 * so they read graphics, game, itemBitmaps, field, bomb and scoreView through the enclosing
 * instance; those fields must be set before any inner object uses them.
 */
public class GameScreen extends BaseScene{
	final int introFrames                   = 3000;
	final int fadeFrames                    = 1000;
	final int resultFrames                  = 1000;
	final int stateIdle                     = 0;
	final int stateOne                      = 1;
	final int stateTwo                      = 2;
	final int stateFour                     = 4;
	final int stateThree                    = 3;

	BitmapHolder logoBitmap;
	BitmapHolder specialBitmap;
	BitmapHolder bgBitmap;
	BitmapHolder[] itemBitmaps;
	/**
	 * Current level. resetGame leaves it at 1 through levelUp, and every levelUp recomputes
	 * cellsToNextLevel and field.interval from it.
	 */
	int level;
	int stageCount;
	int startRows;
	int maxRows;
	int dropCount;
	int initialStock;
	int dropInterval;
	float speed;
	int score;
	int bonusScore;
	int startDelay;
	int comboCount;
	int gameMode;
	/**
	 * One-use special button item. Its state of -1 hides button 0 in GAME_START, and code 0 is
	 * only accepted while its state is 0.
	 */
	SpecialItem special;
	/**
	 * Animated score display; its target holds the real score, and GAME_RESULT copies that into
	 * score.
	 */
	ScoreCounter scoreView;
	Decoration decoration;
	/**
	 * Created inside the PlayField constructor rather than in initGame, so resetGame (which writes
	 * bomb.count) only works once field has been built.
	 */
	BombButton bomb;
	int cutinTimer;
	GRankView dialog;
	/**
	 * Read at the top of every update() call; assigned both directly and through setPhase.
	 */
	public Phase phase;
	/**
	 * Written by setPhase and GAME_END; GAME_PAUSE returns to it on resume, or to GAME_INIT when
	 * it is GAME_END.
	 */
	public Phase prevPhase;
	int spawnInterval;
	PlayField field;
	ModelFactory.Sprite num0Sprite;
	ModelFactory.Sprite num1Sprite;
	ModelFactory.Sprite scoreSprite;
	ModelFactory.Sprite mcSprite;
	Launcher ball;
	/**
	 * Drawn and pruned in GAME_START and GAME_CUTIN; emptied by resetGame.
	 */
	ArrayList<GameObject> popups;
	int designWidth;
	int designHeight;
	DismissListener listener;
	int chainCount;
	int cellsToNextLevel;
	/**
	 * cellsToNextLevel counts cleared cells still needed; see levelUp for how it is set.
	 */
	int shotCount;
	String rateText;
	float scoreMultiplier;
	int tapCount;
	int frameLimit;
	int activeCount;
	int bonusStage;
	int lastFrame;
	float[][] cellOffsets;
	boolean firstRun;

	/**
	 * Plain fields are filled first, then init runs, then initGame. initGame needs game and
	 * graphics to load bitmaps, and it builds the PlayField, so this order has to hold.
	 */
	public GameScreen(GameView gameView, Handler serviceHandler) {
		ball = new Launcher();
		itemBitmaps = new BitmapHolder[4];
		popups = new ArrayList<>();
		// Design size used only to centre the launcher in resetGame: 800 / 2 = 400 and 480 / 2 =
		// 240.
		designWidth = 800;
		designHeight = 480;
		listener = new ViewCloseListener(this);
		chainCount = 0;
		cellsToNextLevel = 0;
		shotCount = 0;
		rateText = "0.0";
		scoreMultiplier = 1.0F;
		tapCount = 0;
		frameLimit = 60;
		activeCount = 0;
		bonusStage = 0;
		lastFrame = 0;
		// Ten zero offset pairs; nothing in this scene reads them.
		cellOffsets = new float[][] {
				{  0f,  0f },
				{  0f,  0f },
				{  0f,  0f },
				{  0f,  0f },
				{  0f,  0f },
				{  0f,  0f },
				{  0f,  0f },
				{  0f,  0f },
				{  0f,  0f },
				{  0f,  0f },
		};

		firstRun = true;

		// initGame sets the phase to GAME_LOGO, or to the ordinal left in renderThread.startPhase
		// when that is non-zero.
		init(gameView, serviceHandler);
		initGame();
	}

	@Override
	public void release() {
		game.database.open();
		game.database.save(game.saveData);
		game.database.close();

		if(dialog != null){
			dismissDialog();
		}

		dialog = null;

		ball = null;
		num0Sprite = null;
		num1Sprite = null;
		scoreSprite = null;
		mcSprite = null;
		specialBitmap = null;
		bgBitmap = null;
		logoBitmap = null;
		itemBitmaps = null;
		listener = null;

		// field.release has to run before field is nulled, because it clears the effect lists that
		// GAME_START iterates.
		field.release();
		field = null;

		special = null;
		scoreView = null;

		popups.clear();
		popups = null;

		game.spriteCache.clear();
		game.bitmapListener.clear();
		game.buttons.clear();
		game.sound.stopAll();
		graphics.restoreCanvas();
		snapshotCanvas.restoreCanvas();
	}

	/**
	 * Linear scan of Phase.values(). An ordinal with no match leaves phase unchanged. For example,
	 * ordinal 4 selects GAME_CUTIN, which is what the quit path in GAME_PAUSE stores in
	 * startPhase. Reordering the enum changes what each stored number means.
	 */
	public void setPhaseByOrdinal(int ordinal) {
		for(int i = 0;i < Phase.values().length;++i){
			if(Phase.values()[i].ordinal() == ordinal){
				phase = Phase.values()[i];
				break;
			}
		}
	}

	void drawField(SpriteCanvas target) {
		field.draw(target);
	}

	/**
	 * Mode 0 only clears the target; mode 1 also writes the level and the cells still needed; mode
	 * 2 also draws the score. Any other mode draws nothing.
	 */
	void drawBackground(SpriteCanvas target, int mode) {
		if(mode == 0){
			target.setColor(-16777216);
			target.fillRect(0, 0, GameView.screenWidth, GameView.screenHeight);
		} else if(mode == 1){
			target.setColor(-16777216);
			target.fillRect(0, 0, GameView.screenWidth, GameView.screenHeight);
			target.setColor(-1);
			target.setTextSizeAndScale(15.0F, 1.0F);
			String text = game.context.getString(R.string.garmelio_level) + " " + level + " "
					+ game.context.getString(R.string.garmelio_next) + " " + cellsToNextLevel;
			target.drawTextAligned(text, GameView.centerX, 0, 1);
		} else if(mode == 2){
			target.setColor(-16777216);
			target.fillRect(0, 0, GameView.screenWidth, GameView.screenHeight);
			scoreView.draw(target);
		}
	}

	/**
	 * Keeps the outgoing phase so pause can return to it. Code that assigns phase directly leaves
	 * prevPhase untouched.
	 */
	public void setPhase(Phase phase) {
		prevPhase = this.phase;
		this.phase = phase;
	}

	@Override
	public boolean handleTouch(Sprite button) {
		KeyInput.KeyEntry[] pointers = game.keyInput.entries;
		if(pointers[0].pressed && !game.buttons.busy && button.active){
			KeyInput.KeyEntry pointer = pointers[0];
			if(pointer.pressed){
				int x = pointer.downX;
				if(x >= button.left && x <= button.right){
					int y = pointer.downY;
					if(y >= button.top && y <= button.bottom){
						button.frame = 1;
						button.currentImage = button.pressedImage;
						return true;
					}
				}
			}
		}
		return false;
	}

	@Override
	public void onPause() {
		game.sound.pauseAll();
	}

	public void drawEffects(SpriteCanvas target) {}

	@Override
	public void onInput(Sprite button) {
		KeyInput.KeyEntry[] pointers = game.keyInput.entries;
		if(pointers[5].pressed){
			return;
		}
		button.xfermode = SpriteCanvas.dstOutMode;
		pointers[0].pressed = false;
		// slot 5 carries the id of the released button to the next update
		pointers[5].pressed = true;
		pointers[5].code = button.id;
	}

	@Override
	public boolean update() {
		Phase next;
		switch(phase){
			case APP_INIT: {
				graphics.setColor(-16763956);
				graphics.fillRect(0, 0, GameView.screenWidth, GameView.screenHeight);
				graphics.setColor(-65536);
				graphics.fillRect(0, 10, 50, 50);
				return true;
			}
			// Two stages. First, a dark overlay fades over about 1000 ms of frameTimer. After
			// that, the next frame with a positive frameTime resets the game, clears the snapshot,
			// loads startDelay (1000) into frameTimer and enters GAME_START.
			case GAME_LOGO:
				drawField(graphics);
				if(firstFrame){
					graphics.setARGB((int) (255.0F - game.tween.sinScaleFloat(frameTimer, 1000, 255)), 0, 0, 0);
					graphics.fillRect(0, 0, GameView.screenWidth, GameView.screenHeight);
					graphics.setAlpha(255);
					frameTimer += RenderThread.frameTime;
					if(frameTimer > 1000){
						firstFrame = false;
						frameTimer = 0;
					}
				} else {
					frameTimer += RenderThread.frameTime;
					if(frameTimer > 0){
						resetGame();
						drawBackground(snapshotCanvas, 0);
						firstFrame = true;
						frameTimer = startDelay;
						phase = Phase.GAME_START;
					}
				}
				return true;
			// Reached after a restart. field.restart has already reset the game, so this only
			// moves on to GAME_START on the next frame.
			case GAME_INIT:
				next = Phase.GAME_START;
				break;
			case GAME_CUTIN:
			// GAME_CUTIN shares this body, so play continues while the special item spins. The
			// field state machine advances before drawing, so cells placed this frame are drawn
			// this frame.
			case GAME_START: {
				field.update();
				drawField(graphics);
				drawEffects(graphics);
				activeCount = 0;
				// Removing inside an index loop shifts later items down, so i is stepped back to
				// visit the item now at the same index.
				for(int i = 0;i < popups.size();++i){
					GameObject popup = popups.get(i);
					if(popup.isFinished(graphics)){
						i--;
						popups.remove(popup);
					} else {
						popup.draw(graphics);
					}
				}
				// Effect.update draws the effect and returns true once it is finished; only
				// finished effects are removed. Falling cells and column slides live in moving,
				// shrinking cells in vanishing, and score numbers in labels.
				for(int i = 0;i < field.moving.size();++i){
					PlayField.Effect effect = field.moving.get(i);
					if(effect.update(graphics)){
						i--;
						field.moving.remove(effect);
					}
				}
				for(int i = 0;i < field.vanishing.size();++i){
					PlayField.Effect effect = field.vanishing.get(i);
					if(effect.update(graphics)){
						i--;
						field.vanishing.remove(effect);
					}
				}
				for(int i = 0;i < field.labels.size();++i){
					PlayField.Effect effect = field.labels.get(i);
					if(effect.update(graphics)){
						i--;
						field.labels.remove(effect);
					}
				}
				bomb.render(graphics);
				graphics.setTextSizeAndScale(25.0F, 1.0F);
				// The level and the remaining cell count sit on either side of centre, on the
				// bomb's row of the bottom bar.
				graphics.drawTextAligned("LV " + level, GameView.centerX - 45, (int) bomb.y, 4);
				graphics.drawTextAligned("Next " + cellsToNextLevel, GameView.centerX + 40, (int) bomb.y, 4);
				if(special.state != -1){
					game.buttons.draw(graphics, 0);
					special.update(graphics);
				}
				game.buttons.draw(graphics, 10);
				game.buttons.draw(graphics, 30);
				game.buttons.draw(graphics, 31);
				// On game over the frame is dimmed and captured for the result screen. The early
				// return skips score drawing and input for this frame.
				if(field.state == FieldState.FIELD_GAMEOVER){
					graphics.setColor(-2013265920);
					graphics.fillRect(0, 0, GameView.screenWidth, GameView.screenHeight);
					setPhase(Phase.GAME_RESULT);
					captureFrame = true;
					firstFrame = true;
					frameTimer = 0;
					return true;
				}
				scoreView.draw(graphics);
				// Slot 5 carries the id of a released button, which onInput set. Code 0 is the
				// special item, 10 is pause, 30 toggles sound and 31 toggles the quality setting.
				KeyInput.KeyEntry[] pointers = game.keyInput.entries;
				if(pointers[5].pressed){
					int code = pointers[5].code;
					if(code == 0){
						// The special fires only from state 0. use(1) takes one from count and
						// sets state 1. special.update later returns it to 0, or to -1 once count
						// reaches 0. With the starting count of 1, a single use hides the button.
						if(special.state == 0){
							firstFrame = true;
							cutinTimer = 0;
							special.use(1);
							setPhase(Phase.GAME_CUTIN);
							captureFrame = true;
							graphics.setColor(-2013265920);
							graphics.fillRect(0, 0, GameView.screenWidth, GameView.screenHeight);
							graphics.setAlpha(255);
						}
					} else if(code == 10){
						// The captured frame becomes the pause background that GAME_PAUSE redraws
						// each frame.
						captureFrame = true;
						game.notifyActivity(0);
						setPhase(Phase.GAME_PAUSE);
					} else if(code == 30 || code == 31){
						Sprite toggle;
						if(code == 31){
							Ranking saveData = game.saveData;
							// Flips unlockLevel between 0 and 1, changes paint options to match
							// and swaps the button image. The value is then written to the
							// database with the sound setting below.
							if(saveData.unlockLevel == 0){
								saveData.unlockLevel = 1;
								graphics.setPaintOptions(false, false);
								game.buttons.buttons[31].normalImage = graphics.loadBitmapResource(R.drawable.low, game.bitmapListener);
							} else {
								graphics.setPaintOptions(false, true);
								game.saveData.unlockLevel = 0;
								game.buttons.buttons[31].normalImage = graphics.loadBitmapResource(R.drawable.high, game.bitmapListener);
							}
							toggle = game.buttons.buttons[31];
						} else {
							SoundManager sound = game.sound;
							// Sound off stores a ratio of 0 and stops music; sound on stores 1 and
							// restarts it. The button image follows the new state.
							if(sound.soundEnabled){
								game.saveData.ratio = 0.0F;
								sound.stopMusic();
								game.sound.soundEnabled = false;
								game.buttons.buttons[30].normalImage = graphics.loadBitmapResource(R.drawable.sound_off, game.bitmapListener);
							} else {
								game.saveData.ratio = 1.0F;
								sound.soundEnabled = true;
								sound.startMusic(true);
								game.buttons.buttons[30].normalImage = graphics.loadBitmapResource(R.drawable.sound_on, game.bitmapListener);
							}
							toggle = game.buttons.buttons[30];
						}
						toggle.currentImage = toggle.normalImage;
						game.database.open();
						game.database.save(game.saveData);
						game.database.close();
					}
					// Runs for every pending code, including ones matched above by no branch. It
					// clears the command and slot 2, and returns so no field tap is handled in the
					// same frame.
					game.sound.playSound(R.raw.common_select);
					game.buttons.busy = false;
					pointers[5].pressed = false;
					pointers[2].pressed = false;
					return true;
				}
				// With no tool armed (toolIndex below 0), a tap on the bomb arms it by copying
				// bomb.id into toolIndex; any other tap tries to clear a group. With the tool
				// armed, the tap goes to bombTouch instead.
				if(pointers[0].pressed){
					int x = pointers[0].downX;
					int y = pointers[0].downY;
					if(field.toolIndex < 0){
						if(bomb.touch(x, y)){
							game.sound.playSound(R.raw.common_select);
							field.toolIndex = bomb.id;
							return true;
						}
						field.touch(x, y);
						return true;
					}
					field.bombTouch(x, y);
				}
				return true;
			}
			case GAME_MAIN:
				drawField(graphics);
				return true;
			case GAME_PAUSE: {
				// Redraws the captured snapshot every frame, so the paused picture stays still
				// under the dialog.
				graphics.canvas.drawBitmap(snapshotCanvas.buffer, 0.0F, 0.0F, graphics.paint);
				KeyInput.KeyEntry[] pointers = game.keyInput.entries;
				if(pointers[5].pressed){
					int code = pointers[5].code;
					// 1000 quits: startPhase 4 makes the next scene's initGame begin in
					// GAME_CUTIN. 1001 resumes: after GAME_END it restarts through GAME_INIT,
					// otherwise it clears the snapshot and returns to the saved phase.
					if(code == 1000){
						RenderThread renderThread = GameView.renderThread;
						renderThread.startPhase = 4;
						renderThread.startScene(RenderThread.SceneEvent.EVT_LOGO);
					} else if(code == 1001){
						if(prevPhase == Phase.GAME_END){
							phase = Phase.GAME_INIT;
						} else {
							drawBackground(snapshotCanvas, 0);
							phase = prevPhase;
						}
					}
					// Every pending code, handled or not, closes dialog 0 and releases the button
					// lock.
					game.activity.removeDialog(0);
					game.keyInput.entries[5].pressed = false;
					game.buttons.busy = false;
				}
				return true;
			}
			case GAME_END: {
				// Holds the snapshot for 1000 ms. It then shows the dialog on the UI thread and
				// enters GAME_PAUSE with prevPhase set to GAME_END, so a resume restarts the game.
				graphics.canvas.drawBitmap(snapshotCanvas.buffer, 0.0F, 0.0F, graphics.paint);
				if(frameTimer >= 1000){
					firstFrame = false;
					frameTimer = 0;
					game.activity.runOnUiThread(new ShowDialogTask(this));
					prevPhase = phase;
					next = Phase.GAME_PAUSE;
					break;
				}
				frameTimer += RenderThread.frameTime;
				return true;
			}
			case GAME_NETRESULT: {
				graphics.setColor(-16777216);
				graphics.fillRect(0, 0, GameView.screenWidth, GameView.screenHeight);
				if(firstFrame){
					// frameTimer is at most 1000 when read here, so the alpha stays between 0 and
					// 255. For example, 500 ms gives 255 - 127 = 128.
					graphics.setAlpha(255 - frameTimer * 255 / 1000);
					graphics.canvas.drawBitmap(snapshotCanvas.buffer, 0.0F, 0.0F, graphics.paint);
					frameTimer += RenderThread.frameTime;
					if(frameTimer > 1000){
						graphics.setAlpha(255);
						firstFrame = false;
						frameTimer = 0;
						return true;
					}
					return true;
				}
				// After the fade, any press restarts the field and goes through GAME_INIT.
				if(game.keyInput.entries[0].pressed){
					field.restart();
					setPhase(Phase.GAME_INIT);
					firstFrame = true;
					frameTimer = 0;
					return true;
				}
				return true;
			}
			case GAME_RESULT: {
				graphics.canvas.drawBitmap(snapshotCanvas.buffer, 0.0F, 0.0F, graphics.paint);
				// For the first 2000 ms the sprite slides in over 1000 ms and the dark panel grows
				// over 2000 ms, while the score counter keeps counting.
				if(firstFrame){
					graphics.advanceAnim(mcSprite, GameView.screenWidth - game.tween.sinScaledInt(frameTimer, 1000, 430), 200);
					scoreView.draw(graphics);
					graphics.setColor(-1728053248);
					graphics.drawRoundRect(GameView.centerX - 150, game.tween.sinScaledInt(frameTimer, 2000, GameView.centerY - 50) - 300, 300,
							game.tween.sinScaledInt(frameTimer, 2000, 300), 50.0F, 50.0F, Paint.Style.FILL);
					graphics.setAlpha(255);
					frameTimer += RenderThread.frameTime;
					if(frameTimer > 2000){
						// The final score comes from scoreView.target, not the animated shown
						// value, so a counter still catching up does not lower the submitted
						// score.
						score = scoreView.target;
						firstFrame = false;
						frameTimer = 0;
						graphics.setAlpha(255);
						Ranking saveData = game.saveData;
						// Submits score, bonusScore and a summary such as "LV 3 FW 42 Burst 110",
						// then requests the interstitial. This happens once, on the frame the
						// intro ends.
						game.activity.startNetRank(game.dbName, game.version, 2, saveData.lastRank, saveData.playerName, score, bonusScore,
								"LV " + level + " FW " + field.deleteCount + " Burst " + field.maxBurst, "BGID", "2131165308");
						game.activity.showInterstitial();
					}
					return true;
				}
				graphics.advanceAnim(mcSprite, GameView.screenWidth - 430, 200);
				scoreView.draw(graphics);
				graphics.setColor(-1728053248);
				graphics.drawRoundRect(GameView.centerX - 150, GameView.centerY - 350, 300, 300, 50.0F, 50.0F, Paint.Style.FILL);
				graphics.setColor(-1);
				graphics.setTextSizeAndScale(40.0F, 1.0F);
				graphics.drawTextAligned(game.context.getString(R.string.garmelio_result), GameView.centerX, GameView.centerY - 350, 1);
				graphics.setTextSizeAndScale(30.0F, 1.0F);
				graphics.drawTextAligned(game.context.getString(R.string.garmelio_ballcount) + " " + field.maxBurst,
						GameView.centerX, GameView.centerY - 230, 1);
				graphics.drawTextAligned(game.context.getString(R.string.garmelio_score) + " : " + score,
						GameView.centerX, GameView.centerY - 150, 1);
				graphics.setTextSizeAndScale(20.0F, 1.0F);
				graphics.drawTextAligned(game.context.getString(R.string.garmelio_end_info), GameView.centerX, GameView.centerY + 140 - 200, 9);
				// A press records level and score in viewState before restart clears them.
				if(game.keyInput.entries[0].pressed){
					ViewState record = game.viewState;
					record.level = level;
					record.score = score;
					field.restart();
					setPhase(Phase.GAME_INIT);
					firstFrame = true;
					frameTimer = 0;
					return true;
				}
				return true;
			}
			default:
				return true;
		}
		phase = next;
		return true;
	}

	@Override
	public void onResume() {
		game.sound.saveTrackStates();
		game.sound.resumePaused();
	}

	/**
	 * Order matters. Save data is loaded first because the PlayField constructor reads
	 * unlockLevel. itemBitmaps and specialBitmap are loaded before new PlayField(), because
	 * setup() scales from itemBitmaps[0] and the BombButton is built from specialBitmap. resetGame
	 * is not called here; GAME_LOGO calls it.
	 */
	public void initGame() {
		gameMode = 0;
		phase = Phase.GAME_LOGO;
		firstFrame = true;
		game.database.open();
		game.database.loadInto(game.saveData);
		game.database.close();
		level = 0;
		stageCount = 0;
		score = 0;
		special = new SpecialItem(0, 1);
		scoreView = new ScoreCounter(GameView.screenWidth - 50, 10);
		decoration = new Decoration();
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
		mcSprite.scaleAll(4.0F);
		mcSprite.scaleAt(8, 4.0F);
		mcSprite.scaleAt(11, 4.0F);
		mcSprite.scaleAt(14, 4.0F);
		field = new PlayField();
		// A non-zero startPhase is an ordinal left by the previous scene. It is used once and then
		// zeroed.
		int startPhase = GameView.renderThread.startPhase;
		if(startPhase != 0){
			firstFrame = true;
			frameTimer = 0;
			setPhaseByOrdinal(startPhase);
			GameView.renderThread.startPhase = 0;
		}
		game.sound.playMusic(R.raw.garmelio_title);
		game.sound.startMusic(true);
		game.buttons.add(10, 100, 1, 0, 0, 1, graphics.loadBitmapResource(R.drawable.garmelio_exit_up, game.bitmapListener),
				graphics.loadBitmapResource(R.drawable.garmelio_exit_dn, game.bitmapListener));
		game.buttons.addText(game, 20, game.context.getString(R.string.garmelio_shop), 40, -1, -16777216, GameView.centerX, 400, 5);
		game.buttons.addText(game, 21, game.context.getString(R.string.garmelio_maxmp), 40, -1, -16777216, GameView.centerX, 400, 5);
		game.buttons.addText(game, 22, game.context.getString(R.string.garmelio_reload), 40, -1, -16777216, GameView.centerX, 400, 5);
		game.buttons.addText(game, 23, game.context.getString(R.string.garmelio_back), 40, -1, -16777216, GameView.centerX, 400, 5);
		game.activity.loadInterstitial();
	}

	void dismissDialog() {
		// Does nothing without a dialog; otherwise removal runs on the UI thread through
		// RemoveViewTask.
		if(dialog == null){
			return;
		}
		game.activity.runOnUiThread(new RemoveViewTask(this));
	}

	/**
	 * Restores all per-round values and clears the effect lists. field.clear() then seeds one
	 * random column, the field waits in FIELD_RESTART, and bomb stock is set to 1. The interval of
	 * 5000 set here is replaced by levelUp, which makes level 1 with 50 cells needed and a 3000 ms
	 * interval.
	 */
	public void resetGame() {
		bonusScore = 0;
		special.reset(0, 1);
		cutinTimer = 0;
		chainCount = 0;
		cellsToNextLevel = 0;
		shotCount = 0;
		rateText = "0.0";
		scoreMultiplier = 1.0F;
		tapCount = 0;
		frameLimit = 60;
		activeCount = 0;
		bonusStage = 1;
		firstRun = true;
		spawnInterval = 2000;
		speed = 3.0F;
		score = 0;
		initialStock = 5;
		startRows = 5;
		maxRows = 10;
		dropInterval = 5000;
		dropCount = 0;
		comboCount = 0;
		startDelay = 1000;
		level = 0;
		ball.activate();
		ball.width = 114.0F;
		ball.height = 50.0F;
		ball.frame = 0;
		ball.setPosition(designWidth / 2, designHeight / 2);
		popups.clear();
		field.vanishing.clear();
		field.moving.clear();
		field.labels.clear();
		Sprite[] buttons = game.buttons.buttons;
		// The special item sits wherever the sprite in button slot 0 is.
		special.setPosition(buttons[0].x, buttons[0].y);
		scoreView.reset();
		field.clear();
		field.state = FieldState.FIELD_RESTART;
		bomb.count = 1;
		field.interval = 5000;
		levelUp();
	}

	void levelUp() {
		// Level n needs 50 * n cleared cells, and the field interval is 3300 - 300 * n ms with a
		// floor of 300. Level 1 gives 50 and 3000; level 4 gives 200 and 2100; level 11 computes 0
		// and is raised to 300.
		level++;
		cellsToNextLevel = (int) (level * 50.0F);
		field.interval = 3300 - level * 300;
		if(field.interval < 300){
			field.interval = 300;
		}
	}

	class Decoration {}

	/**
	 * Counts the displayed score up toward target. digits keeps the shown value least significant
	 * first, and draw places digit 0 at drawX and each further digit 36 px to the left, so the
	 * number is right-aligned.
	 */
	class ScoreCounter {
		int work;
		int shown;
		int[] digits = {0, 0, 0, 0, 0, 0, 0};
		int digitCount = 0;
		int divisor = 0;
		int target = 0;
		int countTimer = 0;
		int drawY = 0;
		int drawX;

		public ScoreCounter(int x, int y) {
			drawX = x;
			drawY = y;
		}

		void reset() {
			countTimer = 0;
			divisor = 0;
			digitCount = 0;
			target = 0;
			shown = 0;
			digits[0] = 0;
			work = 0;
			add(0);
		}

		/**
		 * Raises target and restarts the 1000 ms catch-up timer when shown lags. It recomputes
		 * digits from shown, not target. For shown = 345, the loop finds 3 digits and divisor 100,
		 * then stores digits[2] = 3, digits[1] = 4 and digits[0] = 5.
		 */
		void add(int points) {
			target += points;
			countTimer = target != shown ? 1000 : 0;
			digitCount = 1;
			divisor = 1;
			work = shown;
			while(work > 0){
				work /= 10;
				if(work < 1){
					break;
				}
				digitCount++;
				divisor *= 10;
			}
			work = shown;
			for(int i = digitCount - 1;i >= 0;--i){
				digits[i] = work / divisor;
				work %= divisor;
				divisor /= 10;
			}
		}

		void draw(SpriteCanvas target) {
			// The parameter shadows the target field, so the field is reached through this.target.
			int goal = this.target;
			int current = shown;
			if(goal != current){
				goal -= 500;
				int step;
				// count fast while far behind, then slow down
				if(current < goal){
					step = RenderThread.frameTime;
				} else {
					step = RenderThread.frameTime / 15;
				}
				shown = current + step;
				countTimer -= RenderThread.frameTime;
				if(shown >= this.target || countTimer < 1){
					countTimer = 0;
					shown = this.target;
				}
				digitCount = 1;
				divisor = 1;
				work = shown;
				while(work > 0){
					work /= 10;
					if(work < 1){
						break;
					}
					digitCount++;
					divisor *= 10;
				}
				work = shown;
				for(int i = digitCount - 1;i >= 0;--i){
					digits[i] = work / divisor;
					work %= divisor;
					divisor /= 10;
				}
			}
			int x = drawX;
			for(int i = 0;i < digitCount;++i){
				target.drawAnimFrame(num0Sprite, 0, digits[i], x, drawY);
				x -= 36;
			}
		}
	}

	/**
	 * The special button's item. State 0 is ready, 1 is spinning through duration ms, and -1 is
	 * used up. update returns true only in state -1.
	 */
	class SpecialItem extends Item {
		int angle = 0;
		int duration;
		int time;

		public SpecialItem(int kind, int count) {
			super();
			this.kind = kind;
			this.count = count;
			state = 0;
			duration = 3000;
			time = 0;
		}

		boolean update(SpriteCanvas target) {
			int current = state;
			if(current == -1){
				return true;
			}
			if(current == 1){
				// Spins one full turn over duration. When the turn ends, it returns to ready while
				// count is above 0, or goes to -1 otherwise.
				angle = game.tween.sinScaledInt(time, duration, 360);
				time += RenderThread.frameTime;
				if(time > duration){
					time = 0;
					if(count > 0){
						state = 0;
					} else {
						state = -1;
					}
				}
			}
			return false;
		}

		public void reset(int kind, int count) {
			this.kind = kind;
			this.count = count;
			state = 0;
			duration = 3000;
			time = 0;
		}
	}

	abstract class Item {
		int posX;
		int posY;
		int kind = 0;
		int count = 0;
		int state = 0;

		public Item() {}

		/**
		 * Only a ready item (state 0) can be used; use then consumes amount and starts the active
		 * state.
		 */
		public void use(int amount) {
			if(state == 0){
				count -= amount;
				state = 1;
			}
		}

		public void setPosition(int x, int y) {
			posX = x;
			posY = y;
		}
	}

	/**
	 * Ordinals are stored in renderThread.startPhase and resolved by setPhaseByOrdinal, so
	 * inserting or reordering constants changes saved meanings.
	 */
	public enum Phase {
		APP_INIT,
		GAME_LOGO,
		GAME_INIT,
		GAME_START,
		GAME_CUTIN,
		GAME_START2,
		GAME_TITLE,
		GAME_PAUSE,
		GAME_MAIN,
		GAME_CLEAR,
		GAME_RESULT,
		GAME_NETRESULT,
		GAME_END,
		GAME_MAX
	}

	/**
	 * The grid and its own state machine. cells is row-major, with index = row * columns + column,
	 * and null marks an empty slot. Cell state 1 is active and 4 means bombed. Animations run as
	 * Effects in three lists, and a cell only re-enters cells when its effect lands through
	 * placeCell.
	 */
	public class PlayField {
		/**
		 * Per column, the lowest row index where markGroup removed a cell, or -1; dropMarked walks
		 * it upward.
		 */
		int[] deleteRows;
		/**
		 * Slot 0 holds the rightmost column found fully empty, or the column count that
		 * insertColumn and shiftColumns should start from, and -1 means nothing to do. Slot 1
		 * counts empty columns from -1. The array is sized to the column count, and markGroup and
		 * clear reset every slot.
		 */
		int[] shiftInfo;
		/**
		 * Smallest active column and row from the last groupCells call; 255 when no active cell
		 * exists. draw starts from them, and minColumn of 0 at a turn ends the game.
		 */
		int minColumn;
		int minRow;
		int turnTimer;
		int columns;
		Cell[] cells;
		int right;
		int bottom;
		int deleteCount;
		int fallCount;
		public boolean idle = true;
		public int selected = -1;
		public int toolIndex = -1;
		public ArrayList<Effect> vanishing = new ArrayList<>();
		public ArrayList<Effect> moving = new ArrayList<>();
		public ArrayList<Effect> labels = new ArrayList<>();
		int interval = 5000;
		BitmapHolder[] backgrounds = new BitmapHolder[2];
		int rows = 0;
		int left = 0;
		int top = 70;
		int areaRight;
		int areaBottom;
		int cellWidth;
		int cellHeight;
		float scale;
		int maxBurst;
		int maxGroupId;
		int extraCount;
		int lineCount;
		boolean cleared;
		FieldState state;

		/**
		 * Builds the static background once, sizes the grid to 11 columns by 13 rows, creates the
		 * bomb in the bottom bar and registers buttons 30 and 31 with images matching saved
		 * settings. With a 480-px screen height, areaBottom is 420 and the bar centre barY is 425
		 * + 50 / 2 = 450.
		 */
		public PlayField() {
			areaRight = GameView.screenWidth;
			areaBottom = GameView.screenHeight - 60;
			cellWidth = 40;
			cellHeight = 40;
			scale = 1.0F;
			maxBurst = 0;
			maxGroupId = 0;
			extraCount = 0;
			lineCount = 1;
			cleared = false;
			backgrounds[0] = graphics.loadBitmapResource(R.drawable.garmelio_titlebg, game.bitmapListener);
			backgrounds[1] = graphics.createNamedBitmap(backgrounds[0].width, backgrounds[0].height, "bg_buffer", game.bitmapListener);
			// render the static field background once into an off-screen buffer
			graphics.getCanvas().setBitmap(backgrounds[1].bitmap);
			graphics.drawBitmapAnchored(backgrounds[0], 0, 0, 0);
			graphics.setColor(1144240896);
			graphics.fillRect(left, top, areaRight - left, areaBottom - top);
			graphics.setColor(-2013265920);
			graphics.fillRect(0, areaBottom + 5, GameView.screenWidth, GameView.screenHeight - (areaBottom + 10));
			graphics.setAlpha(255);
			// Drawing must be pointed back at the main buffer, or later frames would draw into the
			// background copy.
			graphics.getCanvas().setBitmap(graphics.buffer);
			setup(11, 13);
			int barY = areaBottom + 5 + (GameView.screenHeight - (areaBottom + 10)) / 2;
			bomb = new BombButton(0, GameView.centerX - 200, barY, specialBitmap);
			if(game.sound.soundEnabled){
				game.buttons.add(30, GameView.screenWidth - 5, barY, 0, 0, 6,
						graphics.loadBitmapResource(R.drawable.sound_on, game.bitmapListener));
			} else {
				game.buttons.add(30, GameView.screenWidth - 5, barY, 0, 0, 6,
						graphics.loadBitmapResource(R.drawable.sound_off, game.bitmapListener));
			}
			game.buttons.add(31, GameView.centerX, 1, 0, 0, 1, graphics.loadBitmapResource(
					game.saveData.unlockLevel == 0 ? R.drawable.high : R.drawable.low, game.bitmapListener));
			lineCount = 10;
			state = FieldState.FIELD_WAIT;
		}

		private void release() {
			// Leaves the field unusable; every list and array is nulled.
			for(int i = 0;i < cells.length;++i){
				cells[i] = null;
			}
			cells = null;
			vanishing.clear();
			vanishing = null;
			moving.clear();
			moving = null;
			labels.clear();
			labels = null;
			backgrounds = null;
			deleteRows = null;
			shiftInfo = null;
		}

		final void restart() {
			// resetGame already clears the grid and sets FIELD_RESTART; the assignment here keeps
			// that state after the interstitial request.
			resetGame();
			game.activity.loadInterstitial();
			state = FieldState.FIELD_RESTART;
		}

		// shifts the columns up to shiftInfo[0] one step right; column 0 gets a new random line
		public void insertColumn() {
			// Column 0 of the loop builds a full column of random types 0 to 3 that starts half a
			// cell left of the field at bottom-row height. Any other column lifts the active cells
			// of the column to its left into a slide starting at that column's bottom cell,
			// skipping columns whose bottom slot is empty. Slides move at cellHeight / 66 px per
			// ms, for example 26 / 66 = 0.39. Resetting slot 0 makes later calls no-ops until it
			// is set again.
			if(shiftInfo[0] < 0){
				return;
			}
			int slotX = left - cellWidth / 2;
			for(int column = shiftInfo[0];column >= 0;--column){
				int[] types = new int[rows];
				float x;
				float y;
				if(column == 0){
					shiftInfo[1]--;
					for(int row = rows - 1;row >= 0;--row){
						types[row] = GameView.randomSeeded.nextInt(4);
					}
					x = slotX;
					y = top + rows * cellHeight - cellHeight / 2;
					slotX -= cellWidth;
				} else {
					int source = column - 1;
					Cell bottomCell = cells[(rows - 1) * columns + source];
					if(bottomCell == null){
						continue;
					}
					x = bottomCell.x;
					y = bottomCell.y;
					for(int row = rows - 1;row >= 0;--row){
						int index = columns * row + source;
						if(cells[index] != null && cells[index].state == 1){
							types[row] = cells[index].type;
							cells[index] = null;
						} else {
							types[row] = -1;
						}
					}
				}
				addColumnSlide(types, x, y, cellHeight / 66.0F);
			}
			shiftInfo[0] = -1;
		}

		public void dropCell(int index, float speed) {
			// Expects a non-null cell at index. In the checking states, it counts the cell as
			// deleted or fallen; it then hands the cell to a FallingCell starting at its current
			// centre and empties the slot.
			FieldState current = state;
			if(current == FieldState.FIELD_CHK_DELETE || current == FieldState.FIELD_CHK_CHG || current == FieldState.FIELD_CHK_DROP){
				if(state != FieldState.FIELD_CHK_DROP){
					deleteCount++;
				} else {
					fallCount++;
				}
			}
			moving.add(new FallingCell(itemBitmaps[cells[index].type], cells[index].type, cells[index].x, cells[index].y, speed));
			cells[index] = null;
		}

		public void placeCell(int index, int type) {
			// Positions are cell centres. With 11 columns, index 25 is column 3, row 2, so x =
			// left + cellWidth / 2 + 3 * cellWidth.
			int baseX = left + cellWidth / 2;
			int baseY = top + cellHeight / 2;
			cells[index] = new Cell(index, baseX + cellWidth * (index % columns), baseY + cellHeight * (index / columns));
			cells[index].width = cellWidth;
			cells[index].height = cellHeight;
			cells[index].setType(type);
		}

		void draw(SpriteCanvas target) {
			// The pre-rendered background replaces the whole frame. Then only rows and columns
			// from the bounds of the last groupCells call are scanned.
			target.drawBitmapAnchored(backgrounds[1], 0, 0, 0);
			for(int row = minRow;row < rows;++row){
				for(int column = minColumn;column < columns;++column){
					int index = columns * row + column;
					if(cells[index] != null){
						cells[index].render(target);
					}
				}
			}
		}

		// removes the group of the given cell (or bombed cells) and notes columns that became empty
		public void markGroup(Cell target) {
			// Scans each column from minRow down. emptyCount starts at minRow, so the rows above
			// the bounds count as empty. A column becomes fully empty when removed or null cells
			// bring emptyCount to rows; with 13 rows and minRow 5, that takes 8 such cells. With a
			// null target, only cells in bomb state 4 are removed.
			for(int i = 0;i < deleteRows.length;++i){
				deleteRows[i] = -1;
				shiftInfo[i] = -1;
			}
			int longest = 0;
			for(int column = minColumn;column < columns;++column){
				int row = minRow;
				int emptyCount = row;
				for(;row < rows;++row){
					int index = columns * row + column;
					if(target != null && cells[index] != null && cells[index].state == 1 && cells[index].group == target.group){
						removeCell(index, 500);
						emptyCount++;
						deleteRows[column] = row;
						if(emptyCount >= rows){
							shiftInfo[1]++;
							if(shiftInfo[0] < column){
								shiftInfo[0] = column;
							}
						}
					} else if(cells[index] != null && cells[index].state == 4){
						removeCell(index, 500);
						emptyCount++;
						deleteRows[column] = row;
						if(emptyCount >= rows){
							shiftInfo[1]++;
							if(shiftInfo[0] < column){
								shiftInfo[0] = column;
							}
						}
					} else if(cells[index] == null){
						emptyCount++;
						if(emptyCount >= rows){
							shiftInfo[1]++;
							if(shiftInfo[0] < column){
								shiftInfo[0] = column;
							}
						}
					}
					longest = Math.max(longest, emptyCount);
				}
			}
		}

		public void addLabel(String text, int x, int y, int delay, int lifetime, int kind) {
			// Label digits come from the text's characters, so the text must be digits or 'x' and
			// at most seven long.
			labels.add(new NumberLabel(text, x, y, delay, lifetime, kind));
		}

		public void addColumnSlide(int[] types, float x, float y, float speed) {
			moving.add(new ColumnSlide(types, x, y, speed));
		}

		public boolean collides(Effect effect, int x, int y) {
			// Collision test for a moving effect's probe point. Reaching the floor snaps y so the
			// cell centre rests half a cell above bottom. A probe left of the field never
			// collides, which lets new columns enter from off-field. Any other point collides when
			// its grid slot is occupied.
			int limitY = bottom;
			if(y >= limitY){
				effect.y = limitY - cellHeight / 2;
				return true;
			}
			boolean hit = false;
			if(x < left){
				return false;
			}
			int limitX = right;
			// A slide reaches the right wall only when nothing blocks the bottom row ahead of it.
			// Outside FIELD_RESTART, this adds bomb stock up to 3, or awards points once stock is
			// full.
			if(x > limitX){
				effect.x = limitX - cellWidth / 2;
				PlayField playField = field;
				if(playField.state != FieldState.FIELD_RESTART){
					BombButton tool = bomb;
					int count = tool.count;
					if(count < 3){
						tool.count = count + 1;
					} else {
						playField.addLabel("500", limitX - 100, GameView.centerY, 0, 1000, 0);
						scoreView.add(100);
					}
				}
				return true;
			}
			// A probe outside the grid gives an index outside cells; the exception is logged and
			// treated as no collision.
			int index = indexAt(x, y);
			try {
				if(cells[index] != null){
					hit = true;
				}
			} catch(Exception e) {
				Log.d("exxxxx", "" + index);
			}
			return hit;
		}

		// assigns group numbers to connected cells of one type; returns the size of the target's group
		public int groupCells(Cell target) {
			// Recomputes group numbers in a single row-major pass and also refreshes minColumn and
			// minRow. With a target, a cell joins the group above when the types match, or the
			// group to its left when it continues a run of the same type. When both apply, every
			// earlier cell in the larger group number is renumbered to the smaller one. With a
			// null target, type is ignored, so groups follow adjacency alone and row-0 groups get
			// number 0.
			minColumn = 255;
			minRow = 255;
			int lastGroup = -1;
			for(int row = 0;row < rows;++row){
				int column = 0;
				// 255 marks "no active cell to the left", so a run restarts after an empty slot or
				// the start of a row.
				int previousType = 255;
				while(column < columns){
					int index = columns * row + column;
					check: {
						if(cells[index] != null && cells[index].state == 1){
							minRow = Math.min(minRow, row);
							minColumn = Math.min(minColumn, column);
							if(row != 0){
								int above = index - columns;
								if(cells[above] != null && cells[above].state == 1 && (target == null || cells[index].type == cells[above].type)){
									if(cells[index].type != previousType && (target != null || previousType == 255)){
										cells[index].group = cells[above].group;
										previousType = cells[index].type;
										break check;
									}
									int leftIndex = index - 1;
									int min = Math.min(cells[leftIndex].group, cells[above].group);
									int max = Math.max(cells[leftIndex].group, cells[above].group);
									for(int i = 0;i < index;++i){
										if(cells[i] != null && cells[i].group == max){
											cells[i].group = min;
										}
									}
									cells[index].group = min;
								}
							}
							if(cells[index].type == previousType || target == null && previousType != 255){
								cells[index].group = cells[index - 1].group;
							} else {
								lastGroup++;
								cells[index].group = lastGroup;
								if(target == null){
									if(row == 0){
										cells[index].group = 0;
									} else if(cells[index].group == 0){
										cells[index].group++;
										lastGroup++;
									}
								}
								previousType = cells[index].type;
							}
						} else {
							previousType = 255;
						}
					}
					column++;
				}
			}
			// Counts active cells sharing the target's group; the target itself is included when
			// active. A null target gives 0, and FIELD_WAIT and FIELD_RESTART discard the result.
			int count;
			if(target != null){
				count = 0;
				for(int i = 0;i < cells.length;++i){
					if(cells[i] != null && cells[i].state == 1 && cells[i].group == target.group){
						count++;
					}
				}
			} else {
				count = 0;
			}
			// lastGroup starts at -1, so maxGroupId is the highest group number handed out, not
			// the number of groups.
			maxGroupId = lastGroup;
			return count;
		}

		public void dropMarked() {
			// For each column, walks from the lowest removed row up to row 0, turning every active
			// cell still there into a falling cell at cellHeight * 0.8 (20.8 for 26-px cells).
			// Slots that markGroup emptied are null and are skipped. The walk leaves every
			// deleteRows entry at -1.
			for(int column = 0;column < columns;++column){
				while(deleteRows[column] >= 0){
					int index = deleteRows[column] * columns + column;
					if(cells[index] != null && cells[index].state == 1){
						dropCell(index, cellHeight * 0.8F);
					}
					deleteRows[column]--;
				}
			}
		}

		public void removeCell(int index, int duration) {
			// Same counting rule as dropCell; the cell then shrinks away as a VanishingCell over
			// duration ms.
			FieldState current = state;
			if(current == FieldState.FIELD_CHK_DELETE || current == FieldState.FIELD_CHK_CHG || current == FieldState.FIELD_CHK_DROP){
				if(state != FieldState.FIELD_CHK_DROP){
					deleteCount++;
				} else {
					fallCount++;
				}
			}
			vanishing.add(new VanishingCell(itemBitmaps[cells[index].type], cells[index].x, cells[index].y, duration));
			cells[index] = null;
		}

		public int indexAt(int x, int y) {
			// Integer division maps a point to its slot. With left 4, top 76, cells 72 by 26 and
			// 11 columns, the point (220, 130) gives 216 / 72 = 3 and 54 / 26 = 2, so index 3 + 2
			// * 11 = 25. Points outside the grid give indexes that do not match their row and
			// column.
			return (x - left) / cellWidth + (y - top) / cellHeight * columns;
		}

		public void shiftColumns() {
			// Like insertColumn without adding a new column. The loop stops at column 1, so each
			// slide moves the active cells of one column rightward until they hit the next stack
			// or the wall.
			if(shiftInfo[0] < 0){
				return;
			}
			for(int column = shiftInfo[0];column > 0;--column){
				int[] types = new int[rows];
				int source = column - 1;
				Cell bottomCell = cells[(rows - 1) * columns + source];
				if(bottomCell != null){
					float x = bottomCell.x;
					float y = bottomCell.y;
					for(int row = rows - 1;row >= 0;--row){
						int index = columns * row + source;
						if(cells[index] != null && cells[index].state == 1){
							types[row] = cells[index].type;
							cells[index] = null;
						} else {
							types[row] = -1;
						}
					}
					addColumnSlide(types, x, y, cellHeight / 66.0F);
				}
			}
			shiftInfo[0] = -1;
		}

		public void clear() {
			// Setting slot 0 to 3 on an empty grid makes insertColumn skip columns 3 to 1, since
			// their bottom cells are null. The call therefore only slides in one new random
			// column.
			for(int i = 0;i < cells.length;++i){
				cells[i] = null;
			}
			for(int i = 0;i < deleteRows.length;++i){
				deleteRows[i] = -1;
				shiftInfo[i] = -1;
			}
			shiftInfo[0] = 3;
			shiftInfo[1] = -1;
			insertColumn();
			minColumn = 0;
			minRow = 0;
			deleteCount = 0;
			fallCount = 0;
			maxBurst = 0;
		}

		public void touch(int x, int y) {
			// Taps count only in FIELD_PLAYING. The first cell whose box contains the point is
			// selected, and the next update resolves it in FIELD_CHK_DELETE; a miss leaves the
			// state unchanged.
			if(state != FieldState.FIELD_PLAYING){
				return;
			}
			selected = -1;
			idle = false;
			for(int i = 0;i < cells.length;++i){
				if(cells[i] != null && cells[i].hitTest(x, y, 1.0F, 1.0F)){
					selected = i;
					break;
				}
			}
			if(selected < 0){
				return;
			}
			state = FieldState.FIELD_CHK_DELETE;
		}

		public void update() {
			// Normal flow: FIELD_PLAYING, then on a tap FIELD_CHK_DELETE, FIELD_CHK_DROP,
			// FIELD_ADDLINE, FIELD_WAIT and back to FIELD_PLAYING. When the turn timer expires, a
			// column is inserted and the state goes to FIELD_WAIT. States that return early repeat
			// on later frames until their condition holds.
			FieldState next;
			switch(state){
				case FIELD_WAIT: {
					if(moving.size() > 0){
						return;
					}
					groupCells(cells[cells.length - 1]);
					// With no active cell left, the field waits in FIELD_WAITTIME, which runs the
					// same turn timer but rejects taps because touch requires FIELD_PLAYING.
					if(minColumn == 255){
						next = FieldState.FIELD_WAITTIME;
						break;
					}
					next = FieldState.FIELD_PLAYING;
					break;
				}
				case FIELD_WAITTIME: {
					turnTimer += RenderThread.frameTime;
					if(turnTimer >= interval){
						turnTimer = 0;
						if(minColumn < 1){
							next = FieldState.FIELD_GAMEOVER;
							break;
						}
						shiftInfo[0] = 0;
						insertColumn();
						next = FieldState.FIELD_WAIT;
						break;
					}
					return;
				}
				case FIELD_PLAYING: {
					turnTimer += RenderThread.frameTime;
					int limit = interval;
					if(turnTimer >= limit){
						turnTimer = 0;
						// Each expired turn shortens the interval by 100 while it is above 2000.
						// Level 1 goes 3000, 2900 and so on down to 2000, and the next levelUp
						// sets it again.
						if(limit > 2000){
							limit -= 100;
							interval = limit;
						}
						// Game over is checked only when a turn ends: any active cell in column 0
						// at that moment ends the game before another column is pushed in.
						if(minColumn < 1){
							next = FieldState.FIELD_GAMEOVER;
							break;
						}
						shiftInfo[0] = 0;
						insertColumn();
						next = FieldState.FIELD_WAIT;
						break;
					}
					return;
				}
				case FIELD_CHK_DELETE: {
					int count = groupCells(cells[selected]);
					// Single cells are not cleared, though the state still moves on. Points are 5
					// * n * n + n, so 3 cells give 48 and 10 cells give 510. maxBurst keeps the
					// best single clear, which is also copied into saveData.soundOn when higher.
					if(count >= 2){
						game.sound.playSound(R.raw.common_select);
						float size = count;
						int points = (int) (5.0F * size * size + size);
						PlayField playField = field;
						if(points > playField.maxBurst){
							playField.maxBurst = points;
							Ranking saveData = game.saveData;
							if(points > saveData.soundOn){
								saveData.soundOn = points;
							}
						}
						String text = "" + points;
						// The label position is read from the selected cell before markGroup
						// empties that slot; swapping these two lines would fail on the null slot.
						addLabel(text, (int) cells[selected].x, (int) cells[selected].y - cellHeight, 0, 1000, 0);
						markGroup(cells[selected]);
						scoreView.add(points);
						// Cleared cells count toward the next level, not points. For example, level
						// 2 needs 100 cleared cells.
						cellsToNextLevel -= count;
						if(cellsToNextLevel < 1){
							levelUp();
						}
					}
					selected = -1;
					next = FieldState.FIELD_CHK_DROP;
					break;
				}
				case FIELD_CHK_DROP:
					// Cells above removed ones start falling. FIELD_ADDLINE then waits for every
					// slide and fall to land before shifting columns into emptied ones.
					dropMarked();
					next = FieldState.FIELD_ADDLINE;
					break;
				case FIELD_ADDLINE:
					if(moving.size() > 0){
						return;
					}
					shiftColumns();
					next = FieldState.FIELD_WAIT;
					break;
				case FIELD_RESTART: {
					if(moving.size() > 0){
						return;
					}
					groupCells(cells[cells.length - 1]);
					next = FieldState.FIELD_PLAYING;
					break;
				}
				default:
					return;
			}
			state = next;
		}

		/**
		 * Spends the armed bomb on the first cell under the tap. That cell is marked state 4,
		 * worth 100 points, and removed by markGroup(null). The tool is disarmed and the state
		 * skips straight to FIELD_CHK_DROP. A tap that hits no cell keeps the tool armed.
		 */
		public void bombTouch(int x, int y) {
			if(state != FieldState.FIELD_PLAYING){
				return;
			}
			selected = -1;
			idle = false;
			for(int i = 0;i < cells.length;++i){
				if(cells[i] == null || !cells[i].hitTest(x, y, 1.0F, 1.0F)){
					continue;
				}
				selected = i;
				cells[i].state = 4;
				addLabel("100", (int) cells[i].x, (int) cells[i].y - cellHeight, 0, 1000, 0);
				scoreView.add(100);
				toolIndex = -1;
				bomb.use();
				markGroup(null);
				game.sound.playSound(R.raw.common_select);
				break;
			}
			if(selected < 0){
				return;
			}
			selected = -1;
			state = FieldState.FIELD_CHK_DROP;
		}

		public void setup(int columnCount, int rowCount) {
			// Fits the grid into the area left to right and top to areaBottom, centring the
			// leftover pixels. For an 800-px width: cellWidth = 800 / 11 = 72, leftover 8 gives
			// left 4 and right 796. The height span 420 - 70 = 350 gives cellHeight 26, leftover
			// 12 gives top 76 and bottom 414. Needs itemBitmaps[0] loaded.
			columns = columnCount;
			rows = rowCount;
			cells = null;
			int oldLeft = left;
			cellWidth = (areaRight - oldLeft) / columnCount;
			cellHeight = (areaBottom - top) / rowCount;
			int marginX = (areaRight - oldLeft) % cellWidth / 2;
			if(marginX > 0){
				left = oldLeft + marginX;
			}
			right = left + cellWidth * columns;
			int marginY = (areaBottom - top) % cellHeight / 2;
			if(marginY > 0){
				top = top + marginY;
			}
			bottom = top + rows * cellHeight;
			float scaleX = cellWidth * 1.0F / itemBitmaps[0].width;
			float scaleY = cellHeight * 1.0F / itemBitmaps[0].height;
			scale = Math.min(scaleX, scaleY);
			// The item bitmaps are shrunk to fit a cell but never enlarged.
			scale = Math.min(1.0F, scale);
			Log.d("size", scaleX + "__" + scaleY);
			cells = new Cell[columnCount * rowCount];
			deleteRows = new int[columns];
			shiftInfo = new int[columns];
			state = FieldState.FIELD_RESTART;
		}

		/**
		 * A column of types moving right along the bottom row. Entries of -1 are gaps, and drawing
		 * stacks only non-negative types upward from y, so gaps close up on landing.
		 */
		class ColumnSlide extends Effect {
			float startScale = scale;
			float speed = 1.0F;
			int[] types;

			public ColumnSlide(int[] types, float x, float y, float speed) {
				super();
				this.types = types;
				this.x = x;
				this.y = y;
				this.speed = speed;
			}

			@Override
			public boolean update(SpriteCanvas target) {
				// Moves in 1-px substeps so a fast frame cannot carry the probe past a cell. At
				// 0.39 px per ms and 16 ms, that is 6 full steps and one of 0.24. The probe is the
				// leading edge, half a cell right of x.
				float step = speed * RenderThread.frameTime;
				boolean landed = false;
				for(;step > 0.0F;step -= 1.0F){
					x = step >= 1.0F ? x + 1.0F : x + step;
					if(collides(this, (int) x + cellWidth / 2, (int) y)){
						step = 0.0F;
						landed = true;
					}
				}
				float drawY = y;
				for(int i = types.length - 1;i >= 0;--i){
					if(types[i] >= 0){
						target.drawBitmapScaled(itemBitmaps[types[i]], x, drawY, 5, scale);
						if(landed){
							// On landing, each stacked type is written into the slot under its
							// drawn centre, so the column joins the grid on the same frame it
							// stops.
							placeCell(indexAt((int) x, (int) drawY), types[i]);
						}
						drawY -= cellHeight;
					}
				}
				return landed;
			}
		}

		/**
		 * A single cell falling along its column. The fall distance per frame comes from the tween
		 * of elapsed time, stepped 1 px at a time. The probe is the cell's bottom edge, and the
		 * cell is placed into the grid at its centre when the probe hits.
		 */
		class FallingCell extends Effect {
			float drawScale = scale;
			float speed = 1.0F;
			float offset = 0.0F;
			int elapsed = 0;
			BitmapHolder bitmap;

			public FallingCell(BitmapHolder bitmap, int type, float x, float y, float speed) {
				super();
				kind = type;
				this.bitmap = bitmap;
				this.x = x;
				this.y = y;
				this.speed = speed;
			}

			@Override
			public boolean update(SpriteCanvas target) {
				float step = game.tween.sinScaleFloat(elapsed, 1000, speed);
				elapsed += RenderThread.frameTime;
				boolean landed = false;
				for(;step > 0.0F;step -= 1.0F){
					y = step >= 1.0F ? y + 1.0F : y + step;
					if(collides(this, (int) x, (int) y + cellHeight / 2)){
						placeCell(indexAt((int) x, (int) y), kind);
						step = 0.0F;
						landed = true;
					}
				}
				target.drawBitmapScaled(bitmap, x, y, 5, drawScale);
				return landed;
			}
		}

		/**
		 * Draws the cell while its scale eases from the field scale toward 0 over duration ms. It
		 * reports done on the first frame after progress passes duration.
		 */
		class VanishingCell extends Effect {
			float drawScale = scale;
			BitmapHolder bitmap;

			public VanishingCell(BitmapHolder bitmap, float x, float y, int duration) {
				super();
				this.bitmap = bitmap;
				this.x = x;
				this.y = y;
				this.duration = duration;
				progress = 0;
			}

			@Override
			public boolean update(SpriteCanvas target) {
				target.drawBitmapScaled(bitmap, x, y, 5, drawScale);
				int current = progress;
				int limit = duration;
				if(current > limit){
					return true;
				}
				drawScale = scale - game.tween.sinScaleFloat(current, limit, scale);
				progress += RenderThread.frameTime;
				return false;
			}
		}

		class NumberLabel extends Effect {
			int length;
			int[] digits;
			int spacing;
			int lifetime;
			int delay;

			/**
			 * 'x' maps to frame 10 and other characters to their digit value, into seven slots.
			 * Glyphs are 19 px apart. When the last one would pass the screen width, the step
			 * becomes -19, so later glyphs go left of x.
			 */
			public NumberLabel(String text, int x, int y, int delay, int lifetime, int kind) {
				super();
				length = 0;
				digits = new int[] {0, 0, 0, 0, 0, 0, 0};
				spacing = 0;
				this.lifetime = lifetime;
				this.delay = delay;
				time = 0;
				length = text.length();
				this.x = x;
				this.y = y;
				this.kind = kind;
				for(int i = 0;i < length;++i){
					int ch = text.charAt(i);
					if(ch == 'x'){
						digits[i] = 10;
					} else {
						digits[i] = ch - '0';
					}
				}
				spacing = 19;
				int endX = (int) this.x;
				for(int i = 0;i < length;++i){
					endX += spacing;
				}
				// run leftwards when the label would pass the right edge
				if(endX > GameView.screenWidth){
					spacing = -19;
				}
			}

			@Override
			public boolean update(SpriteCanvas target) {
				// Nothing is drawn until the delay has run out. Kind 2 slides horizontally; any
				// other kind fades out while rising up to 10 px, and alpha is restored afterwards
				// so later drawing is unaffected. The label is done once time reaches lifetime.
				if(delay > 0){
					delay -= RenderThread.frameTime;
					return false;
				}
				float startX = x;
				int drawX = (int) startX;
				if(kind == 2){
					int slideX = (int) (startX - game.tween.sinOffset(time, lifetime, 180, GameView.screenWidth));
					for(int i = 0;i < length;++i){
						target.drawAnimFrame(scoreSprite, kind, digits[i], slideX, (int) y);
						slideX += spacing;
					}
				} else {
					target.setAlpha(255 - game.tween.cosScaledInt(time, lifetime, 255));
					for(int i = 0;i < length;++i){
						target.drawAnimFrame(scoreSprite, kind, digits[i], drawX, (int) y - game.tween.sinScaledInt(time, 500, 10));
						drawX += spacing;
					}
					target.setAlpha(255);
				}
				time += RenderThread.frameTime;
				return time >= lifetime;
			}
		}

		/**
		 * Base for everything in the field's effect lists. update draws one frame and returns true
		 * when the caller should remove the effect.
		 */
		public abstract class Effect {
			public float x;
			public float y;
			public int progress;
			public int duration;
			public int time;
			public int kind;
			int mode = 0;
			public int visibility = 1;

			public abstract boolean update(SpriteCanvas target);
		}
	}

	public enum FieldState {
		FIELD_NOUSE,
		FIELD_WAIT,
		FIELD_WAITTIME,
		FIELD_PLAYING,
		FIELD_CHK_DELETE,
		FIELD_CHK_DELETE2,
		FIELD_CHK_CHG,
		FIELD_CHK_DROP,
		FIELD_CHK_DROP2,
		FIELD_CHK_DOWN,
		FIELD_SENDED,
		FIELD_ADDLINE_INIT,
		FIELD_ADDLINE,
		FIELD_SUB_LINE,
		FIELD_WON,
		FIELD_GAMEOVER,
		FIELD_RESTART,
		FIELD_STATUS_MAX
	}

	/**
	 * Bomb tool in the bottom bar. State 0 is idle, 1 is armed and wobbling, and -1 is out of
	 * stock. count is the stock, which resetGame sets to 1 and a wall-reaching slide raises to at
	 * most 3.
	 */
	public class BombButton extends GameObject {
		int id = -1;
		int count = 3;
		int offsetX = 0;
		int offsetY = 0;
		float zoom = 1.0F;
		int angle = 0;
		BitmapHolder bitmap;

		public BombButton(int id, int x, int y, BitmapHolder bitmap) {
			super();
			this.id = id;
			this.x = x;
			this.y = y;
			this.bitmap = bitmap;
			state = 0;
			width = bitmap.width;
			height = bitmap.height;
		}

		@Override
		public boolean isFinished(SpriteCanvas target) {
			return state == 4;
		}

		/**
		 * Leaves the idle state when stock remains and -1 when stock runs out, so a used bomb
		 * stops wobbling.
		 */
		public void use() {
			count--;
			state = count < 1 ? -1 : 0;
		}

		@Override
		public void draw(SpriteCanvas target) {}

		/**
		 * With no stock it refuses. Once armed, any touch reports true; otherwise a hit on its box
		 * arms it with the wobble angle at 180.
		 */
		public boolean touch(int touchX, int touchY) {
			if(count < 1){
				return false;
			}
			if(state == 1){
				return true;
			}
			if(hitTest(touchX, touchY, 1.0F, 1.0F)){
				angle = 180;
				state = 1;
				return true;
			}
			return false;
		}

		public void render(SpriteCanvas target) {
			if(state == 1){
				// wobble while armed
				target.drawBitmapRotated(bitmap, (int) x, (int) y, 5, (int) x, (int) y,
						(int) (Math.sin(Math.toRadians(angle)) * 40.0 - 20.0));
				angle += RenderThread.frameTime / 8;
				angle %= 360;
			} else {
				target.drawBitmapAligned(bitmap, x, y, 5);
			}
			target.setColor(-1);
			target.setTextSizeAndScale(50.0F, 1.0F);
			target.drawTextAligned("x" + count, (int) (x + 30.0F), (int) y, 4);
		}
	}

	/**
	 * A grid cell. state comes from GameObject and is 1 while active; bombTouch sets 4, which
	 * hides it until markGroup(null) removes it. group is rewritten by every groupCells call.
	 * drawScale copies field.scale when the cell is built, so field must already exist.
	 */
	public class Cell extends GameObject {
		int type;
		int index = -1;
		int group = 0;
		int flag = 0;
		float drawScale = field.scale;

		public Cell(int index, int x, int y) {
			super();
			this.index = index;
			this.x = x;
			this.y = y;
		}

		public void setType(int type) {
			this.type = type;
		}

		@Override
		public boolean isFinished(SpriteCanvas target) {
			return state == 4;
		}

		@Override
		public void draw(SpriteCanvas target) {}

		public void render(SpriteCanvas target) {
			int current = state;
			if(current == 4){
				return;
			}
			target.drawBitmapScaled(current == 2 ? itemBitmaps[type] : itemBitmaps[type], x, y, 5, drawScale);
		}
	}

	/**
	 * Placeholder launcher; resetGame activates it, sizes it and centres it on the design area.
	 */
	public class Launcher extends GameObject {
		public Launcher() {
			super();
		}

		@Override
		public boolean isFinished(SpriteCanvas target) {
			return state == 4;
		}

		public void activate() {
			state = 1;
		}
	}

	public abstract class GameObject implements Cloneable {
		public float x;
		public float y;
		public float width;
		public float height;
		public int frame;
		public int state = 1;
		public int layer = 1;
		public int targetIndex = -1;
		public float velocity = 2.0F;
		public int tick = 0;

		public void setPosition(int x, int y) {
			this.x = x;
			this.y = y;
		}

		/**
		 * Overlap test between this object's box, centred on x and y, and a touch box of the given
		 * size. A 72-px-wide cell at x = 220 accepts a 1-px touch from 183.5 to 256.5.
		 */
		public boolean hitTest(float touchX, float touchY, float touchWidth, float touchHeight) {
			float halfWidth = width / 2.0F;
			float halfHeight = height / 2.0F;
			return MathUtil.abs(x - touchX) <= halfWidth + touchWidth / 2.0F && MathUtil.abs(y - touchY) <= halfHeight + touchHeight / 2.0F;
		}

		public abstract boolean isFinished(SpriteCanvas target);

		public void draw(SpriteCanvas target) {}
	}
}
