/*
 * Drives the engine set up by the base class with raw motion events and the tap command, then lets
 * the paused main looper run and checks the results through private fields of the service read by
 * reflection. The checks cover the tile index of sprites, whether an animation runs and the
 * children of the glitter layer. Each check waits a set time with run, so the tests depend on how
 * long the wallpaper's effects last.
 */
package com.brivavik.winterlandscape;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.WallpaperManager;
import android.os.SystemClock;
import android.view.MotionEvent;

import java.util.List;

import org.anddev.andengine.entity.Entity;
import org.anddev.andengine.entity.sprite.AnimatedSprite;
import org.junit.Test;

/**
 * Touches, taps and drags as the system hands them to the wallpaper engine. The display is 320 x
 * 470 px, so a pixel is 512/470 scene units.
 */
public class TouchTest extends WallpaperTestBase
{
	private static final float RATIO = 512 / 470f;

	/**
	 * Down time and event time are both the current uptime and the meta state is 0, so every event
	 * looks like the start of a fresh gesture.
	 */
	private void touch(int pAction, float pX, float pY)
	{
		long now = SystemClock.uptimeMillis();
		this.mWallpaperEngine.onTouchEvent(MotionEvent.obtain(now, now, pAction, pX, pY, 0));
	}

	/**
	 * Down and up follow each other with no looper time between them, so anything the wallpaper
	 * schedules in reply runs only in a later run call.
	 */
	private void tap(float pX, float pY)
	{
		touch(MotionEvent.ACTION_DOWN, pX, pY);
		touch(MotionEvent.ACTION_UP, pX, pY);
	}

	/**
	 * The tolerance of 16.01 around position plus 16 accepts an x from the point minus 32.01 up to
	 * the point plus 0.01. For example, a touch at 200 px is 217.9 units, so a child at x 190 (206
	 * after adding 16) passes.
	 */
	private void assertGlitterAt(float pX, float pY) throws Exception
	{
		Entity glitter = this.<GlitterDrawnParticles>field("mGlitter").mLayer;
		assertTrue(glitter.isVisible());
		assertEquals(5, glitter.getChildCount());
		for (int i = 0; i < 5; i++)
		{
			assertEquals(pX * RATIO, glitter.getChild(i).getX() + 16, 16.01f);
			assertEquals(pY * RATIO, glitter.getChild(i).getY() + 16, 16.01f);
		}
		// 1.5 s of looper time must be enough for the layer to lose all five children.
		run(1500);
		assertEquals(0, glitter.getChildCount());
	}

	@Test
	public void touchingTheMoonTurnsMoonAndSunToTileOneUntilTheTimer() throws Exception
	{
		AnimatedSprite moon = field("mMoon");
		AnimatedSprite sun = field("mSun");
		// Scrolls the moon (at x 400, depth 0) 348 units left, into view.
		this.mWallpaperEngine.onOffsetsChanged(1, 0, 0.25f, 0, -320, 0);
		tap(100, 50);
		run(100);
		assertEquals(1, moon.getCurrentTileIndex());
		assertEquals(1, sun.getCurrentTileIndex());
		// After 7 s more, both sprites are expected back at tile 0.
		run(7000);
		assertEquals(0, moon.getCurrentTileIndex());
		assertEquals(0, sun.getCurrentTileIndex());
	}

	@Test
	public void touchingABigSnowmanWavesTheThreeBigOnesOnceThenIdles() throws Exception
	{
		List<AnimatedSprite> snowmen = field("mSnowmans");
		// Scrolls the big snowmen (x 600, depth 4) 2.2 x 200 units left, to x 160.
		this.mWallpaperEngine.onOffsetsChanged(1, 0, 0.25f, 0, -184, 0);
		// Dividing by the ratio turns the scene point (200, 300) into about (183.6, 275.4) px, so
		// the touch lands at scene x 200 once scrolled.
		tap(200 / RATIO, 300 / RATIO);
		run(700);
		// Only the first three of the six are expected in tiles 17 to 30; the others must lie
		// outside that range.
		for (int i = 0; i < 6; i++)
		{
			int tile = snowmen.get(i).getCurrentTileIndex();
			assertEquals("snowman " + i, i < 3, tile >= 17 && tile <= 30);
		}
		run(1000);
		for (int i = 0; i < 3; i++)
		{
			assertTrue(snowmen.get(i).isAnimationRunning());
			assertTrue(snowmen.get(i).getCurrentTileIndex() <= 16);
		}
	}

	@Test
	public void tapCommandLeavesGlitterAtThePoint() throws Exception
	{
		// The command carries pixels like a touch does, so the check converts them by the same
		// ratio.
		this.mWallpaperEngine.onCommand(WallpaperManager.COMMAND_TAP, 200, 300, 0, null, false);
		assertGlitterAt(200, 300);
	}

	@Test
	public void dragOnEmptySkyLeavesGlitterAndTouchesNothingElse() throws Exception
	{
		touch(MotionEvent.ACTION_DOWN, 100, 100);
		// No up follows. The glitter is expected at the point of the move, not at the point of the
		// down.
		touch(MotionEvent.ACTION_MOVE, 160, 120);
		AnimatedSprite moon = field("mMoon");
		assertEquals(0, moon.getCurrentTileIndex());
		assertFalse(this.<List<AnimatedSprite>>field("mSnowmans").get(0).getCurrentTileIndex() > 16);
		assertGlitterAt(160, 120);
	}
}
