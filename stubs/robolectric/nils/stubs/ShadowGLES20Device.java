// Stand-in for the GL device under Robolectric: Robolectric's own GLES20 shadow, plus a maximum
// texture size as a phone's GPU reports it (Robolectric leaves glGetIntegerv's array untouched).
package nils.stubs;

import android.opengl.GLES20;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowGLES20;

@Implements(GLES20.class)
public class ShadowGLES20Device extends ShadowGLES20
{
	@Implementation
	protected static void glGetIntegerv(int pname, int[] params, int offset)
	{
		if (pname == GLES20.GL_MAX_TEXTURE_SIZE)
			params[offset] = 4096;
	}
}
