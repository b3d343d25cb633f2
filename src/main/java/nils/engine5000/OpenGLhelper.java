/*
 * Static GL helpers that create textures from bitmaps, set filtering and wrapping on the bound
 * texture, and drain the GL error queue.
 */
package nils.engine5000;

import android.graphics.Bitmap;
import android.opengl.GLES20;
import android.opengl.GLUtils;
import android.util.Log;

public class OpenGLhelper
{
	public static int CreateOpenGLtextureFromBitmap(Bitmap bitmap, boolean bLinear, boolean bRepeat, boolean bMipmap)
	{
		int[] tex = new int[1];
		GLES20.glGenTextures(1, tex, 0);
		GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, tex[0]);
		// Parameters apply to whichever texture is bound, so they are set right after binding the
		// new one; the new texture is still bound on return.
		SetTextureParameters(bLinear, bRepeat, bMipmap);
		GLUtils.texImage2D(GLES20.GL_TEXTURE_2D, 0, bitmap, 0);
		if( bMipmap )
		{
			// Mipmaps are built from the level 0 image just uploaded, so this must follow
			// texImage2D.
			GLES20.glGenerateMipmap(GLES20.GL_TEXTURE_2D);
		}
		return tex[0];
	}
	
	// for the texture bound to GL_TEXTURE_2D
	static void SetTextureParameters(boolean bLinear, boolean bRepeat, boolean bMipmap)
	{
		int filter = bLinear ? GLES20.GL_LINEAR : GLES20.GL_NEAREST;
		int wrap = bRepeat ? GLES20.GL_REPEAT : GLES20.GL_CLAMP_TO_EDGE;
		// With mipmaps the min filter is always trilinear regardless of bLinear, which then only
		// picks the mag filter.
		GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MIN_FILTER, bMipmap ? GLES20.GL_LINEAR_MIPMAP_LINEAR : filter);
		GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MAG_FILTER, filter);
		GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_S, wrap);
		GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_T, wrap);
	}
	
	/**
	 * Reads all pending GL errors; each is logged when bLog, the first one throws when bThrow.
	 */
	public static void checkGlError(String op, boolean bLog, boolean bThrow)
	{
		int error;
		while( (error = GLES20.glGetError()) != GLES20.GL_NO_ERROR )
		{
			if( bLog )
			{
				Log.e("OpenGLhelper", op + ": glError " + error);
			}
			if( bThrow )
			{
				// Throwing ends the loop, leaving any later errors queued for the next call.
				throw new RuntimeException(op + ": glError " + error);
			}
		}
	}
}
