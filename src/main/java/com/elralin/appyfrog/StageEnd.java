/*
 * Shows the end-of-game screen: a title, a message chosen by score and word-wrapped to the screen,
 * scenery bitmaps and four wandering flies. Initialize computes every rectangle, paint and wrapped
 * line from the Transient screen sizes and sets gActive. Update calls Initialize on its first call
 * and returns, then moves flies and handles touches on later calls. Draw paints nothing until
 * gActive is set, and the title, text, scenery and flies appear only while pStage equals Stage. A
 * release inside the sign rectangle asks the activity to run ShowElraLin.
 */
package com.elralin.appyfrog;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;

public class StageEnd extends BaseStage {
	private static final String kSK ="SEnd";
	public static final String TAG =Const.TAG;
    public static final boolean FUNCDEBUG = false;
    
	/**
	 * Set true only at the end of Initialize; while false, Draw returns before touching paints or
	 * bitmaps that are still null.
	 */
	private boolean 	gActive = false;
	
	/**
	 * Stored by Update so Draw can pass the same time to the base class.
	 */
	float gGameTime = 0;
	
	// message
	private float gMainTextSize;				// character height
	private float gTextHeight;
	float gStartYPos = 0;
	Paint gPaint_main, gPaintShadow_main; 	// paint resources
	Paint gPaintMainText, gPaintShadowMainText;
	private float gTextBorder;
	
	private static final float kWidthPercent = 0.95f;						// fraction of screen to use for width
	String [] gWrapString;
	int gSubLines = 0;
	String gTitleString = "";

	/**
	 * The fly loop counts 10, 13, 16, 19, so four flies are created.
	 */
	private static final int 	kFlyStep = 3, kMaxFlies = 20;
	/**
	 * A score below 100 picks the poor message, 100 to 199 the good one, 200 or more the excellent
	 * one.
	 */
	private static final int 	kGoodScore =200, kPoorScore = 100;
	
	static final int kTextColor = Color.YELLOW;
	static final int kShadowColor = Color.BLACK;
	static final int kMainColor = Color.YELLOW;
	static final float kLineSpacing = 1.3f;			// space between lines
	static final int kMaxSubLines = 6;
	
	Bitmap gLogEndBitmap;
	Bitmap gFrogEndBitmap;
	Bitmap gGrassBitmap;
	Bitmap gSignBitmap;	
	private Rect gSkyRect = new Rect();
	private Rect gLogRect = new Rect();
	private Rect gSignRect = new Rect();
	private Rect gGrassRect = new Rect();
	private Rect gFrogEndRect = new Rect();

	
	public StageEnd(Persistant Persist, Transient Trans, GameSettings Settings)
	{
		super(Persist, Trans);
    	gPersistant = Persist;
    	gTransient = Trans;
	}
	
	public void Initialize() {
		
		// Kept on gTransient, so the sky is decoded only while that field is still null.
		if (gTransient.SkyBackground_Texture == null) {
			gTransient.SkyBackground_Texture = BitmapFactory.decodeResource(gTransient.Res, R.drawable.background);
		}
		gSkyRect.set(0, 0, gTransient.GameWidth, gTransient.GameHeight);

		Initialise_Objects();
		
		super.Initialize(kSK, "");		
		
		// Grass, sign and log all stand on the top edge of the info bar.
		int bottom_y = gTransient.GameHeight - gTransient.GameInfoHeight;
		// With width 480 and scale 1, the margin is (int)7.2 = 7 px.
		int border = (int)(gTransient.GameWidth * 0.015f * gTransient.BitmapScale);
		
		// set up grass 
		if (gGrassBitmap == null)
			gGrassBitmap = BitmapFactory.decodeResource(gTransient.Res, R.drawable.grass);
		gGrassRect.left = 0;
		gGrassRect.right = gTransient.ScreenWidth;
		gGrassRect.bottom = bottom_y;
		gGrassRect.top = gGrassRect.bottom - (int)(gTransient.BitmapScale * gGrassBitmap.getHeight());
		// set up sign 
		if (gSignBitmap == null)
			gSignBitmap = BitmapFactory.decodeResource(gTransient.Res, R.drawable.sign_elralin);
		gSignRect.left = border;
		gSignRect.bottom = bottom_y;
		// The sign is drawn at 1.2 times the scaled bitmap size, pinned to the left margin.
		gSignRect.right = gSignRect.left + (int)(gTransient.BitmapScale * 1.2f * gSignBitmap.getWidth());
		gSignRect.top = gSignRect.bottom - (int)(gTransient.BitmapScale * 1.2f * gSignBitmap.getHeight());
		// set up log and frog 
		if (gLogEndBitmap == null)
			gLogEndBitmap = BitmapFactory.decodeResource(gTransient.Res, R.drawable.log);
		gLogRect.right = gTransient.GameWidth - border;
		gLogRect.bottom = bottom_y;
		// The log is drawn at half the scaled size, right-aligned one margin from the edge.
		gLogRect.left = gLogRect.right - (int)(gTransient.BitmapScale * .5f * gLogEndBitmap.getWidth());
		gLogRect.top = gLogRect.bottom - (int)(gTransient.BitmapScale * .5f * gLogEndBitmap.getHeight());
		if (gFrogEndBitmap == null)
			gFrogEndBitmap = BitmapFactory.decodeResource(gTransient.Res, R.drawable.frog_end);
		gFrogEndRect.right = gTransient.GameWidth - (2*border);
		gFrogEndRect.left = gFrogEndRect.right - (int)(gTransient.BitmapScale * gFrogEndBitmap.getWidth());
		// The frog's bottom lies a quarter of the raw log height below the log top, which is half
		// the drawn log height, so the frog sits in the log. A 100 px log at scale 1 is drawn 50
		// px tall, and the frog's bottom is 25 px down it.
		gFrogEndRect.bottom = gLogRect.top + (int)(gTransient.BitmapScale * .25f * gLogEndBitmap.getHeight());
		gFrogEndRect.top = gFrogEndRect.bottom - (int)(gTransient.BitmapScale * gFrogEndBitmap.getHeight());

		
		
		// For a height of 800, the title baseline is at y=120 and its size is about 53.3 px.
		gStartYPos = gTransient.GameHeight * 0.15f;
		gMainTextSize = gTransient.GameHeight / 15.0f;
		if (gPaint_main == null) gPaint_main = new Paint();
    	gPaint_main.setColor(kMainColor);
    	gPaint_main.setTextSize(gMainTextSize);
		gPaint_main.setTextAlign(Paint.Align.CENTER);
		gPaint_main.setAntiAlias(true);
		if (gPaintShadow_main == null) gPaintShadow_main = new Paint(); 
		// The shadow copies every setting of the main paint and then changes only its colour, so
		// the main paint must be set up first.
		gPaintShadow_main.set(gPaint_main);
		gPaintShadow_main.setColor(kShadowColor);

		// The body text is 32 px high on an 800 px game height.
		gTextHeight = gTransient.GameHeight / 25.0f;
		if (gPaintMainText == null) gPaintMainText = new Paint();
		gPaintMainText.setTextSize(gTextHeight);
	    gPaintMainText.setTextAlign(Paint.Align.LEFT);
	    gPaintMainText.setColor(kTextColor);
	    gPaintMainText.setAntiAlias(true);
		if (gPaintShadowMainText == null) gPaintShadowMainText = new Paint();
	    gPaintShadowMainText.set(gPaintMainText);
	    gPaintShadowMainText.setColor(kShadowColor);
	    
	    if (gWrapString == null) gWrapString = new String[kMaxSubLines];
		// The margin is half of the unused 5%: 480*0.05/2 = 12 px on each side of the 456 px wrap
		// width.
		gTextBorder = gTransient.GameWidth * (1 - kWidthPercent)/2;

		if (gPersistant.Score < kPoorScore)
			Wrap_text(gTransient.Res.getString(R.string.end_poor), gPaintMainText, kWidthPercent*gTransient.GameWidth);
		else if (gPersistant.Score < kGoodScore)
			Wrap_text(gTransient.Res.getString(R.string.end_good), gPaintMainText, kWidthPercent*gTransient.GameWidth);
		else
			Wrap_text(gTransient.Res.getString(R.string.end_excellent), gPaintMainText, kWidthPercent*gTransient.GameWidth);
		
		
		
    	gActive = true;
	}
	
	/**
	 * The 30-slot array is kept between calls, but each call builds new fly objects and decodes a
	 * new bitmap for each one.
	 */
	private void Initialise_Objects()
	{
		if (gObjects == null)
			gObjects = new GameObject[30];
			
		float num_height = 7;
		float num_width = 5;
		
		// The play area above the info bar is split into a grid of 5 columns by 7 rows, and flies
		// start on grid points.
		float height = (gTransient.GameHeight - gTransient.GameInfoHeight) / num_height;
		float width = (gTransient.GameWidth) / num_width;
				
		// Tracing x and y gives grid points (1,4), (4,4), (3,5) and (2,6): x grows by 3 and wraps
		// by 4 once it passes 4, and each wrap moves down a row.
		int i = 0;
		int x = 1;
		int y = 4;
		// places four flies across the lower rows
		for (int fly = 10; fly < kMaxFlies; fly += kFlyStep)
		{
			gObjects[i] = new GameObject(i);
			gObjects[i].gPerm.PositionX = (x * width);
			gObjects[i].gPerm.PositionY = (y * height);
			gObjects[i].gPerm.LastPositionX = gObjects[i].gPerm.PositionX;
			gObjects[i].gPerm.LastPositionY = gObjects[i].gPerm.PositionY;
			gObjects[i].gPerm.VelocityX = gTransient.scale_from_wvga * 60;
			gObjects[i].gPerm.VelocityY = gTransient.scale_from_wvga * 60;
			gObjects[i].gPerm.FrameTime = 500;
			gObjects[i].gPerm.FrameStart = 0;
			gObjects[i].gPerm.FrameEnd = 0;
			gObjects[i].gPerm.CurrentFrame = 0;
			gObjects[i].gPerm.FrameInc = 0;
			gObjects[i].gPerm.Active = true;
			gObjects[i].gPerm.MirrorX = true;
			gObjects[i].gPerm.MirrorY = false;
			gObjects[i].gPerm.Size = gTransient.BitmapScale * 0.3f;
			gObjects[i].gPerm.OriginalSize = gObjects[i].gPerm.Size;
			gObjects[i].gPerm.dSize = 0;
			gObjects[i].gPerm.Damage = 1;
			gObjects[i].gPerm.Rotation = 0;
			gObjects[i].gPerm.LastRotation = gObjects[i].gPerm.Rotation;
			gObjects[i].gPerm.RotationSpeed = 0.0f;
			gObjects[i].gPerm.ImageFile = R.drawable.fly; 
			// The world box spans one grid cell on each side of the start point.
			gObjects[i].gPerm.WorldRectangle.left = (int)(gObjects[i].gPerm.PositionX - width);
			gObjects[i].gPerm.WorldRectangle.right = (int)(gObjects[i].gPerm.PositionX + width);
			gObjects[i].gPerm.WorldRectangle.top = (int)(gObjects[i].gPerm.PositionY - height);
			gObjects[i].gPerm.WorldRectangle.bottom = (int)(gObjects[i].gPerm.PositionY + height);
			gObjects[i].gPerm.Xmovement = MovementType.random;
			gObjects[i].gPerm.Ymovement = MovementType.random;
			gObjects[i].gTexture = BitmapFactory.decodeResource(gTransient.Res, gObjects[i].gPerm.ImageFile);
			gObjects[i].gPerm.FrameWidth = gObjects[i].gTexture.getWidth();
			gObjects[i].gFrameHeight = gObjects[i].gTexture.getHeight();
			gObjects[i].UpdateSourceRect();
			x += 3;
			if (x > 4)
			{
				x -= 4; y++;
			}
			i++;
		}
		
		// Update and Draw loop only over this many objects, here 4.
		gPersistant.numObjects = i;
		
	}
	
	public void Update(float fTime) {
		
		gGameTime = fTime;
		if (!gActive) {
			Initialize();
			return;
		}
		// After the first initialisation, flies and touches are processed only while pStage equals
		// Stage.
		if (gPersistant.pStage != gPersistant.Stage) return;
			
   		for(int i = 0; i < gPersistant.numObjects; i++)
   		{
			gObjects[i].Update(gGameTime, -1);
		}

		handle_touch();
	}

	private void handle_touch()
	{
		if (gTransient.touch_up)
		{
			if (gSignRect.contains((int)gTransient.touch_up_X, (int)gTransient.touch_up_Y)) ShowElraLin();
			// Cleared after any release, hit or miss, so each release is handled once.
			gTransient.touch_up = false;
		}
	}
    
    /**
     * Greedy wrap. The candidate line grows one character at a time until its measured width
     * passes max_width. It then breaks at the last space, and the character that overflowed starts
     * the next line. With no usable space the line ends before that character too. Each line
     * past kMaxSubLines only adds "." to the sixth line. Empty input leaves gSubLines at 0.
     */
    void Wrap_text(String toPut, Paint p1, float max_width) {
    	
    	String one_line = "";
    	Rect this_rect = new Rect();
    	gSubLines = 0;
    	int end = 1;
    	int start = 0;
    	String sub = "";
    	while (start + end <= toPut.length()) {
    		sub = toPut.substring(start, start + end);
    		one_line = sub;			
    		p1.getTextBounds(one_line, 0, one_line.length(), this_rect);
    		if (this_rect.width() > max_width) {
    			int last_space;
    			String thisline;
				last_space = one_line.lastIndexOf(" ");
    			// A result of 0 or -1 means there is no space to break after, so the line is
    			// broken by character.
    			if (last_space <= 0) {
    				// When end is 1, a single character is already too wide; it is kept alone so
    				// that start still advances and the loop ends.
    				thisline = end > 1 ? one_line.substring(0, end - 1) : one_line;
    				start += thisline.length();
    			} else {
    				thisline = toPut.substring(start, start + last_space);
    				// The +1 skips the space so that the next line does not start with it.
    				start += last_space + 1;
    			}
    			one_line = thisline;
    			if (gSubLines < kMaxSubLines)
    			{
	    			gWrapString[gSubLines] = thisline;
	    			gSubLines++;
    			}
    			else
    			{
    	    		gWrapString[gSubLines-1] = gWrapString[gSubLines-1] + ".";	// more lines than we can fit in
    			}
    			end = 1;
    		}
    		else
    			end++;
    	}
    	// At loop exit one_line holds the tail from start to the end of the text. For "ab cd ef",
    	// where "ab cd e" overflows, the loop emits "ab cd" and this step adds "ef".
    	if (start < toPut.length())
    	{
			if (gSubLines < kMaxSubLines)
			{
    			gWrapString[gSubLines] = one_line;
    			gSubLines++;
			}
			else
			{
	    		gWrapString[gSubLines-1] = gWrapString[gSubLines-1] + ".";	// more lines than we can fit in
			}
    	}
    }

    /**
     * Does nothing when no activity is set; otherwise it casts the activity to AppyFrog.
     */
    public void ShowElraLin()
	{
		if (gTransient.ThisActivity != null)
		{
			((AppyFrog) gTransient.ThisActivity).ShowElraLin();
		}
	}
	
	/**
	 * The sky and base-class drawing happen on every active frame, and the rest only on the
	 * matching stage.
	 */
	public void Draw(Canvas canvas) {
		if (!gActive) return;
		
		canvas.drawBitmap(gTransient.SkyBackground_Texture, null, gSkyRect, null);
		
		if (gPersistant.Stage == gPersistant.pStage)
		{
			float centerX = gTransient.GameWidth/2.0f;
			float y = gStartYPos;
		    // The shadow is drawn first, offset by gShadowDelta, so the yellow text lands on top
		    // of it.
		    canvas.drawText(gTransient.Res.getString(R.string.end_title), centerX + gTransient.gShadowDelta.x, y + gTransient.gShadowDelta.y, gPaintShadow_main);
		    canvas.drawText(gTransient.Res.getString(R.string.end_title), centerX, y, gPaint_main);
			// The title step is 53.3*1.3 ≈ 69 px at a height of 800; body lines step by 32*1.3 =
			// 41.6 px.
			y += (gMainTextSize*kLineSpacing);
		    int subt = 0;
		    
		    float lineadd = gTextHeight* kLineSpacing;
		    
			for (subt=0; subt < gSubLines; subt++)
			{
				canvas.drawText(gWrapString[subt], gTextBorder + gTransient.gShadowDelta.x, y + gTransient.gShadowDelta.y, gPaintShadowMainText);
				canvas.drawText(gWrapString[subt], gTextBorder, y, gPaintMainText);
				y += lineadd;
			}
			
			// The grass is drawn last, so it covers the lower edges of the log, frog and sign.
			canvas.drawBitmap(gLogEndBitmap, null, gLogRect, null);
			canvas.drawBitmap(gFrogEndBitmap, null, gFrogEndRect, null);
			canvas.drawBitmap(gSignBitmap, null, gSignRect, null);
			canvas.drawBitmap(gGrassBitmap, null, gGrassRect, null);
			
	        // Draw Sprites
	        for(int i = 0; i < gPersistant.numObjects; i++)
	    		gObjects[i].Draw(canvas);
		}
    		
    	super.Draw(canvas, gGameTime);

    	
	}

}
