/*
 * Drives one Player on its own, outside any stage, by calling Update in fixed 16 ms frames on a
 * fresh Host. Each test writes touch or tilt input straight into the shared Transient, then reads
 * back the frog's status, position and gauge from its PlayerPersistant. The tests check each
 * status change frame by frame: charge, jump, land, drown, bee sting and tongue.
 */
package com.elralin.appyfrog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** The frog's jumps, its deaths and its tongue, frame by frame. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = Host.QUALIFIERS, shadows = Host.Surface.class)
public class PlayerTest
{
	/**
	 * Each Update call advances 16 ms, so frames(n) covers n * 16 ms; 25 frames is 400 ms.
	 */
	static final float kFrame = 16;

	/**
	 * The Player and these fields all come from the same Host view, so input written here is what
	 * the Player reads and its results land in frog.
	 */
	private Transient trans;
	private GameSettings settings;
	private PlayerPersistant frog;
	private Player player;

	@Before
	public void start()
	{
		Host host = new Host();
		trans = host.view.gTransient;
		settings = host.view.gSettings;
		frog = host.view.gPersistant.Player;
		player = trans.Player;
	}

	/** The top view frog on the start zone, in tilt or touch jump mode. */
	private void river(boolean tilt)
	{
		settings.AccJumping = tilt;
		// Resetting first lets one test call river again midway and begin from a clean frog.
		player.reset();
		player.InitPlayer(2);
	}

	private void frames(int n)
	{
		for (int i = 0; i < n; i++) player.Update(kFrame);
	}

	@Test
	public void touchJumpChargesWhileHeldThenRisesAndLands()
	{
		river(false);
		float startY = frog.PlayerPositionY;
		// Holding for 25 frames (400 ms) must charge the gauge to 40 without starting a jump; the
		// jump comes only on release.
		Host.touchDown(trans, frog.PlayerPositionX, 100);
		frames(25);
		assertEquals(40, frog.CumDy, 0.01);
		assertEquals(PlayerStatus.normal, frog.PlayerStatus);

		trans.touch_up = true;
		frames(1);
		assertEquals(PlayerStatus.jumping, frog.PlayerStatus);
		// 41.6 is the 40 already charged plus 1.6, one more 16 ms frame at the rate that gave 40
		// over 400 ms.
		assertEquals(41.6f, frog.TotalDy, 0.01);
		frames(1);
		assertEquals(PlayerStatus.jumping, frog.PlayerStatus);
		assertTrue(frog.Perspective > 1);
		frames(1);
		assertEquals(PlayerStatus.landing, frog.PlayerStatus);
		frames(1);
		assertEquals(PlayerStatus.landed, frog.PlayerStatus);
		// Y falls as the frog moves up the screen; this jump is expected to carry it 60 px, not
		// TotalDy.
		assertEquals(startY - 60, frog.PlayerPositionY, 0.01);
		frames(1);
		assertEquals(PlayerStatus.normal, frog.PlayerStatus);
		assertEquals(1, frog.Perspective, 0);
	}

	@Test
	public void tiltJumpNeedsAFlickAboveTheThreshold()
	{
		river(true);
		// The first frames after a reset ignore tilt readings, so this waits one frame past
		// kAccStartWait.
		frames(Player.kAccStartWait + 1);
		trans.AccelY = 0.06f;	// 180 * 0.06 = 10.8, below the threshold of 12
		frames(1);
		assertEquals(PlayerStatus.normal, frog.PlayerStatus);
		float y = frog.PlayerPositionY;
		// The expected rise below, 180 * 0.07 = 12.6 px, is 180 times the step from 0.06 to 0.13,
		// just above the threshold of 12.
		trans.AccelY = 0.13f;
		frames(1);
		assertEquals(PlayerStatus.jumping, frog.PlayerStatus);
		frames(20);
		assertEquals(PlayerStatus.normal, frog.PlayerStatus);
		assertEquals(y - 180 * 0.07f, frog.PlayerPositionY, 0.01);

		// Zeroing both readings right after a reset shows that even a big 0.5 flick inside the
		// start wait leaves the frog still.
		river(true);
		trans.AccelY = 0;
		trans.LastAccelY = 0;
		frames(1);
		trans.AccelY = 0.5f;	// the first readings after a reset are ignored
		frames(1);
		assertEquals(PlayerStatus.normal, frog.PlayerStatus);
	}

	@Test
	public void drowningAndTheBeeStingEndInDeath()
	{
		river(false);
		// Drowning is forced directly: still drowning at 40 frames (640 ms), dead by 70 (1120 ms).
		frog.PlayerStatus = PlayerStatus.drowning;
		frames(40);
		assertEquals(PlayerStatus.drowning, frog.PlayerStatus);
		frames(30);
		assertEquals(PlayerStatus.dead, frog.PlayerStatus);

		player.InitPlayer(1);
		player.reset2();
		frog.PlayerStatus = PlayerStatus.dead_bee;
		float bottom = frog.PlayerPositionY;
		frames(20);
		assertTrue(frog.PlayerPositionY < bottom);
		// Capped at 1000 frames so a stuck status fails the assert instead of hanging; the sting
		// first lifts the frog, then it ends back within 1 px of where it started.
		for (int i = 0; i < 1000 && frog.PlayerStatus != PlayerStatus.dead; i++) frames(1);
		assertEquals(PlayerStatus.dead, frog.PlayerStatus);
		assertEquals(bottom, frog.PlayerPositionY, 1);
	}

	@Test
	public void theTongueFlicksOutWithTheDragAndComesBack()
	{
		player.InitPlayer(1);
		frames(11);
		Host.touchDown(trans, 240, 600);
		frames(1);
		assertEquals(PlayerStatus.flycatching_out, frog.PlayerStatus);
		// Five upward moves from 560 to 400 in 40 px steps, one frame each, stretch the tongue.
		for (int y = 560; y >= 400; y -= 40)
		{
			Host.touchMove(trans, 240, y);
			frames(1);
		}
		assertTrue(player.gTongueBodyHeight > 100);
		// The drag stays at x 240, so the tongue tip must stay in the frog's column and end more
		// than 100 px above it.
		assertEquals(frog.PlayerPositionX, player.gTongueEndL_X, 1);
		assertTrue(player.gTongueEndL_Y < frog.PlayerPositionY - 100);

		trans.touch_up = true;
		frames(1);
		assertEquals(PlayerStatus.flycatching_in, frog.PlayerStatus);
		// Capped at 100 frames; after release the tongue must draw all the way back to zero
		// length.
		for (int i = 0; i < 100 && player.gTongueBodyHeight > 0; i++) frames(1);
		assertEquals(0, player.gTongueBodyHeight, 0);
	}
}
