package nils.livewallpaperbase.newer;

import android.opengl.GLSurfaceView;

/**
 * Creation and destruction of the EGL window surface, as GLSurfaceView asks for them.
 */
interface EGLWindowSurfaceFactory extends GLSurfaceView.EGLWindowSurfaceFactory
{
}
