/*
 * Holds one game object's position, motion, animation frame, size and rotation state, and saves or
 * restores part of it through SharedPreferences. Every key is the caller's KeyRef followed by a
 * short suffix, so several objects can share one preferences file. SaveSettings writes 13 fields
 * and LoadSettings reads the same 13; all other fields keep whatever values they already had.
 */
package com.elralin.appyfrog;

import android.content.SharedPreferences;
import android.graphics.Rect;

import java.io.Serializable;

public class ObjectPersistant implements Serializable
{
	private static final long serialVersionUID = 1L;
	//references
	public Rect WorldRectangle;
	
	/**
	 * Key suffixes: a KeyRef of "obj2" stores PositionX under "obj2posx". Each object therefore
	 * needs its own KeyRef to keep its entries apart.
	 */
	public static final String kPositionX = "posx";
	public static final String kPositionY = "posy";
	public static final String kdx_last = "dxlast";
	public static final String kdy_last = "dylast";
	public static final String kElapsedTime = "etime";
	public static final String kFrameStart = "fstart";
	public static final String kFrameEnd = "fend";
	public static final String kCurrentFrame = "curf";
	public static final String kFrameInc = "finc";
	public static final String kActive = "act";
	public static final String kLooping = "loop";
	public static final String kRotation = "prot";
	public static final String kSize = "size";
		
	public float PositionX, PositionY;
	public float VelocityX, VelocityY;
	public float LastPositionX, LastPositionY;
	public int ElapsedTime,FrameTime;
	public int FrameStart, FrameEnd, CurrentFrame, FrameInc;
	public boolean Active, Looping;
	public boolean MirrorX,MirrorY;	
	public float OriginalSize, Size, dSize, Damage;
	public float dx_last,dy_last;
	public float Rotation, RotationSpeed,LastRotation;
	public int ImageFile;
	public int FrameWidth;
	public int Xmovement,Ymovement;

	/**
	 * Fresh-object defaults: Size and OriginalSize 1, FrameTime 500, all other numbers zero and
	 * both flag pairs false.
	 */
	public ObjectPersistant()
	{
		PositionX = PositionY = 0;
		LastPositionX = LastPositionY = 0;
		VelocityX = VelocityY = 0;
		OriginalSize = 1;
		Size = 1;
		dSize = Damage = 0;
		ElapsedTime = 0;
		FrameTime = 500;
		FrameStart = FrameEnd = CurrentFrame = FrameInc = 0;
		Active = Looping = false;
		MirrorX = MirrorY = false;
		dx_last = dy_last = Rotation = 0;
		RotationSpeed = 0;
		LastRotation = 0;
		ImageFile = 0;
		FrameWidth = 0;
		Xmovement = Ymovement = 0;
	}

	/**
	 * Only stages values in the editor; nothing reaches storage until the caller commits or
	 * applies it. Each key must be read back with the getter matching the type it was written
	 * with.
	 */
	public void SaveSettings(SharedPreferences.Editor editor, String KeyRef)
	{
		editor.putFloat(KeyRef + kPositionX, PositionX);
		editor.putFloat(KeyRef + kPositionY, PositionY);
		editor.putInt(KeyRef + kElapsedTime, ElapsedTime);
		editor.putInt(KeyRef + kFrameStart, FrameStart);
		editor.putInt(KeyRef + kFrameEnd, FrameEnd );
		editor.putInt(KeyRef + kCurrentFrame, CurrentFrame);
		editor.putInt(KeyRef + kFrameInc, FrameInc);
		editor.putBoolean(KeyRef + kActive, Active);
		editor.putBoolean(KeyRef + kLooping, Looping);		
		editor.putFloat(KeyRef + kSize, Size);		
		editor.putFloat(KeyRef + kdx_last, dx_last);
		editor.putFloat(KeyRef + kdy_last, dy_last);		
		editor.putFloat(KeyRef + kRotation, Rotation);		
	}
	
	/**
	 * Missing keys fall back to the constructor's values for these fields (Size 1, the rest 0 or
	 * false), so loading with no saved data matches a freshly built object.
	 */
	public void LoadSettings(SharedPreferences Prefs, String KeyRef)
	{	
		//Get the values
		PositionX = Prefs.getFloat(KeyRef + kPositionX, 0);
		PositionY = Prefs.getFloat(KeyRef + kPositionY, 0);
		ElapsedTime = Prefs.getInt(KeyRef + kElapsedTime, 0);
		FrameStart = Prefs.getInt(KeyRef + kFrameStart, 0);
		FrameEnd = Prefs.getInt(KeyRef + kFrameEnd, 0);
		CurrentFrame = Prefs.getInt(KeyRef + kCurrentFrame, 0);
		FrameInc = Prefs.getInt(KeyRef + kFrameInc, 0);
        Active = Prefs.getBoolean(KeyRef + kActive, false);
        Looping = Prefs.getBoolean(KeyRef + kLooping, false);
        Size = Prefs.getFloat(KeyRef + kSize, 1);
		dx_last = Prefs.getFloat(KeyRef + kdx_last, 0);
		dy_last = Prefs.getFloat(KeyRef + kdy_last, 0);
        Rotation = Prefs.getFloat(KeyRef + kRotation, 0);
	}		
}
