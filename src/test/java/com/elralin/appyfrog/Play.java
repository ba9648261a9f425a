package com.elralin.appyfrog;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.KeyEvent;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * The start: launches AppyFrog on the host and plays the script named by -Dscript, one command a
 * line: tap x y | hold x y ms | drag x1 y1 x2 y2 | tilt x y z | key back|up|down|left|right|space |
 * wait ms | shot name (target/shots/name.png) | home | restart. Blank lines and lines starting
 * with # are skipped. A page the game opens is printed and the player comes back from it; so are
 * the ad stand-in's changes.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = Host.QUALIFIERS, shadows = Host.Surface.class)
public class Play
{
	@Test
	public void play() throws Exception
	{
		Host host = new Host();
		host.printAds = true;
		host.surfaceCreated();
		try
		{
			for (String line : Files.readAllLines(new File(System.getProperty("script")).toPath()))
			{
				String[] w = line.trim().split("\\s+");
				if (w[0].isEmpty() || w[0].startsWith("#")) continue;
				System.out.println("> " + line.trim());
				switch (w[0])
				{
				case "tap": host.tap(f(w[1]), f(w[2])); break;
				case "hold": host.hold(f(w[1]), f(w[2]), Long.parseLong(w[3])); break;
				case "drag": host.drag(f(w[1]), f(w[2]), f(w[3]), f(w[4])); break;
				case "tilt": host.tilt(f(w[1]), f(w[2]), f(w[3])); break;
				case "wait": host.waitMs(Long.parseLong(w[1])); break;
				case "shot": host.shot(new File("target/shots/" + w[1] + ".png")); break;
				case "home": host.leave(); host.comeBack(); break;
				case "restart":
					host.leave();
					host.controller.destroy();
					host = new Host();
					host.printAds = true;
					host.surfaceCreated();
					break;
				case "key":
					switch (w[1])
					{
					case "back": host.back(); break;
					case "up": host.key(KeyEvent.KEYCODE_DPAD_UP); break;
					case "down": host.key(KeyEvent.KEYCODE_DPAD_DOWN); break;
					case "left": host.key(KeyEvent.KEYCODE_DPAD_LEFT); break;
					case "right": host.key(KeyEvent.KEYCODE_DPAD_RIGHT); break;
					case "space": host.key(KeyEvent.KEYCODE_SPACE); break;
					default: throw new IllegalArgumentException(line);
					}
					break;
				default: throw new IllegalArgumentException(line);
				}
				Intent opened = shadowOf(host.activity).getNextStartedActivity();
				if (opened != null)
				{
					System.out.println("opens " + opened.getDataString());
					host.returnFromApp();
				}
				if (host.activity.isFinishing())
				{
					System.out.println("AppyFrog closed");
					break;
				}
			}
		}
		finally
		{
			host.surfaceDestroyed();
		}
	}

	private static float f(String s)
	{
		return Float.parseFloat(s);
	}
}
