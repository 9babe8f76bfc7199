/*
 * Holds one textured quad. The constructor uploads a bitmap into a new texture and fills direct
 * buffers with the quad's corners and texture coordinates, and setSize rebuilds the corners. draw
 * binds the texture, tints it with color and draws the four corners as a triangle strip. draw
 * needs GL_TEXTURE_2D and the vertex and texture-coordinate arrays enabled, as
 * LandscapeEngine.init does, and it ignores x, y and z, which the caller applies by translating
 * first.
 */
package com.fenrovo.glwallpaper;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.opengl.GLUtils;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

import javax.microedition.khronos.opengles.GL10;

/**
 * A textured quad centred on 0, drawn tinted at the current matrix.
 */
public class Plane
{
	public int texture;
	public float width, height, x, y, z;
	public int color = Color.WHITE;
	FloatBuffer vertices, texCoords;

	/**
	 * Uploads the bitmap into a new texture that repeats repeatX times across and repeatY times down.
	 */
	public Plane(GL10 gl, Bitmap bitmap, float width, float height, int repeatX, int repeatY)
	{
		int[] ids = new int[1];
		gl.glGenTextures(1, ids, 0);
		texture = ids[0];
		gl.glBindTexture(GL10.GL_TEXTURE_2D, texture);
		gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_MIN_FILTER, GL10.GL_LINEAR);
		gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_MAG_FILTER, GL10.GL_LINEAR);
		gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_WRAP_S, GL10.GL_REPEAT);
		gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_WRAP_T, GL10.GL_REPEAT);
		GLUtils.texImage2D(GL10.GL_TEXTURE_2D, 0, bitmap, 0);
		//the bitmap's top row is texture row 0
		texCoords = buffer(0, repeatY, repeatX, repeatY, 0, 0, repeatX, 0);
		setSize(width, height);
	}

	public void setSize(float width, float height)
	{
		this.width = width;
		this.height = height;
		vertices = buffer(-width/2, -height/2, width/2, -height/2, -width/2, height/2, width/2, height/2);
	}
	public void setColor(int color)
	{
		this.color = color;
	}

	public void draw(GL10 gl)
	{
		gl.glBindTexture(GL10.GL_TEXTURE_2D, texture);
		// Channels of 0 to 255 become 0 to 1, so white (1, 1, 1, 1) leaves the texture's own
		// colours unchanged.
		gl.glColor4f(Color.red(color)/255f, Color.green(color)/255f, Color.blue(color)/255f, Color.alpha(color)/255f);
		gl.glVertexPointer(2, GL10.GL_FLOAT, 0, vertices);
		gl.glTexCoordPointer(2, GL10.GL_FLOAT, 0, texCoords);
		gl.glDrawArrays(GL10.GL_TRIANGLE_STRIP, 0, 4);
	}

	static FloatBuffer buffer(float... values)
	{
		// GL reads native memory, so the buffer is direct and in native byte order at 4 bytes per
		// float; position(0) rewinds it after put.
		FloatBuffer b = ByteBuffer.allocateDirect(values.length*4).order(ByteOrder.nativeOrder()).asFloatBuffer();
		b.put(values).position(0);
		return b;
	}
}
