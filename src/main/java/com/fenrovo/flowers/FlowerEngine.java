/*
 * Renders a scrolling field of swaying flowers, drifting seed particles and grass strips on a
 * tinted ground plane, layered over the landscape drawn by the base engine. init builds one
 * textured Plane for each flower drawable, then for each particle drawable, then one for grass,
 * and every sprite picks its texture by index into that models array. initSprites fills sprites
 * with five grass sprites, the flower grid from plantFlowers, and then particles. tick animates
 * and depth-sorts sprites and draw renders them, both inside a lock on the engine so initSprites
 * cannot replace the array mid-pass. Flowers that leave the view are moved to the far end of their
 * row, so the field looks endless while scrolling.
 */
package com.fenrovo.flowers;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.util.Log;

import com.fenrovo.glwallpaper.Plane;
import com.fenrovo.glwallpaper.Settings;
import com.fenrovo.landscapewallpaper.LandscapeEngine;
import com.kaleghis.game.Util;

import java.util.Arrays;

import javax.microedition.khronos.opengles.GL10;

public class FlowerEngine extends LandscapeEngine
{
	/**
	 * Depth of the nearest flower row: plantFlowers puts row 0 at -startZ, and draw uses it as the
	 * depth where the ground-angle lift is zero.
	 */
	public float startZ = 4;
	public FlowerSettings cs;
	public Flower[] dandelions;
	public Particle[] seeds;
	public Sprite[] sprites;
	public Plane[] models;
	/**
	 * Counts from the last sprite build; initSprites compares them with cs to decide whether to
	 * rebuild.
	 */
	public int flowerCount, particleCount, grassCount;
	public int flowerModelCount, particleModelCount, grassModelCount, modelCount;
	//flower drawables for portrait and landscape mode.
	public int[] flowerDrawables;
	/**
	 * Read in landscape mode with the same loop bound as flowerDrawables, so it needs at least as
	 * many entries.
	 */
	public int[] flowerDrawablesLandscape;
	public int[] particleDrawables;
	/**
	 * Horizontal spacing per unit of depth; multiplied by -z it gives the world-space gap between
	 * neighbours in a row.
	 */
	public float plantXDistance;
	public float particleSize;
	public Plane ground;
	/**
	 * realOffsetX from before the last super.tick, so tick can tell when a particle left the view
	 * only because the view scrolled.
	 */
	public float lastOffsetX;

	@Override
	public void start(Context context)
	{
		super.start(context);
		farZ = 1000;
		setSettings(new FlowerSettings(this.context));
	}
	@Override
	public void setSettings(Settings settings)
	{
		super.setSettings(settings);
		cs = (FlowerSettings) this.settings;
	}

	@Override
	public void init(GL10 gl)
	{
		if(initialized) return;

		//default particle size if none has been set.
		if(particleSize==0.0f) particleSize = 0.14f;

		flowerModelCount = flowerDrawables.length;
		particleModelCount = particleDrawables.length;
		grassModelCount = 1;
		// Layout of models: flowers at [0, flowerModelCount), particles next, grass last; with 3
		// flowers and 2 seeds, grass lands at index 5.
		modelCount = flowerModelCount + particleModelCount + grassModelCount;

		models = new Plane[modelCount];
		
		//first load the flower textures
		for(int i=0; i<flowerDrawables.length; i++)
		{
			Bitmap flower = loadBitmap(flowerDrawables[i], -2, Bitmap.Config.ARGB_4444);
			if(models[i] != null) clearTexture(gl, models[i].texture);
			models[i] = new Plane(gl, flower, 0.7f, 0.7f, 1, 1);
			flower.recycle();
		}

		//then load the seed textures
		for(int i=0; i<particleDrawables.length; i++)
		{
			Bitmap seed = loadBitmap(particleDrawables[i], -2, Bitmap.Config.ARGB_4444);
			if(models[flowerModelCount+i] != null) clearTexture(gl, models[flowerModelCount+i].texture);
			models[flowerModelCount+i] = new Plane(gl, seed, particleSize, particleSize, 1, 1);
			seed.recycle();
		}
		
		//then load the grass texture
		int i = flowerModelCount + particleModelCount;
		Bitmap grass = loadBitmap(R.drawable.grassplane, -2, Bitmap.Config.ARGB_4444);
		if(models[i] != null) clearTexture(gl, models[i].texture);
		models[i] = new Plane(gl, grass, 3.6f, 0.45f, 1, 1);
		grass.recycle();

		Bitmap g = loadBitmap(R.drawable.ground, -2);
		ground = new Plane(gl, g, 10, 10, 1, 1);
		g.recycle();

		super.init(gl);

		sunHighOffset = 250;

		// Set only after the planes exist; initSprites and applySettings do nothing until then.
		initialized = true;

		scrollDelay = 17;

	}
	public void initSprites()
	{
		Log.d("dandelions", "init sprites");
		if(!initialized) return;
		if(models == null || models.length <= 0) return;
		Log.d("dandelions", "init sprites 2");
		//check if the current settings differ from the particle or flower count we already have
		if(particleCount != cs.particleCount || flowerCount != cs.flowerCount)
		{
			Log.d("dandelions", "init sprites 3");
			synchronized(this)
			{
				try
				{
					Log.d("dandelions", "synchronizing...");
					grassCount = 5;
					// Scroll offsets are zeroed so the new grid and grass start centred on the
					// view.
					offsetX = 0;
					offsetY = 0;
					realOffsetX = 0;

					flowerCount = cs.flowerCount;
					particleCount = cs.particleCount;
					// Sprite layout: grass in [0, 5), flowers in [5, 5 + flowerCount), particles
					// in the rest.
					sprites = new Sprite[grassCount + cs.flowerCount + cs.particleCount];

					Grass g = new Grass();
					g.model = flowerModelCount + particleModelCount;
					g.z = -3.6f;
					g.x = 0;
					// For the 0.45-high grass plane at z -3.6: 0.225 - 0.54 - 0.95 = -1.265.
					g.y = models[g.model].height*0.5f + g.z*0.15f - 0.95f;
					sprites[0] = g;
					//the other four grass sprites are offset versions:
					sprites[1] = g.copyAndOffsetX(-1);
					sprites[2] = g.copyAndOffsetX(-2);
					sprites[3] = g.copyAndOffsetX(1);
					sprites[4] = g.copyAndOffsetX(2);

					plantFlowers();

					seeds = new Particle[100];
					// Particles fill the remaining slots; randomSeed places them inside the view
					// instead of at the far spawn depth.
					for(int i=grassCount+cs.flowerCount; i<sprites.length; i++)
					{
						Particle s = new Particle();
						randomSeed(s);
						sprites[i] = s;
					}
				}
				catch(Exception e)
				{
					e.printStackTrace();
				}
			}
		}
	}
	public void plantFlowers()
	{
		int row = 0, col = 0;
		// Grid side is the floored square root: 10 flowers give sqr 3, so rows of three with the
		// tenth alone on row 3.
		int sqr = (int) Math.sqrt(cs.flowerCount);
		//the space taken up by a single flower compared to whole screen at -1 z
		plantXDistance = 1f/sqr * aspect * 1.5f;

		for(int i=grassCount; i<cs.flowerCount + grassCount; i++)
		{
			Flower f = new Flower();
			// With sqr 3 and startZ 4, rows sit at z -4, -12.33, -20.67 and -29.
			f.z = ((float)row / sqr) * -25f - startZ;
			// col - sqr/2 centres the row (-1.5, -0.5, 0.5 for sqr 3); scaling by -z widens the
			// gaps with depth so rows look evenly spaced on screen.
			f.x = plantXDistance * -f.z * (col - sqr/2f);
            // Every flower is placed with the height of model 0.
            f.y = getY(0.09f, f.z, models[0].height);

            f.row = row;
            f.col = col;

            sprites[i] = f;
            f.swayOffset = rand.nextInt(1000);
            // Sway speed lies in [0.005, 0.025) per counter step and the phase offset in [0,
            // 1000), so flowers do not sway in step.
            f.swaySpeed = rand.nextFloat()*0.02f + 0.005f;

            col++;
            if(col == sqr)
            {
            	col = 0;
            	row++;
            }
		}
	}
	public void setSize(GL10 gl, int width, int height)
	{
		farZ = 1000;
		offsetX = 0;
		realOffsetX = 0;
		super.setSize(gl, width, height);

		// The inherited square keeps 90% of its height and is raised by a tenth of that new
		// height.
		square.setSize(square.width, square.height*0.9f);
		square.y = square.height*0.1f;

		// Landscape uses the wide drawables on 1.4 by 0.7 planes, portrait the square ones on 0.7
		// by 0.7; setFlowerSize then rescales both to cs.flowerSize.
		if(this.width > this.height)
		{
			for(int i=0; i<flowerDrawables.length; i++)
			{
				Bitmap flower = loadBitmap(flowerDrawablesLandscape[i], -2, Bitmap.Config.ARGB_4444);
				if(models[i] != null) clearTexture(gl, models[i].texture);
				models[i] = new Plane(gl, flower, 1.4f, 0.7f, 1, 1);
				flower.recycle();
				setFlowerSize();
			}
		}
		else
		{
			for(int i=0; i<flowerDrawables.length; i++)
			{
				Bitmap flower = loadBitmap(flowerDrawables[i], -2, Bitmap.Config.ARGB_4444);
				if(models[i] != null) clearTexture(gl, models[i].texture);
				models[i] = new Plane(gl, flower, 0.7f, 0.7f, 1, 1);
				flower.recycle();
				setFlowerSize();
			}
		}
		// Replanted because plantXDistance depends on aspect; this overwrites the flower slots of
		// sprites.
		plantFlowers();
	}
	public void tick()
	{
		// Saved before super.tick so the particle check below compares against the previous
		// offset.
		lastOffsetX = realOffsetX;
		super.tick();
		// One bit per model index (model 5 is bit 32), so centerAround runs at most once per grass
		// model each tick.
		int modelMask = 0;
		if(sprites == null) return;
		for(Sprite sprite : sprites)
		{
			if(sprite != null)
			{
				if(sprite instanceof Flower)
				{
					Flower flower = (Flower) sprite;
					flower.sway = (float) Math.sin((counter+flower.swayOffset) * flower.swaySpeed);
				}
				if(sprite instanceof Particle) //particle
				{
					Particle s = (Particle) sprite;
					//tilt the particle leaf if necessary
					s.sway = (float) Math.sin((counter+s.swayOffset) * (s.swaySpeed * (settings.speed / 100f)));

					// settings.speed is a percentage: at 100 a particle moves by exactly its
					// direction vector each tick, at 50 by half.
					s.x += s.xDir * (settings.speed / 100f);
					s.y += s.yDir * (settings.speed / 100f);
					s.z += s.zDir * (settings.speed / 100f);

					//check if it only went off screen because the view scrolled.
					if(s.z < -3 && isVisible(s.x, s.y, s.z, 0, 0, lastOffsetX, 0) && !isVisible(s.x, s.y, s.z, 0, 0))
					{
						//move it across the view instead of recycling it,
						//so that it still appears to glide smoothly
						s.x -= (Math.abs(realOffsetX - lastOffsetX) / (realOffsetX - lastOffsetX)) * (s.z*aspect);
					}
					else
					{
						//recycle seeds that have left the view
						while(s.z >= 0 ||
								s.y < (s.z*0.15f) - 2.43f ||
								s.x - realOffsetX < (s.z*aspect*0.5f) ||
								s.x - realOffsetX > (-s.z*aspect*0.5f) ||
								s.y > -s.z*0.4f
								)
						{
							// Loops until the seed fits the bounds; since z is reset to -35, where
							// the allowed x range is widest, each pass checks a fresh position at
							// that depth.
							newSeed(s);
							s.z = -35f; //start far away
						}
					}
				}
				if(sprite instanceof Grass)
				{
					// Only the first visible grass sprite of a model realigns the others; the mask
					// stops later ones from moving them again.
					if(isVisible(sprite.x, sprite.y, sprite.z, models[sprite.model].width, models[sprite.model].height))
					{
						sprite.visible = true;
						if(((int) Math.pow(2, sprite.model) & modelMask) == 0) //not yet centered around for this model
						{
							centerAround((Grass) sprite);
							modelMask |= (int) Math.pow(2, sprite.model);
						}
					}
				}

			}
		}
		//TODO: use an insertion sort instead of a quick sort to minimize swapping
		//and because the list will only be slightly disorganized if at all
		synchronized (this)
		{
			// Ascending z puts the farthest sprites first, so draw paints back to front.
			try {Arrays.sort(sprites);}
			catch(Exception e) {e.printStackTrace();}
		}
	}

	public void newSeed(Particle s)
	{
		// Picks a texture from the particle range of models, just after the flower models.
		s.model = rand.nextInt(particleModelCount) + flowerModelCount;
		// z falls in (-23, -3]; x spreads over five times the depth around the current offset.
		s.z = rand.nextFloat() * -20f - 3;
		//random x around the current view offset
		s.x = realOffsetX + (rand.nextFloat() - 0.5f) * -s.z * 5f;
		// rand * -z * -1.2 is never positive; at z -10, y lies in (-12, 0].
		s.y = rand.nextFloat() * -s.z * -1.2f;
		s.swayOffset = rand.nextInt(100);
		s.swaySpeed = rand.nextFloat() * 0.2f + 0.05f;

		s.xDir = rand.nextFloat()*0.1f - 0.05f;
		s.yDir = rand.nextFloat()*0.08f + 0.04f;
		s.yDir = 0.04f;
		// zDir is always positive, so seeds drift toward the viewer until they pass z 0 and are
		// recycled.
		s.zDir = rand.nextFloat()*0.3f + 0.19f;
	}
	public void randomSeed(Particle s)
	{
		newSeed(s);
		// Overrides the position relative to the world origin with y at or above 0, so initial
		// seeds spread through the view rather than around the offset.
		s.x = (rand.nextFloat() - 0.5f) * -s.z;
		s.y = rand.nextFloat() * -s.z;
	}

	public void draw(GL10 gl)
	{
		// With groundAngle 50 and flowerSize 100 this is 0.5 * 0.008 * 100 = 0.4; groundLevel 40
		// gives a drop of 0.6 * 3 = 1.8 below.
		float yPerspective = (cs.groundAngle/100.0f) * 0.008f * cs.flowerSize;
		float groundLevel = ((100f - cs.groundLevel) / 100.0f) * 10.0f * 0.3f;
		ground.setSize(10*aspect, 10*yPerspective);
		square.z = -10;
		//ensure the square is tall enough to display any flowers within it.
		square.setSize(10*aspect, 10 + groundLevel - ground.height*0.6f);
		square.y = getY(0, square.z, square.height) + ground.height*0.6f;
		square.y -= groundLevel;

		benchmark=true;
		maxBenchmarks=100;
		super.draw(gl);

		//the current color tint
		int color = dayFader.interval.getColor();

		if(cs.silhouette)
		{
			color = Color.BLACK;
		}
		//if not in silhouette mode
		else if(timer > 21600000 && timer < 64800000) //if later than 6am and earlier than 6pm (18:00)
		{
			// The timer counts milliseconds: 43200000 is 12 h, 21600000 is 6 h. At 9:00 (32400000),
			// x = 10800000 and percent = 0.5.
			int x = Math.abs(timer - 43200000); //distance from noon
			float percent = x / 21600000f;
			color = Util.colorTransition(Color.WHITE, color, percent);
		}

		float y = getY(0, 10, ground.height);
		y -= groundLevel;
		gl.glLoadIdentity();
		gl.glTranslatef(0f, y, -10f);
		ground.setColor(color);
		ground.draw(gl);
		if(sprites != null)
		{
			synchronized(this)
			{
				for(Sprite s : sprites)
				{
					if(s != null)
					{
						gl.glLoadIdentity();
						if(s instanceof Flower)
						{
							Flower f = (Flower) s;

							// Rows beyond startZ are lifted in proportion to depth; with
							// yPerspective 0.4 a row at z -12 rises 3.2, row 0 not at all.
							gl.glTranslatef(0.0f, (Math.abs(s.z) - Math.abs(startZ)) * yPerspective, 0.0f);

							gl.glTranslatef(0.0f, -((100f - cs.groundLevel) / 100.0f) * Math.abs(s.z) * 0.3f, 0.0f);

							// Translating to the flower's base, rotating, then moving up half the
							// height makes it sway about its bottom edge, up to 5 degrees in
							// landscape and 15 in portrait.
							gl.glTranslatef(s.x - realOffsetX, getY(0.05f, s.z, models[s.model].height) - yPerspective - models[s.model].height*0.5f, s.z);
							if(width > height)
								gl.glRotatef(f.sway*5.0f, 0, 0, 1);
							else
								gl.glRotatef(f.sway*15.0f, 0, 0, 1);
							gl.glTranslatef(0.0f, models[s.model].height*0.5f, 0.0f);

							if(isVisible(s.x, s.y, s.z, models[s.model].width, models[s.model].height))
							{
								s.visible = true;
								models[s.model].setColor(color);
								models[s.model].draw(gl);
							}
							//an invisible flower is moved to the other end of its row
							else
							{
								// While realOffsetX trails offsetX the view moves right, so
								// flowers falling off the left jump one spacing past the rightmost
								// of their row; the opposite case mirrors this.
								if(realOffsetX < offsetX)
								{
									if(f.x - realOffsetX < 0) //i.e. left of the view
									{
										Flower mostRight = getMostRight(f.row);
										if(mostRight != f)
										{
											f.x = mostRight.x + (plantXDistance * -f.z);
										}
									}
								}
								else if(realOffsetX > offsetX)
								{
									if(f.x - realOffsetX > 0) //right of the view
									{
										Flower mostLeft = getMostLeft(f.row);
										if(mostLeft != f)
										{
											f.x = mostLeft.x - (plantXDistance * -f.z);
										}
									}
								}
							}
						}
						else if(s instanceof Particle) //s is a particle!
						{
							gl.glTranslatef(s.x - realOffsetX, s.y, s.z);
							gl.glRotatef(((Particle) s).sway*30.0f, 0, 0, 1);
							gl.glTranslatef(0.0f, -0.2f, 0.0f);
							models[s.model].setColor(color);
							models[s.model].draw(gl);
						}
						else if(cs.showGrass)
						{
							// Grass is drawn only once tick has found it inside the view.
							if(s.visible)
							{
								gl.glTranslatef(s.x - realOffsetX, s.y, s.z);
								models[s.model].setColor(color);
								models[s.model].draw(gl);
								s.visible = true;
							}
						}
					}
				}
			}
		}
		gl.glLoadIdentity();
		gl.glTranslatef(0.0f, 0.0f, -5f);
	}

	/**
	 * Linear scan of the row; returns null when the row has no flower, and on equal x keeps the
	 * first found.
	 */
	public Flower getMostRight(int row)
	{
		Flower f = null;
		for(Sprite s : sprites)
			if(s instanceof Flower)
				if(((Flower) s).row == row)
				{
					if(f == null) f = (Flower) s;
					if(s.x > f.x)
						f = (Flower) s;
				}
		return f;
	}
	public Flower getMostLeft(int row)
	{
		Flower f = null;
		for(Sprite s : sprites)
			if(s instanceof Flower)
				if(((Flower) s).row == row)
				{
					if(f == null) f = (Flower) s;
					if(s.x < f.x)
						f = (Flower) s;
				}
		return f;
	}

	/**
	 * dir > 0 returns the rightmost flower of the row, any other dir the leftmost.
	 */
	public Flower getFarthest(int row, int dir)
	{
		Flower f = null;
		for(Sprite s : sprites)
			if(s instanceof Flower && ((Flower) s).row == row)
			{
				if(f==null) f = (Flower) s;
				if(dir > 0)
				{
					if(s.x > f.x)
						f = (Flower) s;
				}
				else if(s.x < f.x)
					f = (Flower) s;
			}
		return f;
	}

	/**
	 * Places the other grass sprites of the same model alternately left and right of g: with width
	 * w, at -w, +w, -2w, +2w.
	 */
	public void centerAround(Grass g)
	{
		int i=0;
		for(Sprite s : sprites)
		{
			if(s instanceof Grass && s.model == g.model && s != g)
			{
				float width = models[s.model].width + (models[s.model].width * (i/2));
				s.x = g.x + (i%2 == 0 ? -1 : 1) * width;
				i++;
			}
		}
	}

	public void loadSettings()
	{
		Log.d("dandelions", "load settings");
		super.loadSettings();
	}
	/**
	 * Order matters: sprites are rebuilt before setFlowerSize so the new flowers get their y from
	 * the resized models.
	 */
	public void applySettings()
	{
		if(initialized)
		{
			super.applySettings();
			setParticleSize(cs.particleSize);
			initSprites();
			setFlowerSize();
		}
	}

	public void setOffset(float x, float y)
	{

	}
	/**
	 * Movement is clamped to 300 either way, so one swipe shifts offsetX by at most 2.
	 */
	public void swipe(float xMovement, float yMovement)
	{
		if(xMovement>300) xMovement=300;
		if(xMovement<-300) xMovement=-300;
		offsetX -= (xMovement / 600.f) * 4.0f;
		offsetY -= (yMovement / 600.f) * 4.0f;
	}

	public void setParticleCount(int count) {}
	public void setParticleSize(int size) {}

	public boolean isVisible(float x, float y, float z, float w, float h)
	{
		return isVisible(x, y, z, w, h, realOffsetX, 0);
	}
	/**
	 * At depth z the half view width is -z * aspect / 2; at z -4 and aspect 0.5 a sprite counts if
	 * any part lies within 1 of offsx; y has only an upper bound.
	 */
	public boolean isVisible(float x, float y, float z, float w, float h, float offsx, float offsy)
	{
		return z < 0 && x - offsx + (w*0.5f) > (aspect*z*0.5f) && x - offsx - (w*0.5f) < -z*aspect*0.5f && y < -z*0.4f;
	}

	/**
	 * flowerSize 50 gives a 1.5 high plane, twice as wide in landscape; flower y is then reset for
	 * the new model 0 height.
	 */
	public void setFlowerSize()
	{
		for(int i=0; i<flowerModelCount; i++)
		{
			if(width > height)
				models[i].setSize(cs.flowerSize/100f*3f*2f, cs.flowerSize/100f*3f);
			else
				models[i].setSize(cs.flowerSize/100f*3f, cs.flowerSize/100f*3f);
		}
		if(sprites != null)
		{
			for(Sprite s : sprites)
				if(s instanceof Flower)
					s.y = getY(0.09f, s.z, models[0].height);
		}
	}

	/**
	 * Ordered by z alone, which drives the back-to-front sort in tick.
	 */
	public class Sprite implements Comparable<Sprite>
	{
		float x, y, z;
		int model;
		boolean visible;

		public void move(float dir)
		{
			// Shifts by a width scaled from depth and aspect plus one plane width.
			x -= (aspect * dir * 0.5f * z + models[model].width);
		}
		public int compareTo(Sprite another)
		{
			return z<another.z ? -1 : z>another.z ? 1 : 0;
		}
		public void copy(Sprite s)
		{
			s.x = x;
			s.y = y;
			s.z = z;
			s.model = model;
			s.visible = visible;
		}
	}
	//dandelion sprite:
	public class Flower extends Sprite
	{
		int swayOffset;
		float swaySpeed;
		float sway;
		Flower offsetCopy;
        int row, col;
		public Flower()
		{
			// Needs flowerModelCount set by init, otherwise nextInt receives zero.
			model = rand.nextInt(flowerModelCount);
		}

		/**
		 * Links the copy and the original to each other and moves the copy with move(100).
		 */
		public Flower makeOffsetCopy()
		{
			Flower f1 = new Flower();
			copy(f1);
			f1.swayOffset = swayOffset;
			f1.swaySpeed = swaySpeed;
			f1.sway = sway;
			f1.offsetCopy = this;
			f1.move(100);
			offsetCopy = f1;
			return f1;
		}
	}
	//grass sprite:
	public class Grass extends Sprite
	{

		/**
		 * Returns a new grass sprite shifted by whole plane widths of its model.
		 */
		public Grass copyAndOffsetX(int offsetX)
		{
			Grass grass = new Grass();
			grass.x = x;
			grass.y = y;
			grass.z = z;
			grass.model = model;
			grass.x += (offsetX * models[model].width);

			return grass;
		}
	}
	public class Particle extends Sprite
	{
		/**
		 * Per-tick motion at speed 100, scaled by settings.speed in tick.
		 */
		float xDir, yDir, zDir;
		int swayOffset;
		float swaySpeed;
		float sway;
	}
}
