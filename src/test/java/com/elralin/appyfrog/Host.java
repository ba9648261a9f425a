package com.elralin.appyfrog;

import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Looper;
import android.os.SystemClock;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowSurfaceView;

/**
 * Runs AppyFrog under Robolectric the way the Android system would: a surface whose canvas is a
 * bitmap, sound files that load, an accelerometer, touches, keys and Back. Used by the tests and
 * by the scripted start (Play).
 */
public class Host
{
	public static final String QUALIFIERS = "w480dp-h800dp-port-mdpi";

	/** A SurfaceView whose holder draws into a bitmap, paced like a 60 Hz display. */
	@Implements(SurfaceView.class)
	public static class Surface extends ShadowSurfaceView
	{
		private final Holder holder = new Holder();

		@Implementation
		@Override
		protected SurfaceHolder getHolder()
		{
			return holder;
		}

		@Override
		public FakeSurfaceHolder getFakeSurfaceHolder()
		{
			return holder;
		}
	}

	public static class Holder extends ShadowSurfaceView.FakeSurfaceHolder
	{
		private Bitmap frame;

		@Override
		public Canvas lockCanvas()
		{
			try { Thread.sleep(16); } catch (InterruptedException e) { }
			if (frame == null)
			{
				DisplayMetrics m = RuntimeEnvironment.getApplication().getResources().getDisplayMetrics();
				frame = Bitmap.createBitmap(m.widthPixels, m.heightPixels, Bitmap.Config.ARGB_8888);
			}
			return new Canvas(frame);
		}

		@Override
		public void unlockCanvasAndPost(Canvas canvas)
		{
		}
	}

	public final ActivityController<AppyFrog> controller;
	public final AppyFrog activity;
	public final GameView view;
	public final Holder holder;
	private final Sensor accelerometer;
	private boolean running = false;
	/** Set by the start: the ad stand-in's changes are printed as the main looper runs them. */
	public boolean printAds = false;
	private boolean adShowing = true;
	private int consentForms = 0;

	/** Creates, starts and resumes AppyFrog; call surfaceCreated() to start the game thread. */
	public Host()
	{
		ShadowMediaPlayer.setMediaInfoProvider(ds -> new ShadowMediaPlayer.MediaInfo(300, 0));
		accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
		shadowOf(RuntimeEnvironment.getApplication().getSystemService(SensorManager.class)).addSensor(accelerometer);
		controller = Robolectric.buildActivity(AppyFrog.class).setup();
		activity = controller.get();
		view = activity.gGameView;
		holder = (Holder) ((Surface) Shadow.extract(view)).getFakeSurfaceHolder();
	}

	public GameView.GameThread thread()
	{
		return view.getThread();
	}

	public void surfaceCreated()
	{
		for (SurfaceHolder.Callback callback : holder.getCallbacks()) callback.surfaceCreated(holder);
		running = true;
	}

	/** Stops and joins the game thread. */
	public void surfaceDestroyed()
	{
		if (!running) return;
		for (SurfaceHolder.Callback callback : holder.getCallbacks()) callback.surfaceDestroyed(holder);
		running = false;
	}

	/** The player switches to another app: focus lost, pause, the surface destroyed, stop. */
	public void leave()
	{
		controller.windowFocusChanged(false);
		controller.pause();
		surfaceDestroyed();
		controller.stop();
	}

	/** The player comes back: start, resume, the surface created, focus gained. */
	public void comeBack()
	{
		controller.restart().resume();
		surfaceCreated();
		controller.windowFocusChanged(true);
		idle();
	}

	/** The player returns from an app that the game opened: focus lost, pause, resume, focus gained. */
	public void returnFromApp()
	{
		controller.windowFocusChanged(false);
		controller.pause();
		controller.resume();
		controller.windowFocusChanged(true);
		idle();
	}

	private void idle()
	{
		shadowOf(Looper.getMainLooper()).idle();
		if (!printAds) return;
		AdHandler ads = activity.gAdHandler;
		if (ads.gShowing != adShowing) System.out.println((adShowing = ads.gShowing) ? "banner shown" : "banner hidden");
		for (; consentForms < ads.gConsentFormRequests; consentForms++) System.out.println("consent form asked");
	}

	/** Real time passes for the game thread while the main looper runs what it posts. */
	public void waitMs(long ms)
	{
		long end = System.currentTimeMillis() + ms;
		do
		{
			idle();
			try { Thread.sleep(5); } catch (InterruptedException e) { }
		} while (System.currentTimeMillis() < end);
		idle();
	}

	/** Waits up to ms for the game to reach a state; true once it does. */
	public boolean waitFor(BooleanSupplier state, long ms)
	{
		long end = System.currentTimeMillis() + ms;
		while (!state.getAsBoolean())
		{
			if (System.currentTimeMillis() > end) return false;
			waitMs(10);
		}
		return true;
	}

	/** Taps the entry of a menu that carries the command. */
	public void tapEntry(BaseMenu menu, int command)
	{
		for (int i = 0; i < menu.gMenuIndex; i++)
		{
			if (menu.gMenuEntries[i].gCommand == command)
			{
				tap(menu.gMenuEntries[i].gRect.centerX(), menu.gMenuEntries[i].gRect.centerY());
				return;
			}
		}
		throw new AssertionError("no menu entry for command " + command);
	}

	/** From the first start's help page to a main menu that takes input. */
	public MainMenu toMainMenu()
	{
		if (!waitFor(() -> view.gPersistant.Menu == GameView.kMENU_help && view.gHelpMenu != null, 5000)) throw new AssertionError("no help page");
		back();
		if (!waitFor(() -> view.gMainMenu != null && view.gMainMenu.gActive, 5000)) throw new AssertionError("no main menu");
		return view.gMainMenu;
	}

	/** Sets a press as GameView.onTouchEvent would, for code driven frame by frame. */
	public static void touchDown(Transient t, float x, float y)
	{
		t.touch_down_X = x;
		t.touch_down_Y = y;
		t.touch_down = true;
	}

	public static void touchMove(Transient t, float x, float y)
	{
		t.touch_move_X = x;
		t.touch_move_Y = y;
		t.touch_move = true;
	}

	private long downTime;

	private void touch(int action, float x, float y)
	{
		long now = SystemClock.uptimeMillis();
		if (action == MotionEvent.ACTION_DOWN) downTime = now;
		MotionEvent event = MotionEvent.obtain(downTime, now, action, x, y, 0);
		view.dispatchTouchEvent(event);
		event.recycle();
	}

	public void tap(float x, float y)
	{
		hold(x, y, 100);
	}

	/** Touch down, wait, release: the touch jump charges while held. */
	public void hold(float x, float y, long ms)
	{
		touch(MotionEvent.ACTION_DOWN, x, y);
		waitMs(ms);
		touch(MotionEvent.ACTION_UP, x, y);
		waitMs(100);
	}

	/** A drag in ten steps, as the tongue flick or a help page swipe. */
	public void drag(float x1, float y1, float x2, float y2)
	{
		touch(MotionEvent.ACTION_DOWN, x1, y1);
		waitMs(40);
		for (int i = 1; i <= 10; i++)
		{
			touch(MotionEvent.ACTION_MOVE, x1 + (x2 - x1) * i / 10, y1 + (y2 - y1) * i / 10);
			waitMs(20);
		}
		touch(MotionEvent.ACTION_UP, x2, y2);
		waitMs(100);
	}

	/** An accelerometer reading in m/s2. */
	public void tilt(float x, float y, float z)
	{
		shadowOf(RuntimeEnvironment.getApplication().getSystemService(SensorManager.class))
			.sendSensorEventToListeners(SensorEventBuilder.newBuilder(accelerometer, new float[] { x, y, z }).build());
	}

	public void back()
	{
		activity.onBackPressed();
		waitMs(50);
	}

	public void key(int keyCode)
	{
		view.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, keyCode));
		waitMs(50);
		view.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, keyCode));
		waitMs(50);
	}

	/** The last whole frame the game drew. */
	public Bitmap frame()
	{
		synchronized (holder)
		{
			return holder.frame == null ? null : holder.frame.copy(Bitmap.Config.ARGB_8888, false);
		}
	}

	public void shot(File file) throws IOException
	{
		file.getParentFile().mkdirs();
		try (FileOutputStream out = new FileOutputStream(file))
		{
			frame().compress(Bitmap.CompressFormat.PNG, 100, out);
		}
	}
}
