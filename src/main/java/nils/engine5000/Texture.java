/*
 * Holds an OpenGL texture handle with the width and height of the bitmap it was uploaded from.
 * Both create methods upload through OpenGLhelper, and the mipmapped one always uses linear
 * filtering. ReleaseOpenGLHandle deletes the GL texture.
 */
package nils.engine5000;

import android.graphics.Bitmap;
import android.opengl.GLES20;

public class Texture
{
	protected int m_OpenGLhandle;
	public int m_Width;
	public int m_Height;
	
	public Texture()
	{
		m_OpenGLhandle = 0;	
		m_Width = 0;
		m_Height = 0;
	}
	
	public void Create( Bitmap bitmap, boolean bLinearFiltering, boolean bRepeat )
	{
		m_OpenGLhandle = OpenGLhelper.CreateOpenGLtextureFromBitmap(bitmap, bLinearFiltering, bRepeat, false);
		m_Width = bitmap.getWidth();
		m_Height = bitmap.getHeight();
	}
	
	public void CreateMipmapped( Bitmap bitmap, boolean bRepeat )
	{
		m_OpenGLhandle = OpenGLhelper.CreateOpenGLtextureFromBitmap(bitmap, true, bRepeat, true);
		m_Width = bitmap.getWidth();
		m_Height = bitmap.getHeight();
	}
	
	public void ReleaseOpenGLHandle()
	{
		int[] textures = new int[1];
		textures[0] = m_OpenGLhandle;
		GLES20.glDeleteTextures(1, textures, 0);		
		
		// Zero marks the texture as released; width and height keep their old values.
		m_OpenGLhandle = 0;
	}
	
	public int GetOpenGLHandle()
	{
		return m_OpenGLhandle;
	}
}
