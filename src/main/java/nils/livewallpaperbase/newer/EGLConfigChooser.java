package nils.livewallpaperbase.newer;

import javax.microedition.khronos.egl.EGL10;
import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.egl.EGLDisplay;

/**
 * An interface used to choose an EGLConfig from a list of potential EGLConfigs
 */
interface EGLConfigChooser
{	
	/**
	 * Returns the single config to use with the given display.
	 */
	EGLConfig chooseConfig(EGL10 egl, EGLDisplay display);
}
