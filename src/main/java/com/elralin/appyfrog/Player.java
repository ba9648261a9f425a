/*
 * Moves, animates and draws the frog sprite, its tongue and a jump-strength gauge. Position,
 * speed, rotation, zoom and animation state live in gPersistant.Player, while input flags, screen
 * sizes and sounds come from gTransient. The expected order is LoadContent to decode the bitmaps,
 * then Initialize to size the play area and gauge, then InitPlayer to pick the sprite and control
 * mode, then reset to restore defaults. After that, Update runs once per game-loop cycle and Draw
 * once per frame. Update dispatches on the movement type: flick moves the front sprite sideways
 * from the accelerometer and drives the tongue through Update_Flick, touch_jump goes to
 * Touch_Movement, and acc_rotate_jump steers and jumps from accelerometer readings. Each Update
 * that does not find the frog dead ends by choosing the sprite-sheet frame and refreshing the hit
 * box.
 */
package com.elralin.appyfrog;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;

/**
 * Player moves, animates and draws the frog, its tongue and the jump gauge. Its state lives in
 * gPersistant.Player.
 */
public class Player {

   public static final String TAG = Const.TAG;
   public static final boolean FUNCDEBUG = false;

   /**
    * Defaults that reset copies into gPersistant.Player; kLooping false means an animation clamps
    * at its last frame instead of wrapping back to the first.
    */
   static final boolean kActive = true;
   static final boolean kLooping = false;   
   /**
    * Sprite kinds passed to InitPlayer and stored in SpriteType; Draw renders only the front and
    * top kinds and draws nothing for kSpriteType_None.
    */
   static final int kSpriteType_None = 0;
   static final int kSpriteType_Front = 1;
   static final int kSpriteType_Top = 2;
   
   /**
    * Frame period compared against ElapsedTime, which grows by (int)dt each Update; a frame
    * advances only once the sum exceeds it, so with dt of 40 the frame changes on every second
    * update.
    */
   static final int kFrameTime = 40;
   static final int kFrameStart = 0;
   static final int kFrameEnd = 0;
   static final int kFrameInc = 1;
   /**
    * Base scale; reset multiplies it by BitmapScale, so a BitmapScale of 2 gives Size 1 and draws
    * the sprite at its texture size before any zoom.
    */
   static final float kSize = 0.5f;
   static final float kPerspective = 1.0f;
   static final int kCurrentFrame = 0;
   static final int kElapsedTime = 0;
   static final int kRotation = 0;
   static final int kCumDy = 0;

   /**
    * Sprite-sheet frame widths before density scaling; InitPlayer multiplies by Density, so 150 at
    * density 1.5 gives 225 pixels per frame.
    */
   static final float kFrameWidth_Top = 150.0f;
   static final float kFrameWidth_Front = 175.0f;
   static final float kJumpingGain = 180.0f;
   
   // ------------------------------------
   // Bee Sting jump & rotate limits
   static final float kBeeStingJumpStep = 0.5f;
   /**
    * During the bee-sting fall the frog moves 0.5 times scale_from_wvga per dt unit vertically and
    * turns by this many degrees on each update.
    */
   static final float kBeeStingRotationStep = 15.0f;
   
   // ------------------------------------
   // Life Animation Limits
   static final float kLifeAnimateLimit = 2.0f;
   /**
    * Drowning grows Perspective by this step times dt until it passes kLifeAnimateLimit; from 1.0
    * at dt 40 that is 0.04 per update, about 25 updates.
    */
   static final float kLifeAnimateStep = 0.001f;
   
   // ------------------------------------
   // Jump Animation Limits
   static final float kJumpAnimateLimit = 3.0f;
   /**
    * Jump zoom changes by this times dt per update, 0.4 at dt 40, and the jump code bounds it by
    * kLandingAnimateLimit and kJumpAnimateLimit, so the sprite is drawn at 1x to 3x its Size.
    */
   static final float kJumpAnimateStep = 0.01f;
   static final float kLandingAnimateLimit = 1.0f;
   static final float kLandingAnimateStep = 0.01f;   
   
   // ------------------------------------
   // Jump Limits
   static final float kMaxJumpLimit = 100.0f;
   /**
    * Thrust values CumDy and TotalDy are capped at kMaxJumpLimit; the gauge divides the charge by
    * 100, which matches this limit.
    */
   static final float kMaxJumpStep = 20.0f;

   
   /**
    * Column indexes into the tongue-end strip for each caught item; column 0 is the one used when
    * nothing is caught.
    */
   public static final int kFrameFlyCaught = 1;
   public static final int kFrameBeeCaught = 2;
   public static final int kFrameBonusLifeCaught = 3;
   public static final int kFrameGoldenFlyCaught = 4;
   

   /**
    * Sprite-sheet column ranges for each animation: the jump cycles columns 1 to 3, standing and
    * the bee sting hold column 0, and drowning holds column 4.
    */
   static final int kFrameJumpingStart = 1;
   static final int kFrameJumpingEnd = 3;
   static final int kFrameNormalStart = 0;
   static final int kFrameNormalEnd = 0; 
   static final int kFrameBeeStingStart = 0;
   static final int kFrameBeeStingEnd = 0; 
   static final int kFrameCrashStart = 4;
   static final int kFrameCrashEnd = 4;

   
   // Accelerometer Control
    static final float kAccJumpingTransition = 12.0f;
    /**
     * A jump starts when 180 times the change in AccelY exceeds kAccJumpingTransition, and tilt
     * below kAccRotationFilter after kAccRotationGain is ignored as noise.
     */
    static final float kAccRotationFilter = 0.05f;
    static final float kAccRotationGain = 0.3f;
   /**
    * Tongue length grows by this factor times each outward finger step, so a 10-pixel drag away
    * from the touch-down point adds 15.
    */
   static final float kFlickGain = 1.5f;
   
   
   // Screen Touch Control
   
    static final int kInfoOverlap = 10; 
   
    /**
     * Charge speed for touch jumping: CumDy changes by this times dt/100 per update, 4 at dt 40,
     * so a full swing from 0 to 100 takes 25 updates.
     */
    static final float kTouchJumpStep = 10.0f;
    
    
    Paint gPaintAcc;
    private Bitmap gPlayerTexture_Front;
    private Bitmap gPlayerTongueEnd;
    /**
     * Width of one of the kTongueFrames equal columns in the tongue-end strip, set in LoadContent.
     */
    private float gTongueEndFrameWidth;
    /**
     * Left pixel of the tongue-end column to draw; 0 selects the first column.
     */
    private int gTongueEndFrameX;
    private float gTongueEndFrameHeight;
    /**
     * Tongue end offset from the frog centre with y pointing up; Update_Flick converts it to
     * screen coordinates.
     */
    private float gTongueEndX;
    private float gTongueEndY;
    
    private Paint gPaint_tongue;
    private Paint gGaugePaint;
    private Rect gGaugeRect;
    private Paint gGaugeFramePaint;
    private Rect gGaugeFrameRect;
    
    /**
     * Hit box updated by UpdateCollisionRect and returned by ColisionRectangle; the same Rect
     * object is reused, so a caller holding it sees later updates.
     */
    private Rect gCollisionRect = new Rect(0,0,0,0);

    
    
    /**
     * Retraction speed starts at kTongueRetractRateInitial and grows by the step on most updates,
     * so the tongue shortens faster the longer it is out; kWaitRetract is how many updates a catch
     * holds the tongue still.
     */
    static final float kTongueRetractRateInitial = 0.2f;
    static final float kTongueRetractRateStep = 0.03f;
    static final int kWaitRetract = 5;
    private float gTongueRectractRate;
    /**
     * Current tongue length in pixels; 0 means no tongue is drawn and no tongue end is placed.
     */
    public float gTongueBodyHeight;
    /**
     * Tongue angle in radians, counter-clockwise from the screen's right, as produced by atan2 in
     * Update_Flick.
     */
    private float gTongueRotation;
    static final float kTongueFrames = 5.0f;
    public Rect gScreenRect;
    
    /**
     * Default frame height; InitPlayer replaces it with the loaded texture's height for the front
     * and top sprites.
     */
    int gFrameHeight = 150;
    /**
     * Fraction of the scaled frame used as half the collision box, so the box is half as wide and
     * half as high as the drawn frame.
     */
    static final float KCollisionZoneOffset = 0.25f;
    
    /**
     * Update_Flick ignores its first kAccStartWait calls; this counter is set only in the
     * constructor, so the delay happens once per Player.
     */
    private int gFirstTouchDelay;   
    /**
     * Number of updates the tongue has been held still after a catch; cleared when the tongue is
     * fully back.
     */
    private int gRetractCount;
    
    /**
     * Source column in the sprite sheet and destination rectangle used by Draw for the unrotated
     * front sprite.
     */
    private Rect gSourceImageRect;
    private RectF gTargetImageRectF;
    
    /**
     * Control mode, one of the PlayerMovementType values; Update switches on it each cycle.
     */
    public int gMovementType;
    
    static final int kAccStartWait = 10;
    /**
     * Updates left before accelerometer readings are used; while it is above 0, tilt is treated as
     * zero and the accelerometer jump logic is skipped.
     */
    int gAccReading;
    
    
    
    
    private Bitmap gPlayerTexture_Top;

    /**
     * Its sign gives the direction of the touch-jump charge swing; it flips when the charge hits 0
     * or kMaxJumpLimit.
     */
    private float gJumpInc;

    /**
     * Tongue end in screen coordinates, clamped to the game area; Draw draws the tongue line from
     * the frog to this point.
     */
    public float gTongueEndL_X;

    public float gTongueEndL_Y;
    
    private Rect gDebugLevelShiftRect = new Rect();
    
    
    Persistant gPersistant;
    Transient gTransient;
    GameSettings gSettings;
    
    
    /**
     * Only stores the shared state and creates paints and rectangles; no bitmap or screen size is
     * read here, so LoadContent and Initialize must still run before Update or Draw.
     */
    public Player(Persistant Persistant,Transient Transient, GameSettings settings)
    {
       gTongueRectractRate = kTongueRetractRateInitial;
       gTongueBodyHeight = 0.0f;
       gTongueRotation = 0.0f;       
       gTongueEndFrameX = 0;

       gJumpInc = kTouchJumpStep;
       
       gPaint_tongue = new Paint();
       
       gGaugePaint = new Paint();
       
       gGaugeRect = new Rect();
       
       gGaugeFramePaint = new Paint();
       gGaugeFrameRect = new Rect();
       // Both wait counters start full, so input is ignored for the first kAccStartWait calls they
       // count.
       gFirstTouchDelay = kAccStartWait;
       gRetractCount = 0;
       gSourceImageRect = new Rect();
       gTargetImageRectF = new RectF();
       
       
       // Stays none until InitPlayer picks a mode; Update has no case for none, so such a player
       // only animates and refreshes its hit box.
       gMovementType = PlayerMovementType.none;
       gAccReading = kAccStartWait;
       gPersistant = Persistant;
       gTransient = Transient;
       gSettings = settings;
    }
    
    // ------------------------------------------     
    // SetTongueEndFrame - set the tongue end sprite frame
    public void SetTongueEndFrame(int frame)
    {
      // The cast applies to the width only, so a 400-pixel strip gives 80-pixel columns and frame
      // 2 starts at x 160.
      gTongueEndFrameX = (int) gTongueEndFrameWidth * frame;
    }
    
    // ------------------------------------------     
    // SetTongueEndFrame - automatically determine the tongue end sprite frame
    public void SetTongueEndFrame()
    {
       // Only the three caught statuses select a filled column; every other status selects column
       // 0.
       switch(gPersistant.Player.PlayerStatus)
       {
          case PlayerStatus.flycaught:
          {
            gTongueEndFrameX = (int)gTongueEndFrameWidth * kFrameFlyCaught;
            break;
          }
          case PlayerStatus.beecaught:
          {
            gTongueEndFrameX = (int)gTongueEndFrameWidth * kFrameBeeCaught;
            break;
          }
          case PlayerStatus.bonuslifecaught:
          {
            gTongueEndFrameX = (int)gTongueEndFrameWidth * kFrameBonusLifeCaught;
            break;
          }
          default:
          {
            gTongueEndFrameX = 0;
            break;
          }
       }
    }

    // ------------------------------------------   
    // Set Collision box for bounding rectangle collisions
    public void UpdateCollisionRect() {
    
       // NB Use Floating type for intermediate calculations    	
       float HalfFrameWidth = gPersistant.Player.FrameWidth *gPersistant.Player.Size *KCollisionZoneOffset;
       // The half extents use KCollisionZoneOffset of 0.25 instead of 0.5, so with FrameWidth 300
       // and Size 1 the box is 150 wide and centred on the frog. Perspective is not applied, so
       // the box keeps its size while the jump zoom enlarges the sprite.
       float HalfFrameHeight = gFrameHeight *gPersistant.Player.Size* KCollisionZoneOffset;      
       
       // Since a float to int conversion is required use explicit cast
       gCollisionRect.set((int)(gPersistant.Player.PlayerPositionX - HalfFrameWidth), (int)(gPersistant.Player.PlayerPositionY - HalfFrameHeight), 
    		   (int)(gPersistant.Player.PlayerPositionX + HalfFrameWidth), (int)(gPersistant.Player.PlayerPositionY + HalfFrameHeight));
    }
    
    
    /**
     * Returns the shared rectangle itself, refreshed at the end of each living Update and by
     * InitPlayer.
     */
    public Rect ColisionRectangle()
    {
    	return gCollisionRect;
    }
    
    
    /**
     * Makes Update ignore the accelerometer again for the next kAccStartWait updates, for example
     * after the screen changes.
     */
    public void WaitForAccelerometer()
    {
    	gAccReading = kAccStartWait;
    }

    // ==============================================
    // CalcPlayerTargetRect - calculate the player draw rectangle
    public void CalcPlayerTargetRect()
    {

       // The half sizes use integer division before scaling, so FrameWidth 225 gives 112, which is
       // then multiplied by Size and Perspective; the rectangle is centred on the player position.
       gTargetImageRectF.left = gPersistant.Player.PlayerPositionX - (gPersistant.Player.FrameWidth/2 *gPersistant.Player.Size *gPersistant.Player.Perspective) ;
       gTargetImageRectF.right = gPersistant.Player.PlayerPositionX + (gPersistant.Player.FrameWidth/2 *gPersistant.Player.Size *gPersistant.Player.Perspective) ;
       gTargetImageRectF.top = gPersistant.Player.PlayerPositionY - (gFrameHeight/2 *gPersistant.Player.Size *gPersistant.Player.Perspective) ;
       gTargetImageRectF.bottom = gPersistant.Player.PlayerPositionY + (gFrameHeight/2 *gPersistant.Player.Size *gPersistant.Player.Perspective) ;  
       
    }
   
    
    // ==============================================
    // Initialize - set up the player position, sprite and gauge
    public void Initialize(int aMovementType,int aSpriteType, int aFrameWidth, boolean LevelShift)
    {       
    	// Only the movement type is taken from aMovementType here; InitPlayer may overwrite the
    	// mode afterwards.
    	gMovementType = aMovementType;

    	// The play area is built only on the first call; later calls keep the first size even if
    	// the game size changes.
    	if (gScreenRect==null)
    	{
    		// Add a margin to the bottom edge
    		gScreenRect = new Rect(0,0, gTransient.GameWidth, gTransient.GameHeight - gTransient.GameInfoHeight + kInfoOverlap) ;
    	}
    	// Start position: horizontally centred, and vertically in the middle of the start zone
    	// just above the info bar.
    	gPersistant.Player.PlayerPositionX = gTransient.GameWidth / 2;
        gPersistant.Player.PlayerPositionY = gTransient.GameHeight - gTransient.GameInfoHeight - gTransient.StartZoneHeight / 2;
        gPersistant.Player.FrameStart = kFrameStart;
        gPersistant.Player.FrameEnd = kFrameEnd;   	
    	gPersistant.Player.SpriteType = aSpriteType;
    	// The frame width is given in density-independent units and stored in pixels.
    	gPersistant.Player.FrameWidth = (int)(aFrameWidth*gTransient.Density);

        
    	gGaugeFramePaint.setColor(Color.BLACK);
    	gGaugeFramePaint.setStyle(Paint.Style.STROKE);
    	// With a GameWidth of 480, the gauge is 24 pixels wide and spans x 432 to 456, running
    	// from the bottom of the end zone down to the top of the start zone.
    	final int GaugeWidth = gTransient.GameWidth/20;    	
    	gGaugeFrameRect.set((gTransient.GameWidth - 2 * GaugeWidth), gTransient.EndZoneHeight, (gTransient.GameWidth - GaugeWidth), gTransient.GameHeight-(gTransient.GameInfoHeight+gTransient.StartZoneHeight));    	
    	gGaugePaint.setColor(Color.RED);
    	gGaugePaint.setAlpha(150);
    	// The gauge starts with zero height at the frame's bottom; Touch_Movement raises its top
    	// as the charge grows.
    	gGaugeRect.set(gGaugeFrameRect.left, gGaugeFrameRect.bottom, gGaugeFrameRect.right, gGaugeFrameRect.bottom);
    }
    
    // ==============================================
    // InitPlayer - set up the movement type and sprite
    public void InitPlayer(int PlayerSprite)
    {  
        // Must run after LoadContent, since the front and top cases read the texture height into
        // gFrameHeight.
        switch(PlayerSprite)
        {
        	// Movement Control:
        	// 1 Front: Directional Pad
        	// 2 Top: Accelerometer jump or touch jump
            case kSpriteType_None:
            	{
            		// PlayerMovementType.none has no case in Update, so this player only
            		// animates and refreshes its collision box.
            		gTransient.Player.gMovementType = PlayerMovementType.none;                
            		break;     
            	}
            case kSpriteType_Front:
            	{
            		// The mode is written on gTransient.Player while Update switches on this
            		// object's gMovementType, so the choice reaches Update only when
            		// gTransient.Player refers to this instance. The front sprite uses
            		// accelerometer sideways motion plus the tongue.
            		gTransient.Player.gMovementType = PlayerMovementType.flick;  
                    gPersistant.Player.SpriteType = kSpriteType_Front;
                    gPersistant.Player.FrameWidth = (int)(kFrameWidth_Front * gTransient.Density);
                    // LoadContent must run before InitPlayer with the front or top sprite,
                    // because the frame height is read from the loaded texture.
                    gFrameHeight = gPlayerTexture_Front.getHeight();
                    gPersistant.Player.PlayerStatus = PlayerStatus.normal;
                    break;
            	}
            case kSpriteType_Top:
            	        		        		            		
                // The AccJumping setting picks between accelerometer and touch jumping; Draw also
                // reads it to hide the gauge in accelerometer mode.
                if (gSettings.AccJumping)            	
                {            	
                	gTransient.Player.gMovementType = PlayerMovementType.acc_rotate_jump; 
                }
                else
                {
                	gTransient.Player.gMovementType = PlayerMovementType.touch_jump; 
                }
                 
                
                gPersistant.Player.SpriteType = kSpriteType_Top;
                gPersistant.Player.FrameWidth = (int)(kFrameWidth_Top*gTransient.Density);
                gFrameHeight = gPlayerTexture_Top.getHeight();
                
                gPersistant.Player.PlayerStatus = PlayerStatus.normal;
                break;
            default:
                break;
        }
        // Restarts the animation at the chosen start frame and sizes the hit box for the new frame
        // size.
        reset_animation_frame();
        UpdateCollisionRect();
    }

    /**
     * Each bitmap is decoded only if it is not loaded yet, so repeated calls reuse it; the tongue
     * length, frame sizes and paint are set on every call.
     */
    public void LoadContent() {
      // Load the texture and other art.
    	if (gPlayerTexture_Front==null)
    	{
    		gPlayerTexture_Front = BitmapFactory.decodeResource(gTransient.Res, R.drawable.frog_front);
    	}
    	
    	if (gPlayerTexture_Top==null)
    	{
    		gPlayerTexture_Top = BitmapFactory.decodeResource(gTransient.Res, R.drawable.frog);
    	}

    	gTongueBodyHeight = 0.0f;
    	if (gPlayerTongueEnd==null)
    	{
    		gPlayerTongueEnd = BitmapFactory.decodeResource(gTransient.Res, R.drawable.tongue_end);
    	}
        
        // The strip holds kTongueFrames equal columns; integer division drops any remainder
        // pixels.
        gTongueEndFrameWidth = gPlayerTongueEnd.getWidth()/(int)kTongueFrames;
        
        gTongueEndFrameHeight = gPlayerTongueEnd.getHeight();
        
        gPaint_tongue.setColor(Color.RED);
        
        
        // The tongue line is an eighth of the scaled tongue-end column width wide, so an 80-pixel
        // column at BitmapScale 1 gives a 10-pixel line.
        gPaint_tongue.setStrokeWidth(gTongueEndFrameWidth*gTransient.BitmapScale/8);   
        
        
    }

    
    // ==============================================
    // reset - restore the default player state
    public void reset() 
    {    
        // set graphics parameters
        gPersistant.Player.Size = kSize*gTransient.BitmapScale;
        // Size scales with BitmapScale, while Perspective starts at 1, the no-zoom value.
        gPersistant.Player.Perspective = kPerspective;
        // frame parameters
        gPersistant.Player.ElapsedTime = 0;
        gPersistant.Player.FrameTime = kFrameTime;
        gPersistant.Player.FrameStart = kFrameStart;
        gPersistant.Player.FrameEnd = kFrameEnd;
        gPersistant.Player.CurrentFrame = kCurrentFrame;
        gPersistant.Player.FrameInc = kFrameInc;
        
        // player control parameters
        gPersistant.Player.Active = kActive;
        gPersistant.Player.Looping = kLooping;

        // Same start spot as Initialize, with velocities, thrust and rotation cleared.
        gPersistant.Player.PlayerPositionX = gTransient.GameWidth / 2;
        gPersistant.Player.PlayerPositionY = gTransient.GameHeight - gTransient.GameInfoHeight - gTransient.StartZoneHeight / 2;
        gPersistant.Player.PlayerVelocityX = 0.00f;
        gPersistant.Player.PlayerVelocityY = 0.00f;
        gPersistant.Player.CumDy = kCumDy;
        
        // Rotation 0 points the frog, and any jump, straight up the screen.
        gPersistant.Player.Rotation = kRotation;
        gPersistant.Player.PlayerStatus = PlayerStatus.normal;
        gPersistant.Player.LastPlayerStatus = PlayerStatus.normal;
        
        // Enable the accelerometer feedback on screen resize
        gAccReading = kAccStartWait;
      
      // In stage 2 the frog starts at the bottom of the play area instead of in the start zone.
      if (gPersistant.Stage==2)
      {
    	  reset2();
      }
    }

    // ==============================================
    // reset2 - place the player at the bottom of the play area
    public void reset2() 
    {		
    	// The sprite bottom rests on the top of the info bar: with GameHeight 800, GameInfoHeight
    	// 80, frame height 150 and Size 1, Y is 645.
    	gPersistant.Player.PlayerPositionY = gTransient.GameHeight - gTransient.GameInfoHeight - (gFrameHeight*gPersistant.Player.Size/2);
   	    	
    	 gPersistant.Player.FrameEnd = kFrameEnd;   
    	
    }    
    // ==============================================
    // Update - do this once every cycle of the game loop
    public void Update(float dt)
    {
   	    
    	// Have we crashed?
    	if (gPersistant.Player.PlayerStatus==PlayerStatus.dead)
    	{
  		    // A dead frog is frozen, with no movement, animation frame or hit-box update, until
  		    // its status is changed elsewhere, as reset does.
  		    return;
    	}
    	

    	float AccReading = 0.0f;
    	// While the wait counter runs, AccReading stays 0; after it reaches 0, tilt is scaled by
    	// kAccRotationGain and SampleCount is cleared on every update.
    	if (gAccReading<=0)
    	{
    		AccReading = (gTransient.AccelX*kAccRotationGain);
    		gTransient.SampleCount=0;
    	}
    	else
    	{
    		gAccReading--;
    	}
        
    	// Half sprite size without Perspective, used by every mode to keep the frog inside
    	// gScreenRect.
    	final float HalfFrameWidth = gPersistant.Player.FrameWidth*gPersistant.Player.Size/2;
    	final float HalfFrameHeight = gFrameHeight*gPersistant.Player.Size/2;
        
    	switch (gMovementType)    			
    	{	   
    		// Front: Directional Pad
    		case PlayerMovementType.flick:
    			{
	       		  // Tilt changes horizontal velocity by AccReading*dt/100, which is 0.12 per
	       		  // update for AccelX 1 at dt 40. The velocity then moves the frog, and hitting a
	       		  // side stops it against that side.
	       		  if ((gPersistant.Player.PlayerStatus!=PlayerStatus.dead_bee)&&(gPersistant.Player.PlayerStatus!=PlayerStatus.dead))
		          {
	       			gPersistant.Player.PlayerVelocityX = gPersistant.Player.PlayerVelocityX + AccReading * (dt / 100.0f);
	       			gPersistant.Player.PlayerPositionX += gPersistant.Player.PlayerVelocityX;
	        
	       			if (gPersistant.Player.PlayerPositionX-HalfFrameWidth < gScreenRect.left)
	        		{
	       				gPersistant.Player.PlayerVelocityX = 0;
	       				gPersistant.Player.PlayerPositionX = gScreenRect.left+HalfFrameWidth;
	        		}
	        		else if (gPersistant.Player.PlayerPositionX+HalfFrameWidth > gScreenRect.right)
	        		{
	        			gPersistant.Player.PlayerVelocityX = 0;
	        			gPersistant.Player.PlayerPositionX = gScreenRect.right-HalfFrameWidth;
	        		}
	
	        		// The tongue is updated only on this path, never during the bee-sting fall.
	        		Update_Flick(dt);
		         }
		         else
		         {
		        	 // Bounce the stung player down to the crash site
		        	
		        	 gPersistant.Player.FrameInc = 0;
		        	 // FrameInc 0 freezes the animation on the sting frame.
		        	 gPersistant.Player.FrameStart = kFrameBeeStingStart;
		        	 gPersistant.Player.FrameEnd = kFrameBeeStingEnd;
		       	  
		        	 // Check if the direction needs to be set 
		        	 if (gPersistant.Player.PlayerVelocityY==0)
		        	 {
		        		 // Set the player jump sprite scaling rate and direction
		                 gPersistant.Player.PlayerVelocityY = (-kBeeStingJumpStep*gTransient.scale_from_wvga);		                 		            							
		        	 }
		        	 else if (gPersistant.Player.PlayerVelocityY<0)
		        	 {
	                        // Increase the player sprite scaling rate
		        		 gPersistant.Player.Perspective += 0.0005f;
			        	 // The upward phase (negative velocity) grows the zoom while the frog
			        	 // spins, and the downward phase shrinks it. With scale_from_wvga 1 and dt
			        	 // 40 the frog moves 20 pixels per update, is turned back at the top, then
			        	 // falls to the bottom.
			        	 gPersistant.Player.Rotation += kBeeStingRotationStep;
			        				        		 
		        	 }
		        	 else 
		        	 {
	                        // Decrease the player sprite scaling rate
		        		 gPersistant.Player.Perspective -= 0.0005f;
				         gPersistant.Player.Rotation += kBeeStingRotationStep;
		        	 }
		        			        	 
	        		 
		             // Apply the player jump velocity
                     gPersistant.Player.PlayerPositionY += gPersistant.Player.PlayerVelocityY*dt;
		                 
		        
	 		         // Update the y position of the player sprite
	 		         if (gPersistant.Player.PlayerPositionY <(gFrameHeight*gPersistant.Player.Size/2))
		        	 {
		        		// Set the player jump sprite scaling rate and direction
		                gPersistant.Player.PlayerVelocityY = (kBeeStingJumpStep*gTransient.scale_from_wvga);		        		
		        	 }
	 		         else if (gPersistant.Player.PlayerPositionY > (gTransient.GameHeight - gTransient.GameInfoHeight - (gFrameHeight*gPersistant.Player.Size/2)))
		        	 {		        		        				                
	                	// Reaching the bottom of the play area ends the fall: the frog is dead,
	                	// parked with its sprite bottom on the info bar and showing the standing
	                	// frame.
	                	gPersistant.Player.PlayerStatus = PlayerStatus.dead;		    
	                	gPersistant.Player.PlayerVelocityY = 0;	                    
	                	gPersistant.Player.PlayerPositionY = (gTransient.GameHeight - gTransient.GameInfoHeight - (gFrameHeight*gPersistant.Player.Size/2));
	                	gPersistant.Player.FrameStart = kFrameNormalStart;
	                	gPersistant.Player.FrameEnd = kFrameNormalEnd;
	                	gPersistant.Player.CurrentFrame = kFrameNormalStart;
		            	 
		             }
		          }         
  		         break;
       		  }
      // Top: Touch Jump
      case PlayerMovementType.touch_jump: 
      {
    	  // Touch jumping does all of its movement and clamping in Touch_Movement.
    	  Touch_Movement(dt,HalfFrameWidth, HalfFrameHeight);
          break;
      }
     // Top: AccJump
     case PlayerMovementType.acc_rotate_jump: 
       {
        	 // Steering and jumping from the accelerometer; none of it runs until the wait counter
        	 // has reached 0.
        	 float DeltaY = 0.0f;
  	         float DeltaX = 0.0f;
  	         double radians = 0.0;
  	      
	       	 float InstantaneousRotation = 0.0f;
	        	 
	         if (gAccReading<=0)
	         {	        	
	        	  // Readings below kAccRotationFilter after the gain are dropped as noise, so a
	        	  // resting device does not turn the frog.
	        	  if (Math.abs(AccReading)<kAccRotationFilter)
	        	  {
	        		  // Filter Accelerometer Random Input
	        		  AccReading = 0;
	        	  }
	        	  
	        	  // AccelX 1 gives an AccReading of 0.3, so at dt 40 this is 0.12 and the rotation
	        	  // below changes by 21.6 degrees.
	        	  InstantaneousRotation = AccReading*dt/100.0f;
	         }	
	        	 
	         if (gPersistant.Player.PlayerStatus==PlayerStatus.normal)
	         {
	        		
		        // Steering happens only while standing, so during a jump the heading stays fixed;
		        // the rotation then wraps into 0 to 360.
		        gPersistant.Player.Rotation = gPersistant.Player.Rotation + 180.0f*InstantaneousRotation;
		            
	    	    if (gPersistant.Player.Rotation<0.0f)
	    	    {
	    	        gPersistant.Player.Rotation = gPersistant.Player.Rotation + 360.0f;
	    	    }
	    	    else if (gPersistant.Player.Rotation > 360.0f)
	    	    {
	    	        gPersistant.Player.Rotation = gPersistant.Player.Rotation - 360.0f;
	    	    }
	         }
	            
             // Only if an Accelerometer reading has been captured so that Accelerometer jumping has been reenabled
        	 if (gAccReading<=0)
        	 {
        		// Do not activate a jump unless the current state is normal
	        	float AccDy = 180f*(gTransient.AccelY - gTransient.LastAccelY); 
	        	// AccDy measures a sudden rise in AccelY: a change of 0.1 gives 18, above the
	        	// threshold of 12, and starts a jump from normal. Values between 1 and 12 neither
	        	// start a jump nor count as quiet, and they feed the thrust unchanged while
	        	// jumping.
	        	if (AccDy>kAccJumpingTransition)
	        	{
	        	 	if (gPersistant.Player.PlayerStatus==PlayerStatus.normal)
			    	{
	        	 		// Start the jump sound unless it is already playing
	        		    if (!gTransient.sound_jump.isPlaying())
	        		 	{
	        		   		gTransient.sound_jump.seekTo(0);
	        		 		gTransient.sound_jump.start();	
	        		 	}       		 				        
	        	 		// Entering the jumping state clears the thrust totals, so each jump
	        	 		// measures only its own push.
	        	 		gPersistant.Player.PlayerStatus = PlayerStatus.jumping;
	        	 		gPersistant.Player.FrameInc = kFrameInc;
	        	 		gPersistant.Player.FrameStart = kFrameJumpingStart;
	        	 		gPersistant.Player.FrameEnd = kFrameJumpingEnd;
	        	 		gPersistant.Player.CumDy = 0.0f;
	        	 		gPersistant.Player.CumLDy = 0.0f;
	        	 		gPersistant.Player.TotalDy = 0.0f;
			    	}
	        	}
	        	else if (AccDy<1.0f)
	        	{	
	        		if  (gPersistant.Player.PlayerStatus==PlayerStatus.jumping)
	        		{
	        		    // Each quiet reading (AccDy below 1) adds at least 1 to CumLDy; with AccDy
	        		    // 0 the sum reaches 1, 2, then 3, so the third quiet update starts
	        		    // landing.
	        		    gPersistant.Player.CumLDy += (Math.abs(AccDy)+1.0f);
	        			if (gPersistant.Player.CumLDy>2.0f)
	        		    {
	        		    	gPersistant.Player.CumLDy = 0.0f;		
	        	 		
	        	 	        if (gPersistant.Player.PlayerStatus != PlayerStatus.landing)
			        	    {            	   
	        	 		        gPersistant.Player.PlayerStatus = PlayerStatus.landing;
	        	 		        gPersistant.Player.FrameInc = kFrameInc;
	        	 		        gPersistant.Player.FrameStart = kFrameJumpingStart;
	        	 		        gPersistant.Player.FrameEnd = kFrameJumpingEnd;
			        	    }
	        		    }
	        		}	        		
	                // A quiet reading adds no thrust to the jump.
	                AccDy = 0.0f;
				}

	        	switch (gPersistant.Player.PlayerStatus)	        		
	        	{
	        		// Vertical jump
	        	 	case PlayerStatus.jumping: 
	        	 	{
	        			// Capture the total accelerometer thrust
	        	 		if (gPersistant.Player.TotalDy<kMaxJumpLimit)
	    	        	{
	        	 		    // Push is collected only while TotalDy is below kMaxJumpLimit, and
	        	 		    // both TotalDy and CumDy are capped at 100.
	        	 		    gPersistant.Player.TotalDy += AccDy;	        		 		
	        	 		    if (gPersistant.Player.TotalDy>kMaxJumpLimit)
	        	 		    {		        		 			   
	        	 			    gPersistant.Player.TotalDy = kMaxJumpLimit;		        		 			   
	        	 		    }

	    	                // Capture thrust until max limit is reached and hold at the limit
	        	 		    gPersistant.Player.CumDy += AccDy;
	    	        	    if (gPersistant.Player.CumDy>kMaxJumpLimit)
	    	        	    {
	    	        	    	gPersistant.Player.CumDy = kMaxJumpLimit;
	    	        	    }
	        	 	    }
	    	        		
	        	 	    // Limit the step so the player does not move too fast in the sky
	        		    DeltaY = Math.min(2000.0f/dt, gPersistant.Player.CumDy*100.0f/dt)*dt/100.0f;	
	        	 		
	        	 	    // The step above reduces to min(20, CumDy) because dt cancels. CumDy 50
	        	 	    // moves 20, 20, then 10 over three updates; once CumDy is 0 the frog stays
	        	 	    // put until quiet readings start landing.
	        	 	    gPersistant.Player.CumDy -= DeltaY;
	        	 		
	        	 		// Make sure this doesn't go below zero
	        	 		if (gPersistant.Player.CumDy < 0.0f)
	        	 		{
	        	 		    gPersistant.Player.CumDy = 0.0f;
	        	 		}
	        	 		
		        	 	// Apply an animation by controlling the zoom level
	        		    if (gPersistant.Player.CumDy < gPersistant.Player.TotalDy/3)
	        		    {
			    		    // Animate down
	        		    	gPersistant.Player.Perspective -= kJumpAnimateStep*dt;
	        		     	// The zoom rises while more than a third of the push remains and falls
	        		     	// after that, giving a rise-and-fall look clamped between 1 and 3.
	        		     	if (gPersistant.Player.Perspective< kLandingAnimateLimit)
	        		    	{
	        		    		gPersistant.Player.Perspective= kLandingAnimateLimit;
	        		     	}
	        		     }
	        		     else
	        		     {
		    	        	// Animate up
	        		    	gPersistant.Player.Perspective += kJumpAnimateStep*dt;
	        		     	if (gPersistant.Player.Perspective > kJumpAnimateLimit)
	        		     	{
	        		     		gPersistant.Player.Perspective= kJumpAnimateLimit;
	        		    	}
	        		     }
	        	 		break;
		            }
	    	        // Landing Half Jump
	        	 	case PlayerStatus.landing: 
	        	 	{
	    	            // Limit the step so the player does not move too fast in the sky
	        	 		DeltaY = (Math.min(2000.0f/dt, gPersistant.Player.CumDy*100.0f/dt))*dt/100.0f;        		 			
	        	 		// Landing keeps draining CumDy with the same cap of 20 per update; once it
	        	 		// is used up, the frog becomes landed with zoom and thrust reset.
	        	 		gPersistant.Player.CumDy -= DeltaY;	        		 		
	        	 		     		 		
	        	 		// Make sure you land when the thrust goes into negative
	        	 		if (gPersistant.Player.CumDy <= 0.0f)
	        	 		{	        		 			                        
	    	                // Apply a soft landing style
	        		        gPersistant.Player.Perspective = kPerspective;
	        		        // landed is handled on the next update, which stops the jump sound
	        		        // and returns to standing.
	        		        gPersistant.Player.PlayerStatus = PlayerStatus.landed;
	        		        gPersistant.Player.CumDy = 0.0f;
	    	        	    gPersistant.Player.TotalDy = 0.0f;
	        		     }
		        	     else
		        	     {
		    	            if (gPersistant.Player.CumDy < gPersistant.Player.TotalDy/3)
			        		{		    	        		 
			        		    // Animate down
		    	        	 	gPersistant.Player.Perspective -= kJumpAnimateStep*dt;
		        		     	if (gPersistant.Player.Perspective< kLandingAnimateLimit)
			        		    {
			        		    	gPersistant.Player.Perspective= kLandingAnimateLimit;
			        		     }
				        	    	
			        		}
		        		    else
		        	        {
			        		    // Animate up
			        		    gPersistant.Player.Perspective += kJumpAnimateStep*dt;
			        		    if (gPersistant.Player.Perspective > kJumpAnimateLimit)
			        		    {
			        		        gPersistant.Player.Perspective= kJumpAnimateLimit;
		        		     	}
			        		}
		        	    }
	        	 		break;	        		 					        
	                }
	    	        // Half jump end
	        	    case PlayerStatus.landed:
    	            {
	                    // Stops and rewinds the jump sound so the next jump plays it from the
	                    // start, then returns to standing.
	                    if (gTransient.sound_jump.isPlaying())
	                    {
	                    	gTransient.sound_jump.pause();
	                    	gTransient.sound_jump.seekTo(0);
	                    }
	                    gPersistant.Player.PlayerStatus = PlayerStatus.normal;
	                    break;
	                }
    	        	// Drowning holds the crash frame while the frog zooms in; once Perspective
    	        	// passes 2 the frog becomes dead, its frames reset, and the splash sound is
    	        	// stopped and rewound.
    	        	case PlayerStatus.drowning:
    	        	{    	        		
	                	// Zoom the player until the animation ends
    	        		gPersistant.Player.FrameInc = 0;
    	        		gPersistant.Player.FrameStart = kFrameCrashStart;
    	        		gPersistant.Player.FrameEnd = kFrameCrashEnd;
	                    gPersistant.Player.Perspective += (kLifeAnimateStep*dt);
	                             	
	                    if (gPersistant.Player.Perspective > kLifeAnimateLimit)   
	                    {       		    			
	                    	gPersistant.Player.PlayerStatus = PlayerStatus.dead;
	                    	// Reset the animation variables
	                    	gPersistant.Player.FrameStart = 0;
	                        gPersistant.Player.FrameEnd = 0;
	                        gPersistant.Player.CurrentFrame = 0;
	    	        
	                        if (gTransient.sound_splash.isPlaying())
	                        {
	                        	gTransient.sound_splash.stop(); 
	           	        	}   	        	    
  	        	   		
	                        // Reset sound samples
	                        gTransient.sound_splash.seekTo(0);
	                    } 	        		
	        		    break;
	        		}
    	        	case PlayerStatus.dead:
    	        	{
    	        		break;
    	        	}
	                // Any status not listed above returns the frog to the standing frame at normal
	                // zoom.
	                default:
	                {
	                	gPersistant.Player.FrameInc = kFrameInc;
	                	gPersistant.Player.FrameStart = kFrameStart;
	                	gPersistant.Player.FrameEnd = kFrameEnd;
	                	gPersistant.Player.Perspective = kPerspective;
	                	break;
	                }
	    	    }
	        		 
	        	// A status change restarts the animation at the first frame of the new range.
	        	if (gPersistant.Player.PlayerStatus != gPersistant.Player.LastPlayerStatus)
	        	{
	        		reset_animation_frame();
	        		gPersistant.Player.LastPlayerStatus = gPersistant.Player.PlayerStatus;
	        	}
	        		 
	        	// Limit a debug jump
		        if (gTransient.Debug_Jump)  
	            {
	        		// A debug jump moves at most half of kMaxJumpLimit in one update, and the flag
	        		// is consumed here.
	        		if (DeltaY > kMaxJumpLimit/2)
	        		{
	        			DeltaY = kMaxJumpLimit/2;
	        		}
	        		gTransient.Debug_Jump = false;
	            }
	                 
	            // Apply the rotation and y velocity to add position change		        
	            DeltaY *= gTransient.scale_from_wvga;
	        		 
		        // Heading to movement: rotation 0 moves straight up (Y falls by DeltaY), 90 moves
		        // right, and 180 moves down. For example, rotation 90 with DeltaY 20 adds 20 to X
		        // and leaves Y unchanged.
		        radians = gPersistant.Player.Rotation * Math.PI/180;
	            gPersistant.Player.PlayerPositionY = gPersistant.Player.PlayerPositionY - (float) Math.cos(radians)*DeltaY;
	            DeltaX = DeltaY * (float) Math.sin(radians);
			    gPersistant.Player.PlayerPositionX = gPersistant.Player.PlayerPositionX + DeltaX;
			    	
		        // -------------------------------------------------------------
		        // Confine horizontal boundary by left and right
		        if ((gPersistant.Player.PlayerPositionX-HalfFrameWidth)< gScreenRect.left)
			    {			    	 	
		           	// Each axis is clamped on its own, so movement along the other axis still
		           	// applies when the frog is at an edge.
		           	gPersistant.Player.PlayerPositionX = gScreenRect.left + HalfFrameWidth ;
  			    }
		        else if ((gPersistant.Player.PlayerPositionX+HalfFrameWidth) > gScreenRect.right) 		             
			    {
		           	gPersistant.Player.PlayerPositionX = gScreenRect.right - HalfFrameWidth;
  			    }
		        // -------------------------------------------------------------
		        // Confine vertical boundary by top and bottom			    	
		        if ((gPersistant.Player.PlayerPositionY-HalfFrameHeight) < gScreenRect.top)
			    {			    	 		
 		           	 gPersistant.Player.PlayerPositionY = gScreenRect.top + HalfFrameHeight;
			    }
		        else if ((gPersistant.Player.PlayerPositionY+HalfFrameHeight) > gScreenRect.bottom) 		             
		        {
		           	gPersistant.Player.PlayerPositionY = gScreenRect.bottom - HalfFrameHeight;
			    }
     		 }
        	 break;
       }
	    }  
	    
	    // Update status
	    gTransient.LastAccelX = gTransient.AccelX;
	    // The last readings are stored on every update, even during the wait, so the first AccDy
	    // after the wait compares two consecutive readings.
	    gTransient.LastAccelY = gTransient.AccelY;    
    	
	    // The animation and hit box are refreshed on every living update, whatever the mode.
	    update_animation_frame(dt); 	    
	    UpdateCollisionRect();
    }
    
    // ------------------------------------
    // Handle animation of player graphic
    public void reset_animation_frame()
    {
	    // The source rectangle picks column CurrentFrame of a horizontal strip: with FrameWidth
	    // 225, frame 2 spans x 450 to 675 at the full frame height.
	    gPersistant.Player.ElapsedTime = 0;
        gPersistant.Player.CurrentFrame = gPersistant.Player.FrameStart;        
        
        
        if (gSourceImageRect == null)
        {
                       
        	gSourceImageRect = new Rect(gPersistant.Player.CurrentFrame * gPersistant.Player.FrameWidth,
        			0,
        			gPersistant.Player.CurrentFrame * gPersistant.Player.FrameWidth + gPersistant.Player.FrameWidth,
        			gFrameHeight);
        }
        else
        {
			gSourceImageRect.left = gPersistant.Player.CurrentFrame * gPersistant.Player.FrameWidth;
			gSourceImageRect.top = 0;
			gSourceImageRect.right = gPersistant.Player.CurrentFrame * gPersistant.Player.FrameWidth +
                    gPersistant.Player.FrameWidth;
			gSourceImageRect.bottom = gFrameHeight;        	
        }
    }
    
    // ------------------------------------
    // Apply a rotation change given in radians
    public void Apply_Rotation_Change(float theta)
    {
    	// Converts a change in radians to degrees and wraps once into 0 to 360: a theta of pi/2
    	// adds 90, so 300 becomes 390 and then 30.
    	gPersistant.Player.Rotation = gPersistant.Player.Rotation + 180.f*theta/3.1415927f;
        if (gPersistant.Player.Rotation<0.0f)
        {
        	gPersistant.Player.Rotation = gPersistant.Player.Rotation + 360.0f;
        }
        else if (gPersistant.Player.Rotation > 360.0f)
        {
        	gPersistant.Player.Rotation = gPersistant.Player.Rotation - 360.0f;
        }   	
    }

    // ------------------------------------
    // Shift the player position
    public void Apply_Position_Change(PointF shift)
    { 
    	// Adds the shift with no clamping here; the boundaries are applied on the next Update.
    	gPersistant.Player.PlayerPositionX = gPersistant.Player.PlayerPositionX + shift.x;
    	gPersistant.Player.PlayerPositionY = gPersistant.Player.PlayerPositionY + shift.y;
    }
    
    
    // ------------------------------------
    // Animation Frame and Interaction Code
    private void update_animation_frame(float dt)
    {
        // dt is truncated to an integer, so a dt of 16.7 adds only 16.
        gPersistant.Player.ElapsedTime += (int)dt;
        if (gPersistant.Player.ElapsedTime > gPersistant.Player.FrameTime)
        {
        	gPersistant.Player.CurrentFrame += gPersistant.Player.FrameInc;
            // Past the end of the range, a looping animation wraps to the start and a non-looping
            // one holds the last frame; a negative FrameInc is treated the same way at the start
            // of the range.
            if (gPersistant.Player.CurrentFrame > gPersistant.Player.FrameEnd)
            {
                if(gPersistant.Player.Looping)
                {
                    gPersistant.Player.CurrentFrame = gPersistant.Player.FrameStart;
                }
                else 
                {
                    gPersistant.Player.CurrentFrame = gPersistant.Player.FrameEnd;
                }
            
             }
            else if (gPersistant.Player.CurrentFrame < gPersistant.Player.FrameStart)
            {
                if (gPersistant.Player.Looping)
                {
                    gPersistant.Player.CurrentFrame = gPersistant.Player.FrameEnd;
                }
                else
                {
                    gPersistant.Player.CurrentFrame = gPersistant.Player.FrameStart;
                }
            }
     
            // Any time left over above FrameTime is dropped rather than carried into the next
            // frame.
            gPersistant.Player.ElapsedTime = 0;
        }
        
        // create a source rectangle which represents the current animation frame of the player
        if (gSourceImageRect == null)
        {
        	gSourceImageRect = new Rect(gPersistant.Player.CurrentFrame * gPersistant.Player.FrameWidth,
        			0,
        			gPersistant.Player.CurrentFrame * gPersistant.Player.FrameWidth + gPersistant.Player.FrameWidth,
        			gFrameHeight);
        }
        else
        {
			gSourceImageRect.left = gPersistant.Player.CurrentFrame * gPersistant.Player.FrameWidth;
			gSourceImageRect.top = 0;
			gSourceImageRect.right = gPersistant.Player.CurrentFrame * gPersistant.Player.FrameWidth +
                    gPersistant.Player.FrameWidth;
			gSourceImageRect.bottom = gFrameHeight;        	
        }
    }
	    
	    
    // ----------------------------------------------------------     
    // Update_Flick - update the tongue
    public void Update_Flick(float dt)
    {
        // The first kAccStartWait calls do nothing, so the tongue cannot move, retract or consume
        // input yet.
        if (gFirstTouchDelay>0)
        {
        	// Allow for any false starts on the screen
        	gFirstTouchDelay--;
        	return;
        }
        		
        // Kept to detect the update on which the tongue first grows from zero.
        float LastTongueBodyHeight = gTongueBodyHeight;

        // After a catch the tongue is held still for kWaitRetract updates, then retracts at twice
        // the initial rate and speeds up by kTongueRetractRateStep each update; input flags are
        // left untouched meanwhile.
        if ((gPersistant.Player.PlayerStatus==PlayerStatus.beecaught)||(gPersistant.Player.PlayerStatus==PlayerStatus.flycaught)|| (gPersistant.Player.PlayerStatus==PlayerStatus.bonuslifecaught))
        {	
        	// Hold the tongue for a while, then retract it
        	if (gRetractCount<kWaitRetract) 
        	{
        		gTongueRectractRate = 0.0f;
        		gRetractCount++;
       		
        	} 
        	else
        	{
        		// Test current rate and initialise if it is 0
        		if (gTongueRectractRate==0.0f)
        		{
        			gTongueRectractRate = kTongueRetractRateInitial*2;
        		}
        		else
        		{
        			gTongueRectractRate += kTongueRetractRateStep;
        		}
        	}
        }
        else if (gTransient.touch_down)
        {
        	// Only one input flag is handled per call, in the order down, up, move. A touch-down
        	// starts a new flick only while standing, but it always becomes the origin for the
        	// next move.
        	if (gPersistant.Player.PlayerStatus==PlayerStatus.normal)
        	{
        		gTongueBodyHeight = 0.0f;
        		gTongueRotation = 0.0f;
        		gTongueRectractRate = kTongueRetractRateInitial;
        		gPersistant.Player.PlayerStatus = PlayerStatus.flycatching_out;
        	}
        	
        	gTransient.last_touch_X = gTransient.touch_down_X;
        	gTransient.last_touch_Y = gTransient.touch_down_Y;
        	gTransient.touch_down = false;
        }     
        else if (gTransient.touch_up)
        {
        	// Releasing the finger marks the tongue as coming back; the length still shrinks
        	// through the rate below.
        	gPersistant.Player.PlayerStatus = PlayerStatus.flycatching_in;
        	gTransient.touch_up = false;
        }
        else if (gTransient.touch_move)
        {	        	
        	if (gPersistant.Player.PlayerStatus==PlayerStatus.flycatching_out)
        	{
        		float DeltaLength = 0;
        		float CumLength = 0; 
       	 
        		// Three vectors: the previous point's offset from the touch-down point, this
        		// move's step, and the current point's total offset from touch-down.
        		PointF last_touch_P = new PointF(gTransient.last_touch_X - gTransient.touch_down_X,gTransient.last_touch_Y - gTransient.touch_down_Y);
        		PointF last_move_P = new PointF(gTransient.touch_move_X - gTransient.last_touch_X,gTransient.touch_move_Y - gTransient.last_touch_Y);
        		PointF last_cumulative_P = new PointF(gTransient.touch_move_X - gTransient.touch_down_X,gTransient.touch_move_Y - gTransient.touch_down_Y);
   	    
        		CumLength = last_cumulative_P.length();
        		DeltaLength = last_touch_P.length();
   		
        		// Accumulate the height while the touch moves away from the start
        		if (CumLength > DeltaLength)
        		{
        			// Length grows only while the finger is getting farther from the touch-down
        			// point, by 1.5 times this step; moving back toward it adds nothing.
        			DeltaLength = last_move_P.length();
        			gTongueBodyHeight += kFlickGain*DeltaLength;
        		}
            
        		// The angle of the drag has y negated because screen y grows downward, so a drag
        		// straight up gives pi/2.
        		gTongueRotation = (float) Math.atan2(-1*last_cumulative_P.y,last_cumulative_P.x);
        	}
        	        	
        	// Retraction keeps accelerating during a drag, so a flick must keep moving outward to
        	// stay extended.
        	gTongueRectractRate += kTongueRetractRateStep;
        	        	
        	gTransient.last_touch_X = gTransient.touch_move_X;
        	gTransient.last_touch_Y = gTransient.touch_move_Y;
        	gTransient.touch_move = false;
        }
        else
        {
        	gTongueRectractRate += kTongueRetractRateStep;
        }
   	        	
   	    // A rate of 0.2 at dt 40 removes 8 pixels of tongue on this update.
   	    gTongueBodyHeight  -= gTongueRectractRate*dt;
   	    
   	    if (gTongueBodyHeight <= 0.0f)
   	    {
   	    	gTongueBodyHeight = 0.0f;
   	    	// Set the frame to 0 so that no tongue end is shown
    		gTongueEndFrameX = 0;
    		gRetractCount = 0;
    		
    		gTongueEndX = 0.0f;
    		gTongueEndY = 0.0f;
   	    }
   	    else
   	    {
   	        // The tongue end offset comes from the angle and length, still with y up; the screen
   	        // conversion below subtracts the y part.
   	        gTongueEndY = gTongueBodyHeight * (float) Math.sin(gTongueRotation);
   	        gTongueEndX = gTongueBodyHeight * (float) Math.cos(gTongueRotation);
	        
   	        // The tongue has just started to extend
        	if (LastTongueBodyHeight <= 0.0f)
        	{
        		// The tongue sound starts only on the first update the tongue is out, and the rate
        		// returns to its initial value so a new flick begins retracting slowly.
        		if (!gTransient.sound_tongue.isPlaying())
        		{
        			gTransient.sound_tongue.seekTo(0);
        			gTransient.sound_tongue.start(); 
        		}
        		gTongueRectractRate = kTongueRetractRateInitial;
        		
        	}
   	    }
   	        
   	  
    	// Screen coordinates of the tongue end, clamped into 0 to GameHeight and 0 to GameWidth.
    	gTongueEndL_Y = gPersistant.Player.PlayerPositionY - gTongueEndY;
    	if (gTongueEndL_Y < 0.0f)
    	{
    		gTongueEndL_Y = 0.0f;
    	}
    	else if (gTongueEndL_Y > gTransient.GameHeight)
    	{
    		gTongueEndL_Y = gTransient.GameHeight;
    	}
    	gTongueEndL_X = gPersistant.Player.PlayerPositionX + gTongueEndX;
    	if (gTongueEndL_X < 0.0f)
    	{
    		gTongueEndL_X = 0.0f;
    	}
    	else if (gTongueEndL_X > gTransient.GameWidth)
    	{
    		gTongueEndL_X = gTransient.GameWidth;
    	}
   	        
    }
    	    	    
    // ----------------------------------------------------------     
    // Touch_Movement - aim, charge and perform a touch jump
    public void Touch_Movement(float dt,float HalfFrameWidth,float HalfFrameHeight)
    {
    	double radians = 0.0;
    	float DeltaX = 0.0f;
    	float DeltaY = 0.0f;
    	// If called for a dead frog, this skips the status machine but still clears the flags,
    	// repositions and clamps with a zero step, and updates the gauge.
    	if (gPersistant.Player.PlayerStatus!=PlayerStatus.dead)
    	{
	    	switch(gPersistant.Player.PlayerStatus)
	    	{	    	
	    		// Aim and charge the jump while the screen is touched
	    	    case PlayerStatus.normal:
	    	    {
	    	    	// While the finger is down, the frog turns to face it and the charge swings.
	    	    	if (gTransient.touch_down)
	    	    	{
        	 			// Aim the player at the finger position
	        			float firingX, firingY;
	        			// Uses the latest drag point if there was one, otherwise the touch-down
	        			// point; the flags are not cleared while standing.
	        			if (gTransient.touch_move)
	        			{
	        				firingX = gTransient.touch_move_X;
	        				firingY = gTransient.touch_move_Y;
	        			}
	        			else
	        			{
	        				firingX = gTransient.touch_down_X;
	        				firingY = gTransient.touch_down_Y;
	        			
	        			}
	        			
		        	    float AimX = firingX - gPersistant.Player.PlayerPositionX;
	        		    float AimY = firingY - gPersistant.Player.PlayerPositionY;
	
	        		    // atan2 gives the finger's angle with 0 pointing right, and adding 90
	        		    // degrees matches the frog's convention where 0 is up. A finger straight
	        		    // above gives atan2 of -90 and rotation 0; a finger to the right gives 90.
	        		    gPersistant.Player.Rotation = 90 + 180.f*((float)Math.atan2(AimY, AimX))/3.1415927f;
	        		    // normalise the rotation between 0 and 360
	        		    if (gPersistant.Player.Rotation<0.f)
	        		    {
	            		    gPersistant.Player.Rotation = gPersistant.Player.Rotation + 360.f;
	
	        		    }
	        		    else if (gPersistant.Player.Rotation>360.f)
	        		    {
	        		        gPersistant.Player.Rotation = gPersistant.Player.Rotation - 360.f;
	        		             		        		    
	        		    }
	        	 		    	    			    		 		
        	 			// Swing the thrust up and down between 0 and the limit
        	 			gPersistant.Player.CumDy += gJumpInc*dt/100.f;
	        		    // The charge bounces between 0 and kMaxJumpLimit: at dt 40 it rises 4 per
	        		    // update, reaches 100 after 25 updates, then falls back, so the moment of
	        		    // release sets the jump strength.
	        		    if (gPersistant.Player.CumDy > kMaxJumpLimit)
	        		    {
	        		    	gJumpInc = -kTouchJumpStep;
	        		    	gPersistant.Player.CumDy = kMaxJumpLimit;
	        		    }
	        		    else if (gPersistant.Player.CumDy < 0.0f)		        		    
	        		    {
	        		    	gJumpInc = kTouchJumpStep;
	        		    	gPersistant.Player.CumDy = 0.0f;
	        		    }
	    	    	}
	    	    	
	    	    	// Release the jump
	    	    	if (gTransient.touch_up)
	    	    	{
	    	    		if (!gTransient.sound_jump.isPlaying())
	    	    		{
	    	    			gTransient.sound_jump.seekTo(0);
	    	    			gTransient.sound_jump.start();
	    	    		}
	    	    		gPersistant.Player.PlayerStatus = PlayerStatus.jumping;
	    	    		gPersistant.Player.FrameInc = kFrameInc;
	    	    		gPersistant.Player.FrameStart = kFrameJumpingStart;
	    	    		gPersistant.Player.FrameEnd = kFrameJumpingEnd;
	    	    		// The charge at release becomes the jump total. A release at charge 0
	    	    		// falls through jumping and landing with zero steps and lands without moving.
	    	    		gPersistant.Player.TotalDy = gPersistant.Player.CumDy;
	    	    		gPersistant.Player.CumLDy = 0.0f;
	    	    	}
					break;
		        
				}	    	    				
	    	    // Rising half of the jump
	        	case PlayerStatus.jumping: 
	        	{
	    	    	// On the rising half the step is min(20, CumDy). With TotalDy 60, CumDy goes
	    	    	// 60, 40, 20, and reaching 20 (at most half of 60) starts landing; the zoom
	    	    	// grows by 0.4 per update at dt 40, up to 3.
	    	    	DeltaY = (Math.min(2000.0f/dt, gPersistant.Player.CumDy*100.0f/dt))*dt/100.0f;	
	        		 		
	        		gPersistant.Player.CumDy -= DeltaY;

	        		// Start landing at half of the jump
	                if ((gPersistant.Player.CumDy <= gPersistant.Player.TotalDy/2)
	                		&& (gPersistant.Player.PlayerStatus != PlayerStatus.landing))
	        		{
	                	gPersistant.Player.PlayerStatus = PlayerStatus.landing;
	                	// The landing animation steps its frames backwards.
	                	gPersistant.Player.FrameInc = -1;
	                	gPersistant.Player.FrameStart = kFrameJumpingStart;
	                	gPersistant.Player.FrameEnd = kFrameJumpingEnd;
	        		}        		
	                
	                gPersistant.Player.Perspective += kJumpAnimateStep*dt;
	        		if (gPersistant.Player.Perspective > kJumpAnimateLimit)
	        		{
	        		   	gPersistant.Player.Perspective= kJumpAnimateLimit;		        			    
	        		}    
	        		
	        		break;
	            }
	    	    // Landing half of the jump
	    	    case PlayerStatus.landing:
    	    	{
	    	    	 // Landing steps use TotalDy, not CumDy, so the step stays min(20, TotalDy):
	    	    	 // with TotalDy 60 the remaining 20 goes in one update, then the frog is
	    	    	 // landed, having moved 60 in all.
	    	    	 DeltaY = Math.min(2000.0f/dt, gPersistant.Player.TotalDy*100.0f/dt)*dt/100.0f;	
	        		 		
	        		 gPersistant.Player.CumDy -= DeltaY;		        		 		
	        		 // Land once the thrust is used up
	        		 if (gPersistant.Player.CumDy <= 0.0f)
	        		 {		        		 			                        
	                     // Apply a soft landing style
	        			  gPersistant.Player.Perspective = kPerspective;
	        			  gPersistant.Player.PlayerStatus = PlayerStatus.landed;
	        			  gPersistant.Player.CumDy = 0.0f;
	    	        	  gPersistant.Player.TotalDy = 0.0f;
	 
	        		 }
	        		 else
	        		 {
	        		    // Animate down
	                    gPersistant.Player.Perspective -= kJumpAnimateStep*dt;
		        		if (gPersistant.Player.Perspective< kLandingAnimateLimit)
		        		{
		        			  gPersistant.Player.Perspective= kLandingAnimateLimit;
		        		}		        			    
	        		}
	                    
	    			break;
	    		}
	    	    // Half jump end
	    	    case PlayerStatus.landed:
    	        {    
    	        	// Stops and rewinds the jump sound and returns to standing in a single update.
    	        	if (gTransient.sound_jump.isPlaying())
    	        	{
    	        		gTransient.sound_jump.pause();
    	        		gTransient.sound_jump.seekTo(0);
    	        	}
    	        	gPersistant.Player.PlayerStatus = PlayerStatus.normal;
	             	break;
	            }
	    	    // Drowning follows the same zoom-until-dead sequence as the accelerometer mode.
	    	    case PlayerStatus.drowning:
	    	    {    	        		
	                // Zoom the player until the animation ends
	    	    	gPersistant.Player.FrameInc = 0;
	    	    	gPersistant.Player.FrameStart = kFrameCrashStart;
	    	    	gPersistant.Player.FrameEnd = kFrameCrashEnd;
	                gPersistant.Player.Perspective += (kLifeAnimateStep*dt);
	                    
	                if (gPersistant.Player.Perspective > kLifeAnimateLimit)   
	                {       		    			
	                	gPersistant.Player.PlayerStatus = PlayerStatus.dead;
	                     
	                    // Reset the animation variables
	                	gPersistant.Player.FrameStart = 0;
	                    gPersistant.Player.FrameEnd = 0;
	                    gPersistant.Player.CurrentFrame = 0;
	    	        
	                    if (gTransient.sound_splash.isPlaying())
	                    {
	                        gTransient.sound_splash.stop(); 
	           	        }   	        	    
	   	        		
	                    // Reset sound samples
	          	        gTransient.sound_splash.seekTo(0);    	  
	    	        }
	        		    
	                 break;
	        	 }
	    	     default:
       			 {
       				 gPersistant.Player.FrameInc = kFrameInc;
 		     	     gPersistant.Player.FrameStart = kFrameStart;
 		     	     gPersistant.Player.FrameEnd = kFrameEnd;
 		     	     gPersistant.Player.Perspective = kPerspective;
 		     	     break;
       			 }
       		}
    	} 			
    	
	    // Only accept touches while standing
	    if (gPersistant.Player.PlayerStatus!=PlayerStatus.normal)
	    {
	        // This is what consumes a release: once touch_up turns the frog to jumping on the same
	        // update, all three flags are cleared here, and touches during a jump are thrown away.
	        gTransient.touch_up= false;
	        gTransient.touch_down= false;
	        gTransient.touch_move= false;
	    }    	       
    	
		if (gPersistant.Player.PlayerStatus != gPersistant.Player.LastPlayerStatus)
		{
		    reset_animation_frame();
		    gPersistant.Player.LastPlayerStatus = gPersistant.Player.PlayerStatus;
		}
		
		// Same heading conversion as in Update: rotation 0 moves up the screen and 90 moves right.
		DeltaY = DeltaY * gTransient.scale_from_wvga;
		 		
		radians = gPersistant.Player.Rotation * Math.PI/180;
		gPersistant.Player.PlayerPositionY = gPersistant.Player.PlayerPositionY - (float) Math.cos(radians)*DeltaY;
		DeltaX = DeltaY * (float) Math.sin(radians);
		gPersistant.Player.PlayerPositionX = gPersistant.Player.PlayerPositionX + DeltaX;
		    
	    if ((gPersistant.Player.PlayerPositionX-HalfFrameWidth) < gScreenRect.left)
	    {			    	 	
		    gPersistant.Player.PlayerPositionX = gScreenRect.left + HalfFrameWidth ;
	    	
	    }
	    else if ((gPersistant.Player.PlayerPositionX+HalfFrameWidth) > gScreenRect.right) 		             
	    {
		    gPersistant.Player.PlayerPositionX = gScreenRect.right - HalfFrameWidth;
     	}	    
	    
	    if ((gPersistant.Player.PlayerPositionY-HalfFrameHeight) < gScreenRect.top)
	    {			    	 		
		    gPersistant.Player.PlayerPositionY = gScreenRect.top + HalfFrameHeight;
		 }
	    else if ((gPersistant.Player.PlayerPositionY+HalfFrameHeight) > gScreenRect.bottom) 		             
	    {
		    gPersistant.Player.PlayerPositionY = gScreenRect.bottom - HalfFrameHeight;
		}
	    
        // 0->height, 100->0       
	    gGaugeRect.top = gGaugeFrameRect.bottom - (int) (gGaugeFrameRect.height() * (gPersistant.Player.CumDy/100.f));
	    
    	
    }
    
    // ----------------------------------------------------------     
    // Draw - draw the player sprite
	public void Draw(Canvas canvas) 
    {  	
    	
    	// Refreshes the destination rectangle from the current position, size and zoom before any
    	// drawing.
    	CalcPlayerTargetRect();
    	if (gPersistant.Player.SpriteType==kSpriteType_Front)
    	{
		    // A rotated front sprite is rebuilt as a new bitmap on each frame, turned about the
		    // frame centre and scaled by Size times Perspective. It is then centred on the
		    // position, because rotation enlarges the bitmap's bounds.
		    if (gPersistant.Player.Rotation>0.0f)
		    {
		    	// The sprite must be modified
		    	Matrix rotater = new Matrix();
                // Scale by size and perspective
                float XExtremity = this.gPersistant.Player.Size*this.gPersistant.Player.Perspective;
                float YExtremity = this.gPersistant.Player.Size*this.gPersistant.Player.Perspective;
                
                float OriginX = this.gPersistant.Player.FrameWidth/2.0f;
                float OriginY = this.gFrameHeight/2.0f;
                rotater.preRotate(this.gPersistant.Player.Rotation, OriginX, OriginY);
                rotater.postScale(XExtremity, YExtremity);
                        
                Bitmap Rotated = Bitmap.createBitmap(this.gPlayerTexture_Front, gSourceImageRect.left, gSourceImageRect.top,gSourceImageRect.width(),gSourceImageRect.height(),rotater, true);
                        
                float HalfWidth = Rotated.getWidth()/2;
 		        float HalfHeight = Rotated.getHeight()/2;
                
                canvas.drawBitmap(Rotated, gPersistant.Player.PlayerPositionX - HalfWidth, gPersistant.Player.PlayerPositionY - HalfHeight, null);	
                       
		    }           
	        else
		    {
	    	  // Unrotated, the source column is stretched into the target rectangle from
	    	  // CalcPlayerTargetRect.
	    	  canvas.drawBitmap(gPlayerTexture_Front, gSourceImageRect, gTargetImageRectF, null);
		    }
		       
		    // The tongue is drawn only while it has length; its end uses column gTongueEndFrameX
		    // of the strip.
		    if (gTongueBodyHeight>0.0f)
		    {
		    	// Draw the tongue body
		    	canvas.drawLine(gPersistant.Player.PlayerPositionX, gPersistant.Player.PlayerPositionY,gTongueEndL_X, gTongueEndL_Y, gPaint_tongue);		        
			            
		    	// Draw the Tongue End
				Matrix rotater = new Matrix();
			    float XExtremity = gTransient.BitmapScale;            
			    float YExtremity = gTransient.BitmapScale;
			            
			    float OriginX =  gTongueEndFrameWidth/2;
			    // The pivot is the bottom centre of the tongue-end column; the tongue angle is
			    // converted from radians to degrees for the matrix.
			    float OriginY = gPlayerTongueEnd.getHeight() ;
				
			    
			    rotater.preRotate(gTongueRotation*180/3.1415927f, OriginX, OriginY);
				rotater.postScale(XExtremity, YExtremity);
				          				        
			    Bitmap Rotated = Bitmap.createBitmap(gPlayerTongueEnd, gTongueEndFrameX, 0,(int) gTongueEndFrameWidth,(int) gTongueEndFrameHeight,rotater, true);	
			    
			    float HalfWidth = Rotated.getWidth()/2;
	 		    float HalfHeight = Rotated.getHeight()/2;
			    // The tongue-end image is centred on the clamped tongue end point.
			    canvas.drawBitmap(Rotated, gTongueEndL_X - HalfWidth, gTongueEndL_Y - HalfHeight, null);	
	    	}
	     }
    	else if (gPersistant.Player.SpriteType==kSpriteType_Top)
    	{
	    	// The sprite must be modified
	    	Matrix rotater = new Matrix();
            // Scale by size and perspective
            float XExtremity = this.gPersistant.Player.Size*this.gPersistant.Player.Perspective;
            float YExtremity = this.gPersistant.Player.Size*this.gPersistant.Player.Perspective;
                
            float OriginX = this.gPersistant.Player.FrameWidth/2.0f;
            float OriginY = this.gFrameHeight/2.0f;
            // The top sprite is always drawn through a rotated, scaled copy, even at rotation 0,
            // so the zoom and heading always show.
            rotater.preRotate(this.gPersistant.Player.Rotation, OriginX, OriginY);
            rotater.postScale(XExtremity, YExtremity);
                
            try
            {
                Bitmap Rotated = Bitmap.createBitmap(this.gPlayerTexture_Top, gSourceImageRect.left, gSourceImageRect.top,gSourceImageRect.width(),gSourceImageRect.height(),rotater, true);
            
                float HalfWidth = Rotated.getWidth()/2;
    	        float HalfHeight = Rotated.getHeight()/2;
    	        canvas.drawBitmap(Rotated, gPersistant.Player.PlayerPositionX - HalfWidth, gPersistant.Player.PlayerPositionY - HalfHeight, null);
            }
            // Skip the frame if the bitmap cannot be created
            catch (IllegalArgumentException e) {}	 	
	    	
    	}
    	
    	
    	
    	// The gauge shows only in touch mode, and only while the charge fills at least one pixel.
    	// Its top was last set by Touch_Movement, so a 400-pixel frame at CumDy 25 fills the
    	// bottom 100 pixels.
    	if ((!gSettings.AccJumping)&&(gGaugeRect.top<gGaugeRect.bottom))
    	{
    		canvas.drawRect(gGaugeFrameRect, gGaugeFramePaint);
    		canvas.drawRect(gGaugeRect, gGaugePaint);
    		
    	}
     }
    

}
