/*
 * Runs a GLSurfaceView inside a wallpaper engine: the view's getHolder is redirected to the
 * engine's surface holder, and each engine surface callback is forwarded to the matching view
 * call. Visibility changes pause and resume the view's GL thread, and onDestroy ends it.
 */
package nils.livewallpaperbase.newer;

import android.content.Context;
import android.opengl.GLSurfaceView;
import android.service.wallpaper.WallpaperService;
import android.view.SurfaceHolder;

/**
 * A wallpaper whose engine draws with GLES 2 through a GLSurfaceView on the engine's own surface.
 */
public abstract class GLWallpaperService extends WallpaperService
{
	public class GLEngine extends Engine
	{
		protected GLSurfaceView.Renderer m_Renderer;
		protected WallpaperGLSurfaceView m_View;

		public GLEngine(GLSurfaceView.Renderer renderer)
		{
			m_Renderer = renderer;
		}

		public GLSurfaceView.Renderer GetRenderer()
		{
			return m_Renderer;
		}

		@Override
		public void onCreate(SurfaceHolder surfaceHolder)
		{
			super.onCreate(surfaceHolder);
			m_View = new WallpaperGLSurfaceView(GLWallpaperService.this);
			// GLSurfaceView needs the client version and surface factory set before setRenderer,
			// which starts the GL thread.
			m_View.setEGLContextClientVersion(2);
			m_View.setEGLWindowSurfaceFactory(new DefaultWindowSurfaceFactory());
			m_View.setRenderer(m_Renderer);
		}

		@Override
		public void onVisibilityChanged(boolean visible)
		{
			// A hidden wallpaper pauses the GL thread so the renderer stops drawing; becoming
			// visible resumes it.
			if (visible)
				m_View.onResume();
			else
				m_View.onPause();
		}

		@Override
		public void onSurfaceCreated(SurfaceHolder holder)
		{
			super.onSurfaceCreated(holder);
			m_View.surfaceCreated(holder);
		}

		@Override
		public void onSurfaceChanged(SurfaceHolder holder, int format, int width, int height)
		{
			super.onSurfaceChanged(holder, format, width, height);
			m_View.surfaceChanged(holder, format, width, height);
		}

		@Override
		public void onSurfaceDestroyed(SurfaceHolder holder)
		{
			// The view lets go of the surface before the engine's own teardown runs.
			m_View.surfaceDestroyed(holder);
			super.onSurfaceDestroyed(holder);
		}

		@Override
		public void onDestroy()
		{
			super.onDestroy();
			m_View.Destroy();
		}

		// Draws on the engine's surface instead of one of its own
		class WallpaperGLSurfaceView extends GLSurfaceView
		{
			WallpaperGLSurfaceView(Context context)
			{
				super(context);
			}

			@Override
			public SurfaceHolder getHolder()
			{
				// Returning the engine's holder makes the view render onto the wallpaper's
				// surface.
				return GLEngine.this.getSurfaceHolder();
			}

			// Ends the GL thread
			void Destroy()
			{
				onDetachedFromWindow();
			}
		}
	}
}
