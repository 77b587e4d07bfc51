/*
 * Sets up the Robolectric tests. Before each test it builds a new service and makes its engine
 * visible. It gives subclasses run, which advances the paused main looper, and field, which reads
 * a private field of the service.
 */
package com.brivavik.winterlandscape;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.service.wallpaper.WallpaperService;

import java.lang.reflect.Field;
import java.time.Duration;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * Starts the wallpaper as the system does: creates the service, asks it for its wallpaper engine
 * and makes that visible.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class WallpaperTestBase
{
	LiveWallpaperTemplate mService;
	WallpaperService.Engine mWallpaperEngine;

	@Before
	public void startWallpaper()
	{
		this.mService = Robolectric.buildService(LiveWallpaperTemplate.class).create().get();
		this.mWallpaperEngine = this.mService.onCreateEngine();
		this.mWallpaperEngine.onVisibilityChanged(true);
	}

	static void run(long pMillis)
	{
		// idleFor moves the looper clock forward and runs each task that falls due in that time,
		// so the engine's delayed ticks fire in order.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(pMillis));
	}

	@SuppressWarnings("unchecked")
	<T> T field(String pName) throws ReflectiveOperationException
	{
		Field field = LiveWallpaperTemplate.class.getDeclaredField(pName);
		field.setAccessible(true);
		// The cast is not checked here. A wrong type argument fails only where the caller uses the
		// value, and an unknown name throws NoSuchFieldException.
		return (T)field.get(this.mService);
	}
}
