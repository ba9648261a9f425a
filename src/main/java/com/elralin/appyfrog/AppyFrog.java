package com.elralin.appyfrog;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.WindowManager;

/**
 * The activity that starts the game: it builds the GameView from the layout, hands the game thread
 * the screen and itself, feeds it the accelerometer while resumed and saves the game on pause.
 */
public class AppyFrog extends Activity
{
	public static final String TAG = Const.TAG;

	static final String kSettingsFile = "AppyFrogSettings";
	static final String kObjectsFile = "AppyFrogObjects";
	static final float kDefaultVolume = 0.7f;

	public AdHandler	gAdHandler	= null;
	public View			gAdview		= null;
	GameView			gGameView	= null;
	// the volume restored when the sound is switched back on
	private float		gUnmuteVolume	= kDefaultVolume;

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main);

		gGameView	= (GameView) findViewById(R.id.gameview);
		gAdview		= findViewById(R.id.gAdview);
		gAdHandler	= new AdHandler();

		GameView.GameThread thread = gGameView.getThread();
		thread.SetActivity(this);

		// setScreenDimensions takes the rotation in degrees; getRotation gives 0 to 3
		DisplayMetrics metrics = getResources().getDisplayMetrics();
		thread.setScreenDimensions(metrics.widthPixels, metrics.heightPixels, metrics.density,
				getWindowManager().getDefaultDisplay().getRotation() * 90);
		thread.setAdvertHeight(gAdview.getLayoutParams().height);

		gGameView.gNewInstance = true;
		gGameView.Initialise();
	}

	@Override
	protected void onResume()
	{
		super.onResume();
		SensorManager sensors = (SensorManager) getSystemService(Context.SENSOR_SERVICE);
		Sensor accelerometer = sensors.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
		if (accelerometer != null)
		{
			sensors.registerListener(gGameView.getThread(), accelerometer, SensorManager.SENSOR_DELAY_GAME);
		}
	}

	@Override
	protected void onPause()
	{
		super.onPause();
		((SensorManager) getSystemService(Context.SENSOR_SERVICE)).unregisterListener(gGameView.getThread());

		GameView.GameThread thread = gGameView.getThread();
		thread.pause();

		SharedPreferences.Editor editor = GetSharedPref().edit();
		thread.SaveSettings(editor);
		editor.commit();
		gGameView.SaveGameToFile();
	}

	@Override
	public void onBackPressed()
	{
		// false means the main menu is showing, so the game closes
		if (!gGameView.getThread().onBackPressed())
		{
			super.onBackPressed();
		}
	}

	public void ShutDown()
	{
		finish();
	}

	/** Settings, hi score and the saved game. */
	public SharedPreferences GetSharedPref()
	{
		return getSharedPreferences(kSettingsFile, Context.MODE_PRIVATE);
	}

	/** The saved stage objects. */
	public SharedPreferences GetSharedPrefObj()
	{
		return getSharedPreferences(kObjectsFile, Context.MODE_PRIVATE);
	}

	public void ClearSettings()
	{
		GetSharedPref().edit().clear().commit();
		GetSharedPrefObj().edit().clear().commit();
	}

	/** The music stream's volume, 0 to 1. */
	public float GetMediaVolumeLevel()
	{
		AudioManager audio = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
		return (float) audio.getStreamVolume(AudioManager.STREAM_MUSIC) / audio.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
	}

	public void SetMediaVolumeLevel(float level)
	{
		AudioManager audio = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
		audio.setStreamVolume(AudioManager.STREAM_MUSIC, Math.round(level * audio.getStreamMaxVolume(AudioManager.STREAM_MUSIC)), 0);
	}

	/**
	 * Mutes the sound when it is on. When it is off it goes back to level, or, when level is 0, to
	 * the volume it had before it was muted.
	 */
	public void ToggleMediaVolume(float level)
	{
		float current = GetMediaVolumeLevel();
		if (current > 0)
		{
			gUnmuteVolume = current;
			SetMediaVolumeLevel(0);
		}
		else
		{
			SetMediaVolumeLevel(level > 0 ? level : gUnmuteVolume);
		}
	}

	/** Called from the game thread, so the window is changed on the UI thread. */
	public void DisableScreenTimeout()
	{
		runOnUiThread(() -> getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON));
	}

	public void EnableScreenTimeout()
	{
		runOnUiThread(() -> getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON));
	}

	public void RateApp()
	{
		ShowMarketPage();
	}

	public void ShowElraLin()
	{
		gGameView.getThread().ShowElraLin();
	}

	/** No billing here: the purchase goes to the game's market page. */
	public void PurchaseApp()
	{
		ShowMarketPage();
	}

	private void ShowMarketPage()
	{
		try
		{
			startActivity(new Intent(Intent.ACTION_VIEW).setData(Uri.parse("market://details?id=" + getPackageName())));
		}
		catch (ActivityNotFoundException e)
		{
		}
	}
}
