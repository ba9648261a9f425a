/*
 * Drives the whole app end to end through Host. Each test builds a fresh activity, starts the game
 * thread with surfaceCreated and stops it in stop, then taps, holds, presses Back or reads menu
 * entries. The game thread runs in real time, so every state a test expects to change is polled
 * with waitFor for up to five seconds rather than read once. Direct writes to game state are made
 * inside synchronized blocks on the surface holder.
 */
package com.elralin.appyfrog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** The jobs a player does, through AppyFrog with its game thread running. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = Host.QUALIFIERS, shadows = Host.Surface.class)
public class AppyFrogTest
{
	/**
	 * The settings test replaces this with a second Host, so stop tears down whichever surface is
	 * current.
	 */
	private Host host;

	@Before
	public void start()
	{
		host = new Host();
		host.surfaceCreated();
	}

	@After
	public void stop()
	{
		host.surfaceDestroyed();
	}

	/**
	 * This reads through host on every call, so after host is replaced it follows the new view's
	 * state.
	 */
	private Persistant game()
	{
		return host.view.gPersistant;
	}

	private MoreMenu toMoreMenu()
	{
		host.tapEntry(host.toMainMenu(), MenuItemChoice.More);
		// The menu code, the More menu object and its active flag are all checked, because the
		// code can change before the screen is built and ready for taps.
		assertTrue(host.waitFor(() -> game().Menu == GameView.kMENU_more && host.view.gSettingMore != null && host.view.gSettingMore.gActive, 5000));
		return host.view.gSettingMore;
	}

	/**
	 * This returns null when no entry carries the command, so it serves both to read an entry's
	 * text and to test whether the entry is present.
	 */
	private String label(BaseMenu menu, int command)
	{
		for (int i = 0; i < menu.gMenuIndex; i++)
			if (menu.gMenuEntries[i].gCommand == command) return menu.gMenuEntries[i].gText;
		return null;
	}

	@Test
	public void firstStartOpensHelp()
	{
		// Each test starts with empty preferences, so the first start opens help on page 0.
		assertTrue(host.waitFor(() -> host.view.gHelpMenu != null, 5000));
		assertEquals(GameView.kMENU_help, game().Menu);
		assertEquals(0, game().HelpPage);
	}

	@Test
	public void backFromHelpGivesTheMainMenu()
	{
		MainMenu menu = host.toMainMenu();
		assertEquals(GameView.kMENU_main, game().Menu);
		// Leaving help clears FirstStartUp.
		assertFalse(host.view.gSettings.FirstStartUp);
		assertEquals(host.activity.getString(R.string.mainmenu_new), label(menu, MenuItemChoice.NewGame));
	}

	@Test
	public void newGameReachesStage1AfterTheTransition()
	{
		host.tapEntry(host.toMainMenu(), MenuItemChoice.NewGame);
		assertTrue(host.waitFor(() -> game().Stage == 1, 5000));
		// NewGame sets Stage to 1 at once, but pStage stays 0 until a tap dismisses the transition
		// screen.
		assertEquals(0, game().pStage);
		host.tap(240, 400);
		assertTrue(host.waitFor(() -> game().pStage == 1, 5000));
		assertTrue(host.waitFor(() -> host.view.gStage1 != null && game().numObjects > 0, 5000));
		assertEquals(1, game().Level);
		assertEquals(3, game().Lives);
		// The ad banner stays hidden during play.
		assertFalse(host.activity.gAdHandler.gShowing);
	}

	@Test
	public void moreMenuSwitchesSoundAndJumpModeAndAsksForAdConsent()
	{
		MoreMenu more = toMoreMenu();
		float volume = host.activity.GetMediaVolumeLevel();
		// The volume must start above 0 so the first toggle mutes; the second toggle must bring
		// back exactly this value.
		assertTrue(volume > 0);

		host.tapEntry(more, MenuItemChoice.Settings_SFXvolume);
		assertTrue(host.waitFor(() -> host.activity.GetMediaVolumeLevel() == 0, 5000));
		assertTrue(host.waitFor(() -> host.activity.getString(R.string.moremenu_sfx_off).equals(label(more, MenuItemChoice.Settings_SFXvolume)), 5000));
		host.tapEntry(more, MenuItemChoice.Settings_SFXvolume);
		assertTrue(host.waitFor(() -> host.activity.GetMediaVolumeLevel() == volume, 5000));

		host.tapEntry(more, MenuItemChoice.Settings_jump);
		assertTrue(host.waitFor(() -> !host.view.gSettings.AccJumping, 5000));
		// Switching to touch jumping also changes the player's movement type at once, as well as
		// the entry text.
		assertEquals(PlayerMovementType.touch_jump, host.view.gTransient.Player.gMovementType);
		assertTrue(host.waitFor(() -> host.activity.getString(R.string.moremenu_jump_touch).equals(label(more, MenuItemChoice.Settings_jump)), 5000));

		host.tapEntry(more, MenuItemChoice.AdSettings);
		assertTrue(host.waitFor(() -> host.activity.gAdHandler.gConsentFormRequests == 1, 5000));
		// Asking for consent counts one form request and leaves the More menu open.
		assertEquals(GameView.kMENU_more, game().Menu);
	}

	@Test
	public void aboutOpensFromMoreAndBackReturns()
	{
		host.tapEntry(toMoreMenu(), MenuItemChoice.About);
		assertTrue(host.waitFor(() -> game().Menu == GameView.kMENU_about && host.view.gAboutMenu != null, 5000));
		// AboutMenu.Update clears touch_up, so this tap is used up there.
		host.tap(240, 400);
		assertTrue(host.waitFor(() -> !host.view.gTransient.touch_up, 5000));
		host.back();
		assertEquals(GameView.kMENU_more, game().Menu);
		// Menu is read again after 300 ms to show that no leftover tap sent the More menu anywhere
		// after Back.
		host.waitMs(300);
		assertEquals(GameView.kMENU_more, game().Menu);
	}

	@Test
	public void resetDataAsksYesOrNo()
	{
		// The hi score is set first, so the test can see whether the reset kept it or cleared it.
		host.view.gSettings.HiScore = 42;
		MoreMenu more = toMoreMenu();

		host.tapEntry(more, MenuItemChoice.Settings_clear);
		assertTrue(host.waitFor(() -> game().Menu == GameView.kMENU_dialogue, 5000));
		MyDialogue dialogue = host.view.gMyDialogue;
		// Button 1 answers no: the More menu comes back and the hi score is kept.
		host.tap(dialogue.gButtons[1].Position.centerX(), dialogue.gButtons[1].Position.centerY());
		assertTrue(host.waitFor(() -> game().Menu == GameView.kMENU_more, 5000));
		assertEquals(42, host.view.gSettings.HiScore);

		host.tapEntry(more, MenuItemChoice.Settings_clear);
		assertTrue(host.waitFor(() -> game().Menu == GameView.kMENU_dialogue, 5000));
		// Button 0 answers yes: the game returns to the main menu, FirstStartUp is set again and
		// the HiScore key leaves the preferences.
		host.tap(dialogue.gButtons[0].Position.centerX(), dialogue.gButtons[0].Position.centerY());
		assertTrue(host.waitFor(() -> game().Menu == GameView.kMENU_main, 5000));
		assertEquals(0, host.view.gSettings.HiScore);
		assertTrue(host.view.gSettings.FirstStartUp);
		assertFalse(host.activity.GetSharedPref().contains("HiScore"));
	}

	@Test
	public void rateAndTheEndScreenSignOpenTheMarket()
	{
		host.tapEntry(host.toMainMenu(), MenuItemChoice.Rating);
		assertTrue(host.waitFor(() -> shadowOf(host.activity).peekNextStartedActivity() != null, 5000));
		Intent rate = shadowOf(host.activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, rate.getAction());
		// The market link is built from the activity's own package name.
		assertEquals("market://details?id=com.elralin.appyfrog", rate.getDataString());

		synchronized (host.holder)
		{
			// The end stage is reached by writing Stage directly instead of playing through a
			// level.
			game().Menu = GameView.kMENU_none;
			game().Stage = 3;
		}
		assertTrue(host.waitFor(() -> game().pStage == 3, 5000));
		// On the 480 by 800 test screen, this point falls on the sign.
		host.tap(90, 680);	// the sign stands at the bottom left
		assertTrue(host.waitFor(() -> shadowOf(host.activity).peekNextStartedActivity() != null, 5000));
		assertEquals("market://search?q=pub:example-publisher", shadowOf(host.activity).getNextStartedActivity().getDataString());
	}

	@Test
	public void exitClosesTheGame()
	{
		host.tapEntry(host.toMainMenu(), MenuItemChoice.Exit);
		assertTrue(host.waitFor(() -> host.activity.isFinishing(), 5000));
	}

	@Test
	public void settingsHiScoreAndTheGameSurviveAPauseAndANewActivity()
	{
		host.view.gSettings.HiScore = 42;
		host.tapEntry(host.toMainMenu(), MenuItemChoice.NewGame);
		assertTrue(host.waitFor(() -> host.view.gStage1 != null && game().numObjects > 0, 5000));
		// Pausing runs onPause, which saves the settings and the game before the thread is
		// stopped.
		host.controller.pause();
		host.surfaceDestroyed();

		// The new Host is a new activity that reads the same preferences within this test.
		host = new Host();
		host.surfaceCreated();
		assertEquals(42, host.view.gSettings.HiScore);
		assertFalse(host.view.gSettings.FirstStartUp);
		// The saved game sets LoadedOldGame, which makes the main menu offer LoadSavedGame.
		assertTrue(host.view.gTransient.LoadedOldGame);
		assertTrue(host.waitFor(() -> host.view.gMainMenu != null && host.view.gMainMenu.gActive, 5000));
		assertNotNull(label(host.view.gMainMenu, MenuItemChoice.LoadSavedGame));

		host.tapEntry(host.view.gMainMenu, MenuItemChoice.LoadSavedGame);
		assertTrue(host.waitFor(() -> game().Stage == 1 && host.view.gStage1 != null, 5000));
		assertEquals(1, game().Level);
		assertEquals(3, game().Lives);
	}

	@Test
	public void leavingTheRiverAndComingBackOffersContinueOnTheSameLog()
	{
		// Touch jumping is switched on so that the hold below charges a jump.
		host.view.gSettings.AccJumping = false;
		host.tapEntry(host.toMainMenu(), MenuItemChoice.NewGame);
		assertTrue(host.waitFor(() -> game().Stage == 1, 5000));
		host.tap(240, 400);
		assertTrue(host.waitFor(() -> game().pStage == 1 && host.view.gStage1 != null && game().numObjects > 0, 5000));
		// A 950 ms hold near the top centre charges a jump that lands the frog on an object;
		// OnObject gives that object's index.
		host.hold(240, 65, 950);
		assertTrue(host.waitFor(() -> game().OnObject >= 0 && game().Player.PlayerStatus == PlayerStatus.normal, 5000));
		int log = game().OnObject;
		GameView.GameThread old = host.thread();

		host.leave();
		host.comeBack();
		// Leaving ends the old game thread, and coming back starts a new one.
		assertEquals(Thread.State.TERMINATED, old.getState());
		assertTrue(host.thread() != old && host.thread().isAlive());
		assertTrue(host.waitFor(() -> host.view.gMainMenu.gActive && label(host.view.gMainMenu, MenuItemChoice.LoadSavedGame) != null, 5000));
		assertEquals(GameView.kMENU_main, game().Menu);

		host.tapEntry(host.view.gMainMenu, MenuItemChoice.LoadSavedGame);
		assertTrue(host.waitFor(() -> game().Stage == 1 && game().Menu == GameView.kMENU_none, 5000));
		// The loaded game puts the frog back on the same object index.
		assertEquals(log, game().OnObject);
	}

	@Test
	public void debugMenuActions()
	{
		MainMenu main = host.toMainMenu();
		synchronized (host.holder)
		{
			// what the main menu's debug entry hands on
			main.SelectedIndex = MenuItemChoice.Debug;
			main.MenuStatus = GameView.kMenuStatus_selected;
		}
		// The debug menu is reached only by writing the main menu's selection and status directly,
		// as above.
		assertTrue(host.waitFor(() -> game().Menu == GameView.kMENU_debug && host.view.gDebugMenu != null && host.view.gDebugMenu.gActive, 5000));
		DebugMenu debug = host.view.gDebugMenu;
		// Each tap on Debug_Level raises the start level by one and wraps past kMAXLEVEL to 1; if
		// kMAXLEVEL were 5, the expected values would be 2, 3, 4, 5 and then 1.
		for (int level = 2; level <= GameView.kMAXLEVEL + 1; level++)
		{
			host.tapEntry(debug, MenuItemChoice.Debug_Level);
			int expected = level > GameView.kMAXLEVEL ? 1 : level;
			assertTrue(host.waitFor(() -> host.view.gTransient.gDebugStartLevel == expected, 5000));
		}
		host.tapEntry(debug, MenuItemChoice.Menu_Back);
		assertTrue(host.waitFor(() -> game().Menu == GameView.kMENU_main, 5000));

		synchronized (host.holder)
		{
			// The same DebugMenu object is reopened by writing Menu back to the debug code.
			game().Menu = GameView.kMENU_debug;
		}
		host.tapEntry(debug, MenuItemChoice.Debug_Stage2);
		assertTrue(host.waitFor(() -> game().Stage == 2 && game().Menu == GameView.kMENU_none, 5000));
		// Jumping to stage 2 this way keeps the level at 1.
		assertEquals(1, game().Level);

		synchronized (host.holder)
		{
			// Stage and pStage are cleared first, so reaching stage 3 and a built gStageEnd can
			// come only from the StageEnd command.
			game().Stage = 0;
			game().pStage = 0;
			game().Menu = GameView.kMENU_debug;
		}
		host.tapEntry(debug, MenuItemChoice.Debug_StageEnd);
		assertTrue(host.waitFor(() -> game().Stage == 3 && host.view.gStageEnd != null, 5000));
	}
}
