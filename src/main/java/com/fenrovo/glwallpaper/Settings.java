/*
 * load hands the default SharedPreferences to loadCustom, and save hands an editor to saveCustom
 * and then applies it. A subclass therefore overrides only the two hooks, and it must call super
 * to keep speed and particle count.
 */
package com.fenrovo.glwallpaper;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

/**
 * Wallpaper preferences, kept in the app's default SharedPreferences. Subclasses add their own keys
 * through loadCustom and saveCustom.
 */
public class Settings
{
	public Context context;
	//percent: seeds move by speed/100 each tick
	public int speed;
	public int particleCount;

	public Settings(Context context)
	{
		this.context = context;
	}

	public void load()
	{
		loadCustom(PreferenceManager.getDefaultSharedPreferences(context));
	}
	public void save()
	{
		SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(context).edit();
		saveCustom(editor);
		// apply writes to disk later but updates the in-memory preferences at once, so a load
		// right after sees the new values.
		editor.apply();
	}

	public void loadCustom(SharedPreferences prefs)
	{
		speed = prefs.getInt("speed", 100);
		particleCount = prefs.getInt("particle_count", 40);
	}
	public void saveCustom(SharedPreferences.Editor editor)
	{
		editor.putInt("speed", speed);
		editor.putInt("particle_count", particleCount);
	}
}
