/*
 * Builds and draws a screen that shows only a title and a block of body text. Initialize sizes
 * both texts from the screen height, wraps the body once to 90% of the game width and only then
 * sets the active flag, so Update and Draw do nothing before it. Update takes every pending touch
 * and reacts to none of them. Draw paints the sky, then a black title offset by the shared shadow
 * delta, then the red title over it, then the wrapped body below.
 */
package com.elralin.appyfrog;

import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Paint.Align;
import android.graphics.Rect;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;

/**
 * About screen: the title and a short text about the game over the sky background. Back returns
 * to the More menu.
 */
public class AboutMenu {
	public final static String TAG = Const.TAG;

	/**
	 * The title text size is ScreenHeight divided by this, with a floor of 10 px; for example, 800
	 * / 13 gives about 61.5 px.
	 */
	public static final float kTitleScale = 13.f;
	/**
	 * The body text size is found the same way; for example, 800 / 22 gives about 36.4 px.
	 */
	public static final float kTextScale = 22.f;
	/**
	 * The body wraps to this share of GameWidth, and Draw shifts it right by half of the rest so
	 * it sits centred; for example, 480 wide gives a 432 px layout with a 24 px margin on each
	 * side.
	 */
	private static final float kTextWidthPercentage = 0.9f;

	private Transient gTransient;
	private Rect gBackgroundRect;
	private String gTitleText;
	private Paint gTitlePaint = new Paint();
	private Paint gShadowPaint = new Paint();
	private TextPaint gTextPaint = new TextPaint();
	private StaticLayout gText;
	private float gCenterPositionX;
	private int gTitlePositionY;
	private boolean gActive = false;

	public AboutMenu(Transient gT) {
		gTransient = gT;
	}

	public void Initialize() {
		// The sky bitmap is held in Transient, so it is decoded only by whichever screen needs it
		// first and then reused.
		if (gTransient.SkyBackground_Texture == null)
			gTransient.SkyBackground_Texture = BitmapFactory.decodeResource(gTransient.Res, R.drawable.background);
		gBackgroundRect = new Rect(0, 0, gTransient.GameWidth, gTransient.GameHeight);
		// While ads are shown, the background stops short of the ad strip and does not cover it.
		if (gTransient.show_adds) gBackgroundRect.bottom -= gTransient.AddHeight;

		gTitleText = gTransient.Res.getString(R.string.moremenu_about);
		float txt_size = Math.max(gTransient.ScreenHeight / kTitleScale, 10);
		gTitlePaint.setTextAlign(Align.CENTER);
		gTitlePaint.setTextSize(txt_size);
		gTitlePaint.setFakeBoldText(true);
		gTitlePaint.setColor(Color.RED);
		gTitlePaint.setAntiAlias(true);
		// The shadow copies every title setting and then changes only the colour, so its size,
		// weight and alignment always match the title.
		gShadowPaint.set(gTitlePaint);
		gShadowPaint.setColor(Color.BLACK);
		gCenterPositionX = gTransient.GameWidth / 2.0f;
		// The title baseline sits 1.5 text heights down; for example, a 61.5 px size puts it at
		// 92.
		gTitlePositionY = (int) (txt_size * 1.5f);

		gTextPaint.setTextSize(Math.max(gTransient.ScreenHeight / kTextScale, 10));
		gTextPaint.setColor(Color.WHITE);
		gTextPaint.setAntiAlias(true);
		String text = gTransient.Res.getString(R.string.about_text);
		// The text is laid out a single time here, so a new width or text size takes effect only
		// after Initialize runs again.
		gText = StaticLayout.Builder.obtain(text, 0, text.length(), gTextPaint, (int) (gTransient.GameWidth * kTextWidthPercentage))
				.setAlignment(Layout.Alignment.ALIGN_CENTER).build();
		// This flag is set last, so Update and Draw never work with fields that are only partly
		// built.
		gActive = true;
	}

	public void Update() {
		if (!gActive) return;
		// A tap here is used up, so the More menu does not take it after Back.
		gTransient.touch_down = false;
		gTransient.touch_up = false;
		gTransient.touch_move = false;
	}

	public void Draw(Canvas canvas) {
		if (!gActive) return;
		canvas.drawBitmap(gTransient.SkyBackground_Texture, null, gBackgroundRect, null);
		// The shadow is drawn before the title so the red text covers all of it except the offset
		// edge.
		canvas.drawText(gTitleText, gCenterPositionX + gTransient.gShadowDelta.x, gTitlePositionY + gTransient.gShadowDelta.y, gShadowPaint);
		canvas.drawText(gTitleText, gCenterPositionX, gTitlePositionY, gTitlePaint);
		// Saving and restoring the canvas keeps the translation below from shifting anything drawn
		// after this screen.
		canvas.save();
		// The body starts 1.5 times the title baseline down; for example, a baseline of 92 puts
		// the body top at 138.
		canvas.translate(gTransient.GameWidth * (1 - kTextWidthPercentage) / 2, gTitlePositionY * 1.5f);
		gText.draw(canvas);
		canvas.restore();
	}
}
