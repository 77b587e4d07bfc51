/*
 * Unit tests on engine objects built directly, without the wallpaper service. Snow is loaded into
 * a bare Scene with a 300 × 512 camera and updated by hand. The parallax and sway entities are
 * updated with chosen elapsed times, and their positions or rotations are compared with worked
 * values.
 */
package com.brivavik.winterlandscape;

import static org.junit.Assert.assertEquals;

import com.brivavik.drawing.SinModifier;
import com.brivavik.parallax.AutoParallaxForeground;
import com.brivavik.parallax.ParallaxForeground;

import org.anddev.andengine.engine.camera.Camera;
import org.anddev.andengine.entity.Entity;
import org.anddev.andengine.entity.scene.Scene;
import org.anddev.andengine.entity.sprite.Sprite;
import org.anddev.andengine.opengl.texture.region.TextureRegion;
import org.junit.Test;

/**
 * The rules the scene rests on: snow density, parallax placement and the trees' sway.
 */
public class RulesTest
{
	/**
	 * A sprite at (pX, 0) whose region has no texture, only a pWidth × 32 size, which is enough
	 * for positions and widths.
	 */
	private static Sprite sprite(float pX, int pWidth)
	{
		return new Sprite(pX, 0, new TextureRegion(null, 0, 0, pWidth, 32));
	}

	@Test
	public void snowShowsItsDensityShareFallsWrapsToTheTopAndStopsWhenDisabled()
	{
		Scene scene = new Scene();
		SnowParticles snow = new SnowParticles();
		// Scale 1, 20 flakes, each 32 units high.
		snow.onLoadScene(scene, new TextureRegion(null, 0, 0, 32, 32), 1, 20, new Camera(0, 0, 300, 512));
		snow.SetDensity(0.25f);
		int shown = 0;
		for (Sprite flake : snow.mFlakes)
		{
			shown += flake.isVisible() ? 1 : 0;
		}
		// Math.round(0.25 × 20) is 5, and the first five flakes are shown.
		assertEquals(5, shown);

		// Speed 1 falls 420 units a second.
		snow.SetSpeed(1);
		Sprite flake = snow.mFlakes.get(0);
		flake.setPosition(100, 500);
		// Starting from 500, 0.1 s falls 42 units to 542, past the camera height of 512, so the
		// flake wraps to minus its height, -32.
		scene.onUpdate(0.1f);
		assertEquals(-32, flake.getY(), 0);
		scene.onUpdate(0.1f);
		// Turbulence is still 0, so only y changes: -32 + 42 = 10.
		assertEquals(10, flake.getY(), 1e-3f);
		snow.Enable(false);
		scene.onUpdate(0.1f);
		// A hidden layer returns from move at once, so y stays put.
		assertEquals(10, flake.getY(), 0);
	}

	@Test
	public void parallaxShiftsAVisibleLayerByValueTimesFactorWrappedToItsWidthOnTopOfItsOwnMoves()
	{
		ParallaxForeground foreground = new ParallaxForeground(0, 0, 0);
		Sprite layer = sprite(10, 100);
		foreground.attachParallaxEntity(new ParallaxForeground.ParallaxEntity(1.5f, layer));
		foreground.setParallaxValue(-30);
		foreground.onUpdate(0);
		// -30 × 1.5 = -45; -45 % 100 stays -45, added to x 10.
		assertEquals(10 - 45, layer.getX(), 1e-4f);
		foreground.setParallaxValue(-100);
		foreground.onUpdate(0);
		// -150 % 100 = -50; the old shift of -45 is taken off first, so x is 10 - 50.
		assertEquals(10 - 50, layer.getX(), 1e-4f);
		foreground.setParallaxValue(30);
		foreground.onUpdate(0);
		// 45 % 100 = 45 is above 0, so 100 is taken off, giving a shift of -55.
		assertEquals(10 + 45 - 100, layer.getX(), 1e-4f);
		layer.setPosition(layer.getX() + 5, 0);
		foreground.onUpdate(0);
		// Only the change in shift is applied, so a move made from outside, here +5, is kept.
		assertEquals(10 + 5 + 45 - 100, layer.getX(), 1e-4f);
		layer.setVisible(false);
		foreground.setParallaxValue(0);
		foreground.onUpdate(0);
		// Hidden, place returns early and the old shift stays.
		assertEquals(10 + 5 + 45 - 100, layer.getX(), 1e-4f);
	}

	@Test
	public void autoParallaxDriftsByItsChangePerSecond()
	{
		AutoParallaxForeground foreground = new AutoParallaxForeground(0, 0, 0, 5);
		Sprite layer = sprite(0, 100);
		foreground.attachParallaxEntity(new ParallaxForeground.ParallaxEntity(1, layer));
		foreground.onUpdate(2);
		// 2 s at 5 a second gives a value of 10, which is above 0, so the shift is 10 - 100.
		assertEquals(10 - 100, layer.getX(), 1e-4f);
		foreground.setParallaxChangePerSecond(-10);
		foreground.onUpdate(1);
		// -10 for 1 s brings the value back to 0; 0 % 100 = 0 is not above 0, so the shift is 0.
		assertEquals(0, layer.getX(), 1e-4f);
	}

	@Test
	public void swayIsTiltTimesSineOfSpeedTimesTimeShiftedByThePhaseAndNeverEnds()
	{
		Entity tree = new Entity();
		Entity other = new Entity();
		tree.registerEntityModifier(new SinModifier(0.5f, 1.2f, 1000));
		other.registerEntityModifier(new SinModifier(0.5f, 1.2f, 2000));
		tree.onUpdate(0.5f);
		other.onUpdate(0.5f);
		// A phase of 1000 ms adds 1 s to the 0.5 s elapsed.
		assertEquals(0.5 * Math.sin(1.2 * 1.5), tree.getRotation(), 1e-5);
		assertEquals(0.5 * Math.sin(1.2 * 2.5), other.getRotation(), 1e-5);
		tree.onUpdate(100);
		tree.onUpdate(0.5f);
		// Time keeps adding: 0.5 + 100 + 0.5 + 1 = 102. isFinished stays false, so the modifier is
		// still running after a long step.
		assertEquals(0.5 * Math.sin(1.2 * 102), tree.getRotation(), 1e-4);
	}
}
