/*
 * Holds four player settings as public mutable fields, each paired with a string constant that
 * names it.
 */
package com.elralin.appyfrog;

public class GameSettings {
	public float SFXVolume;
	public int HiScore;
	public boolean FirstStartUp;
	public boolean AccJumping;

	public static final String kSFXVolume = "SFXVolume";
	public static final String kHiScore = "HiScore";
	public static final String kFirstStartUp = "FirstStartUp";
	public static final String kAccJumping = "AccJumping";

	/**
	 * Each argument is stored unchanged, so callers supply the defaults; nothing limits the
	 * volume's range.
	 */
	public GameSettings( float sfxDef, int HiScoreDef, boolean FirstStartUpDef, boolean AccJumpingDef ) {
		SFXVolume = sfxDef;
		HiScore = HiScoreDef;
		FirstStartUp = FirstStartUpDef;
		AccJumping = AccJumpingDef;
	}
}
