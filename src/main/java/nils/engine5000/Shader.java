/*
 * Builds a linked GLES 2 program from a vertex and a pixel shader read from raw resources. A
 * compiled shader is taken from the ShaderCache when its resource id is there and added to the
 * cache otherwise, so several Shaders can share one compiled stage. Compile and link failures both
 * throw with the GL info log.
 */
package nils.engine5000;

import android.content.Context;
import android.opengl.GLES20;

import java.util.Scanner;

public class Shader
{
	protected int m_Program;
	
	/**
	 * Shaders are compiled once per resource id and kept by the cache, the program is owned here.
	 */
	public Shader(int vertexResId, int pixelResId, Context context, ShaderCache cache)
	{
		int vs = GetShader(GLES20.GL_VERTEX_SHADER, vertexResId, context, cache);
		int ps = GetShader(GLES20.GL_FRAGMENT_SHADER, pixelResId, context, cache);
		m_Program = GLES20.glCreateProgram();
		GLES20.glAttachShader(m_Program, vs);
		GLES20.glAttachShader(m_Program, ps);
		GLES20.glLinkProgram(m_Program);
		int[] status = new int[1];
		GLES20.glGetProgramiv(m_Program, GLES20.GL_LINK_STATUS, status, 0);
		// On link failure the program is deleted and zeroed before throwing; the compiled shaders
		// stay in the cache.
		if( status[0] == 0 )
		{
			String log = GLES20.glGetProgramInfoLog(m_Program);
			GLES20.glDeleteProgram(m_Program);
			m_Program = 0;
			throw new RuntimeException("Could not link program: " + log);
		}
	}
	
	private static int GetShader(int type, int resId, Context context, ShaderCache cache)
	{
		// A cache hit skips reading and compiling, and the cached handle is returned whatever type
		// was asked for.
		if( cache.IsShaderInCache(resId) )
		{
			return cache.GetShaderHandle(resId);
		}
		int shader = GLES20.glCreateShader(type);
		GLES20.glShaderSource(shader, ReadText(context, resId));
		GLES20.glCompileShader(shader);
		int[] status = new int[1];
		GLES20.glGetShaderiv(shader, GLES20.GL_COMPILE_STATUS, status, 0);
		if( status[0] == 0 )
		{
			String log = GLES20.glGetShaderInfoLog(shader);
			// A failed shader is deleted and never cached, so the next request for that id
			// compiles it again.
			GLES20.glDeleteShader(shader);
			throw new RuntimeException("Could not compile shader " + resId + ": " + log);
		}
		cache.AddShader(resId, shader);
		return shader;
	}
	
	private static String ReadText(Context context, int resId)
	{
		// The \A delimiter makes the first token the whole stream; an empty resource gives an
		// empty source string. try-with-resources closes the scanner and its stream.
		try( Scanner s = new Scanner(context.getResources().openRawResource(resId), "UTF-8").useDelimiter("\\A") )
		{
			return s.hasNext() ? s.next() : "";
		}
	}
	
	public int get_program()
	{
		return m_Program;
	}
	
	public void FreeOpenGLHandles()
	{
		// the cache owns the shaders, only the program goes
		GLES20.glDeleteProgram(m_Program);
		m_Program = 0;
	}
}
