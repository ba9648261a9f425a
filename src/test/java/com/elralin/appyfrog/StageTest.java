/*
 * Builds Stage1 (the river) and Stage2 (the flies) directly on one Host's shared Persistant,
 * Transient and GameSettings. Each test sets the game fields a stage reads, then steps Update in
 * 16 ms frames and checks lives, score, stage and level. The Transition and the game thread's Back
 * handling are driven the same way, one call a frame. Loops that wait for a state are capped, so a
 * stuck state fails an assertion instead of hanging.
 */
package com.elralin.appyfrog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** The river, the fly stage, the transitions and Back, driven frame by frame. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = Host.QUALIFIERS, shadows = Host.Surface.class)
public class StageTest
{
	/**
	 * Each Update call advances 16 ms.
	 */
	static final float kFrame = 16;

	private Host host;
	private Persistant game;
	private Transient trans;
	private GameSettings settings;

	@Before
	public void start()
	{
		host = new Host();
		game = host.view.gPersistant;
		trans = host.view.gTransient;
		settings = host.view.gSettings;
	}

	/**
	 * Starts a fresh game in the given stage. pStage is set equal to Stage, because the transition
	 * tests show pStage trailing Stage while a transition runs. OnObject is -1, so a later value
	 * of at least 0 shows the frog has landed on an object.
	 */
	private void play(int stage, int level)
	{
		game.Level = level;
		game.Stage = game.pStage = stage;
		game.Menu = 0;
		game.Lives = 3;
		game.Score = 0;
		game.OnObject = -1;
		game.eTime = 0;
		trans.Player.reset();
	}

	/**
	 * One frame runs before returning, and callers read numObjects and the objects straight away.
	 */
	private Stage1 river(int level)
	{
		play(1, level);
		Stage1 river = new Stage1(game, trans, settings);
		river.Update(kFrame);
		return river;
	}

	private Stage2 flies(int level)
	{
		play(2, level);
		Stage2 flies = new Stage2(game, trans, settings);
		flies.Update(kFrame);
		return flies;
	}

	/** Touch, hold for ms while the gauge charges, release and wait for the frog to come down. */
	private void touchJump(Stage1 river, float x, float y, int ms)
	{
		Host.touchDown(trans, x, y);
		// t is an int and += casts the float step back, so 1000 ms holds for 63 frames and 500 ms
		// for 32.
		for (int t = 0; t < ms; t += kFrame) river.Update(kFrame);
		trans.touch_up = true;
		river.Update(kFrame);
		// The frog counts as down once it is normal again or drowning.
		for (int i = 0; i < 100 && game.Player.PlayerStatus != PlayerStatus.normal && game.Player.PlayerStatus != PlayerStatus.drowning; i++)
			river.Update(kFrame);
	}

	@Test
	public void level1FrogLandsOnALogAndDrownsInOpenWater()
	{
		settings.AccJumping = false;
		Stage1 river = river(1);
		assertEquals(24, game.numObjects);

		// A 1 s hold aimed straight up from x 240 must land on a log in the row at y 580.
		touchJump(river, 240, 300, 1000);
		assertTrue(game.OnObject >= 0);
		assertEquals(R.drawable.log, river.gObjects[game.OnObject].gPerm.ImageFile);
		assertEquals(580, river.gObjects[game.OnObject].gPerm.PositionY, 1);

		river = river(1);
		// a 60 px jump aimed 34 degrees to the right comes down between the bank and the logs
		touchJump(river, 295, 597, 500);
		assertEquals(PlayerStatus.drowning, game.Player.PlayerStatus);
		// Drowning must cost exactly one life within 500 frames and leave the frog normal again.
		for (int i = 0; i < 500 && game.Lives == 3; i++) river.Update(kFrame);
		assertEquals(2, game.Lives);
		assertEquals(PlayerStatus.normal, game.Player.PlayerStatus);
	}

	@Test
	public void everyLevelHasSixRowsOfLogsAndTheGameEndsAfterTheLast()
	{
		// On every level each object has a non-zero Damage, and their Y positions fall on exactly
		// six distinct rows; the TreeSet merges equal rows.
		for (int level = 1; level <= GameView.kMAXLEVEL; level++)
		{
			Stage1 river = river(level);
			java.util.Set<Float> rows = new java.util.TreeSet<>();
			for (int i = 0; i < game.numObjects; i++)
			{
				assertNotEquals(0, river.gObjects[i].gPerm.Damage, 0);
				rows.add(river.gObjects[i].gPerm.PositionY);
			}
			assertEquals("level " + level, 6, rows.size());
		}
		// With 1 ms left on the last level's fly stage, one frame ends the game: stage 3 and no
		// lives.
		Stage2 flies = flies(GameView.kMAXLEVEL);
		game.eTime = 1;
		flies.Update(kFrame);
		assertEquals(3, game.Stage);
		assertEquals(0, game.Lives);
	}

	@Test
	public void holdingTheFarBankSixSecondsSkipsTheRiver()
	{
		Stage1 river = river(1);
		// y 20 is on the far bank. About 5.9 s of holding (369 frames) still leaves stage 1, and
		// 200 ms more moves on to stage 2.
		Host.touchDown(trans, 240, 20);
		for (int t = 0; t < 5900; t += kFrame) river.Update(kFrame);
		assertEquals(1, game.Stage);
		for (int t = 0; t < 200; t += kFrame) river.Update(kFrame);
		assertEquals(2, game.Stage);
	}

	@Test
	public void fliesBeesAndTimeByLevel()
	{
		// Columns: level, bees, flies, starting time in ms. Bees sit in slots 0 to 3 and flies in
		// slots 4 to 23.
		int[][] expected = { { 1, 1, 20, 65000 }, { 3, 2, 16, 55000 }, { 8, 4, 10, 30000 } };
		for (int[] e : expected)
		{
			Stage2 flies = flies(e[0]);
			int bees = 0, flyCount = 0;
			for (int i = 0; i < 4; i++) if (flies.gObjects[i].gPerm.Active) bees++;
			for (int i = 4; i < 24; i++) if (flies.gObjects[i].gPerm.Active) flyCount++;
			assertEquals("bees on level " + e[0], e[1], bees);
			assertEquals("flies on level " + e[0], e[2], flyCount);
			assertEquals(e[3], game.eTime, 0);
		}
	}

	@Test
	public void allFliesEatenCountsTheTimeLeftAsBonusThenTheNextLevel()
	{
		Stage2 flies = flies(1);
		// With every fly gone and 3000 ms left, 7 frames score 1 and drain 7 * 16 * 10 = 1120 ms,
		// leaving 1880. The time runs down ten times faster as it turns into bonus.
		for (int i = 4; i < 24; i++) flies.gObjects[i].gPerm.Active = false;
		game.eTime = 3000;
		for (int i = 0; i < 7; i++) flies.Update(kFrame);
		assertEquals(1, game.Score);
		assertEquals(3000 - 7 * kFrame * 10, game.eTime, 0.1);
		// Within 30 frames the game moves on to the river of level 2.
		for (int i = 0; i < 30 && game.Stage == 2; i++) flies.Update(kFrame);
		assertEquals(1, game.Stage);
		assertEquals(2, game.Level);
	}

	@Test
	public void theGoldenFlyShrinkingAwayInTheLastMillisecondEndsTheLevel()
	{
		Stage2 flies = flies(2);
		// Slot 25 is the golden fly. Size 0 with 1 ms left must still end level 2 and move on to
		// level 3.
		GameObject golden = flies.gObjects[25];
		golden.gPerm.Active = true;
		golden.gPerm.Size = 0;
		game.eTime = 1;
		flies.Update(kFrame);
		assertEquals(1, game.Stage);
		assertEquals(3, game.Level);
	}

	@Test
	public void theTongueEatsAFlyAndABeeStingCostsALife()
	{
		Stage2 flies = flies(2);
		GameObject fly = flies.gObjects[4];
		// The fly is frozen and its rect refreshed, so the tongue tip set on its position hits it
		// when collisions are checked.
		fly.gPerm.Xmovement = fly.gPerm.Ymovement = 0;
		fly.UpdateCollisionRect();
		game.Player.PlayerStatus = PlayerStatus.flycatching_out;
		trans.Player.gTongueEndL_X = fly.gPerm.PositionX;
		trans.Player.gTongueEndL_Y = fly.gPerm.PositionY;
		flies.Collision_Detect();
		assertFalse(fly.gPerm.Active);
		assertEquals(PlayerStatus.flycaught, game.Player.PlayerStatus);
		// The caught fly scores only once handle_player_status runs.
		flies.handle_player_status(kFrame);
		assertEquals(1, game.Score);

		GameObject bee = flies.gObjects[0];
		// The bee is set on the frog and both rects are refreshed, so the collision is a sting.
		bee.gPerm.PositionX = game.Player.PlayerPositionX;
		bee.gPerm.PositionY = game.Player.PlayerPositionY;
		bee.gPerm.Xmovement = bee.gPerm.Ymovement = 0;
		bee.UpdateCollisionRect();
		trans.Player.UpdateCollisionRect();
		flies.Collision_Detect();
		assertEquals(PlayerStatus.dead_bee, game.Player.PlayerStatus);
		// The sting costs one life within 2000 frames.
		for (int i = 0; i < 2000 && game.Lives == 3; i++) flies.Update(kFrame);
		assertEquals(2, game.Lives);
	}

	@Test
	public void transitionSkipsOnATapButNotToTheEndScreen()
	{
		Transition transition = host.view.gTransition;
		game.Stage = 1;
		game.pStage = 0;
		game.pTransT = 0;
		// The first frame from the menu to stage 1 sets the title; a tap on the next frame jumps
		// pStage straight to 1.
		transition.Update_Game_Transition(kFrame);
		assertEquals(host.activity.getString(R.string.trans_S1_title), transition.gTitleString);
		trans.touch_up = true;
		transition.Update_Game_Transition(kFrame);
		assertEquals(1, game.pStage);

		// Towards the end screen, stage 3, a tap does not skip: pStage stays 1 until the
		// transition runs out within 100 frames.
		game.Stage = 3;
		game.pTransT = 0;
		transition.Update_Game_Transition(kFrame);
		trans.touch_up = true;
		transition.Update_Game_Transition(kFrame);
		assertEquals(1, game.pStage);
		for (int i = 0; i < 100; i++) transition.Update_Game_Transition(kFrame);
		assertEquals(3, game.pStage);
	}

	/** Runs the transition from pStage to the main menu to its end. */
	private Transition toMenu(int pStage, int lives, int score)
	{
		// Stage 0 is the menu; the loop runs the transition until pStage catches up, at most 1000
		// frames.
		Transition transition = host.view.gTransition;
		game.Stage = 0;
		game.pStage = pStage;
		game.pTransT = 0;
		game.Lives = lives;
		game.Score = score;
		transition.Update_Game_Transition(kFrame);
		for (int i = 0; i < 1000 && game.pStage != 0; i++) transition.Update_Game_Transition(kFrame);
		return transition;
	}

	@Test
	public void gameOverPausedAndThanks()
	{
		// Score 5 with no lives left after stage 1 is below the high score of 10: Game Over, no
		// extra lines, high score kept.
		settings.HiScore = 10;
		Transition transition = toMenu(1, 0, 5);
		assertEquals("Game Over", transition.gTitleString);
		assertEquals(0, transition.gSubLines);
		assertEquals(10, settings.HiScore);

		// From stage 2, score 50 beats 10, so it becomes the high score and the last wrapped line
		// shows it.
		transition = toMenu(2, 0, 50);
		// the well-done line is wrapped to the screen's width
		assertTrue(transition.gSubLines > 1);
		assertTrue(transition.gHelpString[transition.gSubLines - 1].contains("50"));
		assertEquals(50, settings.HiScore);
		// The Canvas subclass records every string passed to drawText; each of the gSubLines lines
		// must be among them.
		java.util.List<String> drawn = new java.util.ArrayList<>();
		transition.Draw(new android.graphics.Canvas(android.graphics.Bitmap.createBitmap(480, 800, android.graphics.Bitmap.Config.ARGB_8888))
		{
			@Override
			public void drawText(String text, float x, float y, android.graphics.Paint paint)
			{
				drawn.add(text);
			}
		});
		assertTrue(drawn.containsAll(java.util.Arrays.asList(transition.gHelpString).subList(0, transition.gSubLines)));

		// Lives left means Paused, and the 80 scored then does not replace the high score of 50.
		transition = toMenu(1, 2, 80);
		assertEquals("Game Paused", transition.gTitleString);
		assertEquals(50, settings.HiScore);

		// Ending from stage 3 shows the thanks title.
		transition = toMenu(3, 0, 60);
		assertEquals(host.activity.getString(R.string.trans_thanks), transition.gTitleString);
	}

	@Test
	public void backFromEachMenuAndStage()
	{
		GameView.GameThread thread = host.thread();
		// Each pair is a menu and the menu Back leads to; each Back is handled and also resets
		// pTransT to 0.
		int[][] menus = { { GameView.kMENU_more, GameView.kMENU_main }, { GameView.kMENU_about, GameView.kMENU_more },
				{ GameView.kMENU_help, GameView.kMENU_main }, { GameView.kMENU_practice, GameView.kMENU_more },
				{ GameView.kMENU_debug, GameView.kMENU_main } };
		for (int[] m : menus)
		{
			game.Menu = m[0];
			game.pTransT = 5;
			assertTrue(thread.onBackPressed());
			assertEquals(m[1], game.Menu);
			assertEquals(0, game.pTransT, 0);
		}
		// With FirstStartUp false, Back on the main menu is not handled and the menu stays main.
		assertFalse(settings.FirstStartUp);
		assertFalse(thread.onBackPressed());
		assertEquals(GameView.kMENU_main, game.Menu);

		// The dialogue menu with no dialogue object is not handled.
		game.Menu = GameView.kMENU_dialogue;
		assertFalse(thread.onBackPressed());
		// With a yes/no dialogue shown over the more menu, Back is handled, the menu stays put and
		// the dialogue records button press 8.
		host.view.gMyDialogue = new MyDialogue(game, trans);
		game.Menu = GameView.kMENU_more;
		host.view.gMyDialogue.Show("?", MyDialogue.BUTTON_YES | MyDialogue.BUTTON_NO);
		assertTrue(thread.onBackPressed());
		assertEquals(GameView.kMENU_more, game.Menu);
		assertEquals(8, host.view.gMyDialogue.gButtonPress);

		// Back during play goes to the main menu with Stage 0, while pStage keeps 2 for the
		// transition. The game is kept in gSavedGame with stage 2, level 4 and score 7, and
		// LoadedOldGame is set.
		play(2, 4);
		game.Score = 7;
		assertTrue(thread.onBackPressed());
		assertEquals(GameView.kMENU_main, game.Menu);
		assertEquals(0, game.Stage);
		assertEquals(2, game.pStage);
		assertTrue(trans.LoadedOldGame);
		assertEquals(2, host.view.gSavedGame.Stage);
		assertEquals(4, host.view.gSavedGame.Level);
		assertEquals(7, host.view.gSavedGame.Score);

		// Back from the end screen also reaches the main menu, but gSavedGame.Stage stays at the 0
		// set here, so that state is not saved.
		play(3, 1);
		host.view.gSavedGame.Stage = 0;
		assertTrue(thread.onBackPressed());
		assertEquals(GameView.kMENU_main, game.Menu);
		assertEquals(3, game.pStage);
		assertEquals(0, host.view.gSavedGame.Stage);
	}
}
