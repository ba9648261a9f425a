/*
 * Runs a timed level stage in which the player's tongue catches flies from a fixed grid while bees
 * bounce around, a stork may fly across once and a golden fly can appear, with a countdown shown
 * as a shrinking dung picture and a numeric timer. Update initialises the stage whenever gActive
 * is false, then moves the objects and player, resolves the player's status, runs the timer and
 * bee buzz, and checks collisions. Collision_Detect sets pending catch states, and
 * handle_player_status applies them once the tongue is fully back. Level, score, lives and
 * remaining time live in the shared Persistant object, and the object layout is saved and restored
 * through BaseStage under the key "stage2". Ending the stage clears gActive, so the next Update
 * builds the stage again.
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

import java.util.Random;

// -----------------------------------------------------------------------------------------------------------------------------------
public class Stage2 extends BaseStage {
	// -----------------------------------------------------------------------------------------------------------------------------------
	public final static boolean 	FUNCDEBUG						= false;
	public final static String 		TAG								= Const.TAG;
	
	/**
	 * Key passed to BaseStage for both the stage's level data and the saved object state, so
	 * Initialize and SaveStageToFile must use the same value.
	 */
	private static final String 	kSK								= "stage2";
		
	/**
	 * Multiplied by BitmapScale in Initialize to give the player's drawn size in this stage.
	 */
	private static final float    kPlayerSizeNormal  = 0.5f;

	/**
	 * Stage time budget is kDungMax - kDungReductionPerLevel * min(kDungLevelThreshold, Level):
	 * level 1 gives 70000 - 5000 = 65000, and level 8 onward gives 70000 - 40000 = 30000.
	 * Initialize and update_dung both use this formula, so changing one of these three constants
	 * changes both the start time and the dung scale.
	 */
	private static final float 		kDungMax 			 = 70000;
	private static final float 		kDungLevelThreshold = 8;
	private static final float 		kDungReductionPerLevel = 5000;
	/**
	 * Radius for the buzz sound, multiplied by scale_from_wvga so that it matches the scaled
	 * object speeds.
	 */
	private static final float 		kBeeCloseDistance    = 200;
	private static final int      kMaxBees        = 4; // number of elements in kBeeVel array
	/**
	 * Level 1 gets kMaxFlies, and each later level has kDecreaseFliesPerLevel fewer, down to
	 * kMinFlies. For example, level 4 gets 20 - 2*3 = 14, and level 6 onward gets 10.
	 */
	private static final int      kMaxFlies       = 20;
	private static final int      kMinFlies       = 10;
	private static final int      kDecreaseFliesPerLevel = 2;
	/**
	 * The object array holds bees at 0-3, flies at 4-23, the stork at 24 and the golden fly at 25,
	 * so this gives 4 + 20 + 1 = 25.
	 */
	private static final int      kGoldenFly      = kMaxFlies+kMaxBees+1;      // Object id for golden fly (after the stork)
	/**
	 * Used as the golden fly's score and also as the value that marks it in Collision_Detect and
	 * handle_player_status, so it must stay different from an ordinary fly's +1 and from
	 * kStorkDamage.
	 */
	private static final float    kGoldenFlyDamage = 5;

	private static final int      kShadowColor		= Color.BLACK;

	/**
	 * Bee and stork textures are horizontal strips, so their width is divided by these frame
	 * counts to get one frame.
	 */
	static final int			    kBeeAnimFrames	= 3;	
	static final int 			    kStorkAnimFrames = 2;	
  /**
   * Marks the stork in Collision_Detect, where it must be tested before the general Damage > 0 fly
   * branch. It is set to 0 once the stork is caught.
   */
  private static final float    kStorkDamage = 100;

	/**
	 * The timer font size is ScreenHeight divided by this, but never smaller than this value
	 * itself.
	 */
	public final static float     kTimerTextScale = 10;
	/**
	 * When the remaining time falls below this, the timer turns red and the looping tick sound
	 * starts. Restart uses it to resume the tick.
	 */
	public final static float     kTimeLow = 10500;
	
	/**
	 * Bee i starts with velocity (kBeeVelX[i], kBeeVelY[i]) scaled by scale_from_wvga. Each array
	 * must hold at least kMaxBees entries.
	 */
	public static final float kBeeVelX[] = {60, -60, -60, 30};
	public static final float kBeeVelY[] = {-60, 30, -40, 50};
	
	/**
	 * The shadow paint copies the timer paint in Initialize and changes only its colour, and Draw
	 * puts it under the text offset by gShadowDelta.
	 */
	private Paint	gPaint_timer_shadow = new Paint();
	private Paint	gPaint_timer = new Paint();

	/**
	 * Frames left during which body contact is ignored. It is set to kInvisibleDelay when the
	 * player dies and counted down once per Collision_Detect call.
	 */
	private int   gInvisibleDelay = 0;
	private static final int kInvisibleDelay = 30;
	/**
	 * Score still to be added for the last fly caught: 1 for an ordinary fly, or kGoldenFlyDamage.
	 * It is set in Collision_Detect and added in handle_player_status once the tongue is back.
	 */
	private float gScoreInc = 1;
	
	Persistant 	gPersistant;
	Transient 	gTransient;
	GameSettings 	gSettings;

	private Bitmap gDung;
	/**
	 * False until Initialize finishes, and set false again at the end of the stage. Update calls
	 * Initialize instead of running the game while it is false, and Draw and Collision_Detect do
	 * nothing.
	 */
	private boolean gActive = false;
  /**
   * The last frame time given to Update, kept so that Draw can pass it to BaseStage.Draw.
   */
  float gGameTime = 0;
  PointF 	gTimePos = new PointF();
  /**
   * Where the dung is drawn. update_dung recomputes it every frame from the remaining time.
   */
  private Rect gDungRect = new Rect(0, 0, 0, 0);
  private Rect gBackgroundRect = new Rect();
  /**
   * Fraction of the stage time budget still left. It is 1 at the start and 0 when time runs out.
   */
  private float	gDungScale = 1;


	// -----------------------------------------------------------------------------------------------------------------------------------
	public Stage2(Persistant persistant, Transient transientObj, GameSettings settings)
	// -----------------------------------------------------------------------------------------------------------------------------------
	{
		// BaseStage gets the same persistent and transient state, so both classes read and change
		// the same level, object and player data.
		super(persistant, transientObj);
		
		gPersistant = persistant; 
		gTransient = transientObj;
		gSettings = settings;
	}
	// -----------------------------------------------------------------------------------------------------------------------------------


	// ************************************************************************************************************************
	// * Initialisation
	// ************************************************************************************************************************

	// -----------------------------------------------------------------------------------------------------------------------------------
	public void Initialize()
	// -----------------------------------------------------------------------------------------------------------------------------------
	{
	  float fontSize;
	  
	  // Load the background image only once - No point in doing this alot.
	  if (gTransient.SkyBackground_Texture == null)
	  	gTransient.SkyBackground_Texture = BitmapFactory.decodeResource(gTransient.Res, R.drawable.background);

	  // The dung bitmap is decoded on the first Initialize only, and the same bitmap is reused
	  // when the stage is set up again.
	  if (gDung == null)
	  gDung = BitmapFactory.decodeResource(gTransient.Res, R.drawable.dung);

	  // Initialise the palyer for this stage
	  gTransient.Player.InitPlayer(Player.kSpriteType_Front);
	  // Persistant.Player.Size feeds the bee limit in ActivateObjectsForLevel, so it is set before
	  // objects are activated.
	  gPersistant.Player.Size = kPlayerSizeNormal * gTransient.BitmapScale;
	  
	  // Builds new objects with default positions on every call. These are then either set for a
	  // fresh level or overwritten from saved state below.
	  Initialise_Objects();
	  // Uses the level number as the second argument, so BaseStage's extra content depends on the
	  // current level.
	  super.Initialize(kSK, String.valueOf(gPersistant.Level));
	    	 
	  // A zero remaining time means the stage is starting fresh: handle_end_of_stage sets eTime to
	  // 0, so the next level starts here. A non-zero value means a stage in progress, and its
	  // objects are restored from preferences instead.
	  if (gPersistant.eTime == 0) {
	  	// For example, level 3 gets 70000 - 5000*3 = 55000.
	  	gPersistant.eTime = kDungMax - kDungReductionPerLevel * Math.min(kDungLevelThreshold, gPersistant.Level);
	  	gTransient.Player.reset2();
	  	
	  	gPersistant.OnObject = -1;
	  	
	  	// Must follow the eTime assignment, because the stork and golden fly start times are drawn
	  	// from half of eTime.
	  	ActivateObjectsForLevel();
	  } else {
	  	// Restores which objects were active and where, overwriting the layout that
	  	// Initialise_Objects just built.
	  	super.LoadObjectsFromSharedPref(((AppyFrog)gTransient.ThisActivity).GetSharedPrefObj(), kSK);
	  }

	  gBackgroundRect.set(0, 0, gTransient.GameWidth, gTransient.GameHeight);

	  // For example, a ScreenHeight of 480 gives 48, and a very small screen still gets at least
	  // 10.
	  fontSize = Math.max(gTransient.ScreenHeight / kTimerTextScale, kTimerTextScale);

	  gPaint_timer.setFakeBoldText(true);
	  gPaint_timer.setTextSize(fontSize);
	  gPaint_timer.setTextAlign(Paint.Align.RIGHT);
	  gPaint_timer.setColor(Color.YELLOW);
	  gPaint_timer.setAntiAlias(true);
	  
	  gPaint_timer_shadow.set(gPaint_timer);
	  gPaint_timer_shadow.setColor(kShadowColor);
	  
	  {
	  	// The timer text is right-aligned at gTimePos.x, so its right edge is one digit width
	  	// inside the right side of the game area.
	  	final float dotWidth = gPaint_timer.measureText("9");
	  	final float gap = 0;
	      	
	      gTimePos.x = gTransient.GameWidth - dotWidth + gap;
	    	// The baseline sits a little below one font height, so the digits are not clipped at
	    	// the top.
	    	gTimePos.y = fontSize * 1.05f;
	  } 
	  // Set last so that Update and Draw see a stage that is fully set up.
	  gActive = true;
	}


	// -----------------------------------------------------------------------------------------------------------------------------------
	private void Initialise_Objects() {
  // -----------------------------------------------------------------------------------------------------------------------------------
    int i, x, y;
    int index = 0;

    // The array is allocated once with room for 30, and only the first numObjects entries (26) are
    // filled and used.
    if (gObjects == null) {
      gObjects = new GameObject[30];
    }

    // 4 bees first
    for (i = 0 ; i < kMaxBees ; i++, index++) {
      // Each object is given its own array index. Collision_Detect later stores that index in
      // OnObject.
      gObjects[index] = new GameObject(index);

      gObjects[index].gPerm.PositionX = gTransient.GameWidth / 2;
      gObjects[index].gPerm.PositionY = (gTransient.GameHeight - gTransient.GameInfoHeight)/2;
      gObjects[index].gPerm.LastPositionX = gObjects[index].gPerm.PositionX;
      gObjects[index].gPerm.LastPositionY = gObjects[index].gPerm.PositionY;

      // Bee i uses entry i of kBeeVelX and kBeeVelY, so the four bees leave the centre in
      // different directions.
      gObjects[index].gPerm.VelocityX = gTransient.scale_from_wvga * kBeeVelX[i];
      gObjects[index].gPerm.VelocityY = gTransient.scale_from_wvga * kBeeVelY[i];

      gObjects[index].gPerm.FrameTime = 100; //ms
      gObjects[index].gPerm.FrameStart = 0;
      gObjects[index].gPerm.FrameEnd = kBeeAnimFrames-1;
      gObjects[index].gPerm.CurrentFrame = 0;
      gObjects[index].gPerm.FrameInc = 2;
      gObjects[index].gPerm.Looping = true;
      // Every object is created inactive. ActivateObjectsForLevel or the saved state decides which
      // ones take part.
      gObjects[index].gPerm.Active = false;
      gObjects[index].gPerm.MirrorX = true;

      gObjects[index].gPerm.MirrorY = false;
      gObjects[index].gPerm.Size = 0.6f * gTransient.BitmapScale;
      
      gObjects[index].gPerm.OriginalSize = gObjects[index].gPerm.Size;
      gObjects[index].gPerm.dSize = 0;
      // A negative Damage marks a harmful object. Collision_Detect stings the player for any
      // object with Damage < 0, by body contact or by tongue.
      gObjects[index].gPerm.Damage = -1;
      gObjects[index].gPerm.Rotation = 0;
      gObjects[index].gPerm.LastRotation = gObjects[index].gPerm.Rotation;                
      gObjects[index].gPerm.RotationSpeed = 0;
      gObjects[index].gPerm.ImageFile = R.drawable.bee; 
      gObjects[index].gPerm.WorldRectangle.left = 0;
      gObjects[index].gPerm.WorldRectangle.right = gTransient.GameWidth;
      gObjects[index].gPerm.WorldRectangle.top = 0;
      // Bees bounce inside the play area above the info bar. ActivateObjectsForLevel may raise
      // this bottom edge on odd levels.
      gObjects[index].gPerm.WorldRectangle.bottom = gTransient.GameHeight - gTransient.GameInfoHeight;
      gObjects[index].gPerm.Xmovement = MovementType.bounce;
      gObjects[index].gPerm.Ymovement = MovementType.bounce;
      gObjects[index].gTexture = BitmapFactory.decodeResource(gTransient.Res, gObjects[index].gPerm.ImageFile);

      // The bee texture holds kBeeAnimFrames frames side by side, and FrameWidth is the width of
      // one frame.
      gObjects[index].gPerm.FrameWidth = gObjects[index].gTexture.getWidth() / kBeeAnimFrames;
      gObjects[index].gFrameHeight = gObjects[index].gTexture.getHeight();

      gObjects[index].UpdateSourceRect();
    }

    // Next the flies.
    final float dy = (gTransient.GameHeight-gTransient.GameInfoHeight) / 7.f;
    // Flies sit on a grid of 4 columns and 5 rows. x runs 1 to 4 out of 5 width steps and y runs 1
    // to 5 out of 7 height steps of the play area, so no fly starts on an edge.
    final float dx = gTransient.GameWidth / 5.f;
    x = 1;
    y = 1;
    for (i = 0 ; i < kMaxFlies ; i++, index++) {
      gObjects[index] = new GameObject(index);

      gObjects[index].gPerm.PositionX = x * dx;
      gObjects[index].gPerm.PositionY = y * dy;
      gObjects[index].gPerm.LastPositionX = gObjects[index].gPerm.PositionX;
      gObjects[index].gPerm.LastPositionY = gObjects[index].gPerm.PositionY;

      gObjects[index].gPerm.VelocityX = gTransient.scale_from_wvga * 60;
      gObjects[index].gPerm.VelocityY = gTransient.scale_from_wvga * 60;

      gObjects[index].gPerm.FrameTime = 500;
      gObjects[index].gPerm.FrameStart = 0;
      gObjects[index].gPerm.FrameEnd = 0;
      gObjects[index].gPerm.CurrentFrame = 0;
      gObjects[index].gPerm.FrameInc = 0;

      gObjects[index].gPerm.Active = false;
      gObjects[index].gPerm.MirrorX = true;
      gObjects[index].gPerm.MirrorY = false;        

      gObjects[index].gPerm.Size = 0.3f * gTransient.BitmapScale;
      gObjects[index].gPerm.OriginalSize = gObjects[index].gPerm.Size;
      gObjects[index].gPerm.dSize = 0;
      // A positive Damage marks something to eat. It is copied to gScoreInc when caught, so an
      // ordinary fly is worth 1 point.
      gObjects[index].gPerm.Damage = +1;
      gObjects[index].gPerm.Rotation = 0;
      gObjects[index].gPerm.LastRotation = gObjects[index].gPerm.Rotation;                        
      gObjects[index].gPerm.RotationSpeed = 0;
      gObjects[index].gPerm.ImageFile = R.drawable.fly; 
      // Each fly wanders only within one grid step of its start. For example, with GameWidth 480,
      // dx is 96, so the fly in column 1 at x 96 is kept between 0 and 192.
      gObjects[index].gPerm.WorldRectangle.left = (int)(gObjects[index].gPerm.PositionX-dx);
      gObjects[index].gPerm.WorldRectangle.right = (int)(gObjects[index].gPerm.PositionX+dx);
      gObjects[index].gPerm.WorldRectangle.top = (int)(gObjects[index].gPerm.PositionY-dy);
      gObjects[index].gPerm.WorldRectangle.bottom = (int)(gObjects[index].gPerm.PositionY+dy);
      gObjects[index].gPerm.Xmovement = MovementType.random;
      gObjects[index].gPerm.Ymovement = MovementType.random;
      gObjects[index].gTexture = BitmapFactory.decodeResource(gTransient.Res, gObjects[index].gPerm.ImageFile);

      gObjects[index].gPerm.FrameWidth = gObjects[index].gTexture.getWidth();
      gObjects[index].gFrameHeight = gObjects[index].gTexture.getHeight();

      gObjects[index].UpdateSourceRect();

      // Moves to the next column and wraps to the next row after column 4, so the 20 flies fill 5
      // rows of 4.
      x++;
      if (x > 4) {
        x = 1;
        y++;
      }
    }

    // Stork
    gObjects[index] = new GameObject(index);

    gObjects[index].gPerm.PositionX = 0;
    // The stork starts at the left edge, a quarter of the way down the game area.
    gObjects[index].gPerm.PositionY = gTransient.GameHeight/4.f;
    gObjects[index].gPerm.LastPositionX = gObjects[index].gPerm.PositionX;
    gObjects[index].gPerm.LastPositionY = gObjects[index].gPerm.PositionY;

    gObjects[index].gPerm.VelocityX = gTransient.scale_from_wvga * 80;
    // The stork moves only sideways: Ymovement is none and its vertical speed is zero.
    gObjects[index].gPerm.VelocityY = 0;

    gObjects[index].gPerm.FrameTime = 500;
    gObjects[index].gPerm.FrameStart = 0;
    gObjects[index].gPerm.FrameEnd = kStorkAnimFrames-1;
    gObjects[index].gPerm.CurrentFrame = 0;
    gObjects[index].gPerm.FrameInc = 0;

    gObjects[index].gPerm.Active = false;
    gObjects[index].gPerm.MirrorX = false;
    gObjects[index].gPerm.MirrorY = false;
    // Damage kStorkDamage makes this object the bonus-life catch in Collision_Detect.
    gObjects[index].gPerm.Size = 0.5f * gTransient.BitmapScale;

    gObjects[index].gPerm.OriginalSize = gObjects[index].gPerm.Size;
    gObjects[index].gPerm.dSize = 0;
    gObjects[index].gPerm.Damage = kStorkDamage;
    gObjects[index].gPerm.Rotation = 0;
    gObjects[index].gPerm.LastRotation = gObjects[index].gPerm.Rotation;                        
    gObjects[index].gPerm.RotationSpeed = 0;

    gObjects[index].gPerm.ImageFile = R.drawable.stork;
    gObjects[index].gPerm.WorldRectangle.left = 0;
    gObjects[index].gPerm.WorldRectangle.right = gTransient.GameWidth;
    gObjects[index].gPerm.WorldRectangle.top = 0;
    gObjects[index].gPerm.WorldRectangle.bottom = gTransient.GameHeight - gTransient.GameInfoHeight;
    // Wraps across the play area only once, unlike the bouncing bees and the wandering flies.
    gObjects[index].gPerm.Xmovement = MovementType.wrap_once;
    gObjects[index].gPerm.Ymovement = MovementType.none;
    gObjects[index].gTexture = BitmapFactory.decodeResource(gTransient.Res, gObjects[index].gPerm.ImageFile);

    // Frame 0 is the normal stork. Collision_Detect switches to frame 1 when it is caught.
    gObjects[index].gPerm.FrameWidth = gObjects[index].gTexture.getWidth() / kStorkAnimFrames;
    gObjects[index].gFrameHeight = gObjects[index].gTexture.getHeight();

    gObjects[index].UpdateSourceRect();
    index++;

    // Golden Fly
    {
      gObjects[index] = new GameObject(index);

      // This position is a placeholder. ResetGoldenFly picks a random position before the golden
      // fly is used.
      gObjects[index].gPerm.PositionX = 0;
      gObjects[index].gPerm.PositionY = 0;
      gObjects[index].gPerm.LastPositionX = gObjects[index].gPerm.PositionX;
      gObjects[index].gPerm.LastPositionY = gObjects[index].gPerm.PositionY;

      gObjects[index].gPerm.VelocityX = gTransient.scale_from_wvga * 60;
      gObjects[index].gPerm.VelocityY = gTransient.scale_from_wvga * 60;

      gObjects[index].gPerm.FrameTime = 500;
      gObjects[index].gPerm.FrameStart = 0;
      gObjects[index].gPerm.FrameEnd = 0;
      gObjects[index].gPerm.CurrentFrame = 0;
      gObjects[index].gPerm.FrameInc = 0;

      gObjects[index].gPerm.Active = false;
      gObjects[index].gPerm.MirrorX = true;
      gObjects[index].gPerm.MirrorY = false;        

      gObjects[index].gPerm.Size = 0.3f * gTransient.BitmapScale;
      gObjects[index].gPerm.OriginalSize = gObjects[index].gPerm.Size;
      // A negative size change, so the golden fly shrinks over time. Update resets it once Size
      // reaches 0 or below.
      gObjects[index].gPerm.dSize = -0.00005f;
      gObjects[index].gPerm.Damage = kGoldenFlyDamage;
      gObjects[index].gPerm.Rotation = 0;
      gObjects[index].gPerm.LastRotation = gObjects[index].gPerm.Rotation;                        
      gObjects[index].gPerm.RotationSpeed = 0;

      gObjects[index].gPerm.ImageFile = R.drawable.golden_fly; 
      gObjects[index].gPerm.WorldRectangle.left = 0;
      gObjects[index].gPerm.WorldRectangle.right = gTransient.GameWidth;
      gObjects[index].gPerm.WorldRectangle.top = 0;
      // The golden fly may wander only in the top 80% of the play area.
      gObjects[index].gPerm.WorldRectangle.bottom = (int)(0.8f*(gTransient.GameHeight-gTransient.GameInfoHeight));
      gObjects[index].gPerm.Xmovement = MovementType.random;
      gObjects[index].gPerm.Ymovement = MovementType.random;
      gObjects[index].gTexture = BitmapFactory.decodeResource(gTransient.Res, gObjects[index].gPerm.ImageFile);

      gObjects[index].gPerm.FrameWidth = gObjects[index].gTexture.getWidth();
      gObjects[index].gFrameHeight = gObjects[index].gTexture.getHeight();

      gObjects[index].UpdateSourceRect();
      index++;
    }

	  // Always 26 here (4 bees + 20 flies + stork + golden fly). The loops in Update, Draw,
	  // Collision_Detect and CountFlies all use this count.
	  gPersistant.numObjects = index;
	}
	
	
	// -----------------------------------------------------------------------------------------------------------------------------------
	private void ResetGoldenFly() {
	// -----------------------------------------------------------------------------------------------------------------------------------
		Random rand = new Random();
			
		// Hides the golden fly and restores its full size, so a fly that shrank away or was eaten
		// starts over.
		gObjects[kGoldenFly].gPerm.Active = false; 
		gObjects[kGoldenFly].gPerm.Size = gObjects[kGoldenFly].gPerm.OriginalSize;
		// Picks a random x across the full width, and a y in the top 60% of the play area.
		gObjects[kGoldenFly].gPerm.PositionX = gTransient.GameWidth * rand.nextFloat();
		gObjects[kGoldenFly].gPerm.PositionY = rand.nextFloat() * 0.6F * (gTransient.GameHeight - gTransient.GameInfoHeight);
		
		// nextInt needs a positive bound, so it is at least 1. The value drawn is below half the
		// remaining time, e.g. 65000 gives 0 to 32499.
		int eTime = rand.nextInt(Math.max(1, (int)(gPersistant.eTime/2)));
		gObjects[kGoldenFly].gPerm.ElapsedTime = eTime;
	}
	
	// -----------------------------------------------------------------------------------------------------------------------------------
	private int CountFlies() {
	// -----------------------------------------------------------------------------------------------------------------------------------
		int kFirstFly = kMaxBees;
		// Counts indices 4 to 23 only, so the stork at 24 and the golden fly at 25 do not keep the
		// stage going.
		int kLastFly = kFirstFly + kMaxFlies;
		int	numFlies = 0;
		
		// Use the smaller of numObjects and kLastFly when looking at the objects
		int targetObjects = (kLastFly > gPersistant.numObjects)? gPersistant.numObjects : kLastFly;
		
		// A result of 0 lets Update switch to converting the remaining time into score.
		for (int i = kFirstFly ; i < targetObjects ; ++i)
			if (gObjects[i].gPerm.Active)
				++numFlies; 
				
		return numFlies;
	}
	
	// -----------------------------------------------------------------------------------------------------------------------------------
	private void ActivateObjectsForLevel() {
	// -----------------------------------------------------------------------------------------------------------------------------------
		// Work out how many bees and flies to activate
		
		// Bees: start with 1, then every other level add one.
		int numBees = ((gPersistant.Level + 1) / 2);		// equiv to 1 + ((level - 1) / 2);		
		int firstBee = 0;
		
		// Limit numBees to the max quantity available
		numBees = (numBees < kMaxBees) ? numBees : kMaxBees;
				
		// Limit numBees to obvious buffer overrun
		numBees = (numBees > gPersistant.numObjects) ? gPersistant.numObjects : numBees;
     
		// Activates bees 0 to numBees-1. For example, levels 1 and 2 get one bee, levels 3 and 4
		// get two, and level 7 onward gets all four.
		for (int i = firstBee ; i < numBees ; ++i) {
			gObjects[i].gPerm.Active = true;
			
			// IEEEremainder with 2 is non-zero only for odd levels. On odd levels below 8, each
			// active bee's lower limit is raised by one scaled player height. On even levels the
			// bees reach the whole area, and update_bees plays the buzz only on even levels.
			if (Math.IEEEremainder(gPersistant.Level, 2) != 0) {
				if (gPersistant.Level < 8)
	        gObjects[i].gPerm.WorldRectangle.bottom =  gTransient.GameHeight - (gTransient.GameInfoHeight + (int)(gTransient.Player.gFrameHeight * gPersistant.Player.Size));
			}
        
		}
		
		// Deactivate the remaining bees
		for (int i = numBees ; i < kMaxBees ; ++i)
			gObjects[i].gPerm.Active = false;
			
		// Flies: start high and reduce for each level. Start with true number of flies but still check array bounds for sanity
		int numFlies = kMaxFlies - (kDecreaseFliesPerLevel * (gPersistant.Level - 1));
		// Clamps at kMinFlies. For example, level 8 would give 20 - 14 = 6, which becomes 10.
		numFlies = (numFlies < kMinFlies) ? kMinFlies : numFlies;
		
		int firstFly = kMaxBees;
		int lastFly = numFlies + kMaxBees;
		
		// Limit lastFly to obvious buffer overrun
		lastFly = (lastFly > gPersistant.numObjects) ? gPersistant.numObjects : lastFly;
				
		// Activates flies from index 4 up to lastFly. The loop after it deactivates everything
		// from lastFly up to numObjects, including the stork and golden fly, so those start
		// hidden.
		for (int i = firstFly ; i < lastFly ; ++i)
			gObjects[i].gPerm.Active = true;
		
		// Deactivate the remaining flies
		for (int i = lastFly ; i < gPersistant.numObjects ; ++i)
			gObjects[i].gPerm.Active = false;	
			
		// The stork only gets a start time if we are on 3 lives or fewer.
			if (gPersistant.Lives <= 3) 
			{
				Random rand = new Random();
				// The bound is half of the budget just set in Initialize, at least 15000, so it is
				// always positive here. The stork gets a start time only when the player has 3
				// lives or fewer, and otherwise gets -1.
				int eTime = rand.nextInt((int)(gPersistant.eTime/2));
				gObjects[kMaxBees+kMaxFlies].gPerm.ElapsedTime = eTime;
			}	
			else 
			{			
				gObjects[kMaxBees+kMaxFlies].gPerm.ElapsedTime = -1;
			}			
			
		// Need to reset the golden fly
		ResetGoldenFly();
	}
	

	// ************************************************************************************************************************
	// * Run Time
	// ************************************************************************************************************************

	// -----------------------------------------------------------------------------------------------------------------------------------
	public void Update(float elapsedTime) {
	// -----------------------------------------------------------------------------------------------------------------------------------
  gGameTime = elapsedTime;
  // A stage that is not active, including right after handle_end_of_stage, is rebuilt here, and
  // that frame does not move anything.
  if (!gActive)
  {
    Initialize();
    return;
  }

  // Dead
  if ( gPersistant.Player.PlayerStatus == PlayerStatus.dead) {
    // While dead, only the death handling runs, and objects, timer and collisions are frozen.
    handle_player_status(elapsedTime);
    return;
  }

  // Null operation if mis-timing stage start
  if (gPersistant.pStage != gPersistant.Stage)
  	return;

  // Sort out here if we are in the middle of a stage - if all
  // the objects were killed.

  if ((CountFlies() <= 0) && (gPersistant.eTime > 0) && (gTransient.Player.gTongueBodyHeight == 0)) {
  	// We ought to do some scoring.
  	gPersistant.eTime -= elapsedTime*10;	
  	// Once all flies are eaten and the tongue is in, the remaining time drains ten times faster
  	// than normal. When it reaches 0, this branch is skipped on the next frame, and update_dung
  	// then ends the stage.
  	if (gPersistant.eTime < 0)
  		gPersistant.eTime = 0;
  		
 		// The bonus counter grows by the same amount as eTime drops. Each time it passes 1000 it
 		// adds one point and restarts from 0, so the score grows by about one point per 1000 of
 		// drained time, and any amount over 1000 is dropped.
 		gTransient.bonusscore += elapsedTime*10;
  	if (gTransient.bonusscore > 1000) {
  		gPersistant.Score++;
  		gTransient.bonusscore = 0;
  	}
  	// The rest of the frame is skipped, so nothing moves or collides while the time is being
  	// converted.
  	return;
  }

  // Update Objects
  for(int i=0; i<gPersistant.numObjects-1; i++)
  	gObjects[i].Update(elapsedTime, gPersistant.OnObject);
  	
  // Object 25 is special - its our golden fly!
  gObjects[kGoldenFly].Update(elapsedTime, kGoldenFly);
  
  // Update golden fly until vanished.
  if (gObjects[kGoldenFly].gPerm.Active) {
  	// The golden fly gets this extra call each frame while it is visible.
  	gObjects[kGoldenFly].OnObject(elapsedTime);
  	// Size falling to zero or below means the golden fly shrank away uneaten, so it is hidden and
  	// given a new position and delay.
  	if (gObjects[kGoldenFly].gPerm.Size <= 0)
  		ResetGoldenFly();
  }

  // The player is moved before the status is resolved, so a tongue that finished retracting this
  // frame is handled in the same frame.
  gTransient.Player.Update(elapsedTime);

  handle_player_status(elapsedTime);

  // Shrink the dung as time runs out
  update_dung(elapsedTime);

  // Buzz if a bee is close enough
  update_bees();

  // Runs last, against the positions after this frame's movement.
  Collision_Detect();
  }

    
	// -----------------------------------------------------------------------------------------------------------------------------------
	void update_dung(float elapsedTime) {
	// -----------------------------------------------------------------------------------------------------------------------------------
	  if ( (gPersistant.Player.PlayerStatus == PlayerStatus.beecaught)
	    || (gPersistant.Player.PlayerStatus == PlayerStatus.dead_bee))
	    return;

	 	 // The timer is paused while the player is stung.
	 	 gPersistant.eTime -= elapsedTime; 
	 	 // The stage ends when time runs out during normal play or the drain in Update. The timer
	 	 // colour is reset to yellow for the next stage.
	 	 if (gPersistant.eTime <= 0) {
	 	 	gPersistant.eTime = 0;
	 	 	handle_end_of_stage();
      gPaint_timer.setColor(Color.YELLOW);
	 	 }
        else if (gPersistant.eTime < kTimeLow) {
        	
        	// We have just crossed the "low" threshold but we are not currently flashing the timer.
        	if ( (gPersistant.eTime + elapsedTime) > kTimeLow) {
	 	  	// The check eTime + elapsedTime > kTimeLow is true only on the frame where the time
	 	  	// drops below the threshold. This switches to red once instead of restarting the tick
	 	  	// sound every frame.
	 	  	gPaint_timer.setColor(Color.RED); 
	 	  
            // Don't start a new sound_tick if one is running.
        	if (!gTransient.sound_tick.isPlaying()) {
        		// The tick keeps looping until handle_end_of_stage pauses it.
        		gTransient.sound_tick.setLooping(true);
	 	 		gTransient.sound_tick.seekTo(0);
	 	 		gTransient.sound_tick.start();
        	}
        }
	  }
	          
	  // Remaining fraction of this level's budget. For example, level 1 with eTime 32500 gives
	  // 32500 / 65000 = 0.5.
	  gDungScale = gPersistant.eTime / (kDungMax - kDungReductionPerLevel * Math.min(kDungLevelThreshold, gPersistant.Level));
	    
	  // At full time the dung is 90% of the game width. At a scale of 0.5 it is 45%.
	  final float dungWidth = (int)(gTransient.GameWidth*0.9f*gDungScale);
	  // The height follows the bitmap's aspect ratio, so the image is never stretched.
	  final float dungHeight = (gDung.getHeight()*dungWidth)/gDung.getWidth();

	  // The dung is centred horizontally and sits on the bottom of the play area, just above the
	  // info bar, so it sinks as it shrinks.
	  gDungRect.left = (int)((gTransient.GameWidth-dungWidth)/2);
	  gDungRect.top = (gTransient.GameHeight-gTransient.GameInfoHeight)-(int)dungHeight;
	  gDungRect.bottom = gDungRect.top + (int)dungHeight;
	  gDungRect.right = gDungRect.left + (int)dungWidth;

	 	 
	}
	  
    
	// -----------------------------------------------------------------------------------------------------------------------------------
	private void update_bees() {
  // -----------------------------------------------------------------------------------------------------------------------------------
    if (Math.IEEEremainder(gPersistant.Level, 2) != 0)
      return;

    // Bees are indices 0 to 3. The check below skips any index beyond numObjects.
    for( int i=0; i<kMaxBees; i++) {
      if (gPersistant.numObjects <= i) continue;
      if (gObjects[i].gPerm.Active)
      {
        // Straight-line distance between the player position and the bee's centre.
        float d = (float)Math.sqrt(Math.pow(gPersistant.Player.PlayerPositionX - gObjects[i].gPerm.PositionX, 2) + Math.pow(gPersistant.Player.PlayerPositionY - gObjects[i].gPerm.PositionY, 2));
        // For example, with scale_from_wvga 1, a bee within 200 units starts the buzz unless the
        // buzz is already playing.
        if (d < (kBeeCloseDistance*gTransient.scale_from_wvga)) {
        	if (!gTransient.sound_buzz.isPlaying()) {
        		gTransient.sound_buzz.seekTo(0);
        		gTransient.sound_buzz.start();
        	}
          // One bee close by is enough, so the remaining bees are not checked.
          break;
        }
      }
    }
  }

	// -----------------------------------------------------------------------------------------------------------------------------------
	public void Draw(Canvas canvas) {
	// -----------------------------------------------------------------------------------------------------------------------------------
		if (!gActive)
	  	return;
	  
		// Dead
		if (gPersistant.Player.PlayerStatus == PlayerStatus.dead) {
	  	// While dead, only BaseStage draws, and the playfield, timer and objects are left out.
	  	super.Draw(canvas, gGameTime);
			return;
		}
	  // draw the background
	  canvas.drawBitmap(gTransient.SkyBackground_Texture, null, gBackgroundRect, null);

	  // Draw the brown stuff.
	 canvas.drawBitmap(gDung, null, gDungRect, null);
	 
	 // Draw the timer over the brown stuff so its fully visible.
		canvas.drawText(String.valueOf((int)(gPersistant.eTime/1000)), gTimePos.x+gTransient.gShadowDelta.x, gTimePos.y+gTransient.gShadowDelta.y, gPaint_timer_shadow);
		// Remaining time in whole seconds, rounded down: 10499 shows as 10.
		canvas.drawText(String.valueOf((int)(gPersistant.eTime/1000)), gTimePos.x, gTimePos.y, gPaint_timer);

	  // Objects are drawn in index order, so the golden fly is drawn over the stork, flies and
	  // bees.
	  for( int i=0; i<gPersistant.numObjects; i++ )
	    if ( gObjects[i] != null )
	      gObjects[i].Draw(canvas);

	  // BaseStage draws after the objects but before the player, so the player stays on top.
	  super.Draw(canvas, gGameTime);


	  // The player goes on top.
	  gTransient.Player.Draw(canvas);
	}

	
	// -----------------------------------------------------------------------------------------------------------------------------------
	public void Collision_Detect() {
	// -----------------------------------------------------------------------------------------------------------------------------------
		if (!gActive)
			return;

		int       i;
	
		// Body contact is ignored for kInvisibleDelay calls after a death, which gives the player
		// time to get clear.
		if (gInvisibleDelay > 0) {
			--gInvisibleDelay;
		}
		else {
			// Skipped while a sting is already being handled, so a second bee cannot sting again.
			for (i=0; i<gPersistant.numObjects; i++) {
	     // Body contact only matters while not already stung. Any touched object sets
	     // OnObject, but only harmful ones (Damage < 0) sting, and the first sting ends the scan.
	     if (	(gPersistant.Player.PlayerStatus != PlayerStatus.beecaught)
	     		&& (gPersistant.Player.PlayerStatus != PlayerStatus.dead_bee)
	       	&& gObjects[i].Collision_Detection(gTransient.Player.ColisionRectangle())) {
	      
	      // Any touched object is recorded, including harmless flies. Update passes this index to
	      // every object.
	      gPersistant.OnObject = i;
	        
	      if (gObjects[i].gPerm.Damage < 0) {
	        gPersistant.Player.PlayerStatus = PlayerStatus.dead_bee;

	        // Set the bee to be inactive.
	        gObjects[i].gPerm.ElapsedTime = -1;
	        gObjects[i].gPerm.Active = false;
	        
	  	 	 if (!gTransient.sound_beesting.isPlaying()) {
	  	 	 	gTransient.sound_beesting.seekTo(0);
	  	 	 	gTransient.sound_beesting.start();
	  	 	 }
	        // One sting per frame is enough, so the scan stops.
	        break;
	      }
	    }
	   }
	  }

     
	  // Now check for collisions with tongue or objects.
	  if ((gPersistant.Player.PlayerStatus == PlayerStatus.flycatching_out) || (gPersistant.Player.PlayerStatus == PlayerStatus.flycatching_in)) {
	    // Only the tongue tip point is tested, and only while the tongue is going out or coming
	    // back.
	    for (i=0; i<gPersistant.numObjects; i++) {
	     if (gObjects[i].Collision_Detection((int)gTransient.Player.gTongueEndL_X, (int)gTransient.Player.gTongueEndL_Y))
	     {
	       gPersistant.OnObject = i;

	       // The branch order matters: bees first, then the stork's exact damage value, then any
	       // other positive damage. Since kStorkDamage is positive, testing Damage > 0 first would
	       // score the stork as a fly.
	       if (gObjects[i].gPerm.Damage < 0) {
	         // Bee Sting
	         gPersistant.Player.PlayerStatus = PlayerStatus.beecaught;

	         // Set the bee to be inactive.
	         gObjects[i].gPerm.ElapsedTime = -1;
	         gObjects[i].gPerm.Active = false;
	         // Setting i to numObjects ends the loop after this bee.
	         i = gPersistant.numObjects;
	         gTransient.Player.SetTongueEndFrame();
	       }
	       else if (gObjects[i].gPerm.Damage == kStorkDamage) {
	         gPersistant.Player.PlayerStatus = PlayerStatus.bonuslifecaught;
	         gTransient.Player.SetTongueEndFrame();
	         // Shows the stork's caught frame. Damage becomes 0, which matches none of these
	         // branches, so the stork can give only one life.
	         gObjects[i].gPerm.CurrentFrame = 1;
	         gObjects[i].UpdateSourceRect();
	         gObjects[i].gPerm.Damage = 0;
	       }
	       else if (gObjects[i].gPerm.Damage > 0) {
	         // Fly eaten
	            
	         gScoreInc = gObjects[i].gPerm.Damage;	           
	         // The fly is hidden at once, but its score waits in gScoreInc until the tongue has
	         // fully retracted.
	         gObjects[i].gPerm.ElapsedTime = -1;
	         gObjects[i].gPerm.Active = false;
	         gPersistant.Player.PlayerStatus = PlayerStatus.flycaught;

	         // The golden fly is recognised by its damage value and shows its own tongue-end
	         // frame.
	         if (gObjects[i].gPerm.Damage == kGoldenFlyDamage)
	         	gTransient.Player.SetTongueEndFrame(Player.kFrameGoldenFlyCaught);
	         else
	         	gTransient.Player.SetTongueEndFrame();
	       }
	     }
	    }
	  }
	}
    
	// -----------------------------------------------------------------------------------------------------------------------------------
	void handle_player_status(float elapsedTime) {
	// -----------------------------------------------------------------------------------------------------------------------------------
	  if (gTransient.Player.gTongueBodyHeight == 0) {
	    // Caught states are applied only once the tongue is fully back, so the catch animation
	    // ends before the score, death or life changes.
	    switch( gPersistant.Player.PlayerStatus ) {
	      default:
	        break;

	      case PlayerStatus.flycatching_in:
	        gPersistant.Player.PlayerStatus = PlayerStatus.normal;
	        break;

	      case PlayerStatus.flycaught:
	      {
	        // Extend the score
	        gPersistant.Score += (int)gScoreInc;
	        
	        // Reset the golden fly.
	        if (gScoreInc == kGoldenFlyDamage)
	        	ResetGoldenFly();

	        // The golden fly is reset only after it was eaten. Ordinary flies stay inactive for
	        // the rest of the stage.
	        gPersistant.Player.PlayerStatus = PlayerStatus.normal;
	      }
	      break;

	      // A bee caught on the tongue becomes the same stung state as body contact. update_dung
	      // pauses the timer while in this state.
	      case PlayerStatus.beecaught:
	        gPersistant.Player.PlayerStatus = PlayerStatus.dead_bee;
	        
	 	 	 if (!gTransient.sound_beesting.isPlaying()) {
	  	 	 	gTransient.sound_beesting.seekTo(0);
	  	 		gTransient.sound_beesting.start();
	  	 	}
	        break;

	      case PlayerStatus.bonuslifecaught:
	        // The life is added once, when the status goes from bonuslifecaught back to normal.
	        gPersistant.Lives++;
	        gPersistant.Player.PlayerStatus = PlayerStatus.normal;
	        
	 	 	 if (!gTransient.sound_bonuslife.isPlaying()) {
	  	 	 	gTransient.sound_bonuslife.seekTo(0);
	  	 		gTransient.sound_bonuslife.start();
	  	 	}
	        break;

	    }
	  }
	  // Dead
	  if (gPersistant.Player.PlayerStatus == PlayerStatus.dead) {
	    // Starts the invisibility countdown that Collision_Detect uses, before the death handling
	    // runs.
	    gInvisibleDelay = kInvisibleDelay;

	    handle_dead(elapsedTime);
	  }
	}

	
	// -----------------------------------------------------------------------------------------------------------------------------------
	void handle_end_of_stage() {
	// -----------------------------------------------------------------------------------------------------------------------------------
    if (gTransient.sound_tick.isPlaying()) {
    	// Stops the low-time tick and rewinds it, ready for the next stage.
    	gTransient.sound_tick.pause();
 		  gTransient.sound_tick.seekTo(0);
    }

 		// Retracts the tongue at once, so no catch left over from the old stage carries into the
 		// next one.
 		gTransient.Player.gTongueBodyHeight = 0;
   
    if (!gActive)
      return;

    // Stage 0 means this stage is not the one running, so no level change is made.
    if (gPersistant.Stage == 0)
      return;
    
    if (!gTransient.sound_levelend.isPlaying()) {
    	  gTransient.sound_levelend.seekTo(0);
    	  gTransient.sound_levelend.start();
    }

    gPersistant.Player.PlayerStatus = PlayerStatus.normal;
    gPersistant.OnObject = -1;
    // Zero time makes the next Initialize of this stage build a fresh level instead of loading
    // saved objects.
    gPersistant.eTime = 0;
    gPersistant.Level++;
    // Hands control to stage 1 for the next level.
    gPersistant.Stage = 1;


    // Now reset the player position.
    gTransient.Player.reset();
    super.EndOfStage();
    // Cleared so that the next Update of this stage calls Initialize again.
    gActive = false;
    
    // Done after Level++, so the check looks for the level that was just entered.
    check_for_game_completed();
	}

	// -----------------------------------------------------------------------------------------------------------------------------------
	void check_for_game_completed() {
	// -----------------------------------------------------------------------------------------------------------------------------------
	  // Checks on the next level to see if the level even exists.
	  String s = ObjectFilename(Stage1.kSK, String.valueOf(gPersistant.Level));
	   	
	  // getIdentifier returns 0 when there is no such resource, so a missing stage 1 file for the
	  // new level is taken to mean the game is finished.
	  if (0 == gTransient.Res.getIdentifier(s, kDefType, kPackageName)) 
	  {
	    // Level Page Is not valid - we must have finished the game.
	    // Use stage 3 for the level page
	    gPersistant.Stage = 3;
	    // Stage 3 is used to show the level page, and lives are set to 0 for the finished game.
	    gPersistant.Lives = 0;
	  }
	}


	// -----------------------------------------------------------------------------------------------------------------------------------
	public void Restart() {
	// -----------------------------------------------------------------------------------------------------------------------------------
		if (gPersistant.eTime < Stage2.kTimeLow && !gTransient.sound_tick.isPlaying()) {
	 		  // Resumes the looping tick after a pause if time was already low, unless it is
	 		  // already playing.
	 		  gTransient.sound_tick.setLooping(true);
	 		  gTransient.sound_tick.seekTo(0);
	 	 		gTransient.sound_tick.start();
	  }
	}
    
    
	// -----------------------------------------------------------------------------------------------------------------------------------
	public void SaveStageToFile(SharedPreferences settings) {
	// -----------------------------------------------------------------------------------------------------------------------------------
		super.SaveObjectsToSharedPref(settings, kSK);	
	}
}
