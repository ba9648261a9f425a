/*
 * Lays out menu entries as equal horizontal bands inside a given rectangle, draws a shadowed title
 * above them, and turns pending touch flags in the shared Transient object into entry calls and a
 * final command choice. Initialize must run before AddMenuEntry, because it sets the band spacing,
 * the title and the entry array. Clear resets the count so entries can be added again. Each Update
 * call handles at most one touch flag, checked in the order down, up, move, and clears that flag
 * so the event is not handled twice.
 */
package com.elralin.appyfrog;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Paint.Align;
import android.graphics.Point;
import android.graphics.Rect;

/**
 * Vertical touch menu of up to kMAX_MENU_ITEMS entries under an optional title. Once an entry is
 * released on, MenuStatus becomes kMenuStatus_selected and Draw and Update stop doing anything.
 */
public class BaseMenu
{
    public static final String TAG = Const.TAG;
    public static final boolean FUNCDEBUG = Const.DEBUG;

    public static final float    kTitleScale = 1.2f;

    /**
     * Size of gMenuEntries; AddMenuEntry ignores any entry past this count.
     */
    public static final int      kMAX_MENU_ITEMS = 7;
    public static final int      kTITLE_OFFSET = 1;
    
    //Menu configuration
    public String         gMenuTitle = "";
    /**
     * Area holding the title and all entries; set by Initialize and read by AddMenuEntry, so it is
     * null until Initialize runs.
     */
    public Rect           gMenuWorld;
    
    // variables controlling state of menu
    public MenuEntry[]    gMenuEntries;
    /**
     * Only Update writes this here; Initialize and Clear leave it as it is.
     */
    public int            MenuStatus = 0;
    /**
     * Holds the gCommand value of the released entry, not its position in the array.
     */
    public int            SelectedIndex = 0;
    /**
     * Set true by Initialize but not checked in this class; DebugMenu checks it before Update and
     * Draw.
     */
    public boolean        gActive = false;

    // Title position
    public Point gTitlePosition = new Point(); //current center

    // Title color
    public int gTitleColor = Color.WHITE;
    public int gShadowColor = Color.BLACK;
    
    Persistant gPersistant;
    Transient gTransient;

    // Menu metrics
    private int gMenuItemSpacing;
    public Point        gTitleOrigin;
    /**
     * Number of entries added since the last Clear, and the slot the next AddMenuEntry fills; Draw
     * and Update loop only below it.
     */
    public int          gMenuIndex = 0;
    public Paint        gTitlePaint = new Paint();    

    
    /**
     * Stores the shared state only; layout and the entry array wait for Initialize.
     */
    public BaseMenu(Persistant _persistant, Transient _transient)
    {
        gPersistant = _persistant;
        gTransient = _transient;
    }
    
    public void Initialize(String title, int titlecolor, Rect menuworld, int numMenuItems)
    {
        // With a title, one extra band is reserved for it: a height of 700 with 5 items gives
        // 700/6 = 116 per band, without a title 700/5 = 140; zero or fewer items fall back to 100.
        if (numMenuItems > 0)
            if (title.isEmpty())
                gMenuItemSpacing = (menuworld.height()) / numMenuItems;
            else
                gMenuItemSpacing = (menuworld.height()) / (numMenuItems+1);
        else
            gMenuItemSpacing = 100;
        
        gMenuWorld = menuworld;
        gMenuTitle = title;
        gTitleColor = titlecolor;
        
        // Sizes follow the band: a spacing of 116 gives a 87.0 title text size and a 101.5 title
        // baseline offset.
        float title_size = (3.0f * gMenuItemSpacing) / 4.0f;
        float appname_size = (3.5f * gMenuItemSpacing) / 4.0f;
        gTitlePaint.setTextAlign(Align.CENTER);
        gTitlePaint.setTextSize(title_size);
        gTitlePaint.setFakeBoldText(true);
        gTitlePaint.setAntiAlias(true);

        //ensure text not wider than menu
        Rect measureRect = new Rect();
        // An X on each side adds a margin to the measurement, and the length of title plus 2
        // covers the whole padded string.
        gTitlePaint.getTextBounds("X" + gMenuTitle + "X", 0, gMenuTitle.length() + 2, measureRect);
        if (measureRect.width() > menuworld.width()) {
            // Shrinks the text by the width ratio, e.g. 600 measured against 480 gives 0.8 and a
            // size of 87 becomes 69.6; the baseline offset then follows the smaller size.
            float x_reduce = menuworld.width() / (float)measureRect.width();
            title_size *= x_reduce;
            gTitlePaint.setTextSize(title_size);
            appname_size = title_size;
        }

        
        // drawText places y on the text baseline, so the title sits one text size below the top of
        // the menu area.
        gTitlePosition.y = menuworld.top + (int)appname_size;                 
        gTitlePosition.x = menuworld.centerX();
        
        // The array is made once and kept; its MenuEntry objects are reused by later AddMenuEntry
        // calls.
        if (gMenuEntries == null)
        {
            gMenuEntries = new MenuEntry[kMAX_MENU_ITEMS];
        }
        Clear(); // in case the menu has been initialised earlier
        gActive = true;
    }
    
    /**
     * Only resets the count; old MenuEntry objects stay in the array and are re-initialised when
     * their slot is filled again.
     */
    public void Clear()
    {
        gMenuIndex = 0;
    }
    
    public void AddMenuEntry(String title, int command, int color)
    {
        if (gMenuIndex < kMAX_MENU_ITEMS)
        {
            int top;
            // With a title, entries move down one band less a quarter: spacing 116 puts entry 0 at
            // top + 87 and entry 1 at top + 203; without a title entry 0 starts at the top.
            if (gMenuTitle.isEmpty())
                top = gMenuWorld.top + gMenuIndex * gMenuItemSpacing;
            else
                top = gMenuWorld.top + (gMenuIndex+1) * gMenuItemSpacing - (gMenuItemSpacing/4); // extra bit for title
            Rect menurect = new Rect(gMenuWorld.left, top, gMenuWorld.right, top + gMenuItemSpacing);
            if (gMenuEntries[gMenuIndex] == null)
            {
                gMenuEntries[gMenuIndex] = new MenuEntry();
            }
            gMenuEntries[gMenuIndex].Initialise(title, command, color, menurect, gTransient.gShadowDelta);
            gMenuIndex++;
        }
    }
    
    /**
     * Title shadow goes first, offset by gShadowDelta, so the coloured title is drawn over it.
     */
    public void Draw(Canvas canvas)
    {
        
        if (MenuStatus == GameView.kMenuStatus_selected)
            return;

        if (!gMenuTitle.isEmpty()){
            gTitlePaint.setColor(gShadowColor);
            canvas.drawText(gMenuTitle, gTitlePosition.x + gTransient.gShadowDelta.x, gTitlePosition.y + gTransient.gShadowDelta.y, gTitlePaint);
            gTitlePaint.setColor(gTitleColor);
            canvas.drawText(gMenuTitle, gTitlePosition.x, gTitlePosition.y, gTitlePaint);
        }

        for (int i = 0; i < kMAX_MENU_ITEMS && i<gMenuIndex; i++)
        {
            if (gMenuEntries[i] != null) gMenuEntries[i].Draw(canvas);
        }
        
        
    }
    
    public void Update(float elapsed)
    {
        
        if (MenuStatus == GameView.kMenuStatus_selected)
            return;


        // Copies the press point into last_touch so a later touch_up is tested at that position.
        if (gTransient.touch_down)
        {

            gTransient.last_touch_X = gTransient.touch_down_X;
            gTransient.last_touch_Y = gTransient.touch_down_Y;
            
            Point touch_down = new Point((int)gTransient.last_touch_X,(int)gTransient.last_touch_Y);

            // Every entry gets TouchDown with the same point; a null slot ends the loop by pushing
            // i past the limit.
            for (int i = 0; i < kMAX_MENU_ITEMS && i<gMenuIndex; i++)
            {
                if (gMenuEntries[i] != null) gMenuEntries[i].TouchDown(touch_down);
                else i = kMAX_MENU_ITEMS;
            }
            
            gTransient.touch_down = false;
            
        }
        else if (gTransient.touch_up)
        {

            // A release uses the last stored down or move position, not coordinates of its own.
            Point touch_position = new Point((int)gTransient.last_touch_X,(int)gTransient.last_touch_Y);
            
                for (int i = 0; i < kMAX_MENU_ITEMS && i<gMenuIndex; i++)
                {
                    if (gMenuEntries[i] != null)
                    {
                        // The loop does not stop on a hit, so if several entries report a touch
                        // the last one sets SelectedIndex.
                        if (gMenuEntries[i].IsTouched(touch_position))
                        {
                            SelectedIndex = gMenuEntries[i].gCommand;
                            MenuStatus = GameView.kMenuStatus_selected;
                            gTransient.touch_move = false;
                        }
                    }
                    else
                        i = kMAX_MENU_ITEMS;
                }
            gTransient.touch_up = false;

        }
        else if (gTransient.touch_move){

            // A move updates the stored position and sends it to the entries through TouchDown, as
            // a press does.
            gTransient.last_touch_X = gTransient.touch_move_X;
            gTransient.last_touch_Y = gTransient.touch_move_Y;

            Point touch_move = new Point((int)gTransient.last_touch_X, (int)gTransient.last_touch_Y);
            for (int i = 0; i < kMAX_MENU_ITEMS && i<gMenuIndex; i++){

                if(gMenuEntries[i] != null){
                    gMenuEntries[i].TouchDown(touch_move);
                }else{

                    i = kMAX_MENU_ITEMS;
                }
            }

            gTransient.touch_move = false;
        }
    }
    
    
    
}
