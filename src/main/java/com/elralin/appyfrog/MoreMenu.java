/*
 * Shows the secondary options screen over the shared sky background. Initialize creates the area
 * once, trims it for an ad banner, sets up the base menu and builds the entries. refresh_menu
 * reads the current media volume from the activity and writes it into the settings. The sound and
 * jump entries show one of two labels according to the current state. gActive gates Update and
 * Draw, and it is false during a rebuild.
 */
package com.elralin.appyfrog;

import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;

public class MoreMenu extends BaseMenu
{
	
    public static final String TAG = Const.TAG;
    
	public static final int kNUM_MENU_ITEMS = 7;
	Rect gBackgroundRect;	
	GameSettings gSettings;
	
    public MoreMenu( Persistant persistant, Transient trans, GameSettings settings )
    {
    	super(persistant,trans);
    	gActive = false;
    	gSettings = settings;
    }
    public void Initialize()
	{
        if (gTransient.SkyBackground_Texture == null)
            gTransient.SkyBackground_Texture = BitmapFactory.decodeResource(gTransient.Res, R.drawable.background);
		// Created only once; the ad trim below assigns an absolute bottom, so repeat calls do not
		// compound it.
		if (gBackgroundRect == null)
            gBackgroundRect = new Rect(0,0,gTransient.GameWidth,gTransient.GameHeight);
		
		if (gTransient.show_adds) gBackgroundRect.bottom = gTransient.GameHeight-gTransient.AddHeight;

		super.Initialize(gTransient.Res.getString(R.string.menutitle_more), Color.RED, gBackgroundRect, kNUM_MENU_ITEMS );
		refresh_menu();
	}
		
	public void refresh_menu()
	{
		gActive=false;
		super.Clear();
		
		super.AddMenuEntry(gTransient.Res.getString(R.string.moremenu_adsettings), MenuItemChoice.AdSettings, Color.YELLOW );
		
		// The activity is cast to AppyFrog, and the volume level it reports overwrites the stored
		// setting before the label is chosen.
		gSettings.SFXVolume = ((AppyFrog)gTransient.ThisActivity).GetMediaVolumeLevel();
		// Both labels carry the same command, so the choice between on and off comes from the
		// volume, not from the entry.
		if (gSettings.SFXVolume > 0)
			super.AddMenuEntry(gTransient.Res.getString(R.string.moremenu_sfx_on), MenuItemChoice.Settings_SFXvolume, Color.YELLOW );
		else
			super.AddMenuEntry(gTransient.Res.getString(R.string.moremenu_sfx_off), MenuItemChoice.Settings_SFXvolume, Color.YELLOW );

		if (gSettings.AccJumping){
			super.AddMenuEntry(gTransient.Res.getString(R.string.moremenu_jump_acc), MenuItemChoice.Settings_jump, Color.YELLOW );
		} else{
			super.AddMenuEntry(gTransient.Res.getString(R.string.moremenu_jump_touch), MenuItemChoice.Settings_jump, Color.YELLOW );
		}
		super.AddMenuEntry(gTransient.Res.getString(R.string.moremenu_reset), MenuItemChoice.Settings_clear, Color.YELLOW );
		super.AddMenuEntry(gTransient.Res.getString(R.string.moremenu_about), MenuItemChoice.About, Color.YELLOW );
		super.AddMenuEntry(gTransient.Res.getString(R.string.moremenu_elralin), MenuItemChoice.elralin, Color.YELLOW );
		// Seven entries are always added, which matches kNUM_MENU_ITEMS.
		super.AddMenuEntry(gTransient.Res.getString(R.string.moremenu_back),MenuItemChoice.Menu_Back, Color.YELLOW  );

		gActive=true;
	}
	
	public void Update(float dt) 
	{
		if (!gActive) return;
		super.Update(dt);
	}

	/**
	 * Draws only the background and the menu entries; there are no sprites on this screen.
	 */
	public void Draw(Canvas canvas) 
	{
		if (!gActive) return;
		canvas.drawBitmap(gTransient.SkyBackground_Texture, null, gBackgroundRect, null);
		super.Draw(canvas);
	}
}
