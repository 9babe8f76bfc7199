package com.fenrovo.flowers;

import android.opengl.GLSurfaceView;
import android.service.wallpaper.WallpaperService;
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

	public class GLEngine extends Engine implements GLSurfaceView.Renderer
	{
		public FlowerEngine flowers = new FlowerEngine();
		public GLSurfaceView view;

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
		public void onVisibilityChanged(boolean visible)
		{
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
			flowers.tick();
			flowers.draw(gl);
		}
	}
}
