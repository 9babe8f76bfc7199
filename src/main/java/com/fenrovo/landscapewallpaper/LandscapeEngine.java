/*
 * Base of the landscape wallpapers' frame loop. start keeps the context, setSettings stores and
 * loads the settings, init sets GL state and makes a white unit square, and setSize sets the
 * viewport and perspective. Each frame, tick advances counter, sets timer to the local time of day
 * and eases realOffsetX toward offsetX. draw then clears, finds the part of the day for timer
 * through DayFader, and draws the square tinted by Interval.getColor.
 */
package com.fenrovo.landscapewallpaper;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.util.Log;

import com.fenrovo.glwallpaper.Plane;
import com.fenrovo.glwallpaper.Settings;
import com.kaleghis.game.Util;

import java.util.Calendar;
import java.util.Random;

import javax.microedition.khronos.opengles.GL10;

/**
 * Base engine of the landscape wallpapers: keeps the settings, the view's size and scroll offsets
 * and the time of day, and draws the backdrop square tinted by that time.
 */
public class LandscapeEngine
{
	public static final int NIGHT = Color.rgb(20, 30, 80), DAWN = Color.rgb(255, 170, 110), DUSK = Color.rgb(250, 140, 90);
	// The parts of the day start at these hours; each fades from its colour to the next part's.
	static final int[] HOURS = {0, 4, 6, 8, 16, 18, 20, 24};
	/**
	 * Paired with HOURS by index: a part whose two ends share a colour, like 0–4 or 8–16, holds it
	 * steady, and the entry at 24 only ends the last part.
	 */
	static final int[] COLORS = {NIGHT, NIGHT, DAWN, Color.WHITE, Color.WHITE, DUSK, NIGHT, NIGHT};

	public Context context;
	public Settings settings;
	public boolean initialized;
	public int width, height;
	public float aspect;
	public float farZ = 100;
	public Random rand = new Random();
	public int counter;
	//milliseconds since local midnight
	public int timer;
	public float offsetX, offsetY, realOffsetX;
	//realOffsetX covers 1/scrollDelay of its way to offsetX each tick
	public float scrollDelay = 1;
	public int sunHighOffset;
	public boolean benchmark;
	public int maxBenchmarks;
	int benchmarks;
	long benchmarkStart;
	public Plane square;
	public DayFader dayFader = new DayFader();

	public void start(Context context)
	{
		this.context = context;
	}
	public void setSettings(Settings settings)
	{
		this.settings = settings;
		loadSettings();
	}
	public void loadSettings()
	{
		settings.load();
	}
	/**
	 * Hook that runs once the settings have changed.
	 */
	public void applySettings()
	{
	}

	public void init(GL10 gl)
	{
		gl.glEnable(GL10.GL_TEXTURE_2D);
		gl.glEnable(GL10.GL_BLEND);
		gl.glBlendFunc(GL10.GL_SRC_ALPHA, GL10.GL_ONE_MINUS_SRC_ALPHA);
		//sprites are sorted and drawn back to front instead
		gl.glDisable(GL10.GL_DEPTH_TEST);
		gl.glEnableClientState(GL10.GL_VERTEX_ARRAY);
		gl.glEnableClientState(GL10.GL_TEXTURE_COORD_ARRAY);

		// A 1×1 white texture lets the square show only its tint; the bitmap is freed once it has
		// been uploaded.
		Bitmap white = Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888);
		white.eraseColor(Color.WHITE);
		square = new Plane(gl, white, 1, 1, 1, 1);
		white.recycle();
	}

	public void setSize(GL10 gl, int width, int height)
	{
		this.width = width;
		this.height = height;
		aspect = (float) width / height;
		gl.glViewport(0, 0, width, height);
		gl.glMatrixMode(GL10.GL_PROJECTION);
		gl.glLoadIdentity();
		// Half the view's height at depth z is 0.4*|z|.
		gl.glFrustumf(-0.04f*aspect, 0.04f*aspect, -0.04f, 0.04f, 0.1f, farZ);
		gl.glMatrixMode(GL10.GL_MODELVIEW);
	}

	/**
	 * The y at depth z that sets an object of that height on the bottom edge of the view, raised by
	 * margin times the view's height there.
	 */
	public float getY(float margin, float z, float height)
	{
		// Example: z -10, height 2 and margin 0.1 give halfView 4 and y = -4 + 1 + 0.8 = -2.2,
		// which puts the bottom at -3.2, 0.8 above the edge.
		float halfView = Math.abs(z) * 0.4f;
		return -halfView + height*0.5f + margin*halfView*2;
	}

	public void tick()
	{
		counter++;
		Calendar now = Calendar.getInstance();
		// Adding the zone and DST offsets to UTC milliseconds gives local time, and the modulo
		// keeps it below 86,400,000, as DayFader needs.
		timer = (int) ((now.getTimeInMillis() + now.get(Calendar.ZONE_OFFSET) + now.get(Calendar.DST_OFFSET)) % 86400000);
		// Example: scrollDelay 17, offsetX 2 and realOffsetX 0 give 2/17 after one tick, then ever
		// smaller steps that never quite reach 2.
		realOffsetX += (offsetX - realOffsetX) / scrollDelay;
	}

	public void draw(GL10 gl)
	{
		// Frame 0 starts the clock and frame maxBenchmarks logs the mean over maxBenchmarks
		// frames; after that the counter exceeds the limit and the block stops.
		if(benchmark && benchmarks <= maxBenchmarks)
		{
			if(benchmarks == 0) benchmarkStart = System.nanoTime();
			else if(benchmarks == maxBenchmarks)
				Log.d("benchmark", "average frame: " + (System.nanoTime() - benchmarkStart) / 1000000f / maxBenchmarks + " ms");
			benchmarks++;
		}
		gl.glClear(GL10.GL_COLOR_BUFFER_BIT | GL10.GL_DEPTH_BUFFER_BIT);
		// fade sets interval.part, which getColor reads, so it must come first.
		dayFader.fade(timer);
		gl.glLoadIdentity();
		gl.glTranslatef(square.x, square.y, square.z);
		square.setColor(dayFader.interval.getColor());
		square.draw(gl);
	}

	/**
	 * Decodes a drawable unscaled; a size above 0 scales it to size x size.
	 */
	public Bitmap loadBitmap(int resource, int size, Bitmap.Config config)
	{
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inScaled = false;
		options.inPreferredConfig = config;
		Bitmap bitmap = BitmapFactory.decodeResource(context.getResources(), resource, options);
		if(size <= 0) return bitmap;
		Bitmap scaled = Bitmap.createScaledBitmap(bitmap, size, size, true);
		bitmap.recycle();
		return scaled;
	}
	public Bitmap loadBitmap(int resource, int size)
	{
		return loadBitmap(resource, size, Bitmap.Config.ARGB_8888);
	}
	public void clearTexture(GL10 gl, int texture)
	{
		gl.glDeleteTextures(1, new int[] {texture}, 0);
	}

	/**
	 * The tint of the time of day: interval is the part of the day that timer falls in.
	 */
	public class DayFader
	{
		public Interval interval = new Interval();

		public void fade(int time)
		{
			// Finds the last start at or before time: 17:00 (61,200,000) stops at part 4, since
			// 18h is 64,800,000. A time below 24h keeps part+1 within HOURS.
			int part = 0;
			while(time >= HOURS[part+1] * 3600000) part++;
			interval.part = part;
		}
	}
	public class Interval
	{
		int part;

		/**
		 * The tint at timer, on its way from this part's colour to the next part's.
		 */
		public int getColor()
		{
			// Reads the engine's current timer, not the value fade was given; at 17:00 in part 4,
			// (17 - 16) / (18 - 16) = 0.5, halfway from white to DUSK.
			float percent = (timer / 3600000f - HOURS[part]) / (HOURS[part+1] - HOURS[part]);
			return Util.colorTransition(COLORS[part], COLORS[part+1], percent);
		}
	}
}
