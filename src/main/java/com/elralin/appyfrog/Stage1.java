/*
 * Runs the first stage: a start zone above the bottom info bar, an end zone at the top, and moving
 * objects between them that the player lands on. Initialize decodes the bitmaps, loads stage data
 * and any saved objects, and lays out the zone and icon rectangles. Update advances time, moves
 * objects, carries the player along with the object it stands on, handles touches and then runs
 * Collision_Detect. gPersistant.OnObject holds where the player is: an object index, -1 for the
 * start zone, -2 for the end zone, -99 while not yet resolved, or -999 once drowning. Holding a
 * touch on the end zone long enough, or reaching it, calls EndOfStage, which moves on to stage 2.
 */
package com.elralin.appyfrog;

import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.Rect;

public class Stage1 extends BaseStage {

	public static final boolean FUNCDEBUG	= false;
	private static final int kShadowColor = Color.BLACK;

	public static final String TAG = Const.TAG;

	/**
	 * Base player size; Initialize multiplies it by gTransient.BitmapScale.
	 */
	private static final float kPlayerSizeNormal = 0.5f;
	/**
	 * Used both as the divisor of screen height and as the minimum text size: an 800-pixel-high
	 * screen gives 80, and a 50-pixel one would give 5, which is raised to 10.
	 */
	public static final float kTimerTextScale = 10f;

	private Bitmap gBackground;
	private Bitmap gStartZone;
	private Bitmap gEndZone;
	private Bitmap gIconAcc;
	private Bitmap gIconFlick;

	private boolean     gActive = false;

	public static final String kSK="stage1"; // shared pref key base string
	
	/**
	 * With 0.25, a start zone drawn from 620 to 720 (centre 670) collides only from 645 to 720, so
	 * the quarter nearest the playfield does not count.
	 */
	static final float KCollisionZoneOffset = 0.25f; 
	
	/**
	 * Hold time needed to skip, in the units of Update's GameTime; Draw counts it down in steps of
	 * 1000.
	 */
	static final float kRequestSkipTime = 6000.0f;
	private boolean gRequestSkip      = false;
	private float   gRequestSkipTime = 0.0f;
	
	
	Persistant    gPersistant;
	Transient     gTransient;
	GameSettings  gSettings;
	
	
	private Paint  gPaint_timer_shadow = new Paint();
	private Paint  gPaint_timer        = new Paint();
	
	PointF gTimePos        = new PointF();
	
	Rect gStartZoneRect     = new Rect();
	Rect gStartZoneDrawRect = new Rect();
	
	Rect gIconRect    = new Rect();
	Rect gIconHitRect = new Rect();
	
	Rect gEndZoneRect     = new Rect();
	Rect gEndZoneDrawRect = new Rect();

	// set in Update and used in the draw method as the current value of the gameTime
	float gGameTime   = 0;
	
	public Stage1(Persistant pPers,Transient pTrans, GameSettings pSettings) {

		super(pPers,pTrans);
		
		gPersistant  = pPers;
		gTransient   = pTrans;
		gSettings    = pSettings;
	}


	/**
	 * Bitmaps are decoded only while null, so later calls reuse them; the layout rectangles and
	 * paints are recomputed on each call.
	 */
	public void Initialize() {

		if (gBackground == null) {
			gBackground = BitmapFactory.decodeResource(gTransient.Res, R.drawable.stage1_background);
		}
		
		if (gStartZone == null) {
			gStartZone = BitmapFactory.decodeResource(gTransient.Res, R.drawable.log);
		}
		
		if (gEndZone == null) {
			gEndZone = BitmapFactory.decodeResource(gTransient.Res, R.drawable.endzone);
		}
	
		if (gIconAcc == null) {
			gIconAcc = BitmapFactory.decodeResource(gTransient.Res, R.drawable.icon_acc);
		}
		
		if (gIconFlick == null) {
			gIconFlick = BitmapFactory.decodeResource(gTransient.Res, R.drawable.icon_touch);
		}
		
		
		super.Initialize(kSK, String.valueOf(gPersistant.Level));
		
		// if this isnt a new system (as in no past time on this stage)...then lets load the objects from their saved state...meaning we dont care about the default objects
		if (gPersistant.eTime > 0.0f) {
			super.LoadObjectsFromSharedPref(((AppyFrog)gTransient.ThisActivity).GetSharedPrefObj(), kSK);
		}

		
		// Must run before the size is set below, as it sets up the player's top-view sprite.
		gTransient.Player.InitPlayer(Player.kSpriteType_Top);
		
		gPersistant.Player.Size = kPlayerSizeNormal * gTransient.BitmapScale;

		

		// From here Update stops calling Initialize; a skip hold left over from an earlier run is
		// cleared.
		gActive = true;
		gRequestSkip = false;
		gRequestSkipTime   = 0.0f; 
		
		
		
		
		//Set up the start zone rectangle and draw rectangle dimensions
		gStartZoneDrawRect.set(
				0, 
				(gTransient.ScreenHeight - (gTransient.GameInfoHeight + gTransient.StartZoneHeight)), 
				gTransient.ScreenWidth, 
				(gTransient.ScreenHeight - (gTransient.GameInfoHeight)) 
				                      );
		
		
		float tZoneHeightPadding = (gStartZoneDrawRect.height()*KCollisionZoneOffset);
		
		gStartZoneRect.set(
				gStartZoneDrawRect.left, 
				(gStartZoneDrawRect.centerY() - (int)tZoneHeightPadding), //This will make the start zone collision rectangle be three quarters of the viewable height
				gStartZoneDrawRect.right,
				gStartZoneDrawRect.bottom
				);
		
		
		
		
		//Set up the end zone rectangle and draw rectangle dimensions
		gEndZoneDrawRect.set(
				0,  
				0, 
				gTransient.ScreenWidth, 
				gTransient.EndZoneHeight
				);		
		
		
		tZoneHeightPadding = (gEndZoneDrawRect.height()*KCollisionZoneOffset);
		
		gEndZoneRect.set(
				gEndZoneDrawRect.left, 
				gEndZoneDrawRect.top, 
				gEndZoneDrawRect.right,
				(gEndZoneDrawRect.centerY() + (int)tZoneHeightPadding) //This will make the end zone collision rectangle three quarters of the viewable height
				);
		
		
		
		// The icon is inset by 2.5% of the info-bar height; the hit area reaches further left and
		// up by GameInfoHeight/BitmapScale. For a 480-wide screen, an 80-pixel bar and scale 2,
		// the icon spans x 402..478 and the hit area 362..480.
		int tOffset = (int)(gTransient.GameInfoHeight * 0.025f);
		int tOffsetHit = (int)(gTransient.GameInfoHeight / gTransient.BitmapScale);
		gIconRect.set(
				gTransient.ScreenWidth - gTransient.GameInfoHeight + tOffset,  
				gTransient.ScreenHeight - gTransient.GameInfoHeight + tOffset, 
				gTransient.ScreenWidth - tOffset, 
				gTransient.ScreenHeight - tOffset
				);
		
		gIconHitRect.set(
				gTransient.ScreenWidth - gTransient.GameInfoHeight + tOffset - tOffsetHit,  
				gTransient.ScreenHeight - gTransient.GameInfoHeight + tOffset - tOffsetHit, 
				gTransient.ScreenWidth, 
				gTransient.ScreenHeight
				);
		
		//Determine the dimensions on the timer text
		float timerTextSize =  Math.max((gTransient.ScreenHeight/kTimerTextScale),kTimerTextScale);

		
		gPaint_timer.setFakeBoldText(true);
		gPaint_timer.setTextSize(timerTextSize);
		gPaint_timer.setTextAlign(Paint.Align.CENTER);
		gPaint_timer.setColor(Color.YELLOW);
		gPaint_timer.setAntiAlias(true);
		
		// Copies every setting of the timer paint and then only changes the colour, so it must
		// come after the timer paint is set up.
		gPaint_timer_shadow.set(gPaint_timer);
		gPaint_timer_shadow.setColor(Stage1.kShadowColor);
		
		gTimePos.x = gTransient.GameWidth/2.0f;
		gTimePos.y = gTransient.GameHeight/2.0f;

	}	
	
	
	
	public void Update(float GameTime) {
		
		gGameTime = GameTime;
		
		// The first frame after construction or EndOfStage only initializes, so no time is added
		// and no object moves in that frame.
		if (!gActive) {
			this.Initialize();
			return;
		}
		
		if (gPersistant.Player.PlayerStatus == PlayerStatus.dead) {
			handle_dead(GameTime);
			return;
		}
		
		
		// Time is added even when the stage check below returns early.
		gPersistant.eTime += GameTime;

		if (gPersistant.pStage != gPersistant.Stage) {
			return;
		}
		
		boolean tForceCollisionDetection = false;


		// The hold must be unbroken: any frame without a request resets the count. At 6000 the
		// stage ends, and the rest of this frame still runs.
		if (gRequestSkip) {
			gRequestSkipTime += GameTime;
			
			if (gRequestSkipTime > Stage1.kRequestSkipTime) {
				gRequestSkipTime = 0.0f;
				EndOfStage();
			} 
		} else {
			gRequestSkipTime = 0.0f;
		}
		
		
		// Update objects
		for (int i = 0;i < gPersistant.numObjects; i++) {
			if (gObjects[i] != null) 
			gObjects[i].Update(GameTime, gPersistant.OnObject);
		}
		
		// Only a real object index carries the player along: the object's position change is taken
		// from the player's current point, then its rotation is applied, then the object reacts to
		// being stood on.
		if (gPersistant.OnObject >= 0 && gPersistant.OnObject < gPersistant.numObjects) {

			PointF cTempPlayerPos = new PointF(gPersistant.Player.PlayerPositionX,gPersistant.Player.PlayerPositionY);
			
			gTransient.Player.Apply_Position_Change(gObjects[gPersistant.OnObject].PositionChange(cTempPlayerPos));
			
			gTransient.Player.Apply_Rotation_Change(gObjects[gPersistant.OnObject].RotationChange());
			
			gObjects[gPersistant.OnObject].OnObject(GameTime);

			// on a resizing/rotating object, then force a detection pass
			if (
					   gObjects[gPersistant.OnObject].gPerm.dSize         != 0 
					|| gObjects[gPersistant.OnObject].gPerm.RotationSpeed != 0
				) {
				// -99 makes the forced Collision_Detect below find the object again; if the player
				// touches no object and no zone, they drown.
				gPersistant.OnObject = -99;
				tForceCollisionDetection = true;
			}	
			
		} else { 
			// Collision_Detect sets -2 when the player reaches the end zone, so the stage ends on
			// the following frame.
			if (gPersistant.OnObject == -2) {
				EndOfStage();
			}
		}

		
		// Touches are handled before the player moves, and collision runs last so it checks the
		// player's new position.
		handle_touch();
		gTransient.Player.Update(GameTime);
		
		Collision_Detect(tForceCollisionDetection);

	}

	

	/**
	 * Drawn back to front: background, zones, objects, the base stage, the control icon, the
	 * player, then the skip countdown. A dead player sees only the base stage.
	 */
	public void Draw(Canvas canvas) {
		
		if (!gActive) return;
		
		if (gPersistant.Player.PlayerStatus == PlayerStatus.dead) {
			super.Draw(canvas,gGameTime); 
			return;
		}	
		
		
		
		canvas.drawBitmap(gBackground, null, gBackgroundRect, null);
		
		canvas.drawBitmap(gStartZone, null, gStartZoneDrawRect, null);
		
		canvas.drawBitmap(gEndZone, null, gEndZoneDrawRect, null);
		
		
		// Draw objects
		for (int i = 0;i < gPersistant.numObjects; i++) {
			if (gObjects[i] != null)
			gObjects[i].Draw(canvas);
			
		}
		super.Draw(canvas,gGameTime); 
		
		if (gSettings.AccJumping) {
			canvas.drawBitmap(gIconAcc, null, gIconRect, null);
		} else {
			canvas.drawBitmap(gIconFlick, null, gIconRect, null);
		}
		
		gTransient.Player.Draw(canvas);

		
		if (gRequestSkip) {
			// The countdown appears after half the hold. At 3500 it shows 1+(int)2.5 = 3, and at
			// 5999 it shows 1.
			if (gRequestSkipTime > 3000.0f) {
				canvas.drawText(String.valueOf(1+(int)((Stage1.kRequestSkipTime-gRequestSkipTime)/1000.0f)), gTimePos.x + gTransient.gShadowDelta.x, gTimePos.y + gTransient.gShadowDelta.y, gPaint_timer_shadow);
				canvas.drawText(String.valueOf(1+(int)((Stage1.kRequestSkipTime-gRequestSkipTime)/1000.0f)), gTimePos.x, gTimePos.y, gPaint_timer);
			}
		}

	}


	
	/**
	 * Decides the new OnObject only when the player has landed, or when Update forces a check
	 * because the player is on an object that resizes or rotates.
	 */
	public void Collision_Detect(boolean ForceDetection) {
		
		if (!gActive) return;
		
		
		// if not landed and no forced detect caused by being on a moving object, skip detection
		if (gPersistant.Player.PlayerStatus != PlayerStatus.landed && !ForceDetection) {
			if (gPersistant.Player.PlayerStatus == PlayerStatus.jumping) {
				// Clearing the object while jumping means that a landing which hits nothing counts
				// as a landing in the water.
				gPersistant.OnObject = -99;
			}
			return;
		}

		
		// check if landing on an object
		for (int i = 0;i < gPersistant.numObjects;i++) {
			
			// Only objects whose Damage is not zero can be landed on; a later match overwrites an
			// earlier one, so the highest matching index wins.
			if (gObjects[i].gPerm.Damage != 0.0f) { 
				
				if (gObjects[i].Collision_Detection(gTransient.Player.ColisionRectangle())) {
					gPersistant.OnObject = i;
				}
				
			}
		}
		
	
		// The zones are checked after the objects and replace any object match; the start zone
		// takes priority over the end zone.
		if (Rect.intersects(gStartZoneRect,gTransient.Player.ColisionRectangle())) {
			gPersistant.OnObject = -1;
		} else if (Rect.intersects(gEndZoneRect,gTransient.Player.ColisionRectangle())) {

			// The sound restarts only when it is not already playing, because this branch repeats
			// on every frame the player stays in the zone.
			if (!gTransient.sound_levelend.isPlaying()) {
				gTransient.sound_levelend.seekTo(0);
				gTransient.sound_levelend.start();
			}

			gPersistant.OnObject = -2;				
		} else {
			// Only the unresolved -99 leads to drowning; -999 keeps later frames from starting it
			// again.
			if (gPersistant.OnObject == -99) {
				gPersistant.OnObject = -999;
				gPersistant.Player.PlayerStatus = PlayerStatus.drowning;
				if (!gTransient.sound_splash.isPlaying()) {
					gTransient.sound_splash.start();
				}
			}
		}
	}




	@Override
	public void EndOfStage() { 
		// Clearing gActive makes the next Update call Initialize again.
		gActive = false;
		gPersistant.eTime = 0f;
		gPersistant.Stage=2;
		super.EndOfStage();
	}

	
	
	/**
	 * Tapping the icon switches between tilt and flick jumping, resets the player's movement
	 * totals and sprite, and uses up both touch flags. A press on the end zone starts a skip
	 * request and a release there cancels it. These end-zone flags are cleared here only in tilt
	 * mode.
	 */
	private void handle_touch() {
		
		if (gTransient.touch_up) {
		
			if (gIconHitRect.contains((int)gTransient.touch_up_X, (int)gTransient.touch_up_Y)) {
				gSettings.AccJumping = !gSettings.AccJumping;
				gPersistant.Player.CumDy        = 0.0f;
				gPersistant.Player.TotalDy      = 0.0f;
				gTransient.Player.InitPlayer(Player.kSpriteType_Top);				
				gTransient.touch_down = false;
				gTransient.touch_up = false;
			}
			
			if (gEndZoneDrawRect.contains((int)gTransient.touch_up_X, (int)gTransient.touch_up_Y)) {
				gRequestSkip = false;
				gRequestSkipTime   = 0.0f; 
				
				if (gSettings.AccJumping) {
					gTransient.touch_up = false;
				}
			} 
		}
			
		if (gTransient.touch_down) {	
			if (gEndZoneDrawRect.contains((int)gTransient.touch_down_X, (int)gTransient.touch_down_Y)) {
				gRequestSkip = true;
				
				if (gSettings.AccJumping) {
					gTransient.touch_down = false;
				}
			}
		}
		
	}
	
	
	/**
	 * Uses the same key, kSK, that Initialize loads from when eTime is above zero.
	 */
	public void SaveStageToFile(SharedPreferences pSP) {
		super.SaveObjectsToSharedPref(pSP, kSK);
	}	
	
}
