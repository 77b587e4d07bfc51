/*
 * Each test writes settings into the preferences file the running wallpaper listens to. It then
 * checks the scene right after the commit, or after run steps when the timer or an update is
 * needed. assertMood finds a mood's members by the service's field-name pattern, such as
 * mTexture<Mood>235, mSnowman<Mood> and mTiles<Mood>. setClock fakes the local hour by changing
 * the default time zone, and each test that calls it restores the zone in finally.
 */
package com.brivavik.winterlandscape;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.WallpaperInfo;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Configuration;
import android.preference.ListPreference;
import android.preference.PreferenceScreen;
import android.service.wallpaper.WallpaperService;
import android.view.Display;
import android.view.WindowManager;
import android.widget.SeekBar;

import com.brivavik.cartoonwinterlandscape.R;

import java.util.Calendar;
import java.util.List;
import java.util.SimpleTimeZone;
import java.util.TimeZone;

import org.anddev.andengine.engine.camera.Camera;
import org.anddev.andengine.entity.sprite.AnimatedSprite;
import org.anddev.andengine.entity.sprite.BaseSprite;
import org.anddev.andengine.entity.sprite.Sprite;
import org.anddev.andengine.opengl.texture.TextureManager;
import org.junit.Test;
import org.robolectric.Robolectric;

/**
 * Each setting, changed in the file the running wallpaper listens to, and its result on the scene.
 */
public class SettingsTest extends WallpaperTestBase
{
	private SharedPreferences.Editor edit()
	{
		// A new editor on each call; the tests commit, so each write is done before the asserts
		// that follow.
		return this.mService.getSharedPreferences(LiveWallpaperTemplate.SHARED_PREFS_NAME, 0).edit();
	}

	private void assertMood(String pShown, String... pHidden) throws Exception
	{
		TextureManager textures = this.mService.getEngine().getTextureManager();
		// Mood names are lower case; the first letter is raised to build the field names, so "day"
		// gives mTextureDay235.
		String mood = pShown.substring(0, 1).toUpperCase() + pShown.substring(1);
		assertTrue(textures.isTextureLoaded(this.<MyPVRCCZTexture>field("mTexture" + mood + "235")));
		assertTrue(textures.isTextureLoaded(this.<MyPVRCCZTexture>field("mSnowman" + mood)));
		for (BaseSprite sprite : this.<List<BaseSprite>>field("mTiles" + mood))
		{
			assertTrue(sprite.isVisible());
		}
		for (String hidden : pHidden)
		{
			mood = hidden.substring(0, 1).toUpperCase() + hidden.substring(1);
			// Hidden moods are checked through their 4 texture and their tiles only.
			assertFalse(textures.isTextureLoaded(this.<MyPVRCCZTexture>field("mTexture" + mood + "4")));
			for (BaseSprite sprite : this.<List<BaseSprite>>field("mTiles" + mood))
			{
				assertFalse(sprite.isVisible());
			}
		}
		// The star glitter shows exactly when the mood is night.
		assertEquals(pShown.equals("night"), this.<List<BaseSprite>>field("mStarGlitters").get(0).isVisible());
	}

	@Test
	public void moodSwapsTheTextureSetAndShowsOnlyItsSprites() throws Exception
	{
		// Each commit applies at once, with no run steps.
		edit().putString("livewallpaper_mood", "day").commit();
		assertMood("day", "night", "dawn");
		edit().putString("livewallpaper_mood", "dawn").commit();
		assertMood("dawn", "night", "day");
		edit().putString("livewallpaper_mood", "night").commit();
		assertMood("night", "day", "dawn");
	}

	private static void setClock(int pHour)
	{
		Calendar utc = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
		// Picks the UTC offset that makes the local hour pHour now: at 09:40 UTC, pHour 12 gives
		// 720 - 580 = 140 minutes, so local time is 12:00.
		int minutes = pHour * 60 - utc.get(Calendar.HOUR_OF_DAY) * 60 - utc.get(Calendar.MINUTE);
		TimeZone.setDefault(new SimpleTimeZone(minutes * 60000, "test"));
	}

	@Test
	public void automaticDayNightFollowsTheClockEachTimerTick() throws Exception
	{
		TimeZone zone = TimeZone.getDefault();
		try
		{
			setClock(12);
			edit().putBoolean("livewallpaper_automatic_day_night", true).commit();
			// Switching automatic on changes nothing at once; the mood waits for a timer tick.
			assertMood("night", "day", "dawn");
			// 7100 ms of run lets a tick happen, and noon gives day.
			run(7100);
			assertMood("day", "night", "dawn");
			setClock(19);
			run(7100);
			// 19:00 gives dawn.
			assertMood("dawn", "night", "day");
		}
		finally
		{
			// The default zone is process-wide, so it is put back even if an assert fails.
			TimeZone.setDefault(zone);
		}
	}

	@Test
	public void eveningCycleShowsTheNight() throws Exception
	{
		TimeZone zone = TimeZone.getDefault();
		try
		{
			setClock(21);
			// The stored mood of day is overridden by the clock: 21:00 gives night.
			edit().putString("livewallpaper_mood", "day").putBoolean("livewallpaper_automatic_day_night", true).commit();
			run(7100);
			assertMood("night", "day", "dawn");
		}
		finally
		{
			TimeZone.setDefault(zone);
		}
	}

	private static int shown(SnowParticles pSnow)
	{
		int shown = 0;
		for (Sprite flake : pSnow.mFlakes)
		{
			shown += flake.isVisible() ? 1 : 0;
		}
		return shown;
	}

	@Test
	public void snowSettingsReachBothLayers() throws Exception
	{
		SnowParticles near = field("mSnow");
		SnowParticles far = field("mSnow2");
		edit().putInt("livewallpaper_snow_density", 50).putInt("livewallpaper_snow_transparency", 40).putInt("livewallpaper_snow_speed", 100)
				.putInt("livewallpaper_snow_turbulence", 0).putBoolean("livewallpaper_snow_tumbling", true).commit();
		// The near layer gets 70 % of the density: 0.35 of 34 flakes, against 0.5 of 15.
		assertEquals(12, shown(near));
		// round(0.5 × 15) = 7.5, and Math.round takes 7.5 up to 8.
		assertEquals(8, shown(far));
		Sprite flake = far.mFlakes.get(0);
		// Transparency 40 sets the alpha to 0.4 directly.
		assertEquals(0.4f, flake.getAlpha(), 1e-6f);
		// Put at the top so the fall during run(100) stays well inside the camera.
		flake.setPosition(100, 0);
		run(100);
		// Speed 1 falls 210 units a second at the far layer's half scale; speed 0.1 would fall 30.
		assertTrue(flake.getY() > 15);
		// With turbulence 0 there is no sideways drift.
		assertEquals(100, flake.getX(), 0);
		// Tumbling is on, so the flake turns.
		assertNotEquals(0, flake.getRotation(), 0);

		edit().putInt("livewallpaper_snow_turbulence", 100).commit();
		run(100);
		// Turbulence 100 makes it drift.
		assertNotEquals(100, flake.getX(), 0);
		edit().putInt("livewallpaper_snow_density", 0).commit();
		// Density 0 hides whole layers, not just their flakes.
		assertFalse(near.mLayer.isVisible() || far.mLayer.isVisible());
	}

	@Test
	public void fogSpeedSetsItsDriftAndDensityItsAlpha() throws Exception
	{
		Sprite fog = field("mForeground");
		edit().putInt("livewallpaper_fog_speed", 40).putInt("livewallpaper_fog_density", 90).commit();
		assertEquals(0.9f, fog.getAlpha(), 1e-6f);
		// x is read only after a first run, so the new speed is already in effect when the
		// measured second starts.
		run(100);
		float x = fog.getX();
		run(1000);
		// 10 x 0.4 = 4 a second, times the fog layer's factor of 2.5, wrapped to its width of 251.
		assertEquals(10, ((fog.getX() - x) % 251 + 251) % 251, 0.5f);
	}

	@Test
	public void blinkSpeedSetsEveryLightsFrameTimeOrStopsThemAndLightsSetTheirAlpha() throws Exception
	{
		List<AnimatedSprite> lights = field("mLights");
		edit().putInt("livewallpaper_blinkspeed", 100).putInt("livewallpaper_lights", 30).commit();
		for (AnimatedSprite light : lights)
		{
			assertTrue(light.isAnimationRunning());
			// Only a range is checked for blink speed 100, not an exact frame time.
			assertTrue(light.getFrameDurations()[0] >= 125 && light.getFrameDurations()[0] < 500);
			// The lights setting of 30 sets the alpha to 0.3.
			assertEquals(0.3f, light.getAlpha(), 1e-6f);
		}
		// A blink speed as low as 4 stops every light.
		edit().putInt("livewallpaper_blinkspeed", 4).commit();
		for (AnimatedSprite light : lights)
		{
			assertFalse(light.isAnimationRunning());
		}
	}

	@Test
	public void rotationResizesTheCameraAndRecentresTheSnow() throws Exception
	{
		Display display = this.mService.getSystemService(WindowManager.class).getDefaultDisplay();
		shadowOf(display).setWidth(470);
		// A landscape display of 470 × 320.
		shadowOf(display).setHeight(320);
		Configuration configuration = new Configuration();
		configuration.orientation = Configuration.ORIENTATION_LANDSCAPE;
		this.mService.onConfigurationChanged(configuration);
		Camera camera = field("mCamera");
		// The height stays 512 scene units, so the width scales by 512/320 = 1.6: 470 × 1.6 = 752.
		assertEquals(470 * 1.6f, camera.getWidth(), 1e-3f);
		assertEquals(512, camera.getHeight(), 0);
		// Both snow layers move to x 376, which is half of 752.
		assertEquals(376, this.<SnowParticles>field("mSnow").mLayer.getX(), 1e-3f);
		assertEquals(376, this.<SnowParticles>field("mSnow2").mLayer.getX(), 1e-3f);
	}

	@Test
	public void settingsScreenFromThePickerShowsTheElevenSettingsAndItsChangesReachTheWallpaper() throws Exception
	{
		PackageManager packages = this.mService.getPackageManager();
		// Finds the wallpaper service and its settings activity the way the wallpaper picker does.
		ResolveInfo wallpaper = packages.queryIntentServices(new Intent(WallpaperService.SERVICE_INTERFACE), PackageManager.GET_META_DATA).get(0);
		WallpaperInfo info = new WallpaperInfo(this.mService, wallpaper);
		Intent intent = new Intent().setClassName(info.getPackageName(), info.getSettingsActivity());
		assertEquals(LiveWallpaperSettings.class.getName(), packages.resolveActivity(intent, 0).activityInfo.name);
		// setup() runs onCreate, which points the screen at the wallpaper's preferences file.
		LiveWallpaperSettings settings = Robolectric.buildActivity(LiveWallpaperSettings.class, intent).setup().get();

		PreferenceScreen screen = settings.getPreferenceScreen();
		// The screen has eleven top-level preferences, each key with the livewallpaper_ prefix.
		assertEquals(11, screen.getPreferenceCount());
		for (String key : new String[] { "mood", "automatic_day_night", "snow_density", "snow_transparency", "snow_speed", "snow_turbulence",
				"snow_tumbling", "fog_speed", "fog_density", "lights", "blinkspeed" })
		{
			assertTrue(key, screen.findPreference("livewallpaper_" + key) != null);
		}
		((ListPreference)screen.findPreference("livewallpaper_mood")).setValue("day");
		assertMood("day", "night", "dawn");
		// getView binds the row, so onBindView attaches the listener; setProgress then stores
		// through onProgressChanged.
		SeekBar slider = screen.findPreference("livewallpaper_fog_density").getView(null, settings.getListView()).findViewById(R.id.slider);
		slider.setProgress(80);
		assertEquals(0.8f, this.<Sprite>field("mForeground").getAlpha(), 1e-6f);
	}
}
