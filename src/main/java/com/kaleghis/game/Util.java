/*
 * Colour blending, used for the time-of-day tint.
 */
package com.kaleghis.game;

import android.graphics.Color;

public class Util
{
	/**
	 * Blends two ARGB colours channel by channel: percent 0 gives from, 1 gives to.
	 */
	public static int colorTransition(int from, int to, float percent)
	{
		return Color.argb(blend(Color.alpha(from), Color.alpha(to), percent), blend(Color.red(from), Color.red(to), percent),
				blend(Color.green(from), Color.green(to), percent), blend(Color.blue(from), Color.blue(to), percent));
	}
	static int blend(int from, int to, float percent)
	{
		// Rounds each channel: blend(255, 250, 0.5) gives 252.5, which rounds to 253.
		return Math.round(from + (to - from) * percent);
	}
}
