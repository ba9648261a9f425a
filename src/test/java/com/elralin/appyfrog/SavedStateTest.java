/*
 * Saves a game in progress and a stage object to a SharedPreferences file and loads them back,
 * then copies a game with CopyFrom, comparing fields one by one. The load path and the copy path
 * differ: loading restores the player's CumLDy and TotalDy, while CopyFrom leaves them at zero and
 * fills the copy's existing Player object. Stage objects are stored under a caller-given key, so
 * several can share one file.
 */
package com.elralin.appyfrog;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.content.SharedPreferences;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The saved game, the player and the stage objects through SharedPreferences. */
@RunWith(RobolectricTestRunner.class)
public class SavedStateTest
{
	/**
	 * One file backs both the save and the load within a test; every value is written and read
	 * back under keys built by the saving classes.
	 */
	private final SharedPreferences prefs = RuntimeEnvironment.getApplication().getSharedPreferences("test", Context.MODE_PRIVATE);

	/**
	 * Each field gets a distinct non-default value, so a field that is skipped or swapped on load
	 * shows up as a mismatch.
	 */
	private Persistant aGameInPlay()
	{
		Persistant game = new Persistant();
		game.Stage = 2;
		game.Menu = 0;
		game.Level = 5;
		game.Score = 77;
		game.Lives = 1;
		game.pStage = 2;
		game.pTransT = 0.5;
		game.alpha = 0.75f;
		game.OnObject = 3;
		game.numObjects = 26;
		game.eTime = 1234.5f;
		game.HelpPage = 4;
		game.Player.PlayerPositionX = 120.5f;
		game.Player.PlayerPositionY = 650;
		game.Player.Rotation = 45;
		game.Player.PlayerStatus = PlayerStatus.flycatching_out;
		game.Player.CumDy = 12;
		game.Player.CumLDy = 3;
		game.Player.TotalDy = 40;
		game.Player.FrameWidth = 150;
		return game;
	}

	/**
	 * CumLDy and TotalDy are left out here because the two paths treat them differently; each test
	 * checks them on its own.
	 */
	private void assertSameGame(Persistant a, Persistant b)
	{
		assertEquals(a.Stage, b.Stage);
		assertEquals(a.Menu, b.Menu);
		assertEquals(a.Level, b.Level);
		assertEquals(a.Score, b.Score);
		assertEquals(a.Lives, b.Lives);
		assertEquals(a.pStage, b.pStage);
		assertEquals(a.pTransT, b.pTransT, 0);
		assertEquals(a.alpha, b.alpha, 0);
		assertEquals(a.OnObject, b.OnObject);
		assertEquals(a.numObjects, b.numObjects);
		assertEquals(a.eTime, b.eTime, 0);
		assertEquals(a.HelpPage, b.HelpPage);
		assertEquals(a.Player.PlayerPositionX, b.Player.PlayerPositionX, 0);
		assertEquals(a.Player.PlayerPositionY, b.Player.PlayerPositionY, 0);
		assertEquals(a.Player.Rotation, b.Player.Rotation, 0);
		assertEquals(a.Player.PlayerStatus, b.Player.PlayerStatus);
		assertEquals(a.Player.CumDy, b.Player.CumDy, 0);
		assertEquals(a.Player.FrameWidth, b.Player.FrameWidth);
	}

	@Test
	public void aSavedGameLoadsBackAndCopies()
	{
		Persistant game = aGameInPlay();
		SharedPreferences.Editor editor = prefs.edit();
		game.SaveSettings(editor);
		// Edits are not visible to readers of the SharedPreferences until commit, so it must come
		// before LoadSettings.
		editor.commit();
		Persistant loaded = new Persistant();
		loaded.LoadSettings(prefs);
		assertSameGame(game, loaded);
		assertEquals(3, loaded.Player.CumLDy, 0);
		assertEquals(40, loaded.Player.TotalDy, 0);

		Persistant copy = new Persistant();
		// The Player held before the copy is kept, so the assertion below can check that CopyFrom
		// left the copy with that same object.
		PlayerPersistant player = copy.Player;
		copy.CopyFrom(game);
		assertSameGame(game, copy);
		assertEquals(player, copy.Player);
		// Unlike loading, copying does not carry CumLDy or TotalDy; they stay at 0 where the load
		// gave 3 and 40.
		assertEquals(0, copy.Player.CumLDy, 0);
		assertEquals(0, copy.Player.TotalDy, 0);
	}

	@Test
	public void stageObjectsLoadBackUnderTheirOwnKeys()
	{
		ObjectPersistant log = new ObjectPersistant();
		log.PositionX = 33;
		log.PositionY = 480;
		log.ElapsedTime = 250;
		log.CurrentFrame = 2;
		log.FrameEnd = 3;
		log.FrameInc = -1;
		log.Active = true;
		log.Looping = true;
		log.Size = 0.8f;
		log.dx_last = 1.5f;
		log.Rotation = 1.25f;
		log.VelocityX = 60;
		SharedPreferences.Editor editor = prefs.edit();
		log.SaveSettings(editor, "stage1o0");
		// A second, default object under a neighbouring key shows that keys do not bleed into each
		// other.
		new ObjectPersistant().SaveSettings(editor, "stage1o1");
		editor.commit();

		ObjectPersistant loaded = new ObjectPersistant();
		loaded.LoadSettings(prefs, "stage1o0");
		assertEquals(33, loaded.PositionX, 0);
		assertEquals(480, loaded.PositionY, 0);
		assertEquals(250, loaded.ElapsedTime);
		assertEquals(2, loaded.CurrentFrame);
		assertEquals(3, loaded.FrameEnd);
		assertEquals(-1, loaded.FrameInc);
		assertEquals(true, loaded.Active);
		assertEquals(true, loaded.Looping);
		assertEquals(0.8f, loaded.Size, 0);
		assertEquals(1.5f, loaded.dx_last, 0);
		assertEquals(1.25f, loaded.Rotation, 0);
		// VelocityX was set to 60 but comes back 0, so it is not part of what is saved and loaded.
		assertEquals(0, loaded.VelocityX, 0);
		// Loading the default object into the already filled one must overwrite its values, not
		// keep those left from the previous load.
		loaded.LoadSettings(prefs, "stage1o1");
		assertEquals(0, loaded.PositionX, 0);
		assertEquals(false, loaded.Active);
	}
}
