/*
 * Runs the flower wallpaper. Each engine owns a FlowerEngine and gives it its drawables and the
 * service as context when it is built. In onCreate it makes a GLSurfaceView that draws on the
 * wallpaper's own surface, with the engine as renderer. The GL thread then calls onSurfaceCreated
 * (init, then applySettings), onSurfaceChanged (setSize) and onDrawFrame (tick, then draw), all on
 * the same FlowerEngine. A preference change reloads and reapplies the settings, a touch gesture
 * becomes one swipe, and visibility pauses or resumes the view's rendering.
 */
package com.fenrovo.flowers;

import android.content.SharedPreferences;
import android.opengl.GLSurfaceView;
import android.preference.PreferenceManager;
import android.service.wallpaper.WallpaperService;
import android.view.MotionEvent;
import android.view.SurfaceHolder;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

/**
 * The live wallpaper: renders a FlowerEngine through a GLSurfaceView on the wallpaper's surface.
 */
public class FlowerService extends WallpaperService
{
	@Override
	public Engine onCreateEngine()
	{
		return new GLEngine();
	}

	public class GLEngine extends Engine implements GLSurfaceView.Renderer, SharedPreferences.OnSharedPreferenceChangeListener
	{
		public FlowerEngine flowers = new FlowerEngine();
		public GLSurfaceView view;
		float downX, downY;

		public GLEngine()
		{
			flowers.flowerDrawables = new int[] {R.drawable.dandelion};
			flowers.flowerDrawablesLandscape = new int[] {R.drawable.dandelion_landscape};
			flowers.particleDrawables = new int[] {R.drawable.seed};
			flowers.start(FlowerService.this);
		}

		@Override
		public void onCreate(SurfaceHolder surfaceHolder)
		{
			super.onCreate(surfaceHolder);
			// Without this, WallpaperService does not deliver touches to onTouchEvent, so swipes
			// would never reach the flowers.
			setTouchEventsEnabled(true);
			PreferenceManager.getDefaultSharedPreferences(FlowerService.this).registerOnSharedPreferenceChangeListener(this);
			//the view draws on the wallpaper's surface instead of its own
			view = new GLSurfaceView(FlowerService.this)
			{
				@Override
				public SurfaceHolder getHolder()
				{
					return getSurfaceHolder();
				}
			};
			view.setRenderer(this);
		}

		@Override
		public void onDestroy()
		{
			super.onDestroy();
			// Pairs with the registration in onCreate, so a destroyed engine stops reloading
			// settings.
			PreferenceManager.getDefaultSharedPreferences(FlowerService.this).unregisterOnSharedPreferenceChangeListener(this);
		}

		//initSprites holds the lock that tick and draw use, so this may run off the GL thread
		public void onSharedPreferenceChanged(SharedPreferences prefs, String key)
		{
			flowers.loadSettings();
			flowers.applySettings();
		}

		//hands each gesture's movement, from down to up, to swipe
		@Override
		public void onTouchEvent(MotionEvent event)
		{
			// Only down and up count, and moves in between are ignored: down at x 1000 and up at x
			// 100 calls swipe(-900, 0).
			if(event.getAction() == MotionEvent.ACTION_DOWN)
			{
				downX = event.getX();
				downY = event.getY();
			}
			else if(event.getAction() == MotionEvent.ACTION_UP)
				flowers.swipe(event.getX() - downX, event.getY() - downY);
		}

		@Override
		public void onVisibilityChanged(boolean visible)
		{
			// Pausing stops the GL thread's frames while the wallpaper is hidden, and resuming
			// restarts them.
			if(visible) view.onResume();
			else view.onPause();
		}

		public void onSurfaceCreated(GL10 gl, EGLConfig config)
		{
			flowers.init(gl);
			flowers.applySettings();
		}
		public void onSurfaceChanged(GL10 gl, int width, int height)
		{
			flowers.setSize(gl, width, height);
		}
		public void onDrawFrame(GL10 gl)
		{
			// tick runs first, so each frame draws the time and positions it has just computed.
			flowers.tick();
			flowers.draw(gl);
		}
	}
}
