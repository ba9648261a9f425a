package com.elralin.appyfrog;

import android.app.Activity;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Paint;
import android.graphics.Point;
import android.media.MediaPlayer;

public class Transient {

/* Android Resources */
Resources 		Res;
/**
 * StageEnd casts this to AppyFrog, so when set it must be that activity.
 */
Activity	ThisActivity;

/* Graphics */
public Bitmap[] 	ObjBMP = new Bitmap[30];
public String[]  	ObjBMP_string = new String [30];
/**
 * Pixel offset that the stages use for drawing text shadows.
 */
public Point gShadowDelta = new Point(2,2);

Bitmap 	SkyBackground_Texture;
Bitmap 	Info_Texture;
Bitmap 	Dead_Texture;
Bitmap 	Grass_Texture;
Bitmap 	Score_Texture;
Bitmap 	Life_Texture;

/* Phone Position */
public int				ScreenWidth = 480;		// x size of screen
/**
 * These defaults are the WVGA design size. Stages derive their layout from GameWidth and
 * GameHeight.
 */
public int				ScreenHeight = 800;		// y size of total screen
public int				GameWidth = 480;		// x size of game area (main screen minus borders)
public int				GameHeight = 800;		// y size of game area (main screen minus borders)
public int				Rotation = 0;			// screen rotation
public int 				PlayAreaOffsetY = 0;
/**
 * StageEnd puts its ground line this far above the bottom of the game area.
 */
public int 				GameInfoHeight = 70;
public int 				EndZoneHeight = 60;
public int 				StartZoneHeight = 100;

public int				Border = 0;				// border round game screen

/* Scale and Density */
public float 			scale_from_wvga = 1; 	// WVGA is the design size for the game
public float			BitmapScale = 1;		// amount to scale bitmaps
public float 			Density = 1;

/* Music and Sound */
MediaPlayer sound_levelend;
MediaPlayer sound_splash;
MediaPlayer sound_jump;
MediaPlayer sound_buzz;
MediaPlayer sound_bonuslife;
MediaPlayer sound_beesting;
MediaPlayer sound_tick;
MediaPlayer sound_tongue;

/* Player */
public Player  			Player;
public int 				DeadFrameCount = 0; 	// update frames after dead for flash
public float 			bonusscore = 0;	

public boolean LoadedOldGame = false;
public static final String kLoadedOldGame = "oldgame";

// sensor
public float dy;
public long AccelTimestamp;
public float AccelX, AccelY, LastAccelY, LastAccelX;
public int SampleCount;

// touch input
int touch_Action = -1;
/**
 * touch_up is set on release and cleared by the stage that handles it.
 */
boolean touch_down = false, touch_up = false, touch_move = false;
int touch_PID = -1;
long touch_up_EventTime = 0, touch_down_EventTime = 0, touch_move_EventTime = 0;
float touch_down_X = 0, touch_down_Y = 0, touch_move_X = 0, touch_move_Y = 0, touch_up_X = 0, touch_up_Y = 0;
float last_touch_X = 0, last_touch_Y = 0;

boolean show_adds = true;
int AddHeight = 50;

public boolean			ShowDebugRect = false;
public Paint			DebugRectPaint = new Paint();

public boolean Debug_RotAClk = false;
public boolean Debug_RotClk = false;
public boolean Debug_Jump = false;
public int gDebugStartLevel = 1;
public boolean gLoopStage = false;

	public Transient()
	{

	}
}
