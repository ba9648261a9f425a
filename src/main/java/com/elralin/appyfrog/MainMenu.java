/*
 * Builds and runs the animated title screen. Initialize first scales a log bitmap across the
 * bottom of the game area and places the high-score text on it. If an ad banner is shown, it lifts
 * the log and trims the background by the ad height. It then creates the frog, bee and fly sprites
 * and fills the base menu with entries. Initialize has to run before Update or Draw, because the
 * sprites' movement areas come from gLogRect and Draw uses the rectangles it computes. gActive
 * gates both Update and Draw, and RefreshMenu clears it while the entry list is rebuilt. The sky
 * bitmap lives in the shared Transient, so this menu and MoreMenu decode it only once between
 * them.
 */
package com.elralin.appyfrog;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.PointF;
import android.graphics.Rect;

public class MainMenu extends BaseMenu
{
    public static final String TAG = Const.TAG;

    /**
     * Passed to the base menu as the entry capacity; RefreshMenu adds at most this many.
     */
    public static final int kNUM_MENU_ITEMS = 7;
    /**
     * Length of the sprite array; Initialise_Objects fills only slots 0 to 4, so the rest stay
     * null.
     */
    public static final int kMAX_MENU_OBJECTS = 10;
    /**
     * The bee bitmap is a horizontal strip of three frames, so each frame is a third of its width
     * and the last frame index is 2.
     */
    static final int kBeeAnimFrames = 3; 
    
	Bitmap gLog;
	/**
	 * Set again on every Initialize and then shifted up for the ad banner; the frog's movement
	 * area is taken from it.
	 */
	Rect gLogRect = new Rect();
	GameSettings gSettings;
	
    /**
     * Centre-aligned baseline point for the high-score text, recomputed on each Initialize.
     */
    Point gHiScorePos = new Point();
    
    GameObject[] gMenuObjects;
    Paint gPaint;
    Rect gBackgroundRect = new Rect();
    Persistant gPersistant;
    Transient gTransient;
    
    Bitmap gTexture_Fly;
    Bitmap gTexture_Bee;
    Bitmap gTexture_Frog;
    
    /**
     * Sprite sizes here are multiplied by Transient.BitmapScale before being stored on each
     * object.
     */
    static final float kSizeFly = 0.3f;
    static final float kSizeBee = 0.6f;
    static final float kSizeFrog = 0.7f;
    
    // Object velocity values are calculated
    // depending on the screen resolution.
    // These velocity values are for a 480x800 screen only
    PointF kVelocityFly = new PointF(-40,40);
    /**
     * Scaled in Initialise_Objects by GameWidth/480 on x and GameHeight/800 on y.
     */
    PointF kVelocityBee = new PointF(-60,60);
    PointF kVelocityFrog = new PointF(30,60);
    
    
    /**
     * Only stores the shared state and creates the Paint; bitmaps and layout wait for Initialize.
     */
    public MainMenu( Persistant persistant, Transient trans, GameSettings settings )
    {
    	super(persistant,trans);
    	gPersistant = persistant;
    	gTransient = trans;
    	gSettings = settings;
        // Use this paint object for all text drawing
        gPaint = new Paint();
    }
    /**
     * Decodes bitmaps only when they are still null, so calling it again only recomputes the
     * layout and rebuilds sprites and entries.
     */
    public void Initialize()
	{  
        if (gTransient.SkyBackground_Texture == null)
            gTransient.SkyBackground_Texture = BitmapFactory.decodeResource(gTransient.Res, R.drawable.background);
		if (gLog == null)
            gLog = BitmapFactory.decodeResource(gTransient.Res, R.drawable.log);
		
        // Find maximum size for log
        float bmscale = gTransient.GameWidth * 0.9f / gLog.getWidth();		
		// Keeps the log's aspect ratio; for a 480-wide screen and a 600x200 log, bmscale is 0.72
		// and height is 144.
		int height =  (int) (gLog.getHeight() * bmscale);
		// The log spans 90% of the width, centred, with its bottom on the bottom edge of the game
		// area (5% to 95%).
		gLogRect.set( (int) (gTransient.GameWidth * 0.05), gTransient.GameHeight - height, (int) (gTransient.GameWidth * 0.95), gTransient.GameHeight);
	
		// Find text size and position for Hi Score display 
		float textsize = height * 0.4f;
		gHiScorePos.x = gTransient.GameWidth/2;
		// Puts the baseline half the spare height above the log bottom; with height 144 and text
		// 57.6, (144-57.6)/2 truncates to 43 pixels.
		gHiScorePos.y = gLogRect.bottom - (int) ((height - textsize) / 2);
		gPaint.setTextAlign(Paint.Align.CENTER);
		gPaint.setTextSize(textsize);
		gPaint.setFakeBoldText( true );
    
		// Make the background just fit inside 
		gBackgroundRect = new Rect(0,0,gTransient.GameWidth,gTransient.GameHeight);
		if (gTransient.show_adds){
			// Moves the bottom edge of the background, both log edges and the text up by the ad
			// height, leaving the banner strip at the bottom uncovered.
			gBackgroundRect.bottom = gBackgroundRect.bottom-gTransient.AddHeight;
			gLogRect.bottom = gLogRect.bottom-gTransient.AddHeight;
			gLogRect.top = gLogRect.top-gTransient.AddHeight;
			gHiScorePos.y -= gTransient.AddHeight;
		}
		
        // Must come after the log rectangle and its ad shift, because the frog's movement area is
        // derived from gLogRect.
        Initialise_Objects();

		// RefreshMenu adds five to seven entries, within the seven given here.
		super.Initialize(gTransient.Res.getString(R.string.mainmenu_title),Color.RED,gBackgroundRect, kNUM_MENU_ITEMS );
		// Entries are added only after the base menu has been given its title, area and capacity.
		RefreshMenu();
	}

    /**
     * Recreates all five sprites on each call, resetting their positions and velocities, while the
     * textures are decoded only once. The frog in slot 0 must be built first, because the top of
     * its area becomes the bottom limit for slots 1 to 4.
     */
    public void Initialise_Objects(){
        if (gMenuObjects == null)
            gMenuObjects = new GameObject[kMAX_MENU_OBJECTS];
        if (gTexture_Fly == null) 
           gTexture_Fly = BitmapFactory.decodeResource(gTransient.Res, R.drawable.fly);
        if (gTexture_Bee == null) 
           gTexture_Bee = BitmapFactory.decodeResource(gTransient.Res, R.drawable.bee);
        if (gTexture_Frog== null) 
            gTexture_Frog= BitmapFactory.decodeResource(gTransient.Res, R.drawable.frog_front);
          
        
        gMenuObjects[0] = new GameObject(0);
        gMenuObjects[0].gTexture = gTexture_Frog;
        // The frog starts centred horizontally with its position at the top edge of the log.
        gMenuObjects[0].gPerm.PositionX = gTransient.GameWidth/2;
        gMenuObjects[0].gPerm.PositionY = gLogRect.top;
        gMenuObjects[0].gPerm.Size = kSizeFrog*gTransient.BitmapScale;
        gMenuObjects[0].gPerm.OriginalSize = gMenuObjects[0].gPerm.Size;
        // Velocity is scaled to the screen and truncated to an int; at 720x1280, x is 30*1.5=45
        // and y is 60*1.6=96.
        gMenuObjects[0].gPerm.VelocityX = (int) (kVelocityFrog.x * (gTransient.GameWidth/480.0f));
        gMenuObjects[0].gPerm.VelocityY = (int) (kVelocityFrog.y * (gTransient.GameHeight/800.0f));
        gMenuObjects[0].gPerm.Xmovement = MovementType.bounce;
        gMenuObjects[0].gPerm.Ymovement = MovementType.random_smooth;
        gMenuObjects[0].gPerm.FrameWidth = gMenuObjects[0].gTexture.getWidth();
        gMenuObjects[0].gFrameHeight = gMenuObjects[0].gTexture.getHeight();
        gMenuObjects[0].gPerm.WorldRectangle.left=0;
        gMenuObjects[0].gPerm.WorldRectangle.right=gTransient.GameWidth;
        // The frog's area runs from the log's vertical middle up to 10% into the log, minus the
        // frog's drawn height (Size times frame height).
        gMenuObjects[0].gPerm.WorldRectangle.bottom = gLogRect.bottom-gLogRect.height()/2;
        // Example: a 144-pixel log and a frog drawn 100 pixels tall give a top of logTop+14-100,
        // which is 86 pixels above the log.
        gMenuObjects[0].gPerm.WorldRectangle.top= gLogRect.top+ (int) (gLogRect.height()*0.1) - (int) (gMenuObjects[0].gPerm.Size*gMenuObjects[0].gFrameHeight);
        gMenuObjects[0].gPerm.Active = true;
        // Called last, once the texture and frame dimensions have been assigned.
        gMenuObjects[0].UpdateSourceRect();

        gMenuObjects[1] = new GameObject(1);
        gMenuObjects[1].gTexture = gTexture_Bee;
        gMenuObjects[1].gPerm.PositionX = gTransient.GameWidth/2;
        // The bee starts two thirds of the way down the screen.
        gMenuObjects[1].gPerm.PositionY = gTransient.GameHeight*2/3;
        gMenuObjects[1].gPerm.Size = kSizeBee*gTransient.BitmapScale;
        gMenuObjects[1].gPerm.OriginalSize = gMenuObjects[1].gPerm.Size;
        gMenuObjects[1].gPerm.VelocityX = (int) (kVelocityBee.x * (gTransient.GameWidth/480.0f));
        gMenuObjects[1].gPerm.VelocityY = (int) (kVelocityBee.y * (gTransient.GameHeight/800.0f));
        gMenuObjects[1].gPerm.Xmovement = MovementType.bounce;
        gMenuObjects[1].gPerm.Ymovement = MovementType.bounce;
        gMenuObjects[1].gPerm.FrameWidth = gMenuObjects[1].gTexture.getWidth()/kBeeAnimFrames;
        gMenuObjects[1].gFrameHeight = gMenuObjects[1].gTexture.getHeight();
        gMenuObjects[1].gPerm.WorldRectangle.left=0;
        gMenuObjects[1].gPerm.WorldRectangle.right=gTransient.GameWidth;
        // The bee's area runs from the screen top down to the frog's area, so it stays above the
        // frog's band.
        gMenuObjects[1].gPerm.WorldRectangle.bottom = gMenuObjects[0].gPerm.WorldRectangle.top;
        gMenuObjects[1].gPerm.WorldRectangle.top= 0;
        gMenuObjects[1].gPerm.MirrorX = true;
        gMenuObjects[1].gPerm.Looping = true;
        gMenuObjects[1].gPerm.Active = true;

        // The frame end is the last index of the three-frame strip.
        gMenuObjects[1].gPerm.FrameEnd=kBeeAnimFrames-1;
        gMenuObjects[1].gPerm.FrameInc=2;
        gMenuObjects[1].gPerm.FrameTime=100;
        gMenuObjects[1].UpdateSourceRect();

        // The three flies share a texture, size, velocity and random movement on both axes; only
        // their starting points differ.
        gMenuObjects[2] = new GameObject(2);
        gMenuObjects[2].gTexture = gTexture_Fly;
        gMenuObjects[2].gPerm.PositionX = gTransient.GameWidth*3/4;
        gMenuObjects[2].gPerm.PositionY = gTransient.GameHeight*3/8;
        gMenuObjects[2].gPerm.Size = kSizeFly*gTransient.BitmapScale;
        gMenuObjects[2].gPerm.OriginalSize = gMenuObjects[2].gPerm.Size;
        gMenuObjects[2].gPerm.VelocityX = (int) (kVelocityFly.x * (gTransient.GameWidth/480.0f));
        gMenuObjects[2].gPerm.VelocityY = (int) (kVelocityFly.y * (gTransient.GameHeight/800.0f));
        gMenuObjects[2].gPerm.Xmovement = MovementType.random;
        gMenuObjects[2].gPerm.Ymovement = MovementType.random;
        gMenuObjects[2].gPerm.FrameWidth = gMenuObjects[2].gTexture.getWidth();
        gMenuObjects[2].gFrameHeight = gMenuObjects[2].gTexture.getHeight();
        gMenuObjects[2].gPerm.WorldRectangle.left=0;
        gMenuObjects[2].gPerm.WorldRectangle.right=gTransient.GameWidth;
        gMenuObjects[2].gPerm.WorldRectangle.bottom = gMenuObjects[0].gPerm.WorldRectangle.top;
        gMenuObjects[2].gPerm.WorldRectangle.top= 0;
        gMenuObjects[2].gPerm.MirrorX = true;
        gMenuObjects[2].gPerm.Active = true;
        gMenuObjects[2].UpdateSourceRect();

        gMenuObjects[3] = new GameObject(3);
        gMenuObjects[3].gTexture = gTexture_Fly;
        // The multiplication happens before the integer division; 480*1/5 gives 96.
        gMenuObjects[3].gPerm.PositionX = gTransient.GameWidth*1/5;
        gMenuObjects[3].gPerm.PositionY = gTransient.GameHeight*1/4;
        gMenuObjects[3].gPerm.Size = kSizeFly*gTransient.BitmapScale;
        gMenuObjects[3].gPerm.OriginalSize = gMenuObjects[3].gPerm.Size;
        gMenuObjects[3].gPerm.VelocityX = (int) (kVelocityFly.x * (gTransient.GameWidth/480.0f));
        gMenuObjects[3].gPerm.VelocityY = (int) (kVelocityFly.y * (gTransient.GameHeight/800.0f));
        gMenuObjects[3].gPerm.Xmovement = MovementType.random;
        gMenuObjects[3].gPerm.Ymovement = MovementType.random;
        gMenuObjects[3].gPerm.FrameWidth = gMenuObjects[3].gTexture.getWidth();
        gMenuObjects[3].gFrameHeight = gMenuObjects[3].gTexture.getHeight();
        gMenuObjects[3].gPerm.WorldRectangle.left=0;
        gMenuObjects[3].gPerm.WorldRectangle.right=gTransient.GameWidth;
        gMenuObjects[3].gPerm.WorldRectangle.bottom = gMenuObjects[0].gPerm.WorldRectangle.top;
        gMenuObjects[3].gPerm.WorldRectangle.top= 0;
        gMenuObjects[3].gPerm.MirrorX = true;
        gMenuObjects[3].gPerm.Active = true;
        gMenuObjects[3].UpdateSourceRect();

        gMenuObjects[4] = new GameObject(4);
        gMenuObjects[4].gTexture = gTexture_Fly;
        gMenuObjects[4].gPerm.PositionX = gTransient.GameWidth*1/8;
        gMenuObjects[4].gPerm.PositionY = gTransient.GameHeight*1/2;
        gMenuObjects[4].gPerm.Size = kSizeFly*gTransient.BitmapScale;
        gMenuObjects[4].gPerm.OriginalSize = gMenuObjects[4].gPerm.Size;
        gMenuObjects[4].gPerm.VelocityX = (int) (kVelocityFly.x * (gTransient.GameWidth/480.0f));
        gMenuObjects[4].gPerm.VelocityY = (int) (kVelocityFly.y * (gTransient.GameHeight/800.0f));
        gMenuObjects[4].gPerm.Xmovement = MovementType.random;
        gMenuObjects[4].gPerm.Ymovement = MovementType.random;
        gMenuObjects[4].gPerm.FrameWidth = gMenuObjects[4].gTexture.getWidth();
        gMenuObjects[4].gFrameHeight = gMenuObjects[4].gTexture.getHeight();
        gMenuObjects[4].gPerm.WorldRectangle.left=0;
        gMenuObjects[4].gPerm.WorldRectangle.right=gTransient.GameWidth;
        gMenuObjects[4].gPerm.WorldRectangle.bottom = gMenuObjects[0].gPerm.WorldRectangle.top;
        gMenuObjects[4].gPerm.WorldRectangle.top= 0;
        gMenuObjects[4].gPerm.MirrorX = true;
        gMenuObjects[4].gPerm.Active = true;
        gMenuObjects[4].UpdateSourceRect();
    }

	/**
	 * Rebuilds the entry list from the current state, so calling it again picks up a change in
	 * LoadedOldGame. gActive stays false while the list is empty or partly built, so Update and
	 * Draw skip it.
	 */
	public void RefreshMenu()
	{
		gActive=false;
		super.Clear();
		
		super.AddMenuEntry(gTransient.Res.getString(R.string.mainmenu_new), MenuItemChoice.NewGame, Color.YELLOW );
		// "Continue" appears only when an old game was loaded, so the menu has five or six
		// entries, and one more in a debug build.
		if (gTransient.LoadedOldGame)
	    	super.AddMenuEntry(gTransient.Res.getString(R.string.mainmenu_cont),MenuItemChoice.LoadSavedGame, Color.YELLOW  );
		super.AddMenuEntry(gTransient.Res.getString(R.string.mainmenu_more), MenuItemChoice.More, Color.YELLOW  );
		super.AddMenuEntry(gTransient.Res.getString(R.string.mainmenu_rate),MenuItemChoice.Rating, Color.YELLOW  );
		super.AddMenuEntry(gTransient.Res.getString(R.string.moremenu_help),MenuItemChoice.Help, Color.YELLOW  );
		super.AddMenuEntry(gTransient.Res.getString(R.string.mainmenu_exit), MenuItemChoice.Exit, Color.YELLOW  );
		// A debug build also offers the debug menu
		if (Const.DEBUG)
			super.AddMenuEntry(gTransient.Res.getString(R.string.menutitle_debug), MenuItemChoice.Debug, Color.YELLOW  );

		gActive=true;
	}
	

	/**
	 * Moves the sprites first and then lets the base menu update.
	 */
	public void Update(float dt) 
	{
		if (!gActive) return;

		// Stop at the first empty slot
		for (int loop = 0; loop<kMAX_MENU_OBJECTS; loop++)
		{
			if (gMenuObjects[loop] != null)
			{
				gMenuObjects[loop].Update(dt,-99);
			}
			else
			{
				// Pushing the index to the limit ends the loop after the increment.
				loop = kMAX_MENU_OBJECTS;
			}
		}
		super.Update(dt);
	}

	/**
	 * Draws the background, then the log, then the high score, then the sprites, then the menu
	 * entries; each layer is painted over the previous one.
	 */
	public void Draw(Canvas canvas) 
	{
		if (!gActive) return;
		canvas.drawBitmap(gTransient.SkyBackground_Texture, null, gBackgroundRect, null);
		canvas.drawBitmap(gLog, null, gLogRect, null);
		// When the two stage values differ, only the background and the log are drawn.
		if (gPersistant.pStage != gPersistant.Stage){
			return;
		}
		
		// The score is drawn twice: once in the shadow colour, offset by gShadowDelta, then in a
		// fixed RGB colour on top.
		String Hiscore = "Hi Score = " + String.valueOf(gSettings.HiScore);
		gPaint.setColor(gShadowColor);
		canvas.drawText(Hiscore, gHiScorePos.x+gTransient.gShadowDelta.x, gHiScorePos.y+gTransient.gShadowDelta.y, gPaint);
		gPaint.setColor(Color.rgb(222, 184, 135));
		canvas.drawText(Hiscore,gHiScorePos.x, gHiScorePos.y,gPaint);
		
		// Unlike Update, this loop skips null slots instead of stopping at the first one.
		for (int loop = 0; loop<kMAX_MENU_OBJECTS; loop++)
		    if (gMenuObjects[loop] != null)
			gMenuObjects[loop].Draw(canvas);
		
		
		// The menu entries are drawn last, so they appear over the sprites.
		super.Draw(canvas);
	}

}
