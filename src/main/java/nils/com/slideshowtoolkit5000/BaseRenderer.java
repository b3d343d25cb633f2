/*
 * Base GL renderer for the slideshow. onSurfaceCreated loads preferences and non-GL assets.
 * onSurfaceChanged records the surface size, frees any loaded GL assets and loads them again with
 * a fresh ShaderCache. onDrawFrame times each frame and calls the subclass's RenderScene only
 * while m_bOpenGLAssetsLoaded is set. Recording runs through the GameRecorder singleton on the GL
 * thread, with messages sent to the activity as toasts. saveRenderState and restoreRenderState
 * capture and bring back the current EGL display, surfaces and context around drawing into another
 * surface.
 */
package nils.com.slideshowtoolkit5000;

import android.app.Application;
import android.content.Context;
import android.opengl.EGL14;
import android.opengl.EGLContext;
import android.opengl.EGLDisplay;
import android.opengl.EGLSurface;
import android.opengl.GLSurfaceView;
import android.os.Bundle;
import android.os.SystemClock;
import android.service.wallpaper.WallpaperService;
import android.view.MotionEvent;
import android.view.View;

import java.io.IOException;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

import nils.engine5000.ShaderCache;

/**
 * The GL thread's side of the slideshow, for the activity (MainActivity set) and the live
 * wallpaper (MainActivity null).
 */
public abstract class BaseRenderer implements GLSurfaceView.Renderer, View.OnTouchListener
{
	/**
	 * Counts renderers across all instances, so each one gets its own m_MyInstance: 1 for the
	 * first, 2 for the second, and so on.
	 */
	private static int s_InstanceCount = 0;

	protected Context m_Context;
	protected Application m_Application;
	protected SlideshowBaseActivity m_MainActivity;
	protected int m_MyInstance;
	protected boolean m_bIsFree = true;

	/**
	 * The render size is what the recorder is opened with; the real screen size is what the
	 * on-screen HUD is placed in. onSurfaceChanged sets both to the surface size.
	 */
	protected int m_RenderWidth;
	protected int m_RenderHeight;
	protected int m_RealScreenWidth;
	protected int m_RealScreenHeight;

	protected ShaderCache m_ShaderCache;
	protected boolean m_bOpenGLAssetsLoaded = false;
	protected Bundle m_PendingRestoreBundle = null;
	protected long m_LastFrameTime;

	protected boolean m_bRecordToMovie = false;
	/**
	 * Seconds since recording started; it advances only while m_bRecordToMovie is set.
	 */
	protected double m_RecordingTime = 0;
	protected RecordingHUDRenderer m_RecordingHUDRenderer = new RecordingHUDRenderer();

	// The EGL state kept around the recorder's frame
	private EGLDisplay m_SavedDisplay;
	private EGLSurface m_SavedDrawSurface;
	private EGLSurface m_SavedReadSurface;
	private EGLContext m_SavedContext;

	public BaseRenderer(Context context, SlideshowBaseActivity MainActivity, WallpaperService Owner)
	{
		m_Context = context;
		m_Application = (Application)context.getApplicationContext();
		m_MainActivity = MainActivity;
		m_MyInstance = ++s_InstanceCount;
	}

	@Override
	public void onSurfaceCreated(GL10 glUnused, EGLConfig config)
	{
		LoadPreferences();
		LoadAllNonOpenGLAssets();
	}

	@Override
	public void onSurfaceChanged(GL10 glUnused, int width, int height)
	{
		// Holds the renderer's lock while the GL assets are swapped, so any code that synchronizes
		// on this renderer never sees a half-loaded set.
		synchronized (this)
		{
			// A size change reuses the surface, so the old resources are released before
			// LoadAllOpenGLAssets makes new ones.
			if (m_bOpenGLAssetsLoaded)
				FreeOpenGLAssets();
			m_RealScreenWidth = width;
			m_RealScreenHeight = height;
			m_RenderWidth = width;
			m_RenderHeight = height;
			// Each GL context gets its own shaders
			m_ShaderCache = new ShaderCache();
			LoadAllOpenGLAssets();
		}
		// Restarting the clock here keeps the time spent loading assets out of the first frame's
		// elapsed time.
		m_LastFrameTime = SystemClock.elapsedRealtimeNanos();
	}

	@Override
	public void onDrawFrame(GL10 glUnused)
	{
		long now = SystemClock.elapsedRealtimeNanos();
		// Nanoseconds to seconds, e.g. 16,666,667 ns between frames gives about 0.0167 s.
		double elapsedSeconds = (now - m_LastFrameTime) / 1e9;
		m_LastFrameTime = now;
		if (m_bRecordToMovie)
			m_RecordingTime += elapsedSeconds;
		if (m_bOpenGLAssetsLoaded)
			RenderScene(elapsedSeconds);
	}

	protected abstract void RenderScene(double ElapsedSeconds);

	protected void LoadPreferences()
	{
		m_bIsFree = ((SlideShowBaseApplication)m_Application).m_bIsFree;
	}

	protected void LoadAllNonOpenGLAssets()
	{
	}

	protected void LoadAllOpenGLAssets()
	{
	}

	protected void FreeOpenGLAssets()
	{
		// Needs m_ShaderCache, which onSurfaceChanged creates before the assets are loaded.
		m_ShaderCache.ReleaseOpenGLResources();
		m_bOpenGLAssetsLoaded = false;
	}

	public void CloseAllNonOpenglAssets()
	{
	}

	public void onSaveInstanceState(Bundle outState)
	{
	}

	public void onRestoreInstanceState(Bundle savedInstanceState)
	{
	}

	protected void ReallyRestoreSavedInstanceState(Bundle savedInstanceState)
	{
	}

	public void RefreshPlayList()
	{
	}

	@Override
	public boolean onTouch(View v, MotionEvent event)
	{
		// Returning false leaves the touch unconsumed.
		return false;
	}

	// Runs on the GL thread
	public void StartRecording()
	{
		// If starting fails, m_bRecordToMovie stays false, so the next press of the record button
		// tries again.
		try
		{
			GameRecorder.getInstance().startRecording(m_Context, m_RenderWidth, m_RenderHeight);
			// Resetting to 0 starts the HUD's blink cycle at its visible half.
			m_RecordingTime = 0;
			m_bRecordToMovie = true;
		}
		catch (IOException | RuntimeException e)
		{
			m_MainActivity.RequestToastLong("Unable to start recording: " + e.getMessage());
		}
	}

	// Runs on the GL thread
	public void StopRecording()
	{
		m_bRecordToMovie = false;
		m_MainActivity.RequestToastLong("Movie saved to " + GameRecorder.getInstance().stopRecording());
	}

	protected void saveRenderState()
	{
		// The recorder's makeCurrent switches to its own surface and context; these values let
		// restoreRenderState switch back to the view's surface afterwards.
		m_SavedDisplay = EGL14.eglGetCurrentDisplay();
		m_SavedDrawSurface = EGL14.eglGetCurrentSurface(EGL14.EGL_DRAW);
		m_SavedReadSurface = EGL14.eglGetCurrentSurface(EGL14.EGL_READ);
		m_SavedContext = EGL14.eglGetCurrentContext();
	}

	protected void restoreRenderState()
	{
		EGL14.eglMakeCurrent(m_SavedDisplay, m_SavedDrawSurface, m_SavedReadSurface, m_SavedContext);
	}
}
