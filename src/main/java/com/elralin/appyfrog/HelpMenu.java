/*
 * Shows a paged help screen: a black background, a red title over a white shadow, a yellow
 * subtitle and word-wrapped body text for each page, a page counter and a navigation hint.
 * Initialize sizes every paint from the screen height, builds three sprites and loads the page
 * held in gPersistant.HelpPage. Update animates the sprites on the two practice pages and turns
 * horizontal swipes into page changes, re-wrapping text only when the page actually changed.
 * Wrap_text fills the shared gMainText buffer and gMainTextLines, which Draw then reads. Update
 * and Draw do nothing until Initialize has set gActive.
 */
package com.elralin.appyfrog;

import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Paint.Align;
import android.graphics.Rect;

public class HelpMenu {
	// -------------------------------------------------
	// Debug Modes
	// -------------------------------------------------
	public static final boolean FUNCDEBUG = false;

	// -------------------------------------------------
	// Essential references
	// -------------------------------------------------
	public final static String		TAG = Const.TAG;
	
	private Persistant gPersistant;
	private Transient gTransient;
	/**
	 * False until Initialize finishes; Update and Draw return at once while it is false, so
	 * neither touches paints, text or sprites before they exist.
	 */
	boolean gActive = false;
	
	private static final int kPhoneTwistFrames = 8;
	private static final int kPhoneFlipFrames = 5;
	/**
	 * Capacity of both text buffers; once Wrap_text has stored this many lines, each further line
	 * only appends a period to the last stored one.
	 */
	private static final int kMaxLines = 20;
	private static final float kLineSpacing = 1.15f;
	/**
	 * Swipe distance scaled by scale_from_wvga in handle_touch; with a scale of 1.5 a swipe must
	 * travel more than 150 pixels horizontally.
	 */
	private static final float kFlickThreshold = 100;

	/**
	 * Pages run 0 to 5 internally, appear as 1/6 to 6/6, and swipes wrap between the first and
	 * last.
	 */
	private static final int kHelpPages = 6;
	
	/**
	 * Screen height is divided by this for the title size, with a floor of 10; an 800-pixel screen
	 * gives about 61.5.
	 */
	public static final float kTitleScale = 13.f;
	private Paint gPaint_Background = new Paint();
	private static final int kTitleTextColor = Color.RED;
	private static final int kShadowColor = Color.WHITE;
	private Paint gShadowPaint = new Paint();
	private String gTitleText;
	private Paint gTitlePaint = new Paint();
	private float gCenterPositionX;
	private int gTitlePositionY;
	
	public static final float kSubTitleScale = 18.f;
	private static final int kSubTextColor = Color.YELLOW;
	private String gSubTitleText;
	private Paint gSubTitlePaint = new Paint();
	private int gSubTitlePositionY;
	private Paint gPageNoPaint = new Paint();
	
	private static final int kMainTextColor = Color.WHITE;
	public static final float kTextScale = 25.f;
	private float gMainTextHeight;
	/**
	 * Share of the game width text may use; on a 480-wide game the wrap width is 470.4 and the 2%
	 * left over, split in half, gives a 4.8 border.
	 */
	private static final float kTextWidthPercentage = 0.98f;
	private String[] gMainText;
	private int gMainTextLines = 0;
	/**
	 * Second body block, filled only for the stage-1 practice page and drawn below the phone
	 * sprites.
	 */
	private String[] gMainText2;
	private int gMainText2Lines = 0;
	private Paint gMainTextPaint = new Paint();
	private int gMainTextPositionY;
	private float gTextBorder;
	private String gHelpNav;
	private Paint gNavPaint = new Paint();
	/**
	 * These two page numbers decide which sprites Update animates and Draw shows.
	 */
	static final int kSTAGE1_PLAYER_PRACTICE_PAGE = 2;
	static final int kSTAGE2_PLAYER_PRACTICE_PAGE = 3;

	private GameObject gPhoneTwist;
	private GameObject gPhoneFlip;
	private GameObject gFinger;
	
	// -------------------------------------------------
	// Handle Drawing and Updating of sprites
	// -------------------------------------------------
	public HelpMenu (Persistant gP, Transient gT) {
		gTransient = gT;
		gPersistant = gP;
	}
	
	public void Initialize() {
		// Allocated only once, so calling Initialize again reuses the buffers that Wrap_text
		// writes by index.
		if(gMainText == null) gMainText = new String[kMaxLines];
		if(gMainText2 == null) gMainText2 = new String[kMaxLines];
			
		gPaint_Background.setColor(Color.BLACK);
		
		gTitleText = gTransient.Res.getString(R.string.moremenu_help);
		float txt_size = Math.max(gTransient.ScreenHeight / kTitleScale, 10);
		gTitlePaint.setTextAlign(Align.CENTER);
		gTitlePaint.setTextSize(txt_size);
		gTitlePaint.setFakeBoldText(true);
		gTitlePaint.setColor(kTitleTextColor);
		gTitlePaint.setAntiAlias(true);
		gCenterPositionX = (gTransient.GameWidth / 2.0f);
		// On an 800-pixel screen the title baseline sits at about 67, a tenth of the text size
		// below it.
		gTitlePositionY = (int) (txt_size * 1.1f);

		gShadowPaint.set(gTitlePaint);
		gShadowPaint.setColor(kShadowColor);
		

		txt_size = Math.max(gTransient.ScreenHeight / kSubTitleScale, 10);
		gSubTitlePaint.setTextAlign(Align.CENTER);
		gSubTitlePaint.setTextSize(txt_size);
		gSubTitlePaint.setFakeBoldText(true);
		gSubTitlePaint.setColor(kSubTextColor);
		gSubTitlePaint.setAntiAlias(true);
		float line_space = txt_size * kLineSpacing;
		
		// Subtitle size on that screen is 800/18, about 44.4, so its baseline lands about 51
		// pixels under the title's, near 118.
		gSubTitlePositionY = gTitlePositionY + (int) line_space;

		gPageNoPaint.setTextAlign(Align.RIGHT);
		gPageNoPaint.setTextSize(txt_size);
		gPageNoPaint.setColor(kMainTextColor);
		gPageNoPaint.setAntiAlias(true);

		// The divisor grows with scale_from_wvga, so larger scales give relatively smaller body
		// text; at scale 1 and 800 pixels it is 800/29, about 27.6.
		gMainTextHeight = Math.max(gTransient.ScreenHeight / (kTextScale + 4 * gTransient.scale_from_wvga), 10);
		gMainTextPaint.setTextAlign(Align.LEFT);
		gMainTextPaint.setTextSize(gMainTextHeight);
		gMainTextPaint.setColor(kMainTextColor);
		gMainTextPaint.setAntiAlias(true);
		line_space = gMainTextHeight * kLineSpacing;
		
		// Body text begins one and a half body line spacings below the subtitle baseline.
		gMainTextPositionY = gSubTitlePositionY + (int) (line_space * 1.5f);

		gTextBorder = gTransient.GameWidth * (1 - kTextWidthPercentage) / 2;
		
		gHelpNav = gTransient.Res.getString(R.string.help_navigation);

		gNavPaint.set(gMainTextPaint);
		gNavPaint.setColor(Color.RED);
		gNavPaint.setTextAlign(Align.CENTER);

		// Phone twist object initialization
		gPhoneTwist = new GameObject(0);
		gPhoneTwist.gPerm.FrameTime = 200;
		gPhoneTwist.gPerm.FrameStart = 0;
		gPhoneTwist.gPerm.FrameEnd = kPhoneTwistFrames - 1;
		gPhoneTwist.gPerm.CurrentFrame = 0;
		gPhoneTwist.gPerm.FrameInc = 1;
		gPhoneTwist.gPerm.Looping = true;
		gPhoneTwist.gPerm.Active = true;
		gPhoneTwist.gPerm.Size = gTransient.BitmapScale * 1.0f;
		gPhoneTwist.gPerm.OriginalSize = gPhoneTwist.gPerm.Size;
		gPhoneTwist.gPerm.ImageFile = R.drawable.phonetwist;
		// Boundary Rectangle for movement
		gPhoneTwist.gPerm.WorldRectangle.left = 0;
		gPhoneTwist.gPerm.WorldRectangle.right = gTransient.GameWidth;
		gPhoneTwist.gPerm.WorldRectangle.top = 0;
		gPhoneTwist.gPerm.WorldRectangle.bottom = gTransient.GameHeight;
		
		// Load graphics associated with sprite
		gPhoneTwist.gTexture = BitmapFactory.decodeResource(gTransient.Res, gPhoneTwist.gPerm.ImageFile);
		// The texture is a strip of eight frames side by side, so one frame is an eighth of its
		// width and the full height.
		gPhoneTwist.gPerm.FrameWidth = gPhoneTwist.gTexture.getWidth() / kPhoneTwistFrames;
	    gPhoneTwist.gFrameHeight = gPhoneTwist.gTexture.getHeight();
	    
	    // Offset left of centre by half its scaled frame plus three borders; gPhoneFlip uses the
	    // mirrored offset to the right, so the pair sits side by side. The Y set here is only a
	    // start, since Draw recomputes it every frame.
	    gPhoneTwist.gPerm.PositionX = gTransient.GameWidth / 2 - (gPhoneTwist.gPerm.Size * gPhoneTwist.gPerm.FrameWidth / 2 + gTextBorder * 3);
	    gPhoneTwist.gPerm.LastPositionX = gPhoneTwist.gPerm.PositionX;
	    gPhoneTwist.gPerm.PositionY = gMainTextPositionY;
	    gPhoneTwist.gPerm.LastPositionY = gPhoneTwist.gPerm.PositionY;
	    gPhoneTwist.UpdateSourceRect();
		
		// Phone flip object initialization
		gPhoneFlip = new GameObject(1);
		gPhoneFlip.gPerm.FrameTime = 200;
		gPhoneFlip.gPerm.FrameStart = 0;
		gPhoneFlip.gPerm.FrameEnd = kPhoneFlipFrames - 1;
		gPhoneFlip.gPerm.CurrentFrame = 0;
		gPhoneFlip.gPerm.FrameInc = 1;
		gPhoneFlip.gPerm.Looping = true;
		gPhoneFlip.gPerm.Active = true;
		gPhoneFlip.gPerm.Size = gTransient.BitmapScale * 1.0f;
		gPhoneFlip.gPerm.OriginalSize = gPhoneFlip.gPerm.Size;
		gPhoneFlip.gPerm.ImageFile = R.drawable.phoneicon;
		// Boundary Rectangle for movement
		gPhoneFlip.gPerm.WorldRectangle.left = 0;
		gPhoneFlip.gPerm.WorldRectangle.right = gTransient.GameWidth;
		gPhoneFlip.gPerm.WorldRectangle.top = 0;
		gPhoneFlip.gPerm.WorldRectangle.bottom = gTransient.GameHeight;
		
		// Load graphics associated with sprite
		gPhoneFlip.gTexture = BitmapFactory.decodeResource(gTransient.Res, gPhoneFlip.gPerm.ImageFile);
		// Five frames in this strip, so each is a fifth of the texture width.
		gPhoneFlip.gPerm.FrameWidth = gPhoneFlip.gTexture.getWidth() / kPhoneFlipFrames;
	    gPhoneFlip.gFrameHeight = gPhoneFlip.gTexture.getHeight();
	    
	    gPhoneFlip.gPerm.PositionX = gTransient.GameWidth / 2 + (gPhoneFlip.gPerm.Size * gPhoneFlip.gPerm.FrameWidth / 2 + gTextBorder * 3);
	    gPhoneFlip.gPerm.LastPositionX = gPhoneFlip.gPerm.PositionX;
	    gPhoneFlip.gPerm.PositionY = gMainTextPositionY;
	    gPhoneFlip.gPerm.LastPositionY = gPhoneFlip.gPerm.PositionY;
	    gPhoneFlip.UpdateSourceRect();
		
		// Finger object initialization
		gFinger = new GameObject(2);
		// Equal speed on both axes with Y negated gives a diagonal path up and to the right, at
		// 280 scaled by scale_from_wvga.
		gFinger.gPerm.VelocityX = 280 * gTransient.scale_from_wvga;
		gFinger.gPerm.VelocityY = -gFinger.gPerm.VelocityX;
		gFinger.gPerm.Looping = false;
		gFinger.gPerm.Active = true;
		gFinger.gPerm.Size = gTransient.BitmapScale * 1.0f;
		gFinger.gPerm.OriginalSize = gFinger.gPerm.Size;
		gFinger.gPerm.ImageFile = R.drawable.finger;
		gFinger.gPerm.Xmovement = MovementType.wrap;
		gFinger.gPerm.Ymovement = MovementType.wraponX;
		
		// Load graphics associated with sprite
		gFinger.gTexture = BitmapFactory.decodeResource(gTransient.Res, gFinger.gPerm.ImageFile);
		// The finger is a single image, so its frame spans the whole texture.
		gFinger.gPerm.FrameWidth = gFinger.gTexture.getWidth();
	    gFinger.gFrameHeight = gFinger.gTexture.getHeight();
	    
	    // Initiate at the bottom of the screen
	    gFinger.gPerm.PositionX = gPhoneFlip.gPerm.Size * gFinger.gPerm.FrameWidth / 2;
	    gFinger.gPerm.LastPositionX = gFinger.gPerm.PositionX;
	    gFinger.gPerm.PositionY = gTransient.GameHeight - gPhoneFlip.gPerm.Size * gFinger.gFrameHeight / 2;
	    gFinger.gPerm.LastPositionY = gFinger.gPerm.PositionY;
	    // The finger's world rectangle covers the middle three quarters of the width, 60 to 420 on
	    // a 480-wide game.
	    gFinger.gPerm.WorldRectangle.left = gTransient.GameWidth / 8;
	    gFinger.gPerm.WorldRectangle.right = gTransient.GameWidth * 7 / 8;
	    gFinger.gPerm.WorldRectangle.top = 0;
	    gFinger.gPerm.WorldRectangle.bottom = gTransient.GameHeight;
	    gFinger.UpdateSourceRect();
	    
	    // Shows whatever page gPersistant.HelpPage holds, and gActive is set only after the text
	    // exists.
	    load_page();
	    gActive = true;
	}
	
	public void load_page() {
		// Each case sets the subtitle and wraps that page's body into gMainText; a value outside 0
		// to 5 matches nothing and leaves the previous text in place.
		switch(gPersistant.HelpPage) {
		case 0:
			gSubTitleText = gTransient.Res.getString(R.string.help_title1);
			Wrap_text(gTransient.Res.getString(R.string.help_page1), gMainTextPaint, gTransient.GameWidth * kTextWidthPercentage);
			break;
		case 1:
			gSubTitleText = gTransient.Res.getString(R.string.help_title2);
			Wrap_text(gTransient.Res.getString(R.string.help_page2), gMainTextPaint, gTransient.GameWidth * kTextWidthPercentage);
			break;
		case kSTAGE1_PLAYER_PRACTICE_PAGE:
			gSubTitleText = gTransient.Res.getString(R.string.help_title3);
			// help_page3b is wrapped first and copied into gMainText2, because the next Wrap_text
			// call overwrites gMainText; help_page3 then becomes the block above the sprites.
			Wrap_text(gTransient.Res.getString(R.string.help_page3b), gMainTextPaint, gTransient.GameWidth * kTextWidthPercentage);
			for(int ii = 0; ii < gMainTextLines; ii++) gMainText2[ii] = gMainText[ii];
			gMainText2Lines = gMainTextLines;
			Wrap_text(gTransient.Res.getString(R.string.help_page3), gMainTextPaint, gTransient.GameWidth * kTextWidthPercentage);
			break;
		case kSTAGE2_PLAYER_PRACTICE_PAGE:
			gSubTitleText = gTransient.Res.getString(R.string.help_title4);
			Wrap_text(gTransient.Res.getString(R.string.help_page4), gMainTextPaint, gTransient.GameWidth * kTextWidthPercentage);
			break;
		case 4:
			gSubTitleText = gTransient.Res.getString(R.string.help_title5);
			Wrap_text(gTransient.Res.getString(R.string.help_page5), gMainTextPaint, gTransient.GameWidth * kTextWidthPercentage);
			break;
		// Evaluates to 5, the last page.
		case kHelpPages - 1:
			gSubTitleText = gTransient.Res.getString(R.string.help_title6);
			Wrap_text(gTransient.Res.getString(R.string.help_page6), gMainTextPaint, gTransient.GameWidth * kTextWidthPercentage);
			break;
		default:
			break;
		}
	}
	
	/**
	 * Grows a piece from LineStart one character at a time, measuring its pixel width with
	 * TextPaint, and emits a line when it overflows WrapWidth or picks up a '~'. The line count is
	 * reset, so entries past gMainTextLines may hold old strings but are never drawn; empty text
	 * yields zero lines.
	 */
	void Wrap_text(String TheText, Paint TextPaint, float WrapWidth) {
		Rect TextBoundary = new Rect();
		int LineStart = 0;
		// Length of the piece currently being measured
		int TempLength = 1;
		gMainTextLines = 0;
		String TempString = "";
		
		while(LineStart + TempLength <= TheText.length()) {
			TempString = TheText.substring(LineStart, (LineStart + TempLength));
			TextPaint.getTextBounds(TempString, 0, TempString.length(), TextBoundary);
			// The piece just went one character too wide, so it is cut back to its last space.
			// When there is no space past index 0, the piece up to the overflowing character
			// becomes the line, and that character starts the next one.
			if(TextBoundary.width() > WrapWidth) {
				// This word makes this too long
				int LastSpace = TempString.lastIndexOf(" ");
				if(LastSpace > 0) {
					TempString = TheText.substring(LineStart, (LineStart + LastSpace));
					// Skips the space so the next line does not begin with it.
					LineStart += LastSpace + 1;		// Get rid of the space...
				} else {
					// For "abcdefgh" overflowing at h, the line is "abcdefg" and LineStart moves
					// 7; a single character too wide on its own stays as a one-character line, so
					// LineStart always advances and the loop ends.
					if(TempString.length() > 1) TempString = TempString.substring(0, TempString.length() - 1);
					LineStart += TempString.length();
				}
									
				// Add this to the list
				if(gMainTextLines < kMaxLines) {
					gMainText[gMainTextLines] = TempString;
					gMainTextLines++;
				} else {
					gMainText[gMainTextLines - 1] += ".";
				}
				// The next piece starts again one character long from the new LineStart.
				TempLength = 1;
			} else if(TempString.contains("~")) {
				// forced new line
				LineStart += TempString.length();
				// The '~' can only be the newest character, since every step adds one and checks;
				// for "Hi~Yo", "Hi~" gives line "Hi" and wrapping resumes at "Y". An overflow on
				// the same step takes precedence, leaving the marker for the next piece.
				TempString = TempString.substring(0, Math.max(0, TempString.length() - 1));
				if(gMainTextLines < kMaxLines) {
					gMainText[gMainTextLines] = TempString;
					gMainTextLines++;
				} else {
					gMainText[gMainTextLines - 1] += ".";
				}
				TempLength = 1;
			} else {
				TempLength++;
			}
		}
		// The loop ends only when the piece reaches the end of the text, so TempString already
		// holds the unfinished last line from LineStart onward.
		if(LineStart < TheText.length()) {
			// Add remaining to the list
			if(gMainTextLines < kMaxLines) {
				gMainText[gMainTextLines] = TempString;
				gMainTextLines++;
			} else {
				// Add Period "."
				gMainText[gMainTextLines - 1] += ".";
			}
		}
	}

	/**
	 * Measures horizontal distance from touch-down to the latest up or move position; a swipe to
	 * the right goes back one page, to the left forward one. Clearing touch_down after a page
	 * change stops the same gesture turning a second page, while a short drag leaves it open to be
	 * measured again.
	 */
	private void handle_touch() {
		// Check for touches
		if(gTransient.touch_down) {
			// We detected a touch...
			float diff = 0;
			// An up event takes precedence over a move; each flag is cleared once read so the same
			// event is not measured twice.
			if(gTransient.touch_up) {
				diff = gTransient.touch_up_X - gTransient.touch_down_X;
				gTransient.touch_up = false;
			} else if(gTransient.touch_move) {
				diff = gTransient.touch_move_X - gTransient.touch_down_X;
				gTransient.touch_move = false;
			}
			if(diff > kFlickThreshold * gTransient.scale_from_wvga) {
				// Slide accross touch detected...
				if(gPersistant.HelpPage <= 0) gPersistant.HelpPage = kHelpPages - 1; else gPersistant.HelpPage--;
				gTransient.touch_down = false;				
				
			} else if(diff < -kFlickThreshold * gTransient.scale_from_wvga) {
				if(gPersistant.HelpPage >= kHelpPages - 1) gPersistant.HelpPage = 0; else gPersistant.HelpPage++;
				gTransient.touch_down = false;				
			}
		} else {
			// With no finger down, stray move and up flags are dropped so a later touch-down does
			// not read them.
			if(gTransient.touch_move) {
				gTransient.touch_move = false;
			}
			if(gTransient.touch_up) {
				gTransient.touch_up = false;
			}
		}	
	}
	
	public void Update(float ElapsedTime) {
		if(!gActive) return;
		// Only the practice pages animate their sprites; other pages leave them frozen.
		if(gPersistant.HelpPage == kSTAGE1_PLAYER_PRACTICE_PAGE) {
			gPhoneTwist.Update(ElapsedTime, -1);
			gPhoneFlip.Update(ElapsedTime, -1);
		} else if(gPersistant.HelpPage == kSTAGE2_PLAYER_PRACTICE_PAGE) {
			gPhoneTwist.Update(ElapsedTime, -1);
			gFinger.Update(ElapsedTime, -1);
		}
		// Snapshots the page so load_page, which re-wraps text, runs only on frames where a swipe
		// changed it.
		int LastHelpPage = gPersistant.HelpPage;
		handle_touch();
		if(LastHelpPage != gPersistant.HelpPage) {
			load_page();
		}
	}

	public void Draw(Canvas canvas) {
		if(!gActive) return;
		// Draw the background.
		canvas.drawRect(0, 0, gTransient.GameWidth, gTransient.GameHeight, gPaint_Background);
		// Draw the Title
		canvas.drawText(gTitleText, gCenterPositionX + gTransient.gShadowDelta.x, gTitlePositionY + gTransient.gShadowDelta.y, gShadowPaint);
		canvas.drawText(gTitleText, gCenterPositionX, gTitlePositionY, gTitlePaint);
		// Draw the subTitle
		canvas.drawText(gSubTitleText, gCenterPositionX, gSubTitlePositionY, gSubTitlePaint);
		// Right-aligned at the screen edge on the title baseline, shown one-based, such as "3/6"
		// on page 2.
		canvas.drawText(String.valueOf(gPersistant.HelpPage + 1) + "/" + String.valueOf(kHelpPages), gTransient.GameWidth, gTitlePositionY, gPageNoPaint);
		// Draw the main text
		float Line = gMainTextPositionY;
		for(int ii = 0; ii < gMainTextLines; ii++) {
			canvas.drawText(gMainText[ii], gTextBorder, Line, gMainTextPaint);
			Line += gMainTextHeight * kLineSpacing;
		}
		// When ads are shown the hint is raised by the ad height plus a little over one line.
		if(gTransient.show_adds)
			canvas.drawText(gHelpNav, gCenterPositionX, gTransient.GameHeight  - gMainTextHeight * 1.05f - gTransient.AddHeight, gNavPaint);
		else 
			canvas.drawText(gHelpNav, gCenterPositionX, gTransient.GameHeight  - gMainTextHeight * 0.5f, gNavPaint);

		if(gPersistant.HelpPage == kSTAGE1_PLAYER_PRACTICE_PAGE) {
			// Both phones move down by a border plus half their scaled height below the text, so
			// longer text pushes them lower.
			gPhoneTwist.gPerm.PositionY = Line + gTextBorder + gPhoneTwist.gPerm.Size * gPhoneTwist.gFrameHeight / 2;
			gPhoneFlip.gPerm.PositionY = Line + gTextBorder + gPhoneFlip.gPerm.Size * gPhoneFlip.gFrameHeight / 2;
			gPhoneTwist.Draw(canvas);
			gPhoneFlip.Draw(canvas);
			// The second block begins one line spacing below the phones plus a border.
			Line = gPhoneFlip.gPerm.PositionY + gPhoneTwist.gPerm.Size * gPhoneTwist.gFrameHeight / 2 + gTextBorder + gMainTextHeight * kLineSpacing;
			for(int ii = 0; ii < gMainText2Lines; ii++) {
				canvas.drawText(gMainText2[ii], gTextBorder, Line, gMainTextPaint);
				Line += gMainTextHeight * kLineSpacing;
			}
		} else if(gPersistant.HelpPage == kSTAGE2_PLAYER_PRACTICE_PAGE) {
			// Only the twisting phone is positioned from the text; the finger keeps the position
			// its own Update movement gives it.
			gPhoneTwist.gPerm.PositionY = Line + gPhoneTwist.gPerm.Size * gPhoneTwist.gFrameHeight / 2 + gTextBorder;
			gPhoneTwist.Draw(canvas);
			gFinger.Draw(canvas);
		}
	}

}
