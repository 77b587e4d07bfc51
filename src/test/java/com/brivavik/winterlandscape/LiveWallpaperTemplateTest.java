/*
 * Drives the running wallpaper through the base class's mService, mWallpaperEngine, field and run
 * helpers. The tests check what it loads and animates at start, and how it handles settings while
 * hidden. They also check scrolling, low memory, sprite removal and the texture cache. field looks
 * members up by their names as strings, so renaming a member of the service breaks these tests at
 * run time rather than at compile time.
 */
package com.brivavik.winterlandscape;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.content.SharedPreferences;

import com.brivavik.cartoonwinterlandscape.R;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.anddev.andengine.entity.scene.Scene;
import org.anddev.andengine.entity.sprite.AnimatedSprite;
import org.anddev.andengine.entity.sprite.BaseSprite;
import org.anddev.andengine.entity.sprite.Sprite;
import org.anddev.andengine.opengl.texture.TextureManager;
import org.anddev.andengine.opengl.texture.TextureOptions;
import org.anddev.andengine.opengl.texture.compressed.pvr.PVRTexture;
import org.junit.Test;

public class LiveWallpaperTemplateTest extends WallpaperTestBase
{
	/**
	 * Fetched afresh from the engine on each call.
	 */
	private TextureManager textures()
	{
		return this.mService.getEngine().getTextureManager();
	}

	@Test
	public void startLoadsCommonAndNightTexturesAndRunsTheNightScene() throws Exception
	{
		assertTrue(this.mService.getEngine().isRunning());
		for (String name : new String[] { "mTextureBackgrounds", "mTextureMoonSunFogGlitterSnow", "mTextureTrees", "mTextureLightHut", "mTextureLightTree", "mTreeMiddleLights", "mTextureNight235", "mTextureNight4", "mSnowmanNight" })
		{
			// The name is passed as the message, so a failure says which texture is not loaded.
			assertTrue(name, textures().isTextureLoaded(this.<MyPVRCCZTexture>field(name)));
		}
		// Only the night set of mood textures is loaded at start: the day one stays out.
		assertFalse(textures().isTextureLoaded(this.<MyPVRCCZTexture>field("mTextureDay235")));
		List<BaseSprite> night = field("mTilesNight");
		List<BaseSprite> day = field("mTilesDay");
		List<BaseSprite> stars = field("mStarGlitters");
		// Index 0 of each list stands for the whole list.
		assertTrue(night.get(0).isVisible() && !day.get(0).isVisible() && stars.get(0).isVisible());

		// The tenth night tile is sampled as the swaying tree.
		BaseSprite tree = night.get(9);
		AnimatedSprite light = this.<List<AnimatedSprite>>field("mLights").get(0);
		Sprite fog = field("mForeground");
		Sprite flake = this.<SnowParticles>field("mSnow").mFlakes.get(0);
		float fogX = fog.getX();
		float flakeY = flake.getY();
		List<Integer> lightTiles = new ArrayList<Integer>();
		List<Float> starAlphas = new ArrayList<Float>();
		List<Float> treeRotations = new ArrayList<Float>();
		// Forty steps of run(100), sampling after each, give the animations time to show change.
		for (int i = 0; i < 40; i++)
		{
			run(100);
			lightTiles.add(light.getCurrentTileIndex());
			starAlphas.add(stars.get(0).getAlpha());
			treeRotations.add(tree.getRotation());
		}
		// The light must show both frame 0 and frame 1 among the samples.
		assertTrue(lightTiles.contains(0) && lightTiles.contains(1));
		// The star must get brighter between the first and the sixth sample.
		assertTrue(starAlphas.get(0) < starAlphas.get(5));
		assertNotEquals(treeRotations.get(0), treeRotations.get(20));
		// Fog and flake are only checked to have moved by more than 0.1 units, in either
		// direction.
		assertNotEquals(fogX, fog.getX(), 0.1f);
		assertNotEquals(flakeY, flake.getY(), 0.1f);
	}

	@Test
	public void settingsChangedWhileHiddenApplyWhenShown() throws Exception
	{
		SharedPreferences prefs = this.mService.getSharedPreferences(LiveWallpaperTemplate.SHARED_PREFS_NAME, 0);
		Sprite fog = field("mForeground");
		// The slider's value maps to alpha by dividing by 100: 80 gives 0.8.
		prefs.edit().putInt("livewallpaper_fog_density", 80).commit();
		assertEquals(0.8f, fog.getAlpha(), 1e-6f);

		this.mWallpaperEngine.onVisibilityChanged(false);
		assertFalse(this.mService.getEngine().isRunning());
		prefs.edit().putInt("livewallpaper_fog_density", 20).commit();
		// While hidden the engine is stopped and the write is not applied yet.
		assertEquals(0.8f, fog.getAlpha(), 1e-6f);

		this.mWallpaperEngine.onVisibilityChanged(true);
		assertTrue(this.mService.getEngine().isRunning());
		// Becoming visible applies the value written while hidden; later writes apply at once
		// again.
		assertEquals(0.2f, fog.getAlpha(), 1e-6f);
		prefs.edit().putInt("livewallpaper_fog_density", 30).commit();
		assertEquals(0.3f, fog.getAlpha(), 1e-6f);
	}

	@Test
	public void scrollMovesLayersAndEntriesByDepth() throws Exception
	{
		Scene scene = field("mScene");
		AnimatedSprite moon = field("mMoon");
		AnimatedSprite snowman = this.<List<AnimatedSprite>>field("mSnowmans").get(0);
		BaseSprite ground = this.<List<BaseSprite>>field("mTilesNight").get(2);
		// The display is 470 px high, so one pixel is 512/470 scene units: -100 px gives -108.
		this.mWallpaperEngine.onOffsetsChanged(0.5f, 0, 0.25f, 0, -100, 0);
		// The moon starts at 400 and moves by the offset in scene units; the snowman starts at 600
		// and moves 2.2 times as far.
		assertEquals(400 - 108, moon.getX(), 1e-3f);
		assertEquals(600 - 2.2f * 108, snowman.getX(), 1e-3f);
		// Entries move by the change since the last call.
		this.mWallpaperEngine.onOffsetsChanged(1, 0, 0.25f, 0, -200, 0);
		// -200 px is 217.87 units and the assertion expects 217 within 1e-3, so the fraction is
		// dropped, as with 108.94 giving 108 above.
		assertEquals(400 - 217, moon.getX(), 1e-3f);

		// The layers take the offset on the next update, not at the offsets call.
		run(100);
		// The background takes the offset itself; the ground and far snow take 1.6 times it, the
		// near snow and glitter 2.2 times.
		assertEquals(-217, scene.getBackground().getParallaxValue(), 0);
		assertEquals(-1.6f * 217, ground.getX(), 1e-3f);
		assertEquals(-1.6f * 217, this.<SnowParticles>field("mSnow2").mLayer.getX(), 1e-3f);
		assertEquals(-2.2f * 217, this.<SnowParticles>field("mSnow").mLayer.getX(), 1e-3f);
		assertEquals(-2.2f * 217, this.<GlitterDrawnParticles>field("mGlitter").mLayer.getX(), 1e-3f);
	}

	@Test
	public void lowMemoryDropsMoodBuffersButKeepsTexturesLoaded() throws Exception
	{
		MyPVRCCZTexture night = field("mTextureNight235");
		MyPVRCCZTexture trees = field("mTextureTrees");
		// A mood texture's inflated bytes are kept after loading.
		assertNotNull(night.mBuffer);
		// Low memory frees the mood buffers only: the trees texture keeps its buffer, and the
		// night texture stays loaded in the texture manager.
		this.mService.onLowMemory();
		assertNull(night.mBuffer);
		assertNotNull(trees.mBuffer);
		assertTrue(textures().isTextureLoaded(night));
	}

	@Test
	public void removeSpriteLeavesListAtOnceAndSceneOnTheUpdateThread() throws Exception
	{
		List<AnimatedSprite> snowmen = field("mSnowmans");
		Iterator<AnimatedSprite> it = snowmen.iterator();
		AnimatedSprite snowman = it.next();
		// The iterator is passed in, so the list shrinks at once, here from 6 to 5.
		this.mService.removeSprite(snowman, it);
		assertEquals(5, snowmen.size());
		// The scene still holds the snowman until the next update.
		assertSame(field("mScene"), snowman.getParent());
		run(100);
		assertNull(snowman.getParent());
	}

	/**
	 * Counts opens of the raw compressed file, that is, each inflation.
	 */
	private int mOpens;

	@Test
	public void cachedTextureIsReadAgainWithoutInflatingUntilItsBufferIsDropped() throws IOException
	{
		MyPVRCCZTexture trees = new MyPVRCCZTexture(PVRTexture.PVRTextureFormat.RGBA_8888, TextureOptions.REPEATING_BILINEAR)
		{
			@Override
			protected InputStream onGetInputStream()
			{
				LiveWallpaperTemplateTest.this.mOpens++;
				return LiveWallpaperTemplateTest.this.mService.getResources().openRawResource(R.raw.trees);
			}
		};
		// The texture's size is known as soon as it is made.
		assertEquals(1024, trees.getWidth());
		// 52 bytes before 1024 × 512 pixels of 4 bytes each (RGBA_8888).
		assertEquals(52 + 1024 * 512 * 4, trees.getInputStream().readAllBytes().length);
		// Caching is switched on only after that read, so that read is not kept.
		trees.TryToCache = true;
		TextureManager manager = new TextureManager();
		manager.loadTextures(trees);
		manager.unloadTextures(trees);
		manager.loadTextures(trees);
		// Three opens: one while the texture was made, one for the explicit read and one for the
		// first load. The reload used the cached bytes.
		assertEquals(3, this.mOpens);
		trees.DropBuffer();
		manager.unloadTextures(trees);
		manager.loadTextures(trees);
		// After DropBuffer the next load inflates again.
		assertEquals(4, this.mOpens);
	}
}
