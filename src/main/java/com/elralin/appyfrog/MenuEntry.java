/*
 * A single menu line of text: its size and position are worked out from the rectangle it is given.
 * Initialise must be called before the other methods, because gRect is null until then. TouchDown
 * enlarges the text for as long as a touch stays inside the rectangle. IsTouched resets the size
 * and reports a hit. Draw paints a shadow copy and then the coloured text.
 */
package com.elralin.appyfrog;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.Rect;

public class MenuEntry {

    public static final String TAG = Const.TAG;
    public static final boolean FUNCDEBUG = false;

    String gText;
    Point gPosition;
    Point gShadowDelta;
    int gShadowColor;
    Rect gRect;
    Paint gPaint;
    int gCommand;  
    int gColor;
    float gScale;
    static final float kFontSizePercent = 0.4f;
    static final float kMaxScale = 1.5f;
    static final float kScaleStep = 0.15f;
    
    // Initialise member variables
    public MenuEntry()
    {
    	// Defaults that Initialise replaces with the shadow offset passed in.
    	gShadowDelta = new Point(2,2);
    	gShadowColor = Color.BLACK;
    	gPosition = new Point();
    	gPaint = new Paint();
    }
    
    // Initialise a menu item
    public void Initialise(String text, int command, int color, Rect rect, Point shadowDelta )
    {
    	gShadowDelta = shadowDelta;
    	gText = text;
    	gRect = rect;
    	gCommand = command;
    	gColor = color;
    	gScale = 1.0f;	// Scaling of text (used when selected)
    	
    	float textsize = gRect.height() * kFontSizePercent;
    
    	gPosition.x = gRect.centerX();
    	// Example: for a rectangle 100 pixels high, the text size is 40 and the baseline sits 30
    	// pixels above the bottom.
    	gPosition.y = gRect.bottom - (gRect.height() - (int) textsize) / 2;
		gPaint.setTextAlign(Paint.Align.CENTER);
		gPaint.setTextSize(textsize);
		gPaint.setFakeBoldText( true );
		gPaint.setAntiAlias(true);
    }
    
    /**
     * Restores normal size only on a hit; on a miss the current scale is left as it is.
     */
    public boolean IsTouched(Point touch)
    {
    	if (gRect.contains( touch.x, touch.y )){
    		gScale = 1.0f;
    		gPaint.setTextSize(gRect.height() * kFontSizePercent * gScale);
    		return true;
    	}
    	else
    		return false;
    }
    
    public void TouchDown(Point touch)
    {
    	
    	if (gRect.contains( touch.x, touch.y )){
    		// Each call inside the rectangle adds 0.15: 1.15, 1.30, 1.45, then 1.60, which is
    		// clamped to 1.5. A touch outside resets it to 1.
    		gScale += kScaleStep;
    		if (gScale > kMaxScale) gScale = kMaxScale;
    	}
    	else{
    		gScale = 1.0f;
    	}
		gPaint.setTextSize(gRect.height() * kFontSizePercent * gScale);
    }

    public void Draw(Canvas canvas)
    {
		// The shadow is painted first so the coloured text lies on top of it.
		gPaint.setColor(gShadowColor);
		canvas.drawText(gText, gPosition.x+gShadowDelta.x, gPosition.y+gShadowDelta.y, gPaint);
		gPaint.setColor(gColor);
		canvas.drawText(gText, gPosition.x, gPosition.y, gPaint);
    }


}
