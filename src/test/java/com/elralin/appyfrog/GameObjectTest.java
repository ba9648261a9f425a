/*
 * Checks GameObject without a running game. sprite builds a 40 by 20 object centred at 100,50 in a
 * 200 by 100 world. Each test sets movement codes, velocities or frame data, calls Update with an
 * elapsed time in milliseconds and reads gPerm back. The expected numbers follow from velocity per
 * second times elapsed seconds, then clamped, wrapped or reflected at the world edge, kept in by
 * the sprite's half size of 20 by 10.
 */
package com.elralin.appyfrog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.graphics.PointF;
import android.graphics.Rect;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Movement, animation and collision of the sprites. */
@RunWith(RobolectricTestRunner.class)
public class GameObjectTest
{
	/** A 40 x 20 sprite in the world 0,0 - 200,100, at 100,50, moving with the given codes. */
	private GameObject sprite(int xmove, int ymove, float vx, float vy)
	{
		GameObject o = new GameObject(1);
		o.gPerm.WorldRectangle.set(0, 0, 200, 100);
		o.gPerm.FrameWidth = 40;
		o.gFrameHeight = 20;
		o.gPerm.PositionX = 100;
		o.gPerm.PositionY = 50;
		o.gPerm.VelocityX = vx;
		o.gPerm.VelocityY = vy;
		o.gPerm.Xmovement = xmove;
		o.gPerm.Ymovement = ymove;
		o.gPerm.Active = true;
		return o;
	}

	private void assertInside(GameObject o)
	{
		// Half of 40 and half of 20 keep the centre at least 20 from each x edge and 10 from each
		// y edge.
		assertTrue("x " + o.gPerm.PositionX, o.gPerm.PositionX - 20 >= 0 && o.gPerm.PositionX + 20 <= 200);
		assertTrue("y " + o.gPerm.PositionY, o.gPerm.PositionY - 10 >= 0 && o.gPerm.PositionY + 10 <= 100);
	}

	@Test
	public void everyMovementCodeKeepsTheObjectInItsWorld()
	{
		GameObject bounded = sprite(MovementType.bounded, MovementType.bounded, 500, -500);
		// x moves 100 + 500 = 600 and is clamped to 200 - 20 = 180; y moves 50 - 500 and is
		// clamped to 0 + 10 = 10; the x velocity is zeroed at the wall.
		bounded.Update(1000, -1);
		assertEquals(180, bounded.gPerm.PositionX, 0);
		assertEquals(10, bounded.gPerm.PositionY, 0);
		assertEquals(0, bounded.gPerm.VelocityX, 0);

		GameObject wrap = sprite(MovementType.wrap, MovementType.wrap, 100, 0);
		// x reaches 100 + 100 = 200, passes the right edge and comes back at the left limit, 0 +
		// 20 = 20.
		wrap.Update(1000, -1);
		assertEquals(20, wrap.gPerm.PositionX, 0);

		GameObject reset = sprite(MovementType.wrap, MovementType.wraponX, -100, -20);
		// x reaches 0, passes the left limit and goes to 180; with wraponX as the y code, y ends
		// at the bottom limit, 100 - 10 = 90, not at 50 - 20 = 30.
		reset.Update(1000, -1);
		assertEquals(180, reset.gPerm.PositionX, 0);
		assertEquals(90, reset.gPerm.PositionY, 0);

		GameObject bounce = sprite(MovementType.bounce, MovementType.bounce, 100, 100);
		// x reaches 200 and is held at 180, and both velocities flip sign, because x and y each
		// ran past a limit.
		bounce.Update(1000, -1);
		assertEquals(180, bounce.gPerm.PositionX, 0);
		assertEquals(-100, bounce.gPerm.VelocityX, 0);
		assertEquals(-100, bounce.gPerm.VelocityY, 0);
		assertInside(bounce);

		GameObject random = sprite(MovementType.random, MovementType.random, 400, 400);
		GameObject smooth = sprite(MovementType.random_smooth, MovementType.random_smooth, 400, 400);
		// Over 200 steps of 100 ms, both random codes must stay inside; for plain random, the sign
		// of VelocityX must also match the direction of the last move.
		for (int i = 0; i < 200; i++)
		{
			random.Update(100, -1);
			smooth.Update(100, -1);
			assertInside(random);
			assertInside(smooth);
			assertEquals(random.gPerm.PositionX < random.gPerm.LastPositionX, random.gPerm.VelocityX < 0);
		}
	}

	@Test
	public void wrapOnceSwitchesOffAndATimerSwitchesItBackOn()
	{
		GameObject once = sprite(MovementType.wrap_once, MovementType.none, 150, 0);
		// 100 + 150 = 250 passes the right edge, so the object switches off and is parked at -20,
		// just outside the left edge, where it collides with nothing, not even its own rectangle.
		once.Update(1000, -1);
		assertFalse(once.gPerm.Active);
		assertEquals(-20, once.gPerm.PositionX, 0);
		assertFalse(once.Collision_Detection(new Rect(once.ColisionRectangle())));
		once.Update(100000, -1);
		assertFalse(once.gPerm.Active);

		// With ElapsedTime set to 500, the object is still off after 300 ms and back on after a
		// further 300 ms.
		once.gPerm.ElapsedTime = 500;
		once.Update(300, -1);
		assertFalse(once.gPerm.Active);
		once.Update(300, -1);
		assertTrue(once.gPerm.Active);
	}

	@Test
	public void animationLoopsOrHolds()
	{
		GameObject o = sprite(MovementType.none, MovementType.none, 0, 0);
		o.gPerm.FrameStart = 0;
		o.gPerm.FrameEnd = 2;
		o.gPerm.FrameInc = 1;
		o.gPerm.FrameTime = 100;
		o.gPerm.Looping = true;
		// FrameTime is 100 and each step is 101 ms, so each Update moves one frame, and looping
		// over frames 0 to 2 from frame 0 gives 1, 2, 0, 1.
		int[] looping = { 1, 2, 0, 1 };
		for (int frame : looping)
		{
			o.Update(101, -1);
			assertEquals(frame, o.gPerm.CurrentFrame);
		}
		// Without looping, the frame stays at the end it has reached: 2 when counting up, and 0
		// when counting down with FrameInc -1.
		o.gPerm.Looping = false;
		o.gPerm.CurrentFrame = 2;
		o.Update(101, -1);
		assertEquals(2, o.gPerm.CurrentFrame);
		o.gPerm.FrameInc = -1;
		o.gPerm.CurrentFrame = 0;
		o.Update(101, -1);
		assertEquals(0, o.gPerm.CurrentFrame);
	}

	@Test
	public void collisionRectangleAndTheMoveOfAPointOnARotatingObject()
	{
		GameObject o = sprite(MovementType.none, MovementType.none, 0, 0);
		o.gPerm.Size = 2;
		o.UpdateCollisionRect();
		// Size 2 doubles the sprite to 80 by 40, but the box is 64 by 32 (68 to 132, 34 to 66),
		// 80% of the doubled size, around the same centre.
		assertEquals(new Rect(68, 34, 132, 66), o.ColisionRectangle());
		assertTrue(o.Collision_Detection(new Rect(130, 60, 140, 70)));
		assertFalse(o.Collision_Detection(new Rect(133, 60, 140, 70)));

		o.gPerm.Xmovement = MovementType.bounded;
		o.gPerm.VelocityX = 10;
		o.gPerm.RotationSpeed = (float) (Math.PI / 2);
		// At 10 px a second for 1000 ms the centre moves 10, and a RotationSpeed of pi/2 gives a
		// quarter turn in that second.
		o.Update(1000, -1);
		PointF still = o.PositionChange();
		assertEquals(10, still.x, 0.001);
		// A point given to PositionChange moves by the centre's shift plus its own turn around the
		// centre.
		PointF rider = o.PositionChange(new PointF(o.gPerm.PositionX, o.gPerm.PositionY - 30));
		// a quarter turn clockwise carries a point 30 above the centre to 30 right of it
		assertEquals(10 + 30, rider.x, 0.01);
		assertEquals(30, rider.y, 0.01);
		// and one 30 left of the centre to 30 above it
		PointF left = o.PositionChange(new PointF(o.gPerm.PositionX - 30, o.gPerm.PositionY));
		assertEquals(10 + 30, left.x, 0.01);
		assertEquals(-30, left.y, 0.01);
	}
}
