/*
 * Holds the game-wide state kept across restarts: stage, current menu, level, score, lives, help
 * page and several stage and object values, plus a PlayerPersistant for the player. SaveSettings
 * and LoadSettings move these values through SharedPreferences, then pass the same editor or
 * preferences on to the player object. CopyFrom duplicates another instance field by field. Player
 * is a public field that other code could set to null, so each method recreates it before use.
 */
package com.elralin.appyfrog;

import android.content.SharedPreferences;

public class Persistant
{
	public static final boolean FUNCDEBUG = false;
	public static final String TAG = Const.TAG;
	
	// these values must be saved and loaded
	public static final String kStage = "stage";
	public static final String kMenu = "menu";
	public static final String kLevel = "level";
	public static final String kScore = "score";
	public static final String kLives = "lives";
	public static final String kpStage = "pstage";
	public static final String kpTransT = "ptranst";
	public static final String kalpha = "alpha";
	public static final String kOnObject = "onobject";
    public static final String knumObjects = "numobjects";
    public static final String keTime = "etime";
	public static final String kHelpPage = "helpp";
	
	public int Stage = 0;
	/**
	 * Holds GameView.kMENU_dialogue while a MyDialogue is shown.
	 */
	public int Menu = GameView.kMENU_main;
	public int Level = 1;
	public int Score = 0;
	public int Lives = 3;
	public int pStage = 0;
	public double pTransT = 0;
	public float alpha = 1;
	public int OnObject=-1;
    public int numObjects=0;
    public float eTime=0;

    public int HelpPage=0;
	
	public PlayerPersistant Player;
	
	
	public Persistant()
	{
		if (Player==null)
			Player = new PlayerPersistant();		
	}
	
	/**
	 * Copies values rather than references: this instance keeps its own Player object and
	 * overwrites its fields. CumLDy and TotalDy are not copied, so they keep this instance's
	 * values. A null src.Player leaves this player unchanged.
	 */
	public void CopyFrom(Persistant src)
	{
		Stage = src.Stage;
		Menu = src.Menu;
		Level = src.Level;
		Score = src.Score;
		Lives = src.Lives;
		pStage = src.pStage;
		pTransT = src.pTransT;
		alpha = src.alpha;
		OnObject = src.OnObject;
	    numObjects=src.numObjects;
    	eTime = src.eTime;
		HelpPage = src.HelpPage;
		
		if (Player==null)
			Player = new PlayerPersistant();
		
		if (null != src.Player)
		{
			Player.Size = src.Player.Size;
			Player.Perspective = src.Player.Perspective;
			Player.ElapsedTime = src.Player.ElapsedTime;
			Player.FrameTime = src.Player.FrameTime;
			Player.FrameStart = src.Player.FrameStart;
			Player.FrameEnd = src.Player.FrameEnd;
			Player.CurrentFrame = src.Player.CurrentFrame;
			Player.FrameInc = src.Player.FrameInc;
			Player.Active = src.Player.Active;
			Player.Looping = src.Player.Looping;
			Player.PlayerPositionX = src.Player.PlayerPositionX;
			Player.PlayerPositionY = src.Player.PlayerPositionY;
			Player.PlayerVelocityX = src.Player.PlayerVelocityX;
			Player.PlayerVelocityY = src.Player.PlayerVelocityY;
			Player.CumDy = src.Player.CumDy;
			Player.Rotation = src.Player.Rotation;
			Player.PlayerStatus = src.Player.PlayerStatus;
			Player.LastPlayerStatus = src.Player.LastPlayerStatus;
			Player.SpriteType = src.Player.SpriteType;
			Player.FrameWidth = src.Player.FrameWidth;
		}
	}
	
	/**
	 * Only stages values in the editor; nothing is stored until the editor is committed or
	 * applied. Menu is saved as it stands, so saving while a dialogue is open stores the dialogue
	 * menu id.
	 */
	public void SaveSettings(SharedPreferences.Editor editor)
	{	
		editor.putInt(kStage, Stage);
		editor.putInt(kMenu, Menu);
		editor.putInt(kLevel, Level);
		editor.putInt(kScore, Score);
		editor.putInt(kLives, Lives);
		editor.putInt(kpStage, pStage);
		// Narrowed to float because SharedPreferences has no double type, so some precision is
		// lost on a save and load.
		editor.putFloat(kpTransT, (float) pTransT);
		editor.putFloat(kalpha, alpha);
		editor.putInt(kOnObject, OnObject);
        editor.putInt(knumObjects, numObjects);
        editor.putFloat(keTime, eTime);
		editor.putInt(kHelpPage, HelpPage);

		if (Player==null)
			Player = new PlayerPersistant();
		
		Player.SaveSettings(editor);
	}
	
	/**
	 * Absent keys fall back to Menu main, Level 0, Lives 3, alpha 1, OnObject -1, HelpPage 1, and
	 * 0 for everything else.
	 */
	public void LoadSettings(SharedPreferences Prefs)
	{
		Stage = Prefs.getInt(kStage, 0);
		Menu = Prefs.getInt(kMenu, GameView.kMENU_main);
		Level = Prefs.getInt(kLevel, 0);
		Score = Prefs.getInt(kScore, 0);
		Lives = Prefs.getInt(kLives, 3);
		pStage = Prefs.getInt(kpStage, 0);
		pTransT = Prefs.getFloat(kpTransT, 0);
		alpha = Prefs.getFloat(kalpha, 1);
		OnObject = Prefs.getInt(kOnObject, -1);
        numObjects = Prefs.getInt(knumObjects, 0);
        eTime =  Prefs.getFloat(keTime, 0);
		HelpPage = Prefs.getInt(kHelpPage, 1);

		if (Player==null)
			Player = new PlayerPersistant();
		
		Player.LoadSettings(Prefs);
	}
}
