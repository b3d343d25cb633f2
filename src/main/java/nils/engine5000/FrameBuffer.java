/*
 * Offscreen render target. Init creates a texture as the colour attachment and, when asked, a
 * 16-bit depth renderbuffer, then rebinds the default framebuffer. Draws made between
 * StartRenderingToMe and StopRenderingToMe go into the texture, which BindAsTexture then makes
 * available for sampling. Every call needs a current GL context.
 */
package nils.engine5000;

import android.opengl.GLES20;

public class FrameBuffer
{
	protected int[] m_FrameBuffer = new int[1];
	protected int[] m_Texture = new int[1];
	protected int[] m_DepthBuffer = new int[1];
	
	public void Init(int width, int height, boolean bDepth, boolean bLinearFiltering, boolean b16Bits)
	{
		GLES20.glGenTextures(1, m_Texture, 0);
		GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, m_Texture[0]);
		// No repeat and no mipmaps: only level 0 exists, and GLES 2 treats a texture as incomplete
		// with a mipmap filter but no mip levels, or with repeat on non-power-of-two sizes.
		OpenGLhelper.SetTextureParameters(bLinearFiltering, false, false);
		// b16Bits picks RGB with 5-6-5 packing (2 bytes per pixel), otherwise RGBA with one byte
		// per channel; the null data pointer leaves the contents undefined until drawn into.
		int format = b16Bits ? GLES20.GL_RGB : GLES20.GL_RGBA;
		GLES20.glTexImage2D(GLES20.GL_TEXTURE_2D, 0, format, width, height, 0, format,
				b16Bits ? GLES20.GL_UNSIGNED_SHORT_5_6_5 : GLES20.GL_UNSIGNED_BYTE, null);
		
		GLES20.glGenFramebuffers(1, m_FrameBuffer, 0);
		GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, m_FrameBuffer[0]);
		GLES20.glFramebufferTexture2D(GLES20.GL_FRAMEBUFFER, GLES20.GL_COLOR_ATTACHMENT0, GLES20.GL_TEXTURE_2D, m_Texture[0], 0);
		if( bDepth )
		{
			GLES20.glGenRenderbuffers(1, m_DepthBuffer, 0);
			GLES20.glBindRenderbuffer(GLES20.GL_RENDERBUFFER, m_DepthBuffer[0]);
			GLES20.glRenderbufferStorage(GLES20.GL_RENDERBUFFER, GLES20.GL_DEPTH_COMPONENT16, width, height);
			GLES20.glFramebufferRenderbuffer(GLES20.GL_FRAMEBUFFER, GLES20.GL_DEPTH_ATTACHMENT, GLES20.GL_RENDERBUFFER, m_DepthBuffer[0]);
		}
		// Rebinding the default framebuffer makes later drawing go to the screen again once Init
		// returns.
		GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, 0);
	}
	
	public void StartRenderingToMe()
	{
		GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, m_FrameBuffer[0]);
	}
	
	public void StopRenderingToMe()
	{
		GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, 0);
	}
	
	public void BindAsTexture()
	{
		GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, m_Texture[0]);
	}
	
	public void FreeOpenGLHandles()
	{
		// name 0 is ignored by GL, so a missing depth buffer is fine
		GLES20.glDeleteFramebuffers(1, m_FrameBuffer, 0);
		GLES20.glDeleteRenderbuffers(1, m_DepthBuffer, 0);
		GLES20.glDeleteTextures(1, m_Texture, 0);
		// Zeroed names make a second call delete nothing.
		m_FrameBuffer[0] = m_DepthBuffer[0] = m_Texture[0] = 0;
	}
}
