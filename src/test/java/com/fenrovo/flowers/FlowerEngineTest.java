/*
 * Robolectric tests that start the flower wallpaper through FlowerServiceTest.start on a
 * RecordingGL and then check the FlowerEngine. They cover seed movement and recycling,
 * back-to-front sprite order, the ground's tint by time of day, grass drawing, swipes, settings
 * and orientation. Tints and drawn textures are read back from the GL calls that RecordingGL
 * records.
 */
package com.fenrovo.flowers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Color;
import android.view.MotionEvent;

import com.fenrovo.landscapewallpaper.LandscapeEngine;

import java.util.Arrays;
import java.util.List;

import javax.microedition.khronos.opengles.GL10;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class FlowerEngineTest
{
	static FlowerEngine.Particle[] seeds(FlowerEngine flowers)
	{
		return Arrays.stream(flowers.sprites).filter(s -> s instanceof FlowerEngine.Particle).toArray(FlowerEngine.Particle[]::new);
	}

	@Test
	public void seedsDriftAndRecycleSpritesStaySortedAndFlowersSway()
	{
		FlowerEngine flowers = FlowerServiceTest.start(new RecordingGL(), 480, 800).flowers;
		// Speed 50 moves each seed by half its direction per tick, which the asserts below check.
		flowers.cs.speed = 50;
		FlowerEngine.Particle seed = seeds(flowers)[0], behind = seeds(flowers)[1];
		seed.x = 0;
		seed.y = 0;
		seed.z = -10;
		// At z 1 this seed is in front of the near plane, and one tick is expected to send it back
		// to z -35.
		behind.z = 1;
		FlowerEngine.Flower flower = flowers.getMostLeft(0);
		float sway = flower.sway;
		flowers.tick();
		assertEquals(seed.xDir * 0.5f, seed.x, 1e-5);
		assertEquals(seed.yDir * 0.5f, seed.y, 1e-5);
		assertEquals(-10 + seed.zDir * 0.5f, seed.z, 1e-5);
		assertEquals(-35, behind.z, 0);
		// Ascending z puts the farthest sprites first, matching drawing back to front with depth
		// testing off.
		for(int i=1; i<flowers.sprites.length; i++)
			assertTrue(flowers.sprites[i-1].z <= flowers.sprites[i].z);
		assertNotEquals(sway, flower.sway, 0);
	}

	/**
	 * Draws a frame at the given time and returns the tint of the ground, set right after its texture is bound.
	 */
	static int groundColor(RecordingGL gl, FlowerEngine flowers, int timer)
	{
		// Setting timer directly, without tick, keeps the clock from replacing it.
		flowers.timer = timer;
		gl.clear();
		flowers.draw(gl.gl);
		// The loop has no bound: a frame that never binds the ground texture ends in
		// IndexOutOfBoundsException.
		for(int i=0; ; i++)
			if(gl.names.get(i).equals("glBindTexture") && gl.args.get(i)[1].equals(flowers.ground.texture))
			{
				// The call after the bind is taken as Plane.draw's glColor4f, and its 0–1 floats
				// are turned back into 0–255 channels.
				Object[] c = gl.args.get(i + 1);
				return Color.argb(Math.round((float) c[3] * 255), Math.round((float) c[0] * 255), Math.round((float) c[1] * 255), Math.round((float) c[2] * 255));
			}
	}

	@Test
	public void groundIsBlackInSilhouetteWhiteAtNoonAndNightColouredAtTwo()
	{
		RecordingGL gl = new RecordingGL();
		FlowerEngine flowers = FlowerServiceTest.start(gl, 480, 800).flowers;
		flowers.cs.silhouette = true;
		// 43,200,000 ms is 12:00 (part 8–16, white to white) and 7,200,000 is 02:00 (part 0–4,
		// night to night), so both tints are exact.
		assertEquals(Color.BLACK, groundColor(gl, flowers, 43200000));
		flowers.cs.silhouette = false;
		assertEquals(Color.WHITE, groundColor(gl, flowers, 43200000));
		assertEquals(LandscapeEngine.NIGHT, groundColor(gl, flowers, 7200000));
	}

	@Test
	public void grassIsDrawnOnlyWhenShown()
	{
		RecordingGL gl = new RecordingGL();
		FlowerEngine flowers = FlowerServiceTest.start(gl, 480, 800).flowers;
		// Matches the glBindTexture arguments of the last model, which the test takes to be the
		// grass.
		Object[] grass = {GL10.GL_TEXTURE_2D, flowers.models[flowers.modelCount - 1].texture};
		gl.clear();
		flowers.draw(gl.gl);
		assertTrue(gl.args.stream().anyMatch(a -> Arrays.equals(a, grass)));
		flowers.cs.showGrass = false;
		gl.clear();
		flowers.draw(gl.gl);
		assertFalse(gl.args.stream().anyMatch(a -> Arrays.equals(a, grass)));
	}

	@Test
	public void swipeGlidesTheViewWrapsFlowersAndCarriesSeedsAcross()
	{
		RecordingGL gl = new RecordingGL();
		FlowerService.GLEngine engine = FlowerServiceTest.start(gl, 480, 800);
		FlowerEngine flowers = engine.flowers;
		flowers.cs.speed = 0;
		engine.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1000, 400, 0));
		engine.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 100, 400, 0));
		// The gesture runs from x 1000 to x 100, so swipe gets -900, and offsetX is expected to
		// become 2.
		assertEquals(2, flowers.offsetX, 1e-5);

		//in view at z -10 (half width 3) until the view moves right
		FlowerEngine.Particle seed = seeds(flowers)[0];
		seed.x = -2.95f;
		seed.y = 0;
		seed.z = -10;
		FlowerEngine.Flower left = flowers.getMostLeft(0);
		float right = flowers.getMostRight(0).x;
		engine.onDrawFrame(gl.gl);
		// realOffsetX += (offsetX - realOffsetX) / scrollDelay going from 0 to 2/17 in one frame
		// means a delay of 17.
		assertEquals(2f / 17, flowers.realOffsetX, 1e-5);
		// Speed 0 leaves only the wrap: the seed at -2.95 leaves the view and comes back 6 further
		// on, at 3.05.
		assertEquals(3.05f, seed.x, 1e-4);
		assertEquals(-10, seed.z, 0);
		for(int i=0; i<4; i++)
			engine.onDrawFrame(gl.gl);
		assertTrue(flowers.realOffsetX > 2f / 17 && flowers.realOffsetX < 2);
		// The old leftmost flower is expected one plantXDistance past the old rightmost, scaled by
		// its depth.
		assertEquals(right + flowers.plantXDistance * -left.z, left.x, 1e-4);
	}

	static List<Object> values(FlowerSettings s)
	{
		return Arrays.asList(s.flowerSize, s.particleSize, s.flowerCount, s.groundAngle, s.groundLevel, s.showGrass, s.silhouette, s.speed, s.particleCount);
	}

	@Test
	public void settingsLoadDefaultsSaveAndRemakeTheRunningSprites()
	{
		FlowerEngine flowers = FlowerServiceTest.start(new RecordingGL(), 480, 800).flowers;
		assertEquals(Arrays.asList(50, 30, 20, 50, 50, true, false, 100, 40), values(flowers.cs));
		FlowerSettings saved = new FlowerSettings(flowers.context);
		saved.flowerSize = 61;
		saved.particleSize = 32;
		saved.flowerCount = 9;
		saved.groundAngle = 44;
		saved.groundLevel = 70;
		saved.silhouette = true;
		saved.speed = 80;
		saved.particleCount = 12;
		saved.save();
		FlowerSettings loaded = new FlowerSettings(flowers.context);
		loaded.load();
		assertEquals(Arrays.asList(61, 32, 9, 44, 70, false, true, 80, 12), values(loaded));
		// The save fires the listener registered in GLEngine.onCreate, which remakes the running
		// sprites: 5, plus 9 flowers, plus 12 seeds.
		assertEquals(5 + 9 + 12, flowers.sprites.length);
	}

	@Test
	public void landscapeFlowersAreTwiceAsWideAsPortraitOnes()
	{
		RecordingGL gl = new RecordingGL();
		FlowerEngine flowers = FlowerServiceTest.start(gl, 800, 480).flowers;
		// At 800×480 the flower model is twice as wide as it is tall; after turning to portrait it
		// is square.
		assertEquals(2 * flowers.models[0].height, flowers.models[0].width, 1e-5);
		flowers.setSize(gl.gl, 480, 800);
		assertEquals(flowers.models[0].height, flowers.models[0].width, 1e-5);
	}
}
