package nils.livewallpaperbase.newer;

import android.util.Log;

import javax.microedition.khronos.egl.EGL10;
import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.egl.EGLDisplay;
import javax.microedition.khronos.egl.EGLSurface;

class DefaultWindowSurfaceFactory implements EGLWindowSurfaceFactory
{
	@Override
	public EGLSurface createWindowSurface(EGL10 egl, EGLDisplay display, EGLConfig config, Object nativeWindow)
	{
		EGLSurface result = null;
		int attempts = 0;
		//retry for about a second until the window surface could be created; then, or when the thread
		//is interrupted, give up with null, which GLSurfaceView takes as a failed surface
		while( result == null && attempts++ < 100 && !Thread.currentThread().isInterrupted() )
		{
			try 
			{
				result = egl.eglCreateWindowSurface(display, config, nativeWindow, null);
			} 
			catch (Throwable t) {
				Log.e("DefaultWindowSurfaceFactory", "eglCreateWindowSurface", t);
			}
			finally {
				if( result == null )
				{
					try {
						Thread.sleep(10);
					} catch (InterruptedException e) {
						Thread.currentThread().interrupt();
					}
				}
			}			
		}	    
		return result;
	}

	@Override
	public void destroySurface(EGL10 egl, EGLDisplay display, EGLSurface surface)
	{
		egl.eglDestroySurface(display, surface);
	}
}
