/*
 * start drives a GLEngine through the order Android and GLSurfaceView use: engine, onCreate,
 * surface created, surface changed and one frame, all on a RecordingGL. The other tests build on
 * the engine it returns.
 */
package com.fenrovo.flowers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class FlowerServiceTest
{
	/**
	 * Starts the wallpaper as Android does and makes the renderer's calls, one frame, on the stand-in.
	 */
	static FlowerService.GLEngine start(RecordingGL gl, int width, int height)
	{
		FlowerService.GLEngine engine = (FlowerService.GLEngine) Robolectric.setupService(FlowerService.class).onCreateEngine();
		engine.onCreate(engine.getSurfaceHolder());
		// The config is passed as null, and onSurfaceCreated does not read it.
		engine.onSurfaceCreated(gl.gl, null);
		engine.onSurfaceChanged(gl.gl, width, height);
		engine.onDrawFrame(gl.gl);
		return engine;
	}

	@Test
	public void startsAndDrawsAFrame()
	{
		RecordingGL gl = new RecordingGL();
		FlowerEngine flowers = start(gl, 480, 800).flowers;
		// Expects one model per flower and seed drawable plus one more, and five sprites beyond
		// the configured flowers and seeds.
		assertEquals(flowers.flowerDrawables.length + flowers.particleDrawables.length + 1, flowers.models.length);
		assertEquals(5 + flowers.cs.flowerCount + flowers.cs.particleCount, flowers.sprites.length);
		assertTrue(gl.names.contains("glBindTexture") && gl.names.contains("glDrawArrays"));
	}
}
