/*
 * Drives menus, the yes/no dialogue and text wrapping frame by frame, without a game thread, since
 * surfaceCreated is never called here. Touches are written straight into the shared Transient with
 * Host.touchDown, Host.touchMove and up, and each component's Update is called by hand to take
 * them. The tests then read back the fields the game loop acts on: MenuStatus, SelectedIndex,
 * gButtonPress, the wrapped line arrays and their counts.
 */
package com.elralin.appyfrog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** Menus, the yes/no dialogue and the text wrapping of every screen. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = Host.QUALIFIERS, shadows = Host.Surface.class)
public class MenuTest
{
	private Host host;
	private Persistant game;
	private Transient trans;

	@Before
	public void start()
	{
		host = new Host();
		game = host.view.gPersistant;
		trans = host.view.gTransient;
	}

	/**
	 * Only the release flag is set, and no coordinates are given with it.
	 */
	private void up()
	{
		trans.touch_up = true;
	}

	@Test
	public void aMenuSelectsTheEntryReleasedOnAndNothingOutside()
	{
		BaseMenu menu = new BaseMenu(game, trans);
		// This builds a three-entry menu with commands 21 to 23 in the area from 0,0 to 480,400.
		menu.Initialize("Title", Color.RED, new Rect(0, 0, 480, 400), 3);
		menu.AddMenuEntry("A", 21, Color.YELLOW);
		menu.AddMenuEntry("B", 22, Color.YELLOW);
		menu.AddMenuEntry("C", 23, Color.YELLOW);
		Rect a = menu.gMenuEntries[0].gRect, b = menu.gMenuEntries[1].gRect;

		Host.touchDown(trans, a.centerX(), a.centerY());
		menu.Update(16);
		// The entry under the press grows while it is held.
		assertTrue(menu.gMenuEntries[0].gScale > 1);
		// A drag onto B before release selects B: MenuStatus becomes 1 and SelectedIndex takes B's
		// command, 22, so the entry under the release counts, not the one first pressed.
		Host.touchMove(trans, b.centerX(), b.centerY());
		menu.Update(16);
		up();
		menu.Update(16);
		assertEquals(1, menu.MenuStatus);
		assertEquals(22, menu.SelectedIndex);

		// After a manual reset, a release at y 395, below every entry, leaves nothing selected.
		menu.MenuStatus = 0;
		menu.SelectedIndex = 0;
		Host.touchDown(trans, a.centerX(), a.centerY());
		menu.Update(16);
		Host.touchMove(trans, a.centerX(), 395);
		menu.Update(16);
		up();
		menu.Update(16);
		assertEquals(0, menu.MenuStatus);
		assertEquals(0, menu.SelectedIndex);
	}

	@Test
	public void continueIsOfferedOnlyWithASavedGame()
	{
		trans.LoadedOldGame = true;
		MainMenu menu = new MainMenu(game, trans, host.view.gSettings);
		menu.Initialize();
		// With a saved game there are six entries, and Continue is the second.
		assertEquals(6, menu.gMenuIndex);
		assertEquals(MenuItemChoice.LoadSavedGame, menu.gMenuEntries[1].gCommand);
		// This copy keeps the place where the sixth entry stood before the refresh.
		Rect last = new Rect(menu.gMenuEntries[5].gRect);

		trans.LoadedOldGame = false;
		menu.RefreshMenu();
		assertEquals(5, menu.gMenuIndex);
		for (int i = 0; i < menu.gMenuIndex; i++) assertTrue(menu.gMenuEntries[i].gCommand != MenuItemChoice.LoadSavedGame);
		// the blank space where the dropped sixth entry stood selects nothing
		Host.touchDown(trans, last.centerX(), last.centerY());
		menu.Update(16);
		up();
		menu.Update(16);
		assertEquals(0, menu.MenuStatus);
	}

	/**
	 * The press helper opens the dialogue over the More menu, answers with a button index or with
	 * Back when the index is negative, checks that Menu is back to More, and returns the answer.
	 */
	private int press(MyDialogue dialogue, int button)
	{
		game.Menu = GameView.kMENU_more;
		dialogue.Show("Reset?", MyDialogue.BUTTON_YES | MyDialogue.BUTTON_NO);
		assertEquals(GameView.kMENU_dialogue, game.Menu);
		if (button < 0)
		{
			dialogue.HandleBackButton();
		}
		else
		{
			Host.touchDown(trans, dialogue.gButtons[button].Position.centerX(), dialogue.gButtons[button].Position.centerY());
			dialogue.Update(16);
			up();
			dialogue.Update(16);
		}
		assertEquals(GameView.kMENU_more, game.Menu);
		return dialogue.gButtonPress;
	}

	@Test
	public void theDialogueAnswersYesNoOrCancelAndRestoresTheMenu()
	{
		MyDialogue dialogue = new MyDialogue(game, trans);
		assertEquals(MyDialogue.BUTTON_YES, press(dialogue, 0));
		assertEquals(MyDialogue.BUTTON_NO, press(dialogue, 1));
		// Back answers with the value 8 and also brings back the More menu.
		assertEquals(8, press(dialogue, -1));

		// a release off the buttons answers nothing
		dialogue.Show("Reset?", MyDialogue.BUTTON_YES | MyDialogue.BUTTON_NO);
		// The point 5,5 lies outside both buttons, so the dialogue stays open with no answer.
		Host.touchDown(trans, 5, 5);
		dialogue.Update(16);
		up();
		dialogue.Update(16);
		assertEquals(GameView.kMENU_dialogue, game.Menu);
		assertEquals(MyDialogue.BUTTON_NONE, dialogue.gButtonPress);
	}

	/**
	 * At size 20 this text needs several 400 px lines, and three copies of it need more than six.
	 */
	private static final String kLong = "The frog jumps from log to log across the wide river while the flies buzz "
			+ "overhead and the bees keep watch over the golden fly near the far bank. ";

	/**
	 * A wrap passes if it made more than one line and no more than max, and if no line is wider
	 * than width in pixels.
	 */
	private void assertWrapped(String[] lines, int count, Paint paint, float width, int max)
	{
		assertTrue(count > 1 && count <= max);
		Rect bounds = new Rect();
		for (int i = 0; i < count; i++)
		{
			paint.getTextBounds(lines[i], 0, lines[i].length(), bounds);
			assertTrue(lines[i], bounds.width() <= width);
		}
	}

	@Test
	public void textWrapsToTheWidthAndMarksWhatDoesNotFit()
	{
		Paint paint = new Paint();
		paint.setTextSize(20);

		MyDialogue dialogue = new MyDialogue(game, trans);
		dialogue.Sub_Wrap_text(kLong, paint, 400);
		assertWrapped(dialogue.gMessage, dialogue.gNoLines, paint, 400, 6);
		// Overflowing text stops at exactly six lines, and the sixth line ends with a full stop.
		dialogue.Sub_Wrap_text(kLong + kLong + kLong, paint, 400);
		assertEquals(6, dialogue.gNoLines);
		assertTrue(dialogue.gMessage[5].endsWith("."));

		// Transition and StageEnd must wrap by the same rules; StageEnd needs its line array given
		// to it first.
		Transition transition = host.view.gTransition;
		transition.Sub_Wrap_text(kLong, paint, 400);
		assertWrapped(transition.gHelpString, transition.gSubLines, paint, 400, 6);
		transition.Sub_Wrap_text(kLong + kLong + kLong, paint, 400);
		assertEquals(6, transition.gSubLines);
		assertTrue(transition.gHelpString[5].endsWith("."));

		StageEnd end = new StageEnd(game, trans, host.view.gSettings);
		end.gWrapString = new String[6];
		end.Wrap_text(kLong, paint, 400);
		assertWrapped(end.gWrapString, end.gSubLines, paint, 400, 6);
		end.Wrap_text(kLong + kLong + kLong, paint, 400);
		assertEquals(6, end.gSubLines);
		assertTrue(end.gWrapString[5].endsWith("."));
	}

	@Test
	public void helpTextBreaksAtTildesAndTurnsPagesOnASwipe() throws Exception
	{
		HelpMenu help = new HelpMenu(game, trans);
		help.Initialize();
		Paint paint = new Paint();
		paint.setTextSize(30);
		// The tilde forces a line break and is dropped from the text.
		help.Wrap_text("Tilt to turn.~Flick up to jump. " + kLong, paint, 300);
		// The line array and its count are private, so they are read by reflection.
		java.lang.reflect.Field text = HelpMenu.class.getDeclaredField("gMainText");
		text.setAccessible(true);
		String[] lines = (String[]) text.get(help);
		assertEquals("Tilt to turn.", lines[0]);
		assertTrue(lines[1].startsWith("Flick up to jump."));
		java.lang.reflect.Field count = HelpMenu.class.getDeclaredField("gMainTextLines");
		count.setAccessible(true);
		assertWrapped(lines, count.getInt(help), paint, 300, 20);

		// A 200 px drag from right to left turns to the next page.
		game.HelpPage = 0;
		Host.touchDown(trans, 300, 400);
		Host.touchMove(trans, 100, 400);
		help.Update(16);
		assertEquals(1, game.HelpPage);
		// A 20 px drag is too short to turn the page.
		Host.touchDown(trans, 100, 400);
		Host.touchMove(trans, 120, 400);
		help.Update(16);
		assertEquals(1, game.HelpPage);
		// A drag from left to right on page 0 wraps back to page 5.
		game.HelpPage = 0;
		Host.touchDown(trans, 100, 400);
		Host.touchMove(trans, 300, 400);
		help.Update(16);
		assertEquals(5, game.HelpPage);
	}
}
