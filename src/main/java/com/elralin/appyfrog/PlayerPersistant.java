/*
 * Holds the player's size, perspective, animation frame state, position, velocity, CumDy, CumLDy
 * and TotalDy values, rotation, status and sprite type, and saves or loads them through
 * SharedPreferences. The keys are fixed and mostly start with "p", and they sit beside
 * Persistant's keys in the same file. SaveSettings writes every field and LoadSettings reads every
 * field back. Each load default equals the constructor's starting value, so loading with no saved
 * data gives a freshly constructed player.
 */
package com.elralin.appyfrog;

import android.content.SharedPreferences;

// player
public class PlayerPersistant
{
	public static final String kSize = "psize";
	public static final String kPerspective = "pper";
	public static final String kElapsedTime = "petime";
	public static final String kFrameTime = "pftime";
	public static final String kFrameStart = "pfstart";
	public static final String kFrameEnd = "pfend";
	public static final String kCurrentFrame = "pcurf";
	public static final String kFrameInc = "pfinc";
	public static final String kActive = "pact";
	public static final String kLooping = "ploop";
	public static final String kPlayerPositionX = "pposx";
	public static final String kPlayerPositionY = "pposy";
	public static final String kPlayerVelocityX = "pvelx";
	public static final String kPlayerVelocityY = "pvely";
	public static final String kCumDy = "cumdy";
	public static final String kCumLDy = "cumldy";
	/**
	 * Same text as ObjectPersistant.kRotation; that class prepends its KeyRef to every key it
	 * writes.
	 */
	public static final String kRotation = "prot";
	public static final String kPlayerStatus = "pstat";
	public static final String kLastPlayerStatus = "plstat";
	public static final String kSpriteType = "psprite";
	public static final String kFrameWidth = "pfwidth";
	public static final String kTotalDy = "totaldy";

	public float Size, Perspective;
	public int ElapsedTime,FrameTime;
	public int FrameStart, FrameEnd, CurrentFrame, FrameInc;
	public boolean Active, Looping;
	public float PlayerPositionX, PlayerPositionY;
	public float PlayerVelocityX, PlayerVelocityY;
	public float CumDy, CumLDy, Rotation, TotalDy;
	public int PlayerStatus, LastPlayerStatus;
	public int SpriteType;
	public int FrameWidth;
	
	/**
	 * Starting values: Size and Perspective 1, FrameTime 40, FrameEnd 2, FrameInc 1, everything
	 * else 0 or false. LoadSettings repeats these numbers as its defaults, so the two must be
	 * changed together.
	 */
	public PlayerPersistant()
	{
		Size = 1;
		Perspective = 1; 
		ElapsedTime = 0;	
		FrameTime = 40;
		FrameStart = 0;
		FrameEnd = 2;
		CurrentFrame = 0;
		FrameInc = 1;
		Active = Looping = false;
		PlayerPositionX = PlayerPositionY = 0;
		PlayerVelocityX = PlayerVelocityY = 0;
		CumDy = CumLDy = Rotation = 0;
		PlayerStatus = LastPlayerStatus = 0;
		SpriteType = 0;
		FrameWidth = 0;	
		TotalDy = 0;
	}
	
	/**
	 * Stages 22 entries in the editor without committing it; the caller decides when to commit or
	 * apply. Float fields use putFloat and int fields use putInt, and each key must be read with
	 * the matching getter, because SharedPreferences throws ClassCastException on a type mismatch.
	 */
	public void SaveSettings(SharedPreferences.Editor editor)
	{	
		editor.putFloat(kSize, Size);
		editor.putFloat(kPerspective, Perspective);
		editor.putInt(kElapsedTime, ElapsedTime);
		editor.putInt(kFrameTime, FrameTime);
		editor.putInt(kFrameStart, FrameStart);
		editor.putInt(kFrameEnd, FrameEnd );
		editor.putInt(kCurrentFrame, CurrentFrame);
		editor.putInt(kFrameInc, FrameInc);
		editor.putBoolean(kActive, Active);
		editor.putBoolean(kLooping, Looping);
		editor.putFloat(kPlayerPositionX, PlayerPositionX);
		editor.putFloat(kPlayerPositionY, PlayerPositionY);
		editor.putFloat(kPlayerVelocityX, PlayerVelocityX);
		editor.putFloat(kPlayerVelocityY, PlayerVelocityY);
		editor.putFloat(kCumDy, CumDy);
		editor.putFloat(kCumLDy, CumLDy);
		editor.putFloat(kRotation, Rotation);
		editor.putInt(kPlayerStatus, PlayerStatus);
		editor.putInt(kLastPlayerStatus, LastPlayerStatus);
		editor.putInt(kSpriteType, SpriteType);
		editor.putInt(kFrameWidth, FrameWidth);	
		editor.putFloat(kTotalDy, TotalDy);
	}
	
	/**
	 * Overwrites every field from the preferences; any key that is missing yields the
	 * constructor's starting value for that field.
	 */
	public void LoadSettings(SharedPreferences Prefs)
	{	
		Size = Prefs.getFloat(kSize, 1);
		Perspective = Prefs.getFloat(kPerspective, 1);
		ElapsedTime = Prefs.getInt(kElapsedTime, 0);
		FrameTime = Prefs.getInt(kFrameTime, 40);
		FrameStart = Prefs.getInt(kFrameStart, 0);
		FrameEnd = Prefs.getInt(kFrameEnd, 2);
		CurrentFrame = Prefs.getInt(kCurrentFrame, 0);
		FrameInc = Prefs.getInt(kFrameInc, 1);
		Active = Prefs.getBoolean(kActive, false);
		Looping = Prefs.getBoolean(kLooping, false);
		PlayerPositionX = Prefs.getFloat(kPlayerPositionX, 0);
		PlayerPositionY = Prefs.getFloat(kPlayerPositionY, 0);
		PlayerVelocityX = Prefs.getFloat(kPlayerVelocityX, 0);
		PlayerVelocityY = Prefs.getFloat(kPlayerVelocityY, 0);
		CumDy = Prefs.getFloat(kCumDy, 0);
		CumLDy = Prefs.getFloat(kCumLDy, 0);
		Rotation = Prefs.getFloat(kRotation, 0);
		PlayerStatus = Prefs.getInt(kPlayerStatus, 0);
		LastPlayerStatus = Prefs.getInt(kLastPlayerStatus, 0);
		SpriteType = Prefs.getInt(kSpriteType, 0);
		FrameWidth = Prefs.getInt(kFrameWidth, 0);
		TotalDy = Prefs.getFloat(kTotalDy, 0);
	}
}
