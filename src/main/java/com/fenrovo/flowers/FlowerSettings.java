/*
 * Adds the flower options to the landscape settings: loadCustom reads each from shared
 * preferences, falling back to resource defaults, and saveCustom writes them back under the same
 * keys after the base class handles its own.
 */
package com.fenrovo.flowers;

import android.content.Context;
import android.content.SharedPreferences;

import com.fenrovo.landscapewallpaper.LandscapeSettings;

public class FlowerSettings extends LandscapeSettings
{
	public int flowerSize, particleSize;
	public int flowerCount;
	public int groundAngle;
	public int groundLevel;
	public boolean showGrass;

	public FlowerSettings(Context context)
	{
		super(context);
	}

	@Override
	public void loadCustom(SharedPreferences prefs)
	{
		super.loadCustom(prefs);
		flowerSize = prefs.getInt("flower_size", context.getResources().getInteger(R.integer.FlowerSizeDefault));
		// Unlike the others, particle size falls back to a fixed 30 rather than a resource value.
		particleSize = prefs.getInt("particle_size", 30);
		flowerCount = prefs.getInt("flower_count", context.getResources().getInteger(R.integer.FlowerCountDefault));
		groundAngle = prefs.getInt("ground_angle", context.getResources().getInteger(R.integer.GroundAngleDefault));
		groundLevel = prefs.getInt("ground_level", context.getResources().getInteger(R.integer.GroundLevelDefault));
		showGrass = prefs.getBoolean("show_grass", context.getResources().getBoolean(R.bool.ShowGrassDefault));
	}

	@Override
	public void saveCustom(SharedPreferences.Editor editor)
	{
		super.saveCustom(editor);
		// Keys must match those read in loadCustom, or saved values are lost on the next load.
		editor.putInt("flower_count", flowerCount);
		editor.putInt("particle_size", particleSize);
		editor.putInt("flower_size", flowerSize);
		editor.putInt("ground_angle", groundAngle);
		editor.putInt("ground_level", groundLevel);
		editor.putBoolean("show_grass", showGrass);
	}
}
