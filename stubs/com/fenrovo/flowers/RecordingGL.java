// Stand-in for the device's OpenGL ES renderer (GL10), which is not rebuilt here: it draws nothing,
// hands out texture ids from glGenTextures and records each call with its arguments.
package com.fenrovo.flowers;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;

import javax.microedition.khronos.opengles.GL10;

public class RecordingGL implements InvocationHandler
{
	public final List<String> names = new ArrayList<>();
	public final List<Object[]> args = new ArrayList<>();
	public final GL10 gl = (GL10) Proxy.newProxyInstance(GL10.class.getClassLoader(), new Class<?>[] {GL10.class}, this);
	int textures;

	public Object invoke(Object proxy, Method method, Object[] arguments)
	{
		// Ids count up from 1 and are never freed, whereas real GL may reuse the name of a deleted
		// texture.
		if(method.getName().equals("glGenTextures"))
			for(int i=0; i<(int) arguments[0]; i++)
				((int[]) arguments[1])[(int) arguments[2] + i] = ++textures;
		names.add(method.getName());
		args.add(arguments);
		return null;
	}
	public void clear()
	{
		names.clear();
		args.clear();
	}
}
