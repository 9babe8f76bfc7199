/*
 * Adds the silhouette flag to the base preferences. Both hooks call super first, so speed and
 * particle count still load and save, and silhouette is false when unset.
 */
package com.fenrovo.landscapewallpaper;

import android.content.Context;
import android.content.SharedPreferences;

import com.fenrovo.glwallpaper.Settings;

/**
 * Preferences shared by the landscape wallpapers.
 */
public class LandscapeSettings extends Settings
{
	//draws everything black instead of tinting it by the time of day
	public boolean silhouette;

	public LandscapeSettings(Context context)
	{
		super(context);
	}

	@Override
	public void loadCustom(SharedPreferences prefs)
	{
		super.loadCustom(prefs);
		silhouette = prefs.getBoolean("silhouette", false);
	}

	@Override
	public void saveCustom(SharedPreferences.Editor editor)
	{
		super.saveCustom(editor);
		editor.putBoolean("silhouette", silhouette);
	}
}
