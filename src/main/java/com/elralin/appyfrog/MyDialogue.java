/*
 * Shows a modal message box on a canvas and reports which button closed it. Show word-wraps the
 * text into at most kMaxLines lines, centres the text and the Yes/No button row vertically, and
 * switches the shared Persistant.Menu to the dialogue menu. Each frame, Update reads and clears
 * the touch flags held in Transient. On a release over a button, it stores that button's value in
 * gButtonPress and restores the earlier menu; HandleBackButton does the same with BUTTON_CANCEL.
 * Initialize must run before Show, because Show relies on the paints, sizes and gBackSubRect that
 * it sets up.
 */
package com.elralin.appyfrog;

import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;

public class MyDialogue {
	public static final String TAG = Const.TAG;	
	public static final boolean FUNCDEBUG = false;
	
    // Button types
    public static final int BUTTON_NONE = 0;
    public static final int BUTTON_YES = 1;
    public static final int BUTTON_NO = 2;
    /**
     * A separate bit from YES and NO; only HandleBackButton produces it, so no button ever carries
     * this value.
     */
    private static final int BUTTON_CANCEL = 8;

    /**
     * Corner radii are the button width and height divided by this, so a 200 px wide button gets
     * 20 px horizontal rounding.
     */
    public static final float kRadiusDivider = 10;
	public static final int kMAX_BUTTONS = 3;
    public static final float kTextToButtonHeightRatio = 3;
	static final float kLineSpacing = 1.5f;
	static final int kMaxLines = 6;
	public static final int kNUM_MENU_ITEMS = 6;
	public static final float kGap = 5;
	/**
	 * Fraction of the screen width used by the panel and the button row; the remaining 5% is split
	 * as equal side margins.
	 */
	public static final float kWidth_percent = .95f;
	public static final float kHeight_percent = .95f;
	
	//local
    class button
    {
        boolean			ButtonDown;
        RectF	Position = new RectF();
        String			Text;
        int				Value;
    }
    /**
     * Fixed slots, created on demand by AddButton and reused by later dialogues; only the first
     * gButtonCount entries are live.
     */
    button[] gButtons = null;
	int gButtonCount = 0;
	
    //Persistant
	Persistant gPersistant = null;

	//transient
	Transient gTransient = null;
    Paint gMessagePaint = new Paint();
    Paint gButtonPaint = new Paint();
    Paint gButtonDownPaint = new Paint();
    Paint gButtonBackPaint = new Paint();
    Paint gButtonBackFramePaint = new Paint();

    Rect	gBackgroundRect;
    /**
     * Panel behind the text and buttons: left and right are set once in Initialize, while top and
     * bottom are recomputed by each Show.
     */
    RectF gBackSubRect;
    float gWidth,gHeight;
	float gMessageTextSize,gButtonMargin,gButtonWidth,gButtonHeight ;
	float gTextYoffset,gStartYPos,gMessageBottom;
	float gRoundx,gRoundy;
    /**
     * Result of the dialogue: BUTTON_NONE while it is open, then the released button's value or
     * BUTTON_CANCEL.
     */
    int gButtonPress = 0;
	int gNoLines = 0;
    boolean gActive=false;
    /**
     * Menu that was current when Show ran; it is put back into Persistant.Menu when the dialogue
     * closes.
     */
    int gLastMenu;
    String[] gMessage;
    
    public MyDialogue(Persistant Persist,Transient Trans) {
		gTransient = Trans;
		gPersistant = Persist;
		
		Initialize();
    }
    
    /**
     * Each allocation is guarded by a null check, so a repeated call keeps the existing arrays and
     * rectangles. Sizes and paint settings are recomputed from the current game size on every
     * call.
     */
    public void Initialize()
    {   		
		if (gMessage == null)
			gMessage = new String[kMaxLines];
		
    	if (gTransient.SkyBackground_Texture==null)
    		gTransient.SkyBackground_Texture = BitmapFactory.decodeResource(gTransient.Res, R.drawable.background);
		
		if(gBackgroundRect == null)
    		gBackgroundRect = new Rect(0,0,gTransient.GameWidth,gTransient.GameHeight);
    	
		if (gTransient.show_adds)
			gBackgroundRect.bottom = gTransient.GameHeight - gTransient.AddHeight;
			
        if (gButtons == null)
        	gButtons = new button[kMAX_BUTTONS];
        
        if (gBackSubRect == null)
        {
        	// Half of the unused width on each side; a 480 px wide screen gives about 12 px, so
        	// the panel runs from 12 to 468.
        	float margin = ((gTransient.GameWidth * (1-kWidth_percent)/2));
        	gBackSubRect = new RectF();
        	gBackSubRect.left = margin;
        	gBackSubRect.right = gTransient.GameWidth - margin;
        }
		gWidth = gTransient.GameWidth * kWidth_percent;
		gHeight = gTransient.GameHeight * kHeight_percent;			
    	gMessageTextSize = gTransient.GameHeight/20f;
   	    gMessagePaint.setTextAlign(Paint.Align.LEFT);
   	    gMessagePaint.setTextSize(gMessageTextSize);
   	    gMessagePaint.setAntiAlias(true);
        gMessagePaint.setColor(Color.WHITE);	    
        
        gButtonPaint.setTextAlign(Paint.Align.CENTER);
        gButtonPaint.setTextSize(gMessageTextSize);
        gButtonPaint.setAntiAlias(true);
        gButtonPaint.setColor(Color.BLACK);
        
        gButtonHeight = gMessageTextSize * kTextToButtonHeightRatio;
        // Distance from a button's bottom edge up to its caption baseline, one third of the button
        // height: 40 px for a 120 px button.
        gTextYoffset = gButtonHeight * 2 / 6 ;
        
        
    	gButtonDownPaint.setColor(Color.CYAN);
    	gButtonBackPaint.setColor(Color.LTGRAY);
    	gButtonBackFramePaint.setColor(Color.BLACK);
    	gButtonBackFramePaint.setStyle(Paint.Style.STROKE);
    	gButtonBackFramePaint.setAntiAlias(true);
    }
    
    /**
     * Treats the wrapped lines plus the button row as one block and centres it. Example at 800 px
     * height, 40 px text and 3 lines: the block is 3*60 + 120 = 300, so the first baseline is at
     * 250 and the buttons start at 430. The panel then spans about 170 to 570, with a 20 px
     * margin.
     */
    public void Show(String text,int ButtonFlags)
    {
    	Sub_Wrap_text(text, gMessagePaint, gBackSubRect.width()-20);
        
    	gStartYPos = (gTransient.GameHeight - ((gMessageTextSize * kLineSpacing * gNoLines) + gButtonHeight))/2;
    	gMessageBottom = gStartYPos + (gMessageTextSize * kLineSpacing * gNoLines);

    	float margin = ((gTransient.GameHeight * (1-kHeight_percent)/2));
    	// An extra line gap above the first baseline, because text is drawn upward from its
    	// baseline.
    	gBackSubRect.top  = gStartYPos - ((gMessageTextSize * kLineSpacing) + margin);
    	gBackSubRect.bottom = gMessageBottom + gButtonHeight + margin;

    	// Clamps only the panel to the screen; the text and buttons keep their computed positions.
    	if (gBackSubRect.top < 0) gBackSubRect.top = 0;
    	if (gBackSubRect.bottom > gTransient.GameHeight) gBackSubRect.bottom = gTransient.GameHeight;
    	
    	ProcessButtons(ButtonFlags);
    	
    	gButtonPress = BUTTON_NONE;
    	gLastMenu = gPersistant.Menu;
    	gActive = true;
    	// menu id used while the dialogue is showing
    	gPersistant.Menu = GameView.kMENU_dialogue;
    }
    
    /**
     * Rebuilds the button list from the flag bits in the fixed order Yes, then No, and spreads the
     * buttons evenly with kGap between them and at both ends. Example at 480 px width with both
     * flags: gWidth is 456, each button is (456 - 3*5)/2 = 220.5 wide, and the left edges sit at
     * about 17 and 242.5.
     */
    public void ProcessButtons(int ButtonFlags)
    {
        gButtonCount = 0;

        if ((ButtonFlags & BUTTON_YES) > 0)
            AddButton(gTransient.Res.getString(R.string.yes), BUTTON_YES);
        if ((ButtonFlags & BUTTON_NO) > 0)
        	AddButton(gTransient.Res.getString(R.string.no), BUTTON_NO);

        if (gButtonCount > 0)
        {
        	gButtonWidth = (gWidth - (gButtonCount + 1) * kGap) / gButtonCount;
        	gButtonMargin = ((gTransient.GameWidth * (1-kWidth_percent)/2)) + kGap;
        	gRoundx = gButtonWidth / kRadiusDivider;
        	gRoundy = gButtonHeight / kRadiusDivider;
        }
        else
        {
        	gButtonWidth = 0;
        	gButtonMargin = 0;
        	gRoundx = 0;
        	gRoundy = 0;
        }

        for (int i=0;i<kMAX_BUTTONS && i<gButtonCount; i++)
        	if (gButtons[i] != null)
            {
        		gButtons[i].Position.left  = (gButtonMargin + ((i) * kGap) + (i * gButtonWidth));
        		gButtons[i].Position.top   = gMessageBottom;
        		gButtons[i].Position.right = (gButtons[i].Position.left + gButtonWidth);
        		gButtons[i].Position.bottom= (gButtons[i].Position.top + gButtonHeight);
            }			
    }

    /**
     * Appends into the next free slot, and calls past kMAX_BUTTONS are ignored. The highlight is
     * reset so that a reused slot never starts pressed.
     */
    public void AddButton(String Caption, int Value)
    {
        if (gButtonCount < kMAX_BUTTONS)
        {
        	if (gButtons[gButtonCount] == null)
        		gButtons[gButtonCount] = new button();
        	
            gButtons[gButtonCount].Text = Caption;
            gButtons[gButtonCount].Value = Value;
            gButtons[gButtonCount].ButtonDown=false;
            gButtonCount ++ ;	
        }
    }
    
    /**
     * Handles at most one touch event per call, checking down, then up, then move, and clears that
     * event's flag so it is consumed once. A release is tested against the last position recorded
     * by a down or move event.
     */
    public void Update(float ElapsedTime)
    {
    	if (!gActive)
    		return;
    	
        if (gTransient.touch_down)
        {
    		gTransient.last_touch_X = gTransient.touch_down_X;
    		gTransient.last_touch_Y = gTransient.touch_down_Y;

    		for (int i=0; i<kMAX_BUTTONS && i<gButtonCount; i++)
    		{
    			if (gButtons[i] != null)
                {
    				if (gButtons[i].Position.contains(gTransient.last_touch_X,gTransient.last_touch_Y))
                        gButtons[i].ButtonDown = true;
    				else
                         gButtons[i].ButtonDown = false;
                }
    		}
        	gTransient.touch_down = false;
    	}
        else if (gTransient.touch_up)
        {
    		for (int i=0; i<kMAX_BUTTONS && i<gButtonCount; i++)
    		{
    			if (gButtons[i] != null)
                {
    				gButtons[i].ButtonDown = false;
                    // A release inside a button makes its value the result and closes the
                    // dialogue; highlights are cleared either way.
                    if (gButtons[i].Position.contains(gTransient.last_touch_X,gTransient.last_touch_Y))
                    {
                         gButtonPress = gButtons[i].Value;
                         gActive = false;
                         gPersistant.Menu = gLastMenu;
                    }
                }
    		}
        	gTransient.touch_up = false;
        }
        else if (gTransient.touch_move)
        {
    		gTransient.last_touch_X = gTransient.touch_move_X;
    		gTransient.last_touch_Y = gTransient.touch_move_Y;
    		
    		for (int i=0; i<kMAX_BUTTONS && i<gButtonCount; i++)
    			if (gButtons[i] != null)
                {
                	gButtons[i].ButtonDown=false;
                       
                    if (gButtons[i].Position.contains(gTransient.last_touch_X,gTransient.last_touch_Y))
                           gButtons[i].ButtonDown=true;
                    else
                        gButtons[i].ButtonDown = false;
                }	
        	gTransient.touch_move = false;
        }
    }

    public void HandleBackButton()
    {
         gButtonPress = BUTTON_CANCEL;
         gActive = false;
         gPersistant.Menu = gLastMenu;
    }
       
    /**
     * Paints in this order: the background bitmap, the panel, the message lines, then each
     * button's fill, frame and caption on top.
     */
    public void Draw(Canvas c)
    {
    	if (!gActive)
    		return;
    	
        c.drawBitmap(gTransient.SkyBackground_Texture, null,gBackgroundRect, null);
        c.drawRoundRect(gBackSubRect, gRoundx,gRoundy,gButtonPaint);

        float y = gStartYPos;
        float x;
        float gap = gMessageTextSize * kLineSpacing; 

        for (int i=0; i< gNoLines;i++)
        {
            x = gBackSubRect.left + 10;
            c.drawText(gMessage[i], x,y, gMessagePaint);
        	y += gap;
        }

        for (int i=0;i<kMAX_BUTTONS && i<gButtonCount; i++)
        {
            if (gButtons[i] != null)
            {	
            	if (gButtons[i].ButtonDown)
                	c.drawRoundRect(gButtons[i].Position,gRoundx,gRoundy,gButtonDownPaint);
                else
                	c.drawRoundRect(gButtons[i].Position,gRoundx,gRoundy,gButtonBackPaint);
        		c.drawRoundRect(gButtons[i].Position,gRoundx,gRoundy,gButtonBackFramePaint);
            	
            	x = gButtons[i].Position.centerX();
                y = gButtons[i].Position.bottom - gTextYoffset;
                c.drawText(gButtons[i].Text, x, y, gButtonPaint);
            }
        }    
    }
    
    /**
     * Greedy wrap that grows a candidate from position i one character at a time and measures it.
     * On the first overflow, the line ends at the candidate's last space, which is dropped, or
     * else just before the overflowing character; wrapping then restarts from the new i. Once the
     * rest fits, it becomes the last line. Each line past kMaxLines adds a "." to the last kept
     * line, and empty text yields zero lines.
     */
    void Sub_Wrap_text(String text,Paint mpaint,float maxWidth)
    {
         String tempText;
         int i=0,j;
         Rect bounds = new Rect();
         
         gNoLines=0;
         tempText = "";
         
         nextLine:
         while (1==1)
         {
        	 for (j=1;i+j<=text.length(); j++)
        	 {
        		 tempText = text.substring(i, i+j);
        		 mpaint.getTextBounds(tempText, 0, tempText.length(), bounds);
        		 if (bounds.width() > maxWidth)
        		 {
        			 // break the line at the last space, if any
        			 int p = tempText.lastIndexOf(" ");
        			 // p>0 ignores a space at the very start of the candidate, which would
        			 // otherwise produce an empty line.
        			 if (p>0)
        			 {
        				 // Example: if "Hello worl" is the first candidate that is too wide, the
        				 // last space is at offset 5, so the line is "Hello" and i moves past the
        				 // space to 6.
        				 p+=i;
        				 tempText = text.substring(i,p);
        				 i = p+1; 
        			 }
        			 else
        			 {
        				 // no space: the overflowing character starts the next line
        				 if (j>1) tempText = text.substring(i, i+j-1);
        				 i += tempText.length();
        			 }
        			 
        			 if (gNoLines<kMaxLines)
        	         {
        				 gMessage[gNoLines] = tempText;
        	        	 gNoLines++;
        	         }
        			 else
        			 {
        				 gMessage[gNoLines-1] = gMessage[gNoLines-1] + ".";
        			 }
        			continue nextLine;
        		 }
        	 }       		
        	 if (i+j > text.length())
        	 {	        		 
        		 if (i < text.length())
	        	 {
        			 if (gNoLines<kMaxLines)
        	         {
        				 gMessage[gNoLines] = tempText;
        	        	 gNoLines++;	        	 
        	         }
        			 else
        				 gMessage[gNoLines-1] = gMessage[gNoLines-1] + ".";
	        	 }
        		 return;
        	 }
         }
   	}
}
