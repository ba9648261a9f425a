/*
 * Builds a five-entry menu over the whole game area from string resources, and runs Update and
 * Draw only while gActive is set. Initialize loads the sky bitmap if it is missing and sets up the
 * base menu with a red title. refresh_menu then rebuilds the entries so their labels show the
 * current debug settings, such as the rectangle toggle and the start level.
 */
package com.elralin.appyfrog;

import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;

/**
 * Debug options menu over the sky background. The Debug_ commands and Menu_Back come back
 * through SelectedIndex for the caller to act on.
 */
public class DebugMenu extends BaseMenu
{
    public static final String TAG = Const.TAG;
    
    /**
     * Matches the five AddMenuEntry calls in refresh_menu; with the title this gives bands of
     * GameHeight / 6.
     */
    public static final int    kNUM_MENU_ITEMS = 5;


    Rect gBackgroundRect;
    
	public DebugMenu(Persistant _persistant, Transient _transient) {
	    super(_persistant, _transient);
	    // Stays inactive until Initialize, so Update and Draw do nothing before it.
	    gActive = false;
	}
	
	
	public void Initialize()
	{

       if (gTransient.SkyBackground_Texture == null)
	          gTransient.SkyBackground_Texture = BitmapFactory.decodeResource(gTransient.Res, R.drawable.background);
	    
       if (gBackgroundRect == null)
	          gBackgroundRect = new Rect(0,0,gTransient.GameWidth,gTransient.GameHeight);
	    
	    super.Initialize(gTransient.Res.getString(R.string.menutitle_debug), 
	                Color.RED, 
	                gBackgroundRect, kNUM_MENU_ITEMS);

	    refresh_menu();

	}
	
	public void refresh_menu()
	{
	       
        // gActive is off while the entries are re-added from slot 0 and turned back on once all
        // five are in place.
        gActive = false;     
	       
	    super.Clear();	    
	    if (gTransient.ShowDebugRect)
	        super.AddMenuEntry(gTransient.Res.getString(R.string.debugmenu_rect_on), MenuItemChoice.Debug_Rect, Color.YELLOW);
	    else
	        super.AddMenuEntry(gTransient.Res.getString(R.string.debugmenu_rect_off), MenuItemChoice.Debug_Rect, Color.YELLOW);
	        
	    super.AddMenuEntry(gTransient.Res.getString(R.string.debugmenu_stage2), MenuItemChoice.Debug_Stage2, Color.YELLOW);
	    super.AddMenuEntry(gTransient.Res.getString(R.string.debugmenu_startlevel) + " " + String.valueOf(gTransient.gDebugStartLevel), MenuItemChoice.Debug_Level, Color.YELLOW);

	    super.AddMenuEntry(gTransient.Res.getString(R.string.debugmenu_stageend), MenuItemChoice.Debug_StageEnd, Color.YELLOW);
        super.AddMenuEntry(".." + gTransient.Res.getString(R.string.menu_back), MenuItemChoice.Menu_Back, Color.RED);
        
        gActive = true;
	}
	public void Update(float elapsed) 
	{   
	    
	    if (!gActive) return;

	    super.Update(elapsed);
	    
	}
	
	public void Draw(Canvas canvas) 
	{
	    
	    if (!gActive) return;

        // The full-screen sky is drawn first so the title and entries appear over it.
        canvas.drawBitmap(gTransient.SkyBackground_Texture, null, gBackgroundRect, null);

	    super.Draw(canvas);
	 
	}

}
