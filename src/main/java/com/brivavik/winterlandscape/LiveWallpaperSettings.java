package com.brivavik.winterlandscape;

import android.os.Bundle;
import android.preference.PreferenceActivity;

import com.brivavik.cartoonwinterlandscape.R;

/**
 * The wallpaper's settings screen, opened from the wallpaper picker. It stores into the
 * preferences file that the wallpaper reads and listens to.
 */
public class LiveWallpaperSettings extends PreferenceActivity
{
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		this.getPreferenceManager().setSharedPreferencesName(LiveWallpaperTemplate.SHARED_PREFS_NAME);
		this.addPreferencesFromResource(R.xml.settings);
	}
}
