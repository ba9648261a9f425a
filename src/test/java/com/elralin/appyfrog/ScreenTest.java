/*
 * For five screen sizes, builds a Host, sets its game thread's screen dimensions and checks the
 * layout values derived into Transient against a table. The final check ties the game height to
 * the original game height scaled, plus the end zone, start zone and info bar.
 */
package com.elralin.appyfrog;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** The game area, its zones and border on each screen size. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = Host.QUALIFIERS, shadows = Host.Surface.class)
public class ScreenTest
{
	@Test
	public void theZonesAndTheGameAreaFillEachScreen()
	{
		// width, height, scale, border, end zone, start zone, game height
		float[][] screens = { { 480, 800, 1, 0, 60, 100, 800 }, { 240, 320, 0.45f, 12, 20, 25, 320 },
				{ 320, 480, 0.65f, 4, 35, 43, 480 }, { 800, 1280, 800 / 480f, 0, 90, 112, 1232 },
				{ 720, 1280, 1.5f, 0, 136, 170, 1280 } };
		// Scale is not always width / 480: 240 wide gives 0.45, not 0.5, and only that size gets a
		// border of 12.
		for (float[] s : screens)
		{
			Host host = new Host();
			Transient t = host.view.gTransient;
			host.thread().setScreenDimensions((int) s[0], (int) s[1], 1, 0);
			String size = (int) s[0] + "x" + (int) s[1];
			// The size string labels each assertion, so a failure names the screen it came from.
			assertEquals(size, s[2], t.scale_from_wvga, 0.0001);
			assertEquals(size, (int) s[3], t.Border);
			assertEquals(size, (int) s[4], t.EndZoneHeight);
			assertEquals(size, (int) s[5], t.StartZoneHeight);
			// On 800x1280 the game height is 1232, less than the screen, and ScreenHeight is
			// expected to equal it too.
			assertEquals(size, (int) s[6], t.GameHeight);
			assertEquals(size, t.GameHeight, t.ScreenHeight);
			assertEquals(size, t.GameHeight, (int) (GameView.GameThread.kOrig_Game_Height * t.scale_from_wvga) + t.EndZoneHeight + t.StartZoneHeight + t.GameInfoHeight);
			// Each Host is destroyed before the next one is built.
			host.controller.destroy();
		}
	}
}
