package com.elralin.appyfrog;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;

public class GameView extends SurfaceView implements SurfaceHolder.Callback {

// Constants -----------------------------------------------------------

	public static final String TAG = Const.TAG;
    public static final boolean STATEDEBUG 			  	= false;
    public static final boolean FUNCDEBUG 			  	= false;
	public static final float	kInfoZoneRatio			=	7.0f;
	public static final float	kEndZoneRatio			=	8.0f;
	public static final float	kStartZoneRatio			=	10.0f;	
	public static final int		kWXGAStatusBarHeight	=	48;	
	public static final int		kMaxAddHeight			=	200;
	public static final int		kMAXLEVEL			=	8;

	// Menu identifiers
	public static final int		kMENU_none				=	0;
	public static final int		kMENU_main				=	1;
	public static final int		kMENU_more				=	2;
	public static final int		kMENU_about				=	4;
	public static final int		kMENU_help				=	5;
	public static final int		kMENU_practice			=	6;
	public static final int		kMENU_debug				=	100;
	public static final int		kMENU_dialogue			=	200;

	// Menu selection status
	public static final int		kMenuStatus_none		=	0;
	public static final int		kMenuStatus_selected	=	1;

	
// Variables -----------------------------------------------------------
	private long				gLastTimeStamp	= 0;			// the last time stamp from update function
	private boolean				gGameActive		= true;
	
    public Persistant			gPersistant		= new Persistant();			// saved member variables
	public Transient			gTransient		= new Transient();
	public GameSettings			gSettings		= new GameSettings(AppyFrog.kDefaultVolume, 0 , true, true);	// persistant application settings   			
    public Transition			gTransition		= null;
	public Persistant			gSavedGame		= new Persistant();	
	private	Paint				gPaint			= new Paint();
	private Paint				gPaint_debugtouch;    
	private boolean				gMovingToBackground = false;				// true when we launch another application
	public boolean				gNewInstance	= false;					// true if we boot from new instance
	public boolean 				gAdvertLoaded	= false;
	
    public Stage1				gStage1			= null;
    public Stage2				gStage2			= null;
    public StageEnd				gStageEnd		= null;
	MainMenu					gMainMenu		= null;	
	MoreMenu					gSettingMore	= null;
	AboutMenu					gAboutMenu		= null;
	HelpMenu					gHelpMenu		= null;
	DebugMenu					gDebugMenu		= null;
	MyDialogue					gMyDialogue		= null;

    //  Handler for communications
	public static final int kVIEW_MSG_STOP_ADDS		= 0;
	public static final int	kVIEW_MSG_START_ADDS	= 1;
	public static final int	kVIEW_MSG_AD_SETTINGS	= 2;
    
    
	/** The thread that actually draws the animation */
    private GameThread gThread;
    private Context	   gViewContext;
    private Handler    gViewHandler;
    
    class GameThread extends Thread implements SensorEventListener
    {

    	// Constants --------------------------------------------------------------
    	public static final int STATE_NONE 	= 0;
    	public static final int STATE_LOSE 	= 1;
    	public static final int STATE_PAUSE = 2;
    	public static final int STATE_READY = 3;
    	public static final int STATE_RUNNING = 4;
    	public static final int STATE_WIN = 5;
    	
    	/**
    	 * The layout is built for a 480 x 570 game area. It is multiplied by scale_from_wvga for
    	 * other screens.
    	 */
    	public static final float kOrig_Width = 480.0f;
    	public static final float kOrig_Game_Height = 570.0f;
    	
    	// Variables --------------------------------------------------------------
    	private SurfaceHolder gSurfaceHolder;
    	private Context  	  gContext;
		private Handler  	  gHandler;
    	private boolean 	  gRun = false;				// set to true when we start the thread. To false when we exit
    	private int 		  gMode = STATE_NONE;
    	
    	
    	/**
         * Constructor
         *
         */
        public GameThread(SurfaceHolder holder, Context context, Handler handler) 
        {
            gSurfaceHolder 	= holder;
            gContext 		= context;
            gHandler		= handler;
        }
        
        /**
         * Set the advert status. We loaded or not
         * @param status
         */
        public void SetAddStatus(Boolean status)
        {
         	gAdvertLoaded = status;
        }
        
        /**
         * Set activity that is in use.
         * @param thisactivity
         */
        public void SetActivity(Activity thisactivity)
        {
         	gTransient.ThisActivity = thisactivity;
        }
        
        /**
         * Call the application to shutdown
         */
        public void ExitApp()
        {
         	if (gTransient.ThisActivity != null)
         	{
         		((AppyFrog)gTransient.ThisActivity).ShutDown();
         	}
        }  
        
        /**
         * Called when playing has started 
         * @param recreated - true we were resumed.
         */
        public void doStart(boolean recreated) 
        {
         	gMovingToBackground = false;
        	
        	synchronized (gSurfaceHolder) 
        	{
        		// If recreated and at the resume stage. Restart the stage
        		if ((recreated) && (gPersistant.Stage == 2))
        		{
        			// Stage 2 is restarted only when the thread was rebuilt while that stage was
        			// active.
        			gStage2.Restart();
        		}
        		
        		setState(STATE_RUNNING);
        	}
        }              

        /**
         * Pauses the physics update and animation.
         */
        public void pause() 
        {
        	synchronized (gSurfaceHolder) 
            {
        		// The tick sound loops, so it is stopped and rewound here instead of being left to
        		// run in the background.
        		if (gTransient.sound_tick.isPlaying())
        		{
        			gTransient.sound_tick.pause();
        			gTransient.sound_tick.seekTo(0);        		        		
        		}
        		
        		// Only a running game is switched to paused. Any other mode is left as it is.
        		if (gMode == STATE_RUNNING) setState(STATE_PAUSE);
        	            
            	// If were are playing the game. Save it
            	if ((gPersistant.Stage > 0) && (gPersistant.Stage <3))
            	{
            		gSavedGame.CopyFrom(gPersistant);
                	gNewInstance	=	false;
                	gTransient.LoadedOldGame	=	true;
                	
                    
                	if (gMainMenu != null)
    	        	{
                		gMainMenu.RefreshMenu();	// refresh completely as we made need to drop options
    	        	}
                	
                	// Both Stage and pStage are set to 0 here, so they match and no transition
                	// runs when the main menu comes back after a pause.
                	gPersistant.Menu	=	kMENU_main;						// launch main menu
                	gPersistant.Stage	=	0;
                	gPersistant.pStage	=	0;
            	}
     
            }     	
        }        
        

		public void SaveSettings(SharedPreferences.Editor shared) 
		{
			// The current media volume is read before saving, so the stored value follows changes
			// made outside the game.
			gSettings.SFXVolume = ((AppyFrog)gTransient.ThisActivity).GetMediaVolumeLevel();
			
			// Store all our information
			shared.putFloat(GameSettings.kSFXVolume, gSettings.SFXVolume);
			shared.putInt(GameSettings.kHiScore, gSettings.HiScore);
			shared.putBoolean(GameSettings.kFirstStartUp, gSettings.FirstStartUp);
			shared.putBoolean(GameSettings.kAccJumping, gSettings.AccJumping);
			shared.putBoolean(Transient.kLoadedOldGame, gTransient.LoadedOldGame);
			
			// Only store the saved game when there is one to resume
			if (gTransient.LoadedOldGame)
			{
				gSavedGame.SaveSettings(shared);
			}
		}
		
        public void LoadSettings() 
        {
	     	SharedPreferences settings;
	     	
	     	settings = ((AppyFrog)gTransient.ThisActivity).GetSharedPref();
	     	
	        // Get all our information
	        gSettings.SFXVolume			= settings.getFloat(GameSettings.kSFXVolume, AppyFrog.kDefaultVolume);
	        gSettings.HiScore			= settings.getInt(GameSettings.kHiScore, 0);	        	        
	        gSettings.FirstStartUp		= settings.getBoolean(GameSettings.kFirstStartUp, true);
	        gSettings.AccJumping		= settings.getBoolean(GameSettings.kAccJumping, true);
	        
	        // Only the flag is restored here. The saved game itself is read when resume is chosen
	        // on a new instance.
	        gTransient.LoadedOldGame	= settings.getBoolean(Transient.kLoadedOldGame, false);
	        ((AppyFrog)gTransient.ThisActivity).SetMediaVolumeLevel(gSettings.SFXVolume);
	     	
		}
		

		
        /**
         * Used to signal the thread whether it should be running or not.
         * Passing true allows the thread to run; passing false will shut it
         * down if it's already running. Calling start() after this was most
         * recently called with false will result in an immediate shutdown.
         *
         * @param b true to run, false to shut down
         */
        public void setRunning(boolean b) 
        {
            gRun = b;
        }
        
        /**
         * Sets the current mode of the game
         *
         */
        public void setState(int mode) 
        {
            // The holder lock is re-entrant, so taking it again in the two-argument setState is
            // fine.
            synchronized (gSurfaceHolder) 
            {
                setState(mode, null);
            }
        }
        
        /**
         * Updates the current mode of the game
         *
         */
        public void setState(int mode, CharSequence message) 
        {
        	synchronized (gSurfaceHolder) 
        	{
                gMode = mode;
            }
        }
        
		public void setScreenDimensions(int w, int h, float density, int rotation) 
		{
        	int temp_h = h;
        	
        	gTransient.GameWidth	=	w;
        	gTransient.GameHeight	=	h;
        	gTransient.ScreenWidth	=	w;
        	gTransient.ScreenHeight	=	h;        	
        	gTransient.Density		=	density;
        	gTransient.Rotation		=	rotation;
        	
           	// Depending on screen size. Calculate a scaling factor to apply to bitmaps
        	if ((w == 480) && (h == 800))					            	// wvga
        	{
        		gTransient.scale_from_wvga	=	1.0f;		            	
        		// BitmapScale undoes the platform's density scaling of bitmaps. For example, with
        		// density 1.5 the scale is 1.0 / 1.5 = 0.667.
        		gTransient.BitmapScale		=	gTransient.scale_from_wvga/density;	 
        	}
        	else
        	{
	        	if ((w == 240) && (h == 320))					            	// QVGA
	        	{
	        		gTransient.scale_from_wvga	=	0.45f;		            	
	        		gTransient.BitmapScale		=	gTransient.scale_from_wvga/density;
	        		gTransient.gShadowDelta.set(1,1);
	        	}
	        	else if ((w == 320) && (h == 480))					            	// HVGA
	        	{
	        		gTransient.scale_from_wvga	=	0.65f;		            	
	        		gTransient.BitmapScale		=	gTransient.scale_from_wvga/density;	
	        		gTransient.gShadowDelta.set(1,1);
	        	}
	        	else if ((w == 480) && (h == 854))					            	// Motorola Milestone
	        	{
	        		gTransient.scale_from_wvga	=	1.0f;		            	
	        		gTransient.BitmapScale		=	gTransient.scale_from_wvga/density;
	        	}
	        	else if ((w == 540) && (h == 960))					            	// Sony Xperia
	        	{
	        		gTransient.scale_from_wvga	=	1.0f;		            	
	        		gTransient.BitmapScale		=	gTransient.scale_from_wvga/density;
	        	}      
	        	
	        	else if ((w == 800) && (h == 1280))					// WXGA
	        	{
	        		// WXGA is scaled by width, 800 / 480 = 1.667. The status bar height is also
	        		// taken off, so both the game and the screen height become 1280 - 48 = 1232,
	        		// and the zones below use that height.
	        		gTransient.scale_from_wvga	=	w / kOrig_Width;		
	        		gTransient.BitmapScale		=	gTransient.scale_from_wvga / density;
	        		
	        		gTransient.GameHeight		=	h - kWXGAStatusBarHeight;
	            	gTransient.ScreenHeight		=	gTransient.GameHeight;
	            	temp_h	=	gTransient.GameHeight;
	        	}	        	
	        	else
	        	{
	        		if (w > 480)	//  higer than wvga. Bitmap we provide scale down
	        		{
	            		gTransient.scale_from_wvga	=	w / kOrig_Width;		
	            		gTransient.BitmapScale		=	gTransient.scale_from_wvga / density;        			
	        		}
	        		else			//  Meaning the device is less than wvga.
	        		{
	            		gTransient.scale_from_wvga	=	w / kOrig_Width;		
	            		gTransient.BitmapScale		=	gTransient.scale_from_wvga / density;            		        			
	        		}
	        	}     
	        	
	        	
	        	// Centre the game area and size the zones (not recalculated for wvga)
	
	    		float res_width  	= kOrig_Width * gTransient.scale_from_wvga;
		        // Centres the scaled 480-wide game area. For HVGA (320x480, scale 0.65) the area
		        // is 312 wide, so the border is (320 - 312) / 2 = 4.
		        gTransient.Border 	= 	(int)((w - res_width) / 2);	// set border
		        
		        // Now calculate the window heights based off res_height which we have to our disposal
			    float res_height 	= kOrig_Game_Height * gTransient.scale_from_wvga;		    
			    float end_ratio		= kEndZoneRatio;
			    float start_ratio	= kStartZoneRatio;
			    
			    // Available height on screen (result)		    		    
			    float height_diff	= temp_h - res_height;
			    // Splits the height left over after the game area across the end, start and info
			    // zones, using weights 8, 10 and 7 (25 in all). For HVGA: 480 - 370.5 = 109.5, and
			    // 109.5 / 25 = 4.38 pixels per unit.
			    float multi_factor 	= height_diff/ (end_ratio + start_ratio + kInfoZoneRatio);
			    
			    gTransient.EndZoneHeight		= (int)(multi_factor * end_ratio);
			    gTransient.StartZoneHeight	= (int)(multi_factor * start_ratio );  
			    
			    // Game height for info area 
			    gTransient.GameInfoHeight	= (int)temp_h - ((int)res_height + gTransient.EndZoneHeight + gTransient.StartZoneHeight);
        	}
        	
        	
            // SetUp the Transition objects centre details
		    if (gTransition == null)
		    {
            	gTransition = new Transition(gPersistant, gTransient, gSettings);
		    }
		}
    
        /**
         * Sets the height of the advert display we can use.
         * @param height
         */
		public void setAdvertHeight(int height) 
		{
			gTransient.AddHeight	=	height;
			// Advert height is capped at kMaxAddHeight, 200 pixels.
			if (gTransient.AddHeight	>	kMaxAddHeight)
			{
				gTransient.AddHeight	=	kMaxAddHeight;
			}
			
		}

		public void setSurfaceSize(int width, int height) 
		{					
			
		}	
        
        /**
         * Set the stage we are currently on
         * 
         */
        public void setStage(int stage) 
        {
            // No menu's were pressed
            gPersistant.Stage		=	stage;		
            gPersistant.pStage		=	gPersistant.Stage;
            gPersistant.Menu		=	kMENU_none;
            
        	  }        
        
        /**
         * Game loop. Updates and draws the game while the thread is running.
         */
        @Override
        public void run() 
        {
        	
        	// If the game is inactive, the thread only resets the timestamp and ends at once.
        	if (!gGameActive)
        	{
        		gLastTimeStamp	=	System.nanoTime();
            	return;        		
        	}
        	
        	gLastTimeStamp	=	System.nanoTime();        	
        	
        	Canvas c 				= null;
            float				ElapsedTime				 	= 1.0f;

            while (gRun) 
            {
                try 
                {                	
                	// calculate ElapsedTime             
                	long nanos = System.nanoTime();
                	// Nanoseconds are turned into milliseconds with their fraction kept. For
                	// example, 16,666,666 ns gives 16.67 ms.
                	ElapsedTime	= (nanos - gLastTimeStamp) / 1000000.0f;
                	
                	// Caps one step at 5 seconds, so a long stall (a pause, or the thread being
                	// starved) cannot push the stages forward by a huge jump.
                	if (ElapsedTime > 5000.0f)	// lock to 5 seconds again
                	{
                		ElapsedTime = 5000.0f;
                	}
                	
                	// Keeps the step from going negative, so update code never gets a time that
                	// runs backwards.
                	if (ElapsedTime < 0.0f)
                	{
                		ElapsedTime = 0.0f;
                	}
                	
                	// set our last timestamp
                	gLastTimeStamp = nanos;

                    // lockCanvas can return null, so unlocking in the finally block is guarded.
                    // The lock is taken before synchronizing on the holder.
                    c = gSurfaceHolder.lockCanvas();
                    synchronized (gSurfaceHolder) 
                    {
                        // In any other mode the canvas is still locked and posted, but nothing is
                        // updated or drawn.
                        if (gMode == STATE_RUNNING) 
                        {                        	
                            doUpdate(ElapsedTime);
                            doDraw(c);
                        }
                    }
                } 
                finally 
                {
                    // do this in a finally so that if an exception is thrown
                    // during the above, we don't leave the Surface in an
                    // inconsistent state
                    if (c != null) 
                    {
                        gSurfaceHolder.unlockCanvasAndPost(c);
                    }
                }
            }
        }
        
        /**
         * Resumes the game
         * 
         */
        public void unpause() 
        {
            setState(STATE_RUNNING);
        }
        
        public boolean onBackPressed()
        {
         	return Handle_Back_Button();
        }

        boolean doKeyDown(int keyCode, KeyEvent event) 
        {
         	boolean gReturnValue = true;
        	synchronized (gSurfaceHolder) 
        	{
	        	switch (keyCode) 
	        	{
	        	case KeyEvent.KEYCODE_BACK:
	        		// consume the key
	        		break;
	        		
	        	case KeyEvent.KEYCODE_DPAD_DOWN:
	        		if (gPersistant.Stage > 0) // 
	        		{
        				gPersistant.Stage	= 0;
        				gPersistant.Menu	= kMENU_main;		        								        				
	        		}
	        		break;
	        		
	        	case KeyEvent.KEYCODE_DPAD_UP:
	        		gTransient.Debug_Jump	=	true;
	        		break;
	        		
	        	case KeyEvent.KEYCODE_DPAD_LEFT:
	        		gTransient.Debug_RotAClk	=	true;
	        		break;
	        		
	        	case KeyEvent.KEYCODE_DPAD_RIGHT:
	        		gTransient.Debug_RotClk		=	true;
	        		break;
	        		
	        	case KeyEvent.KEYCODE_SPACE:
	        		gTransient.Debug_Jump		=	true;
	        		break;	        		
	        		
	        	default:
	        		gReturnValue = false;
	        		break;
	        	}
        	}
         	
         	return gReturnValue;        	
        }

        boolean doKeyUp(int keyCode, KeyEvent event) 
        {
         	boolean gReturnValue = true;
        	switch (keyCode) 
        	{

        	case KeyEvent.KEYCODE_BACK:
        		break;        		
        		
        	case KeyEvent.KEYCODE_DPAD_UP:
        		gTransient.Debug_Jump	=	false;
        		break;
        		
        	case KeyEvent.KEYCODE_DPAD_LEFT:
        		gTransient.Debug_RotAClk	=	false;	        		
        		break;
        		
        	case KeyEvent.KEYCODE_DPAD_RIGHT:
        		gTransient.Debug_RotClk	=	false;	        		
        		break;
        		
        	case KeyEvent.KEYCODE_SPACE:
        		gTransient.Debug_Jump	=	false;	        		
        		break;        		        		
        		
        	default:
        		gReturnValue = false;
        		break;
        	}
         	
         	return gReturnValue;        	
        }     
        
        /*
		*	 Handle back button.				
		*/				    	        
        @SuppressWarnings("static-access")
		boolean Handle_Back_Button()
        {
        	boolean return_value	=	true;
        	
        	try
        	{
	            // Putting pTransT back to 0 makes the next update treat any transition as a new
	            // first pass.
	            if (gPersistant.pTransT > 0.0)	// cancel any running transition
	            {
	            	gPersistant.pTransT		=	0.0;
	            }
	            
            	if (gPersistant.Menu > 0)	// if in a menu
            	{
            		switch (gPersistant.Menu)	// logic based on menu pressed
            		{
            		// Returning false tells the caller the key was not handled here.
            		case kMENU_main:		// Main menu. Not handled here
            			return_value	= false;
            			break;
            		
            		case kMENU_more:		// More menu
            			gPersistant.Menu		=	kMENU_main;
            			break;
            			
            		case kMENU_about:		// About menu
            			gPersistant.Menu		=	kMENU_more;
            			break;
            			
            		case kMENU_help:		// Help menu
                		// Leaving help on the first start clears the flag, so help is not forced
                		// again. Either way the main menu comes next.
                		if (gSettings.FirstStartUp)		// first tiem in. Do this
                		{
                			gSettings.FirstStartUp	= false;
                			gPersistant.Menu	=	kMENU_main;             		                			
                		}
                		else
                		{
                			gPersistant.Menu	=	kMENU_main;
                		}
            			break;
            			
            		case kMENU_practice:	// practise mode
            			gPersistant.Menu	=	kMENU_more;	// jump to settings/more
            			break;
            			
        			case kMENU_debug:	// Debug Menu
            			gPersistant.Menu		=	kMENU_main;
            			break;        				            			
        			
        			case kMENU_dialogue:	// My Dialogues
        				if (gMyDialogue != null)
        				{
        					gMyDialogue.HandleBackButton();
        				}
        				else
        				{
	        				return_value	= false;           					
        				}
        				break;
            		default:	// all other menu's
            			return_value	= false;
            			break;
            		}
            		
            		// Clear any pending main menu selection
            		if (gMainMenu != null)
            		{
            			gMainMenu.MenuStatus	=	kMenuStatus_none;
            			gMainMenu.SelectedIndex	=	0;
            		}
            	}
            	else	// we in stage somewhere
            	{
            		if ((gPersistant.Stage > 0) && (gPersistant.Stage < 3) )
            		{
                		gSavedGame.CopyFrom(gPersistant);
                		
                    	gNewInstance	=	false;
                    	gTransient.LoadedOldGame	=	true;
                    	
                    	// Update the main menu
                    	if (gMainMenu != null)
        	        	{
                    		gMainMenu.RefreshMenu();
        	        	}                    	
                    	
        				gPersistant.Menu	=	kMENU_main;						// launch main menu
                		// pStage is set before Stage is cleared, so pStage != Stage on the next
                		// update, which runs the transition back to the menu.
                		gPersistant.pStage	=	gPersistant.Stage;
        				gPersistant.Stage	=	0;
        				
        				StartAdds();   
            		}
            		else
            		{
            				// Main menu
                        	if (gMainMenu != null)
            	        	{
                        		gMainMenu.RefreshMenu();
            	        	}                    	
                        	
            				gPersistant.Menu	=	kMENU_main;						// launch main menu
                    		gPersistant.pStage	=	gPersistant.Stage;
            				gPersistant.Stage	=	0;
            				
            				StartAdds();
            		}
            	}
        	}
        	catch (NullPointerException e)
        	{
        		return_value	=	false;	
        	}        	        	
        	
        	return return_value;
        }
        

    	/**
    	 * Fills the canvas with black while no advert is loaded
    	 * @param canvas
    	 */
		private void LoadBlankAdd(Canvas canvas) 
		{
			canvas.drawColor(Color.BLACK);
		}
        
        /**
         * Draws the every changing surface canvas
         * @param canvas
         */
        private void doDraw(Canvas canvas) 
        {	
        	// Skips all drawing while another activity is being launched.
        	if (gMovingToBackground)	// ensure we dont spool out while going to another app (e.g. to the market)
        	{
        		return;     		
        	}
        	
        	try
        	{
        	
	           
        	// Delegate the draw to the relevant object
	        switch (gPersistant.Stage)
	        {
	        case 1:
	        	if (gStage1 != null)
	        	{
	        		gStage1.Draw(canvas);
	        	}
	        	break;
	        	
	        case 2:
	        	if (gStage2 != null)
	        	{
	        		gStage2.Draw(canvas);
	        	}	        	
	        	break;
	        	
	        case 3:
	        	if (gStageEnd != null)
	        	{
	        		gStageEnd.Draw(canvas);
	        	}
	        	break;
	        default:
	        	break;
	        }        
        	
	        switch (gPersistant.Menu)
	        {
	        case kMENU_main:		// Main menu
	        	// LoadBlankAdd fills the whole canvas, so a stage drawn just above is hidden
	        	// behind black whenever no advert is loaded.
	        	if (gAdvertLoaded == false)	LoadBlankAdd(canvas);
	        	if (gMainMenu != null)
	        	{
	        		gMainMenu.Draw(canvas);
	        	}
	        	break;
	        	
	        case kMENU_more:	// More Menu
	        	if (gAdvertLoaded == false)	LoadBlankAdd(canvas);	        	
	        	if (gSettingMore != null)
	        	{
	        		gSettingMore.Draw(canvas);
	        	}	        		        
	        	break;
						        
	        case kMENU_about:
	        	if (gAdvertLoaded == false)	LoadBlankAdd(canvas);	        	
	        	if (gAboutMenu != null)
	        	{
	        		gAboutMenu.Draw(canvas);
	        	}
	        	break;
	        	
	        case kMENU_help: // Help Menu
	        	if (gAdvertLoaded == false)	LoadBlankAdd(canvas);	        	
        		if (gHelpMenu != null)
	        	{
	        		gHelpMenu.Draw(canvas);
	        	}	        		        
	        	break;	        	
	        	
			case kMENU_debug:	// debug menu
				if (gDebugMenu != null)
	        	{
					gDebugMenu.Draw(canvas);
	        	}	        		        
				break;
				
			case kMENU_dialogue:	// my dialogues
				if (gAdvertLoaded == false)	LoadBlankAdd(canvas);
	        	if (gMyDialogue != null)
	        	{
	        		gMyDialogue.Draw(canvas);
	        	}				
				break;				
	        }

        	// draw the transition while the stage is changing
	        if (gPersistant.pStage != gPersistant.Stage)
	        {        	
	        	gTransition.Draw(canvas);	// always draw transition last
	        }
        	}
        	catch (NullPointerException e)
        	{
        		
        	}
        }    

        /**
         * Updates the game state
         * 1) based on the time that has passed (ElapsedTime)
         * 2) based on the controls / stuff relevant to the actual activity
         */
        private void doUpdate( float ElapsedTime ) 
        {   
	        // A transition is in progress whenever pStage and Stage differ. pTransT at 0 marks its
	        // first frame.
	        if (gPersistant.pStage != gPersistant.Stage)    // Stage change, start the transition effects
	        {
	        	if (gPersistant.pTransT == 0.0)    // for first pass. Initialise time
	        	{
	        		
	        		// If we reached the end game. Show the adverts again
	        		if (gPersistant.pStage == 3)
	        		{
	        			StartAdds();	        			
	        		} 
	        		else
	        		{
                    	if (gPersistant.pStage > 0)
                    	{
                    		if (gPersistant.Lives <= 0)		// game over
                    		{
                    			StartAdds();
                    		}
                    	}	        			
	        		}
	        		
	        	}
	        	
        		gTransition.Update_Game_Transition(ElapsedTime);  // pass elapsed time in milliseconds                                                        
                
        	}                                                                                                    
	        else if ( gPersistant.Menu > 0 )  // if we have a menu active at the moment
	        {
	        	// While a menu is open the stages are not updated. During a transition, control
	        	// falls through, so the stage keeps updating under it.
	        	Handle_Menu_Status(ElapsedTime); 
	        	return;
	        }
	
            // Update the actual stages
	        switch (gPersistant.Stage)
	        {
	        case 1:
	        	// The first frame of a stage only creates the object. Updating starts on the next
	        	// frame. The same lazy creation is used for every stage and menu, so setting one
	        	// to null forces a fresh instance.
	        	if (gStage1 == null)
	        	{
	        		gStage1 = new Stage1(gPersistant, gTransient, gSettings);
	        	}
	        	else
	        	{
	        		gStage1.Update(ElapsedTime);	
	        	}
	        	
	        	break;
	        	
	        case 2:
	        	if (gStage2 == null)
	        	{
	        		gStage2 = new Stage2(gPersistant, gTransient, gSettings);
	        	}
	        	else
	        	{
	        		gStage2.Update(ElapsedTime);
	        	}	        	
	        	break;
	        	
	        case 3:
	        	if (gStageEnd == null)
	        	{
	        		gStageEnd = new StageEnd(gPersistant, gTransient, gSettings);
	        	}
	        	else
	        	{
	        		gStageEnd.Update(ElapsedTime);
	        	}
	        	break;
	        default:
	        	break;
	        }                                                                        
        }


    	/**
    	 * Shows the android market. You can search using an app: search or pub: seach 
    	 * @return boolean, true on success, false if no market app could be started
    	 */
    	public boolean ShowElraLin() 
    	{
    		boolean Success = true;
    		
    		try
    		{
	    		Intent goToMarket = new Intent(Intent.ACTION_VIEW)
	    		    .setData(Uri.parse("market://search?q=pub:example-publisher"));
	    		 gContext.startActivity(goToMarket);
    		}
    		catch (ActivityNotFoundException e)
    		{
    			Success	= false;
    		}
    		
    		return Success;
    	}   
       	
    	public void PurchaseApp()	// Fires event to do an in app purchase
    	{
    		if (gTransient.ThisActivity != null)
    		{
    			((AppyFrog)gTransient.ThisActivity).PurchaseApp();	        			
    		}    		
    	}        
    	
		private void StopAdds() 
		{
			// Also marks the advert as not loaded, so menus draw their black background until the
			// status is set true again.
			gHandler.sendEmptyMessage( kVIEW_MSG_STOP_ADDS );				
			SetAddStatus(false);			
		}

		private void StartAdds() 
		{
			gHandler.sendEmptyMessage( kVIEW_MSG_START_ADDS );		
		}    	
        
    	/**
    	 * Handle the menu system. Warning; can be complex.
    	 * 
    	 */
    	private void Handle_Menu_Status(float ElapsedTime)  
    	{
	        switch (gPersistant.Menu)
	        {
	        case kMENU_main:		// Main menu			    	        
	        	if (gMainMenu == null)
	        	{
	        		gMainMenu = new MainMenu(gPersistant, gTransient, gSettings);
	        		gMainMenu.Initialize();
	        	}      
	        	else
	        	{
	        		gMainMenu.Update(ElapsedTime);
	                        		        		 
                    // Out of here. Process the results!
                    if(gMainMenu.MenuStatus == kMenuStatus_selected)
                    {
                    	switch (gMainMenu.SelectedIndex)
                    	{
                    	case MenuItemChoice.LoadSavedGame:		// play (resume) game
                    		if (gTransient.LoadedOldGame)
                    		{
	                    		// A fresh process has no saved game in memory, so it is read back
	                    		// from shared preferences. Otherwise the copy made on pause or
	                    		// back is used.
	                    		if (gNewInstance)
	                        	{
	                        		// New instance. Load the saved game from the stored settings
	                            	gPersistant.LoadSettings(((AppyFrog)gTransient.ThisActivity).GetSharedPref());
	                            	gPersistant.pStage	=	0;
	                            	gNewInstance		= false;
	                        	}
	                    		else
	                    		{
	                    			// Load the old game
	                    			gPersistant.CopyFrom(gSavedGame);
	                    			
	                    			((AppyFrog)gTransient.ThisActivity).DisableScreenTimeout();
	           	         
	                    		}                    		
                    		}
                    		// The menu closes only if the loaded game is actually inside a stage.
                    		// With Stage 0 the main menu stays open.
                    		if (gPersistant.Stage	!= 0)
	                        {
	                            gPersistant.Menu	= kMENU_none;
	                        }
	                            
                    		// The resume option is used up once, and RefreshMenu rebuilds the
                    		// options without it.
                    		gTransient.LoadedOldGame	=	false;
                    		gMainMenu.RefreshMenu();
                    		StopAdds();                          		
                    		break;
                    		
                    	case MenuItemChoice.NewGame:		// new game
                            gPersistant.Menu	= kMENU_none;
                            
                            // Put in the variables you need
                            gPersistant.Level 		= 1;
                            gPersistant.Stage 		= 1;
                            gPersistant.Score 		= 0;
                            gPersistant.eTime		= 0.0f;
                            gPersistant.Lives 		= 3;
                            gPersistant.OnObject	= -1;
                            gTransient.LoadedOldGame	=	false;
                            gMainMenu.RefreshMenu();
                            
                            
                            StopAdds();    
                            
        			        if (gTransient.Player != null)		// If we return to menu. Reset the frog.
        			        {
        			        	gTransient.Player.InitPlayer(Player.kSpriteType_Top);
        			        	gTransient.Player.reset();            			        		
        			        }       						                            
                            
                            // Dropping the stage objects makes doUpdate build new ones for the new
                            // game, instead of carrying over an old layout.
                            if (gStage1 != null)
                            {
                            	gStage1	= null;                            	
                            }
                            
                            if (gStage2 != null)
                            {
                            	gStage2	= null;                            	
                            }                            
                            
                            if (gStageEnd != null)
                            {
                            	gStageEnd	= null;                            	
                            }                             
                    		break;
                    		
                    	case MenuItemChoice.More:		// settings. Default up to more menu
                            gPersistant.Menu		= kMENU_more;
                    		break;
                    		
                    	case MenuItemChoice.Help:	// help
                            gPersistant.Menu		= kMENU_help;
                    		break;
                    		
                    	case MenuItemChoice.Rating:	// rate app
	                          if (gTransient.ThisActivity != null)
		                        {
		                            ((AppyFrog)gTransient.ThisActivity).RateApp();
		                        }
                    		break;
                    		
                    	case MenuItemChoice.BuyGame:		// purchase app
                            // Stops drawing before another app takes the screen.
                            gMovingToBackground	=	true; 	
                            PurchaseApp();
                    		break;
                    		
                    	case MenuItemChoice.Exit:		// exit game
                            gMovingToBackground	=	true; 
                            ExitApp();                    		
                    		break;
                            
                    	case MenuItemChoice.Debug:	// debug menu
                    		gPersistant.Menu = kMENU_debug;
                    		break;    
                    		
                    	default:
                    		
                    		break;	                    		                    		                    		                    		
                    	}
                    	
                        gMainMenu.MenuStatus 	= kMenuStatus_none;
                        gMainMenu.SelectedIndex	= 0;        
                        
                    }
	        	}			        	        	
	        	break;
	        	
	        case kMENU_more:	// more
	        	if (gSettingMore == null)
	        	{
	        		gSettingMore = new MoreMenu(gPersistant, gTransient, gSettings);
	        		gSettingMore.Initialize();
	        	}      
	        	else
	        	{
	        		gSettingMore.Update(ElapsedTime);
	                        		        		 
	                          // Out of here. Process the results!
	                          if(gSettingMore.MenuStatus == kMenuStatus_selected)
	                          {
	                        	  switch (gSettingMore.SelectedIndex)
	                        	  {
	                              case MenuItemChoice.Menu_Back:	// back
                                      gPersistant.Menu		= kMENU_main;
	                            	  break;
	                            	  
	                              case MenuItemChoice.AdSettings:	// ad settings
	                            	  gPersistant.Menu		= kMENU_more;
	                            	  // The consent form is shown through the handler, while the
	                            	  // menu stays on "more".
	                            	  gHandler.sendEmptyMessage( kVIEW_MSG_AD_SETTINGS );
	                            	  break;
	                            	  
	                              case MenuItemChoice.Settings_clear:	// reset data
	                            	  if (gMyDialogue == null)	// create the message managers
	                            	  {
	                            		  gMyDialogue = new MyDialogue(gPersistant, gTransient);
	                            	  }
	                            	  
	                            	  // If not returned yet then pull up yes/no box; the selection is handled again once answered
	                            	  if (gMyDialogue.gButtonPress == MyDialogue.BUTTON_NONE)
	                            	  {
	                                	  gMyDialogue.Show(gTransient.Res.getString(R.string.reset_query), MyDialogue.BUTTON_YES | MyDialogue.BUTTON_NO);
	                                	  gPersistant.Menu = kMENU_dialogue;
	                                	  return;
	                            	  }
	                            	  else if (gMyDialogue.gButtonPress == MyDialogue.BUTTON_YES)	// yes. reset the data
	                            	  {
	                                	  DefaultSettings();	                            		                                	  
	                                	  gTransient.LoadedOldGame		=	false;
                                          gSettingMore.refresh_menu();
                                          gMainMenu.RefreshMenu();
                                	  	  gPersistant.Menu = kMENU_main;		// go back to main menu	                                	  
	                            	  }                            	  
	                            	  // Clears the answer whatever it was, so the next reset
	                            	  // request opens the dialogue again.
	                            	  gMyDialogue.gButtonPress	=	MyDialogue.BUTTON_NONE; 	                            		                                                              	                            	  
	                            	  break;                            	  
	                              
                                  case MenuItemChoice.Settings_SFXvolume:	// volume toggle
                            	      ((AppyFrog)gTransient.ThisActivity).ToggleMediaVolume(gSettings.SFXVolume);
	                                  gSettingMore.refresh_menu();
                                      break;                                	  		                            		                                	  

	                            
                                  case MenuItemChoice.elralin:	// other apps in the market
                                      gMovingToBackground = true; 
                                      // The flag stays true only if the market activity actually
                                      // started. If none was found, drawing resumes at once.
                                      gMovingToBackground = ShowElraLin();	                                  
                                	  break;                                	                                              
	                            	  
	                              case MenuItemChoice.Help:	// help
	                            	  gPersistant.Menu = kMENU_help;
		                              break;                            	  
	                              
	                              case MenuItemChoice.About:	// about
	                            	  gPersistant.Menu = kMENU_about;
		                              break;
		                              
	                              case MenuItemChoice.Settings_jump:	// accelerometer jump toggle
	                            	  gSettings.AccJumping = !gSettings.AccJumping;
	                            	  
	                            	  // update the player object
	        				          if (gTransient.Player != null)
	        				          {
	        				        	  // Reinitialising the player applies the new jump setting
	        				        	  // at once.
	        				        	  gTransient.Player.InitPlayer(Player.kSpriteType_Top);
	        				          }	                            	  	                            		                            	  

	                            	  gSettingMore.refresh_menu();	// button text might change as we toggle
		                              break;	                            	  
	                              
	                              default:		                            
	                            	  break;		                            
	                        	  }
	        					        						                            
	                          
	                          gSettingMore.MenuStatus 	= kMenuStatus_none;
	                          gSettingMore.SelectedIndex	= 0;        
	                        
	                      }	                              
		        		
	        		
	        	}	        	
	        	break;
	        	
	        case kMENU_about:	// about menu	     
	        	if (gAboutMenu == null)
	        	{	        		

	        		gAboutMenu = new AboutMenu(gTransient);
	        		gAboutMenu.Initialize();
	        	}	        	
	        	else
	        	{
	        		gAboutMenu.Update();
	        	}	        	
	        	break;	        	
	        	
	        case kMENU_help:	// help
	        	if (gHelpMenu == null)
	        	{	        		
	        		gHelpMenu = new HelpMenu(gPersistant, gTransient);
	        		gHelpMenu.Initialize();
		        }	        	
	        	else
	        	{
	        		gHelpMenu.Update(ElapsedTime);	        		
	        	}	        	
	        	break;

	        default:
	        	break;
	        	
	        case kMENU_debug:	// Debug menu
	        	if (gDebugMenu == null)
	        	{
	        		gDebugMenu = new DebugMenu(gPersistant, gTransient);
	        		gDebugMenu.Initialize();
	        	}
	        	else
	        	{
	        		gDebugMenu.Update(ElapsedTime);
	                        		        		 
                    // Out of here. Process the results!
                    if(gDebugMenu.MenuStatus == kMenuStatus_selected)
                    {
                    	switch (gDebugMenu.SelectedIndex)
                    	{
                    	// Return to main menu
                    	case MenuItemChoice.Menu_Back:
                    		gPersistant.Menu	= kMENU_main;
                    		break;

                    	// Show debug rectangles
                    	case MenuItemChoice.Debug_Rect:
                    		gTransient.ShowDebugRect	=	!gTransient.ShowDebugRect;
                    		gDebugMenu.refresh_menu();
                    		break;

                    	// Start at stage 2
                    	case MenuItemChoice.Debug_Stage2: 	
                            gPersistant.Menu	= kMENU_none;
                            
                            // Put in the variables you need
                            gPersistant.Level 		= 1;
                            gPersistant.Stage 		= 2;
                            gPersistant.Score 		= 0;
                            gPersistant.Lives 		= 3;
                            gPersistant.eTime		= 0.0f;
                            
                            gTransient.LoadedOldGame	=	false;
                            // The debug start at stage 2 also sets gLoopStage.
                            gTransient.gLoopStage		=	true;
                            
                            // Main menu
                    		gMainMenu.RefreshMenu();
                            
                            StopAdds();   	           						                            
                            
                            if (gStage2 != null)
                            {
                            	gStage2	= null;                            	
                            }
                            
                    		break;	   
                    		
                    	// Start at Congratulations Page
                    	case MenuItemChoice.Debug_StageEnd:

	                        gPersistant.Menu	= kMENU_none;
                            
                            // Put in the variables you need
                            gPersistant.Level 		= 1;
                            gPersistant.Stage 		= 3;
                            gPersistant.Score 		= 201;
                            gPersistant.Lives 		= 2;
                            gPersistant.eTime		= 0.0f;
                            
                            gTransient.LoadedOldGame	=	false;
                            
                            // Main menu
                    		gMainMenu.RefreshMenu();
                            
                            StopAdds();   	           						                            
                            
                            if (gStageEnd != null)
                            {
                            	gStageEnd	= null;                            	
                            }
                            
                    		break;	                    		                    		    

                    	// Cycle the start level
                    	case MenuItemChoice.Debug_Level:
                    		gTransient.gDebugStartLevel++;
                    		// The debug start level cycles through 1 to kMAXLEVEL (8) and then
                    		// wraps to 1.
                    		if (gTransient.gDebugStartLevel > kMAXLEVEL)
                    		{
                    			gTransient.gDebugStartLevel = 1;
                    		}
                    		gDebugMenu.refresh_menu();
                    		break;
                    		
                    		
                    	default:
                    		break;	                    		                    		                    		                    		
                    	}
                    	
                        gDebugMenu.MenuStatus 	= kMenuStatus_none;
                        gDebugMenu.SelectedIndex	= 0;        
                        
                    }
	        	}			        	        	
	        	break;
	        	
	        case kMENU_dialogue:	// Dialogue Message
	        	if (gMyDialogue == null)
	        	{
	        		gMyDialogue = new MyDialogue(gPersistant, gTransient);
	        	}
	        	else
	        	{
		    		gMyDialogue.Update(ElapsedTime);
	        	}
	        	break;		        	
	        	
	        }  
	        
        }

        
		public void onSensorChanged(SensorEvent event) 
		{
			// Only accelerometer events are used. Any other sensor is ignored.
			if (event.sensor.getType() != Sensor.TYPE_ACCELEROMETER)
				return;
			
			/*
			 * record the accelerometer data and the event's timestamp.
			 * In this application, we need to
			 * take into account how the screen is rotated with respect to the
			 * sensors (which always return data in a coordinate space aligned
			 * to with the screen in its native orientation).
			 * Rotation is in degrees; values are scaled to units of gravity.
			 */

			switch (gTransient.Rotation ) 
			{
				case 0:
					gTransient.AccelX = -event.values[0] / 9.81f;
					gTransient.AccelY = event.values[1] / 9.81f;
					break;
				case 90:
					gTransient.AccelX = event.values[1] / 9.81f;
					gTransient.AccelY = event.values[0] / 9.81f;
					break;
				case 180:
					gTransient.AccelX = event.values[0] / 9.81f;
					gTransient.AccelY = -event.values[1] / 9.81f;
					break;
				case 270:
					gTransient.AccelX = -event.values[1] / 9.81f;
					gTransient.AccelY = -event.values[0] / 9.81f;
					break;
				
			}

			// The timestamp and the sample count are updated even when the rotation matches no
			// case.
			gTransient.AccelTimestamp = event.timestamp;
			gTransient.SampleCount++;
		}

		public void onAccuracyChanged(Sensor sensor, int accuracy) 
		{
		}
    	
    	
    }
    
    /**
     * Constructor. Set in XML
     * 
     * @param context
     * @param attrs
     */
    public GameView(Context context, AttributeSet attrs) 
    {
        super(context, attrs);
        
        gLastTimeStamp	=	System.nanoTime();   
        

        // register our interest in hearing about surface changes
        SurfaceHolder holder = getHolder();
        holder.addCallback(this);

        gViewContext 	= context;
        
        // Need to get the handler back to the parent to stop/start ads
        gViewHandler = new Handler()
        {
            public void handleMessage( Message m)
            {
                switch (m.what) 
                {
                case kVIEW_MSG_STOP_ADDS:
                	// Stop the advert
                	if (((AppyFrog)gTransient.ThisActivity).gAdHandler != null)
                	{                		
                		((AppyFrog)gTransient.ThisActivity).gAdHandler.PauseAd();
                	}
                    if (((AppyFrog)gTransient.ThisActivity).gAdview != null)
					{
                    	((AppyFrog)gTransient.ThisActivity).gAdview.setVisibility(View.GONE);
                    }
                    
                    
                	break;
                	
                case kVIEW_MSG_START_ADDS:
                	// Restart the advert
                	if (((AppyFrog)gTransient.ThisActivity).gAdHandler != null)
                	{                		
                		((AppyFrog)gTransient.ThisActivity).gAdHandler.DisplayAd();
                	}
                	
                    if (((AppyFrog)gTransient.ThisActivity).gAdview != null)
					{
                    	((AppyFrog)gTransient.ThisActivity).gAdview.setVisibility(View.VISIBLE);
                    }                    
                    
                    
                	break;     
                	
                case kVIEW_MSG_AD_SETTINGS:	// show ad settings screen
                	if (((AppyFrog)gTransient.ThisActivity).gAdHandler != null)
                	{                		
                		((AppyFrog)gTransient.ThisActivity).gAdHandler.showConsentForm();
                	}
                	
                	break;
                
                default:
                    break;  // do nothing
                }
                
            }       
        };  
        
        // create thread only; it's started in surfaceCreated()
        gThread = new GameThread(holder, context, gViewHandler);

        setFocusable(true); // make sure we get key events
        
    	// Res must be set before any dialogue is shown, because the reset query reads its text
    	// from it.
    	gTransient.Res = getResources();
    }
    
    
    public void Initialise()
    {
     	gThread.LoadSettings();		// load the settings	
     	
     	// If we have never been active. Run the help menu first 
        if (gSettings.FirstStartUp)		// first tiem in. Do this
        {
        	gPersistant.Menu		=	kMENU_help;
        	gPersistant.HelpPage	=	0;
        }     	
     	
        // Create the player object
        if (gTransient.Player == null)
        {        	
        	gTransient.Player = new Player(gPersistant, gTransient, gSettings);
        	gTransient.Player.Initialize(PlayerMovementType.none, Player.kSpriteType_None, 150, true);
          	gTransient.Player.LoadContent();        
        }
        
        // load audio
        LoadAudio(gViewContext);        
    }

    /**
     * Fetches the animation thread corresponding to this view.
     * 
     * @return the animation thread
     */
    public GameThread getThread() 
    {
        return gThread;
    }


    @Override 
    public boolean onTouchEvent(MotionEvent event) 
    {
        
        final int action = event.getAction();
        final int numPoints = event.getPointerCount();

        // loop through all pointers. We want the union of all
        for (int i = 0; i < numPoints; i++) 
        {
            // ACTION_MASK removes the pointer index bits, so ACTION_POINTER_UP compares equal no
            // matter which finger lifted.
            switch (action & MotionEvent.ACTION_MASK)
            {
            case MotionEvent.ACTION_DOWN:

                // Every pointer in the event overwrites the tracked id, so the last one in the
                // loop is the one that is tracked.
                gTransient.touch_PID	 		=	event.getPointerId(i);
            	
            	gTransient.touch_down_X			= event.getX(i);
            	gTransient.touch_down_Y			= event.getY(i);
            	gTransient.touch_down_EventTime	= event.getEventTime();
            	
            	gTransient.touch_up_X			= gTransient.touch_down_X;
            	gTransient.touch_up_Y			= gTransient.touch_down_Y;
            	gTransient.touch_down 			= true;
                
                break;
                
            case MotionEvent.ACTION_MOVE:
            	// If we get a move with the same pointer ID then come here
            	if (event.getPointerId(i) == gTransient.touch_PID)
            	{
	            	gTransient.touch_move_X			= event.getX(i);
	            	gTransient.touch_move_Y			= event.getY(i);
	            	gTransient.touch_move_EventTime	= event.getEventTime();
	            	
	            	gTransient.touch_up_X			= gTransient.touch_move_X;
	            	gTransient.touch_up_Y			= gTransient.touch_move_Y;
	            	gTransient.touch_move 			= true;
            	}
                break;
                
            case MotionEvent.ACTION_CANCEL:
            	// Gesture cancelled. Treat as released
            	gTransient.touch_up_X			= event.getX(i);
            	gTransient.touch_up_Y			= event.getY(i);
            	gTransient.touch_up_EventTime	= event.getEventTime();
            	gTransient.touch_up				= true;
            	break;
                
            case MotionEvent.ACTION_UP:
            	// If the tracked pointer is released then come here
            case MotionEvent.ACTION_POINTER_UP:
            	// A release is recorded only when the pointer that lifted has the tracked id.
            	// touch_PID -1 then means no touch is active.
            	if (event.getPointerId(i) == gTransient.touch_PID && i == event.getActionIndex())
            	{
	            	gTransient.touch_up_X			= event.getX(i);
	            	gTransient.touch_up_Y			= event.getY(i);
	            	gTransient.touch_PID	 		=	-1;	// touch no longer active
	            	gTransient.touch_up_EventTime	= event.getEventTime();
	            	gTransient.touch_up				= true;
            	}
            	break;
            
            default:
                break;
            }	            
                
         } // next pointer for multi-touch       
        
        
        
        // Every touch event is reported as consumed.
        return true;

    }
      
    /*
     * Callback invoked when a key is pressed
     * 
     * Bit misnamed, but it handles all the button stuff. Not just keyboard
     * @see android.view.View#onKeyDown(int, android.os.KeyEvent)
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) 
    {
        final int SDKVersion = Integer.parseInt( Build.VERSION.SDK);          	
       
        // Below SDK level 5, back is handled here. The repeat check makes a held key act only
        // once. From level 5 up, the activity's back handling is expected to call onBackPressed.
        if (SDKVersion < 5) 
        {
        	// Old way. 
            switch( keyCode )
	        { 
	        case KeyEvent.KEYCODE_BACK:            	  
		        if( event.getRepeatCount() == 0 )
		            return gThread.onBackPressed();   
	            break;
	        }
        }
        
        // Back also reaches doKeyDown, which consumes it without acting on it.
        return gThread.doKeyDown(keyCode, event);
    }

    
    /*
     * Callback invoked when a key is released
     * 
     */
    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) 
    {
    	return gThread.doKeyUp(keyCode, event);    	    
    }
    
    /**
     * Standard window-focus override. Notice focus lost so we can pause on
     * focus lost. e.g. user swithes to another app.
     * 
     * @param hasWindowFocus
     */
    @Override
    public void onWindowFocusChanged(boolean hasWindowFocus) 
    {
    	if (!hasWindowFocus) 
    	{
            getThread().pause();
        }
        else
        {
        	// Regaining focus passes false, so no stage is restarted here.
        	getThread().doStart(false);
        }

    }

    /* Callback invoked when the surface dimensions change. */
    public void surfaceChanged(SurfaceHolder holder, int format, int width,
            int height) 
    {
        gThread.setSurfaceSize(width, height);
    }

    /*
     *
     * Callback invoked when the Surface has been created and is ready to be
     * used.
     */
    public void surfaceCreated(SurfaceHolder holder) 
    {
     	boolean rebuild	=	false;
     	
     	// if the thread has exited. Its now been killed and we need to recreate it
        if (gThread.getState() == Thread.State.TERMINATED)
        {
	        gThread = new GameThread(getHolder(), gViewContext, gViewHandler);
	        rebuild	=	true;
        }
        
        // start the thread here so that we don't busy-wait in run()
        // waiting for the surface to be created
        gThread.setRunning(true);
        
        try 
        {
        	// If the thread is already running, start throws. That is caught so the existing
        	// thread keeps going.
        	gThread.start();
        } catch (IllegalThreadStateException e) 
        {
            // Do not crash when user clicks Home then activates from recent tasks. The thread has already been started
        }   
        
        gThread.doStart(rebuild);              
    }

    /*
     * Callback invoked when the Surface has been destroyed and must no longer
     * be touched. WARNING: after this method returns, the Surface/Canvas must
     * never be touched again!
     */
    public void surfaceDestroyed(SurfaceHolder holder) 
    {
     	// we have to tell thread to shut down & wait for it to finish, or else
        // it might touch the Surface after we return and explode
        boolean retry = true;
        // The loop must stop and be joined before this returns, because the surface cannot be used
        // after it. Interrupts just retry the join.
        gThread.setRunning(false);
        while (retry) 
        {
            try 
            {
            	gThread.join();
                retry = false;
            } 
            catch (InterruptedException e) 
            {
            	
            }
        }
    }

    public void LoadAudio(Context context)
    {
    	
    	// Sound effects
    	if (gTransient.sound_splash == null)
    	{
    		gTransient.sound_splash = MediaPlayer.create(context, R.raw.splash);
    	}
	    	
    	
		// Frog jump sound	
		if (gTransient.sound_jump == null)
		{
			gTransient.sound_jump = MediaPlayer.create(context, R.raw.frog);
		} 
		
		// Frog tongue sound	
		if (gTransient.sound_tongue == null)
		{
			gTransient.sound_tongue = MediaPlayer.create(context, R.raw.tflick);
		} 		
		
		if (gTransient.sound_beesting == null)
		{
			gTransient.sound_beesting = MediaPlayer.create(context, R.raw.beesting);
		}   		
			
		if (gTransient.sound_buzz == null)
		{
			gTransient.sound_buzz = MediaPlayer.create(context, R.raw.buzz);
		}   		
		
		if (gTransient.sound_levelend == null)
		{
			gTransient.sound_levelend = MediaPlayer.create(context, R.raw.harp);
		}
		
		if (gTransient.sound_tick == null)
		{
			gTransient.sound_tick = MediaPlayer.create(context, R.raw.tick);
			// The tick sound loops until it is paused, and pause also rewinds it.
			gTransient.sound_tick.setLooping(true);
		}	
		
		if (gTransient.sound_bonuslife == null)
		{
			gTransient.sound_bonuslife = MediaPlayer.create(context, R.raw.bonuslife);
		}     		
    	
    }    
    
    void SaveGameToFile()
    {
    	// The stage saved depends on the stage of the saved copy, not the live one.
    	if (gTransient.LoadedOldGame)
    	{
        	if (gSavedGame.Stage == 1)
        	{
        		gStage1.SaveStageToFile(((AppyFrog)gTransient.ThisActivity).GetSharedPrefObj());
        	}
        	else if (gSavedGame.Stage == 2)
        	{
        		gStage2.SaveStageToFile(((AppyFrog)gTransient.ThisActivity).GetSharedPrefObj());        		
        	}    
    	}
    }
    
    /**
     * Reset the stored settings to their defaults
     */
    void DefaultSettings()
    {
    	// Clear file store first;
    	((AppyFrog)gTransient.ThisActivity).ClearSettings();

    	if (gSettings != null)
    	{        		

    		// These defaults must stay the same as the fallback values in LoadSettings.
    		gSettings.FirstStartUp		= true;
    		gSettings.SFXVolume			= AppyFrog.kDefaultVolume;
	     	((AppyFrog)gTransient.ThisActivity).SetMediaVolumeLevel(gSettings.SFXVolume);
    		gSettings.HiScore			= 0;      
    		gSettings.AccJumping		= true;
    	}	
    }

}
