/*
 * Manages one stage: its game objects and the info panel along the bottom of the screen.
 * Initialize decodes shared bitmaps into Transient when they are missing, sizes the grass, info,
 * score and dead-image rectangles from the game dimensions, and fills gObjects from an XML
 * resource named after the game and level when no objects are loaded. Draw shows either the death
 * scene or the info panel with score and lives, while handle_dead grows the dead image over time
 * and then takes a life. Object state can be written to per-object files or to SharedPreferences
 * and read back, keyed by object index.
 */
package com.elralin.appyfrog;

import android.content.SharedPreferences;
import android.content.res.XmlResourceParser;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Paint.Align;
import android.graphics.Point;
import android.graphics.Rect;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectOutputStream;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class BaseStage
{
    public static final String TAG = Const.TAG;
    public static final boolean FUNCDEBUG = Const.DEBUG;
    
    /**
     * Measured in the units of elapsed that handle_dead adds up: the dead image grows during the
     * first half, and a life is lost after the whole span.
     */
    public static final int kDeadFrameLimit = 2000;
    /**
     * Left x of the first life icon.
     */
    public static final int kLifeX = 10;
    /**
     * Gap between the score icon and the score text.
     */
    public static final int kMargin = 10;
    /**
     * Subtracted from XML y values in yscaled before scaling.
     */
    public static final float kObj_YOffset = 60.0f;
    public static final String kXML_ObjectPersistant = "ObjectPersistant";
    public static final String kDefType = "xml";
    public static final String kPackageName = "com.elralin.appyfrog";
    
    /**
     * Fraction of the score texture height used to size the icon inside the info panel.
     */
    public static final float kScoreScale = 0.3f; //finishing scaled size
    /**
     * X position on a 480-wide layout, rescaled by GameWidth / 480.
     */
    public static final int kScoreX = 250;
    /**
     * Text size for an 800-high layout, rescaled by GameHeight / 800 and capped at the info panel
     * height.
     */
    public static final float kScoreTextSize = 50.0f;
    public static final int kScoreY = 740;
    
    
    private Rect gGrassRect = new Rect();

    //Info rectangle (original and scaled)
    Rect gInfoRect;
    //Score rectangle (scaled)
    Rect gScoreRect;

    //frog dead
    Rect gDeadRect;
    
    //paint
    Paint gPaint;
    /**
     * Baseline start of the score text, placed right of the score icon.
     */
    Point gScoreTextPos;
    
    //Background
    Rect gBackgroundRect = new Rect();

    int gShadowColor = Color.BLACK;
    
    /**
     * LoadObjectFromXML allocates 30 slots; only the first gPersistant.numObjects hold loaded
     * objects.
     */
    public GameObject[] gObjects;

    Persistant gPersistant;
    Transient gTransient;
    

    public BaseStage (Persistant _persistant, Transient _transient)
    {
        gPersistant = _persistant;
        gTransient = _transient;
    }
    
    /**
     * Rectangles and the paint guarded by null checks keep the sizes from the first call, while
     * the grass and background rectangles are recomputed on every call.
     */
    public void Initialize( String game_name, String level_number )
    {
        if (gTransient.SkyBackground_Texture == null) {
            gTransient.SkyBackground_Texture = BitmapFactory.decodeResource(gTransient.Res, R.drawable.background);
        }

        if (gTransient.Life_Texture == null) {
            gTransient.Life_Texture = BitmapFactory.decodeResource(gTransient.Res, R.drawable.frog_life);
        }

        if (gTransient.Score_Texture == null) {
            gTransient.Score_Texture = BitmapFactory.decodeResource(gTransient.Res, R.drawable.fly);
        }

        if (gTransient.Info_Texture == null) {
            gTransient.Info_Texture = BitmapFactory.decodeResource(gTransient.Res, R.drawable.infobackground);
        }

        if (gTransient.Dead_Texture == null){
            gTransient.Dead_Texture = BitmapFactory.decodeResource(gTransient.Res, R.drawable.dead);
        }
        
        if (gTransient.Grass_Texture == null){
            gTransient.Grass_Texture = BitmapFactory.decodeResource(gTransient.Res, R.drawable.grass);
        }
        
        // The grass rests on top of the info panel: GameHeight 800, info 80, texture height 100
        // and BitmapScale 1.5 give bottom 720 and top 570.
        gGrassRect.left = 0;
        gGrassRect.right = gTransient.ScreenWidth;
        gGrassRect.bottom = gTransient.GameHeight - gTransient.GameInfoHeight;
        gGrassRect.top = gGrassRect.bottom - (int)(gTransient.BitmapScale*gTransient.Grass_Texture.getHeight());
        
        
        if (gScoreRect == null)
        {
            // Vertical padding that centres the icon: info height 80 and texture height 100 give
            // (80 - 30) / 2 = 25, then s_scale (80 - 50) / 100 = 0.3, an icon 30 high.
            int s_margin = (gTransient.GameInfoHeight - (int)(kScoreScale * gTransient.Score_Texture.getHeight())) / 2;
            
            // A texture too tall for the panel gives a negative margin; clamping to 0 makes the
            // icon fill the panel height.
            if (s_margin < 0) 
                s_margin = 0;
            
            // E.g. GameWidth 720 gives 250 * 720 / 480 = 375.
            int s_left = kScoreX * gTransient.GameWidth / 480;
            
            float s_scale = (float)(gTransient.GameInfoHeight-2*s_margin)/(float)gTransient.Score_Texture.getHeight();

            
            gScoreRect = new Rect(s_left,
                                   gTransient.GameHeight - gTransient.GameInfoHeight + s_margin, 
                                  s_left + (int)(s_scale * gTransient.Score_Texture.getWidth()),  
                                   gTransient.GameHeight - s_margin);
            
        }

        if (gInfoRect == null) {
            gInfoRect = new Rect(0, gTransient.GameHeight - gTransient.GameInfoHeight, gTransient.GameWidth, gTransient.GameHeight);
        }        

        if (gDeadRect == null)
        {
            // Starts with zero size, so nothing shows until handle_dead grows it.
            gDeadRect = new Rect(0,0,0,0);
        }
        
        //scale comes from size of info panel
        float textsize = Math.min(gTransient.GameInfoHeight, (kScoreTextSize*gTransient.GameHeight)/800.0f);
        // Text size is fixed when the paint is first made, so later calls with other dimensions
        // keep the first size.
        if (gPaint == null)
        {
            gPaint = new Paint();
            gPaint.setTextAlign(Align.LEFT);
            gPaint.setTextSize(textsize);
            gPaint.setAntiAlias(true);
        }


        if (gScoreTextPos == null)
        {
            // Half the height left over by the text, at least 1: info 80 and text 50 give dy 15
            // and a baseline 30 above the bottom of the game area.
            float dy = Math.max(1,(gTransient.GameInfoHeight - textsize)/ 2.0f);
            gScoreTextPos = new Point(gScoreRect.right + kMargin,
                                       gTransient.GameHeight - (int)(2 * dy) );
        }
        
        
        // Hides the dead image left over from an earlier round.
        gDeadRect.right = gDeadRect.left; //reduce deadrect to zero
        gDeadRect.bottom = gDeadRect.top;


        //Initialise objects

        if (gObjects == null)
        {
            // Objects load the first time and again whenever numObjects is zero, as EndOfStage
            // leaves it; otherwise the existing objects are kept.
            LoadObjectFromXML(game_name, level_number);
        }
        else if (gPersistant.numObjects == 0)
        {
            LoadObjectFromXML(game_name, level_number);
        }

        gBackgroundRect = new Rect(0,0,gTransient.GameWidth,gTransient.GameHeight);
    }

    /**
     * Maps a design x into the game area: Border 20, scale 1.5 and x 100 give 170.
     */
    public float xscaled(float x)
    {
        return gTransient.Border + (x* gTransient.scale_from_wvga);
    }

    /**
     * Maps a design y below the end zone: EndZoneHeight 100, y 160 and scale 1.5 give 100 + 100 *
     * 1.5 = 250.
     */
    public float yscaled(float y)
    {
        return gTransient.EndZoneHeight + ((y-kObj_YOffset) * gTransient.scale_from_wvga);
    }
    
    /**
     * Each ObjectPersistant start tag, in document order, becomes a GameObject whose index is its
     * position; at most 30 tags fit the array.
     */
    public void LoadObjectFromXML( String game_name, String level_number )
    {
        
        if (gObjects == null) gObjects = new GameObject[30];
        
        String objectFilename = ObjectFilename(game_name, level_number);
        // getIdentifier returns 0 when no XML resource has that name, which leaves the stage with
        // no objects.
        int xmlID = gTransient.Res.getIdentifier(objectFilename, kDefType, kPackageName);

        int numObjects = 0;

        if (xmlID == 0)
        {
            gPersistant.numObjects = 0;
            return;
        }
        
        try {
            XmlResourceParser parser = gTransient.Res.getXml(xmlID);
            
            
            int eventType = parser.getEventType();
            
            
            while (eventType != XmlPullParser.END_DOCUMENT) {

               if (eventType == XmlPullParser.START_TAG && parser.getName().equals(kXML_ObjectPersistant)) 
               {
                   
                   gObjects[numObjects] = new GameObject(numObjects);   
                   
                   // Positions pass through the screen mapping, and the last-position values start
                   // equal to them.
                   gObjects[numObjects].gPerm.PositionX = xscaled(parser.getAttributeIntValue(null, "posx", 0));
                   gObjects[numObjects].gPerm.PositionY = yscaled(parser.getAttributeIntValue(null, "posy", 0));
                   gObjects[numObjects].gPerm.LastPositionX = gObjects[numObjects].gPerm.PositionX;
                   gObjects[numObjects].gPerm.LastPositionY = gObjects[numObjects].gPerm.PositionY;
                   // Velocities are scaled but not offset, as they are rates rather than
                   // positions.
                   gObjects[numObjects].gPerm.VelocityX = gTransient.scale_from_wvga * parser.getAttributeIntValue(null, "velx", 0);
                   gObjects[numObjects].gPerm.VelocityY = gTransient.scale_from_wvga * parser.getAttributeIntValue(null, "vely", 0);
                   gObjects[numObjects].gPerm.FrameTime = parser.getAttributeIntValue(null, "frametime", 500);
                   gObjects[numObjects].gPerm.FrameStart = parser.getAttributeIntValue(null, "framestart", 0);
                   gObjects[numObjects].gPerm.FrameEnd = parser.getAttributeIntValue(null, "frameend", 0);
                   gObjects[numObjects].gPerm.CurrentFrame = parser.getAttributeIntValue(null, "framenow", 0);
                   gObjects[numObjects].gPerm.FrameInc = parser.getAttributeIntValue(null, "frameinc", 0);
                   gObjects[numObjects].gPerm.Active = parser.getAttributeBooleanValue(null, "active", true);
                   gObjects[numObjects].gPerm.MirrorX = parser.getAttributeBooleanValue(null, "mirrorx", false);
                   gObjects[numObjects].gPerm.MirrorY = parser.getAttributeBooleanValue(null, "mirrory", false);
                   // Size scales with BitmapScale while dsize scales with scale_from_wvga;
                   // OriginalSize keeps the starting size.
                   gObjects[numObjects].gPerm.Size = gTransient.BitmapScale * parser.getAttributeFloatValue(null, "size", 1.0f);
                   gObjects[numObjects].gPerm.OriginalSize = gObjects[numObjects].gPerm.Size;
                   gObjects[numObjects].gPerm.dSize = gTransient.scale_from_wvga * parser.getAttributeFloatValue(null, "dsize", 0.0f);
                   gObjects[numObjects].gPerm.Damage = parser.getAttributeFloatValue(null, "damage", 0.0f);
                   gObjects[numObjects].gPerm.Rotation = parser.getAttributeFloatValue(null, "rotation", 0.0f);
                   gObjects[numObjects].gPerm.LastRotation = gObjects[numObjects].gPerm.Rotation;
                   gObjects[numObjects].gPerm.RotationSpeed = parser.getAttributeFloatValue(null, "rotspeed", 0.0f);
                   // Resource id of the bitmap, 0 when the attribute is absent.
                   gObjects[numObjects].gPerm.ImageFile = parser.getAttributeResourceValue(null, "image", 0);

                   // Left and top use the full position mapping, while width and height are only
                   // multiplied by the scale.
                   gObjects[numObjects].gPerm.WorldRectangle.left = (int)xscaled(parser.getAttributeIntValue(null, "wx", 0));
                   gObjects[numObjects].gPerm.WorldRectangle.right = gObjects[numObjects].gPerm.WorldRectangle.left + 
                                               (int)(gTransient.scale_from_wvga * parser.getAttributeIntValue(null, "wwidth", 0));
                   gObjects[numObjects].gPerm.WorldRectangle.top = (int)yscaled(parser.getAttributeIntValue(null, "wy", 0));
                   gObjects[numObjects].gPerm.WorldRectangle.bottom = gObjects[numObjects].gPerm.WorldRectangle.top + 
                                               (int)(gTransient.scale_from_wvga * parser.getAttributeIntValue(null, "wheight", 0));

                   gObjects[numObjects].gPerm.Xmovement = parser.getAttributeIntValue(null, "xmove", 0);
                   gObjects[numObjects].gPerm.Ymovement = parser.getAttributeIntValue(null, "ymove", 0);
                   
                   // With an image, framewidth defaults to the full bitmap width and the frame
                   // height is the whole bitmap height; without one, framewidth defaults to 0 and
                   // gFrameHeight is not set.
                   if (gObjects[numObjects].gPerm.ImageFile != 0)
                   {
                       gObjects[numObjects].gTexture = BitmapFactory.decodeResource(gTransient.Res, gObjects[numObjects].gPerm.ImageFile);
                       gObjects[numObjects].gPerm.FrameWidth = parser.getAttributeIntValue(null, "framewidth", gObjects[numObjects].gTexture.getWidth());
                       gObjects[numObjects].gFrameHeight = gObjects[numObjects].gTexture.getHeight();
                   }
                   else
                   {
                       gObjects[numObjects].gPerm.FrameWidth = parser.getAttributeIntValue(null, "framewidth", 0);
                   }

                   // Runs after the frame values are set, since it builds the source rectangle
                   // from them.
                   gObjects[numObjects].UpdateSourceRect();
                   
                   numObjects++;
               }
               
               parser.next();
               eventType = parser.getEventType();
               
            }
            
            // On a parse or read error the loop stops and the objects built before the error are
            // still counted below.
            parser.close();
        } catch (XmlPullParserException e) {
        } catch (IOException e) {
        }
        
        gPersistant.numObjects = numObjects;
    }

    /**
     * E.g. "game" and "2" give "game_level2".
     */
    public String ObjectFilename(String game_name, String level_number)
    {
        return game_name + "_level"+ level_number;
    }

    /**
     * A count of zero makes the next Initialize reload the objects from XML.
     */
    public void EndOfStage()
    {
        //reset the object array
        gPersistant.numObjects = 0;
        gPersistant.OnObject = -99;
        gTransient.Player.reset();
    }

    public void Draw(Canvas canvas, float elapsed)
    {   

        // While dead, the grass is drawn after the dead image and covers its lower part, since
        // both end at the top of the info panel; while alive, this method draws only the panel,
        // score and lives.
        if (gPersistant.Player.PlayerStatus == PlayerStatus.dead) // player dead
        {
            canvas.drawBitmap(gTransient.SkyBackground_Texture, null, gBackgroundRect, null);
            canvas.drawBitmap(gTransient.Info_Texture, null, gInfoRect, null);
            canvas.drawBitmap(gTransient.Dead_Texture, null, gDeadRect, null);
            canvas.drawBitmap(gTransient.Grass_Texture, null, gGrassRect, null);
        }
        else
        {
            canvas.drawBitmap(gTransient.Info_Texture, null, gInfoRect, null);
            Draw_Score(canvas);
            Draw_Lives(canvas);
        }

        

    }

    private void Draw_Score( Canvas canvas )
    {
        //Image
        canvas.drawBitmap(gTransient.Score_Texture, null, gScoreRect, null); 

        //Paint
        gPaint.setColor(gShadowColor);
        // Shadow text first, offset by gShadowDelta, then the yellow score over it.
        canvas.drawText(String.valueOf(gPersistant.Score), gScoreTextPos.x + gTransient.gShadowDelta.x, gScoreTextPos.y + gTransient.gShadowDelta.y, gPaint);
        gPaint.setColor(Color.YELLOW);
        canvas.drawText(String.valueOf(gPersistant.Score), gScoreTextPos.x, gScoreTextPos.y, gPaint);
        
    }

    private void Draw_Lives( Canvas canvas )
    {
        // Centres the icon vertically; icons keep the texture's own size.
        int margin = (gTransient.GameInfoHeight - gTransient.Life_Texture.getHeight()) / 2;
        Rect lifeposition = new Rect(kLifeX, gTransient.GameHeight - gTransient.GameInfoHeight + margin, kLifeX + gTransient.Life_Texture.getWidth(), gTransient.GameHeight - margin); 

        // Starting at 1 draws Lives - 1 icons, e.g. two for three lives, each 5 pixels right of
        // the previous one.
        for (int i = 1; i < gPersistant.Lives; i++)
        {
            canvas.drawBitmap(gTransient.Life_Texture, null, lifeposition, null);
            lifeposition.left += gTransient.Life_Texture.getWidth() +5;
            lifeposition.right = lifeposition.left+gTransient.Life_Texture.getWidth();
        }
    }
    
    public void handle_dead(float elapsed)
    {
        // Fractions of elapsed are dropped on each call.
        gTransient.DeadFrameCount += (int)elapsed;
        
        // After the limit, the player is reset, the dead image is hidden and one life is lost.
        // Zero lives switches to Stage 0 and the main menu.
        if (gTransient.DeadFrameCount > kDeadFrameLimit)
        {
            //reset frog to get ready for next round
            gTransient.DeadFrameCount = 0;
            gTransient.Player.reset();

            gDeadRect.right = gDeadRect.left; //reduce deadrect to zero
            gDeadRect.bottom = gDeadRect.top;

            gPersistant.Lives--;
            
            // At zero lives the stage, menu and eTime are reset together.
            if (gPersistant.Lives <= 0)
            {
                gPersistant.Stage = 0;
                gPersistant.Menu = GameView.kMENU_main;
                gPersistant.eTime = 0.0f;
            }
            
        }
        else if (gTransient.DeadFrameCount < kDeadFrameLimit/2)
        {
            
            // The image grows only while the count is under half the limit, so it reaches at most
            // half of maxwidth: GameWidth 480 gives maxwidth 720, a width of 180 at count 500 with
            // left (480 - 180) / 2 = 150, and about 360 near 1000.
            int maxwidth = 3*gTransient.GameWidth/2;
            int maxheight = maxwidth * gTransient.Dead_Texture.getHeight() / gTransient.Dead_Texture.getWidth();

            int scaled_width = maxwidth *gTransient.DeadFrameCount / kDeadFrameLimit;
            int scaled_height = maxheight * gTransient.DeadFrameCount / kDeadFrameLimit;
            
            gDeadRect.left = (gTransient.GameWidth-scaled_width)/2;
            
            gDeadRect.right = gDeadRect.left + scaled_width;
            gDeadRect.bottom = gTransient.GameHeight - gTransient.GameInfoHeight;
            gDeadRect.top = gDeadRect.bottom - scaled_height;

        }
        
    }


    /**
     * Serialises each object into its own file named by game and index; an existing file is
     * deleted first.
     */
    void SaveObjectsToFile(String game_name)
    {
        //save each object to file
        for (int i = 0; i < gPersistant.numObjects; i++)
        {

            // remove old object data
            String outfile = "data/data/com.elralin.appyfrog/" + game_name + "_object_" + String.valueOf(i) +
                ".txt";
            File ob = new File(outfile); 
            if (ob.exists()) ob.delete();
            
            //create file
            try {
                ob.createNewFile();
            } catch (IOException e1) {
                // A file that cannot be created ends the whole save, so objects with higher
                // indexes are not written.
                return;
            }            
            
            FileOutputStream fos;
            try {
                // The objects must be Serializable; writeObject reports otherwise as an
                // IOException, which skips only that object.
                fos = new FileOutputStream(outfile, false);
                ObjectOutputStream out;
                try {
                    out = new ObjectOutputStream(fos);
                    out.writeObject(gObjects[i]);
                    out.close(); // flushes the object stream and closes the file
                } catch (IOException e) {
                }
            } catch (FileNotFoundException e) {
            }

        }
        
    }
    
    /**
     * Keys are the prefix plus "o" plus the index, e.g. "so0" for prefix "s"; commit writes all
     * objects at once, after the loop.
     */
    void SaveObjectsToSharedPref(SharedPreferences gPrefs, String prefix)
    {
        
        SharedPreferences.Editor ed = gPrefs.edit();
        
        for (int i = 0; i < gPersistant.numObjects; i++)
        {
            gObjects[i].gPerm.SaveSettings(ed, prefix + "o" + String.valueOf(i));
        }

        ed.commit();
        
    }
    
    /**
     * Reads into the existing objects, so gObjects must already hold numObjects objects before
     * this call.
     */
    void LoadObjectsFromSharedPref(SharedPreferences gPrefs, String prefix)
    {

        for (int i = 0; i < gPersistant.numObjects; i++)
        {
            gObjects[i].gPerm.LoadSettings(gPrefs, prefix + "o" + String.valueOf(i));
        }
        
    }

}
