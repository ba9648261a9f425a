/*
 * Defines the player's status codes as int constants 0 to 13 and maps a code to a readable name.
 * Stage1 compares the player's status against these codes (dead, landed, jumping) and sets
 * drowning itself.
 */
package com.elralin.appyfrog;

class PlayerStatus {
	public static final int none		=  0;
	public static final int normal		=  1;
	public static final int jumping		=  2;
	public static final int landing		=  3;
	public static final int landed		=  4;
	public static final int drowning	=  5;
	
	public static final int splat		=  6;
	public static final int flycatching_out  =  7;
	public static final int flycatching_in   =  8;
	public static final int flycaught        =  9;
	public static final int beecaught        = 10;
	public static final int dead_bee         = 11;
	/**
	 * Stage1 treats this code specially: Update only calls handle_dead and Draw only draws the
	 * base stage.
	 */
	public static final int dead             = 12;
	
	public static final int bonuslifecaught  = 13;
	
	
	
	/**
	 * Maps a code to its name through the switch; any value without a case, including negative or
	 * larger numbers, keeps the default "unknown".
	 */
	public static String StatusToString(int pPlayerStatus) {
		String tString = "unknown";
		switch (pPlayerStatus) {
		case none:
			tString = "none";
			break;
		case normal:
			tString = "normal";
			break;
		case jumping:
			tString = "jumping";
			break;
		case landing:
			tString = "landing";
			break;
		case landed:
			tString = "landed";
			break;
		case drowning:
			tString = "drowning";
			break;
		case splat:
			tString = "splat";
			break;
		case flycatching_out:
			tString = "flycatching_out";
			break;
		case flycatching_in:
			tString = "flycatching_in";
			break;
		case flycaught:
			tString = "flycaught";
			break;
		case beecaught:
			tString = "beecaught";
			break;
		case dead_bee:
			tString = "dead_bee";
			break;
		case dead:
			tString = "dead";
			break;
		default:
			// do nothing
			break;
		}
		return tString;
	}
}
