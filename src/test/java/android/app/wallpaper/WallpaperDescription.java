package android.app.wallpaper;

/**
 * Test support only: Robolectric 4.18.1's shadow of WallpaperManager names this Android 16 class
 * in its methods, and the SDK 35 jar lacks it, so WallpaperManager could not load without it.
 */
public final class WallpaperDescription
{
}
