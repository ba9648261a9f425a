package com.elralin.appyfrog;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Paint.Align;
import android.graphics.Rect;

public class Transition {

	/* Draws the transition screens shown between game stages. */

	/* ---------------------------------------------------------------------------- */
	/* Global Constants ============================================================ */
	/* ---------------------------------------------------------------------------- */

	public final static String TAG = Const.TAG;

	// For logging information when needed
	public final static boolean FUNCDEBUG = false;

	// -------------------------------------------------------------------------------------------------
	// Class Constants
	// -------------------------------------------------------------------------------------------------

	static final float kAlphaStep = 4.0f;

	static final float kLineSpacing = 1.5f;

	static final float kTextBorder = 0.025f;

	static final int kMainColor = Color.YELLOW;
	static final int kSubColor = Color.WHITE;
	static final int kShadowColor = Color.BLACK;
	static final int kTapColor = Color.RED;

	static final int kMaxSubLines = 6;// max of 6 lines or so

	public final static double kTransTime = 10000.0;
	/**
	 * Multiplier on how fast pTransT reaches kTransTime. E.g. 15 ends the transition after about
	 * 667 units of delta instead of 10000.
	 */
	public float gTransTimeSpeedUp = 1.0f;

	static final float kStartAlpha = 1.0f;

	// -----------------------------------------------------------------------------------------------
	// Class Variables
	// -----------------------------------------------------------------------------------------------

	// Pointers to objects used in here
	Persistant gPersistant;
	Transient gTransient;
	GameSettings gSettings;

	// Data for drawing Text
	Paint gPaint_main = new Paint();
	Paint gPaint_sub = new Paint();
	Paint gPaint_tap = new Paint();
	Paint gPaint_Trans = new Paint();

	// Text sizes and layout
	float gMain_Text_Size = 20.0f;
	float gSub_Text_Size = 20.0f;
	int gSubLines = 0;
	String gTitleString = "";
	String gHelpString[];
	float gStartYPos = 0.0f;

	// -------------------------------------------------------------------------------------------------
	// Class Constructors
	// -------------------------------------------------------------------------------------------------

	// Constructor
	
	public Transition(Persistant thePersistant, Transient theTransient,
			GameSettings theSettings) {

		// Set pointers to memory etc passed to it
		gPersistant = thePersistant;
		gTransient = theTransient;
		gSettings = theSettings;

		// ----------------------------------------------------------------
		// Text stuff
		// ----------------------------------------------------------------

		// Sort out text size
		gMain_Text_Size = gTransient.GameHeight / 15.0f;
		gSub_Text_Size = gTransient.GameHeight / 20.0f;

		gPaint_main.setColor(kMainColor);
		gPaint_main.setTextSize(gMain_Text_Size);
		gPaint_main.setTextAlign(Align.CENTER);
		gPaint_main.setAntiAlias(true);

		gPaint_sub.setColor(kSubColor);
		gPaint_sub.setTextSize(gSub_Text_Size);
		gPaint_sub.setTextAlign(Align.LEFT);
		gPaint_sub.setAntiAlias(true);

		gPaint_tap.setColor(kTapColor);
		gPaint_tap.setTextSize(gMain_Text_Size);
		gPaint_tap.setTextAlign(Align.CENTER);
		gPaint_tap.setAntiAlias(true);

		gPaint_Trans.setAlpha(0);
		gPaint_Trans.setColor(kShadowColor);

		// Instigate the help String storage
		if (gHelpString == null) {
			gHelpString = new String[kMaxSubLines];
		}
	} // Constructor

	// ----------------------------------------------------------------
	// ----------------------------------------------------------------
	// METHODS
	// ----------------------------------------------------------------
	// ----------------------------------------------------------------

	// ----------------------------------------------------------------
	// Initialise
	// ----------------------------------------------------------------

	void Initialise() {

		// Set things to give time to read before player hits tap screen
		gSubLines = 0;
		gTransTimeSpeedUp = 1.0f;
		gStartYPos = gTransient.GameHeight * 0.15f;
		gTitleString = "";
		// Draw rescales gPaint_sub every frame, so restore the base size before Sub_Wrap_text
		// measures with it. Lines are then measured at TextScale 1.0, the largest size Draw uses.
		gPaint_sub.setTextSize(gSub_Text_Size);

		// Sort out the messages to be displayed
		switch (gPersistant.Stage) {

		// ----------------------------------------------------------------
		// This is main menu
		// ----------------------------------------------------------------

		case 0:

			if (gPersistant.pStage == 3) {
				// Game is complete
				gTransTimeSpeedUp = 10.0f;
				gTitleString = gTransient.Res.getString(R.string.trans_thanks);

			} else {

				if (gPersistant.Lives > 0) {
					gTransTimeSpeedUp = 15.0f;
					gTitleString = "Game Paused";
					// The pause title is drawn at mid-screen instead of the usual 15% from the
					// top.
					gStartYPos = gTransient.GameHeight * 0.5f;
				} else {
					gTransTimeSpeedUp = 5.0f;
					gTitleString = "Game Over";

					// No more lives. Display score
					if (gPersistant.Score > gSettings.HiScore) {
						// New Hi Score, wrapped like the stages' sub text
						Sub_Wrap_text(gTransient.Res
								.getString(R.string.trans_welldone)
								+ " "
								+ gPersistant.Score
								+ " "
								+ gTransient.Res
										.getString(R.string.trans_flies_score), gPaint_sub, gTransient.GameWidth * 0.95f);

					}
				}

			}
			break; // End main menu

		// ----------------------------------------------------------------
		// Scene 1
		// ----------------------------------------------------------------

		case 1:
			gTitleString = gTransient.Res.getString(R.string.trans_S1_title);
			if (gSettings.AccJumping) {
				// Wrapping to 95% of the width with a 2.5% left border (kTextBorder) leaves a
				// matching 2.5% margin on the right.
				Sub_Wrap_text(gTransient.Res.getString(R.string.trans_S1_subtext), gPaint_sub, gTransient.GameWidth * 0.95f);
			} else {
				Sub_Wrap_text(gTransient.Res.getString(R.string.trans_S1_subtextF), gPaint_sub, gTransient.GameWidth * 0.95f);
			}
			break;

		// ----------------------------------------------------------------
		// Scene 2
		// ----------------------------------------------------------------

		case 2:
			gTitleString = gTransient.Res.getString(R.string.trans_S2_title);
			Sub_Wrap_text(gTransient.Res.getString(R.string.trans_S2_subtext),
					gPaint_sub, gTransient.GameWidth * 0.95f);
			break;

		// ----------------------------------------------------------------
		// Scene 3
		// ----------------------------------------------------------------

		case 3:
			gTransTimeSpeedUp = 15.0f;
			gTitleString = gTransient.Res.getString(R.string.trans_S3_title);
			break;

		} // Switch gPersistant.Stage

	}//Initialise()

	// ----------------------------------------------------------------
	// Update_Game_Transition
	// ----------------------------------------------------------------
	// Update transition method
	// This sorts out getting from one state to the next

	void Update_Game_Transition(float deltaTime) {

		// An exact 0 marks the first update of a transition. The timer is set back to 0 only when
		// a transition ends, so each transition initialises once.
		if (gPersistant.pTransT == 0.0f) {
			// Sort out flags for tap screen...
			Initialise();

			// Stop the tick sound and rewind it so it does not play over the transition screen.
			if (gTransient.sound_tick.isPlaying()) {
				gTransient.sound_tick.pause();
				gTransient.sound_tick.seekTo(0);
			}
		}

		// Accelerate the transition if screen has been tapped
		// However, always make end game transitiona full transition
		if (gTransient.touch_up && gPersistant.Stage != 3) {
			// Touch screen has been tapped
			gTransient.touch_down = false;
			gTransient.touch_move = false;
			gTransient.touch_up = false;
			// Setting the timer to kTransTime plus this frame's increment makes it pass the > test
			// below, unless deltaTime is 0, in which case it ends on a later frame.
			gPersistant.pTransT = kTransTime;

		}// touch_up

		// Time for transition to next state
		gPersistant.pTransT = gPersistant.pTransT + gTransTimeSpeedUp
				* deltaTime;

		// ----------------------------------------------------------------
		// Transition finished
		// ----------------------------------------------------------------

		if (gPersistant.pTransT > kTransTime) {
			// We are in transition and it's done

			// Restart the transition timer
			gPersistant.pTransT = 0.0f;

			gPersistant.alpha = kStartAlpha;

			// Mark that Transition is complete
			gPersistant.pStage = gPersistant.Stage;

			// Set amount of time screen stays on to minimum for game stages and
			// never for end.
			if (gPersistant.Stage > 0 && gPersistant.Stage < 3) {
				// Make sure screen stays on
				if (gTransient.ThisActivity != null) {
					((AppyFrog) gTransient.ThisActivity).DisableScreenTimeout();
				}

			} else {

				if (gPersistant.Stage == 3) {
					// Complete Game. Switch screen timeout on
					if (gTransient.ThisActivity != null) {
						((AppyFrog) gTransient.ThisActivity)
								.EnableScreenTimeout();
					}
				} else {
					// Make sure screen timeout is set by default
					if (gTransient.ThisActivity != null) {
						((AppyFrog) gTransient.ThisActivity)
								.EnableScreenTimeout();
					}

					// Check for hi-score
					if (gPersistant.Lives == 0
							&& gPersistant.Score > gSettings.HiScore) {
						gSettings.HiScore = gPersistant.Score;
					}
				}

			}

		}

		// ----------------------------------------------------------------
		// We are in transition
		// ----------------------------------------------------------------

		else {

			// Reduce the alpha value of screen

			gPersistant.alpha = gPersistant.alpha - deltaTime * kAlphaStep
					* gTransTimeSpeedUp / (float) kTransTime;

			// This is a hack ....
			if (gPersistant.alpha < 0.5f) {
				gPersistant.alpha = 0.5f;
			}

		}// if(gPersistant.pTransT > kTransTime)

	}// Update Transition

	// ----------------------------------------------------------------
	// Draw text
	// ----------------------------------------------------------------

	public void Draw(Canvas canvas) {

		final float TextScaleRange = 0.5f;
		final float TextScaleMin = 1.0f - TextScaleRange;
		final float TextScaleMax = 1.0f;

		// ---------------------------------------------------------------------------
		// Work out where all the parts of the text should be drawn
		// ---------------------------------------------------------------------------

		float TextScale = (TextScaleMin + TextScaleMax)
				- Math.max(gPersistant.alpha, TextScaleMin);
		float ypos = gStartYPos;
		float xpos = gTransient.GameWidth / 2.0f;

		// ---------------------------------------------------------------------------
		// Update paints for new text size etc
		// ---------------------------------------------------------------------------

		gPaint_main.setTextSize(gMain_Text_Size * TextScale);
		gPaint_sub.setTextSize(gSub_Text_Size * TextScale);
		gPaint_tap.setTextSize(gMain_Text_Size * TextScale);

		// Alpha 0.5 to 1.0 maps to a paint alpha of 127 to 255, set again each frame.
		gPaint_Trans.setAlpha((int) (gPersistant.alpha * 255.0f));

		// ---------------------------------------------------------------------------
		// Transition alpha cloud
		// ---------------------------------------------------------------------------
		canvas.drawRect(0, 0, gTransient.GameWidth, gTransient.GameHeight,
				gPaint_Trans);

		// Title
		gPaint_main.setColor(kShadowColor);
		canvas.drawText(gTitleString, xpos + gTransient.gShadowDelta.x, ypos
				+ gTransient.gShadowDelta.y, gPaint_main); // shadow
		gPaint_main.setColor(kMainColor);
		canvas.drawText(gTitleString, xpos, ypos, gPaint_main);

		// Move down the screen to next line
		ypos += gMain_Text_Size * kLineSpacing;

		String gLevelString = "";

		// Stage 3 shows only the title. Stage 0 shows the final score and its sub lines (a new hi
		// score) only when no lives remain.
		if (gPersistant.Stage > 0) {
			if (gPersistant.Stage != 3) {
				// Next level information
				gLevelString = gTransient.Res
						.getString(R.string.trans_level)
						+ " "
						+ String.valueOf(gPersistant.Level);
				gPaint_main.setColor(kShadowColor);
				canvas.drawText(gLevelString, xpos
						+ gTransient.gShadowDelta.x, ypos
						+ gTransient.gShadowDelta.y, gPaint_main); // shadow
				gPaint_main.setColor(kMainColor);
				canvas.drawText(gLevelString, xpos, ypos, gPaint_main);

				// More Level information
				ypos += gMain_Text_Size * kLineSpacing;

				// ---------------------------------------------------------------------------
				// Draw sub text
				// ---------------------------------------------------------------------------

				// Draw the sub text
				final float kxPos = gTransient.GameWidth * kTextBorder;
				float kyPos = ypos;

				// Only the first gSubLines entries are current. Entries left from an earlier stage
				// are never drawn.
				for (int i = 0; i < gSubLines; i++) {

					canvas.drawText(gHelpString[i], kxPos, kyPos, gPaint_sub);
					kyPos += gSub_Text_Size * kLineSpacing;

				}

				// ---------------------------------------------------------------------------
				// Tap screen to continue
				// ---------------------------------------------------------------------------

				kyPos += gSub_Text_Size * kLineSpacing;

				canvas.drawText(gTransient.Res.getString(R.string.trans_taptostart), xpos, kyPos, gPaint_tap);

			}
		} else{
			//Draw the final score
			if(gPersistant.Lives <= 0 ){
			
				gLevelString = String.valueOf(gPersistant.Score)
						+ " "
						+ gTransient.Res
								.getString(R.string.trans_flies_eaten);
				gPaint_main.setColor(kShadowColor);
				canvas.drawText(gLevelString, xpos
						+ gTransient.gShadowDelta.x, ypos
						+ gTransient.gShadowDelta.y, gPaint_main); // shadow
				gPaint_main.setColor(kMainColor);
				canvas.drawText(gLevelString, xpos, ypos, gPaint_main);

				// More Level information
				ypos += gMain_Text_Size * kLineSpacing;

				for (int i = 0; i < gSubLines; i++) {
					canvas.drawText(gHelpString[i], gTransient.GameWidth * kTextBorder, ypos, gPaint_sub);
					ypos += gSub_Text_Size * kLineSpacing;
				}
			}
		}


	}// Draw()

	// ----------------------------------------------------------------
	// Text
	// ----------------------------------------------------------------

	//
	// Takes a String and splits it up into lines no more than maxWidth
	// pixels long, so each can be printed using a paragraph indent
	//
	void Sub_Wrap_text(String theString, Paint paint, float maxWidth) {

		// Bounding rect used to measure text
		Rect rect = new Rect();

		gSubLines = 0;
		String sub = "";

		// Length of the current sub string and start of current line
		int posn = 0;
		int start = 0;
		while (true) {
			posn++;
			if (start + posn > theString.length()) {
				break;
			}

			// Sub String
			sub = theString.substring(start, start + posn);

			// Bounding rect of text
			paint.getTextBounds(sub, 0, sub.length(), rect);

			// Cet current width of sub string
			float line_width = rect.width();

			if (line_width > maxWidth) {
				// Back up to last space
				int ind = sub.lastIndexOf(" ");
				if (ind > 0) {
					// Found a space. New start
					int backup = posn - ind;
					// Cut the line at the last space and restart after it. E.g. start=0, posn=12,
					// sub "hello world!" too wide, ind=5: backup=7, sub="hello", start=6, so the
					// space is dropped.
					sub = theString.substring(start, start + posn - backup);
					start += posn - backup + 1;
				} else {
					// No space found: the overflowing character starts the next line
					if (posn > 1) sub = theString.substring(start, start + posn - 1);
					start += sub.length();

				}

				// new sub required
				if (gSubLines < kMaxSubLines) {
					// Save string in array and increment line count
					gHelpString[gSubLines] = sub;
					gSubLines++;
				}

				else {
					// no place to store the line!!! - so repla
					gHelpString[gSubLines - 1] = gHelpString[gSubLines - 1]
							+ ".";
				}

				posn = 0; // sub substring restarts at the new start
			}// width>maxwidth

		}// while

		// Save the last line
		if (start < theString.length()) {
			if (gSubLines < kMaxSubLines) {
				// Save string in array and increment line count
				gHelpString[gSubLines] = sub;
				gSubLines++;
			}

			else {
				// no place to store the line!!! - so append a . to the last line
				// Note that subLines will ALWAYS be greater than 0
				gHelpString[gSubLines - 1] = gHelpString[gSubLines - 1] + ".";
			}
		}

	}// Wrap()

	// End wrap
}// Transition
