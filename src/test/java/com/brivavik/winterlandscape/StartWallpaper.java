package com.brivavik.winterlandscape;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

/**
 * The start (README): does only the system's part. It creates the wallpaper service, asks it for
 * its wallpaper engine, makes that visible and lets the main looper run for ten seconds, printing
 * the wallpaper's own log lines. Its name keeps it out of the plain test run.
 */
@RunWith(RobolectricTestRunner.class)
public class StartWallpaper
{
	@Test
	public void runTenSeconds()
	{
		ShadowLog.stream = System.out;
		LiveWallpaperTemplate service = Robolectric.buildService(LiveWallpaperTemplate.class).create().get();
		service.onCreateEngine().onVisibilityChanged(true);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
	}
}
