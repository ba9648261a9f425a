/*
 * Integer command codes that each menu entry carries, as passed to AddMenuEntry and stored in
 * MenuEntry.gCommand. Entries that share a code, such as both labels for the sound toggle, produce
 * the same command.
 */
package com.elralin.appyfrog;

class MenuItemChoice
{
	// The following defintions refer to a menu Command 
	// They should be unique
	public static final int none = 0;
    public static final int LoadSavedGame = 1;
    public static final int NewGame = 2;
    public static final int More = 3;
    public static final int Settings = 4;
    public static final int Settings_clear = 5;
    public static final int Settings_SFXvolume = 6;
    public static final int BuyGame = 7;
    public static final int Exit = 8;
    public static final int Practice = 9;
    public static final int About = 10;
    public static final int Help = 11;
    public static final int elralin = 12;
    public static final int Settings_jump = 13;
    public static final int Rating = 14;
    public static final int AdSettings = 15;
    public static final int Back = 16;
    /**
     * Debug commands sit at 900 and above, and Menu_Back at 99, apart from the 0 to 16 range.
     */
    public static final int Debug=900;
    public static final int Debug_Rect=901;
    public static final int Debug_Stage2 = 902;
    public static final int Debug_StageEnd = 903;
    public static final int Debug_Level = 904;
    public static final int Menu_Back=99;
}
