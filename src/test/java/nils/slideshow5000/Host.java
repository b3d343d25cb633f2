package nils.slideshow5000;

import static org.junit.Assert.assertEquals;

import android.content.SharedPreferences;
import android.opengl.GLSurfaceView;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.view.SurfaceHolder;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.util.concurrent.TimeUnit;

import javax.imageio.ImageIO;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import nils.livewallpaperbase.newer.GLWallpaperService;

/** The host's part: pictures on the device's storage, the app's start, and the GL thread's calls. */
public class Host
{
	public static File Picture(String albumAndName, int width, int height) throws IOException
	{
		File file = new File(Environment.getExternalStorageDirectory(), albumAndName);
		file.getParentFile().mkdirs();
		ImageIO.write(new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB), "png", file);
		return file;
	}

	public static SharedPreferences.Editor Prefs()
	{
		return PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit();
	}

	/** Starts the app and its GL surface; returns the renderer that the app made. */
	public static SlideShowRenderer Launch()
	{
		Slideshow5000Activity activity = Robolectric.buildActivity(Slideshow5000Activity.class).setup().get();
		SlideShowRenderer renderer = (SlideShowRenderer)activity.GetRenderer();
		Start(renderer);
		return renderer;
	}

	/** Starts the wallpaper's engine as the wallpaper picker does, and its GL surface; returns the engine. */
	public static GLWallpaperService.GLEngine StartWallpaper()
	{
		GLWallpaperService.GLEngine engine = (GLWallpaperService.GLEngine)Robolectric.setupService(LiveWallpaperService.class).onCreateEngine();
		SurfaceHolder holder = engine.getSurfaceHolder();
		engine.onCreate(holder);
		engine.onSurfaceCreated(holder);
		engine.onSurfaceChanged(holder, 1, 1080, 1920);
		engine.onVisibilityChanged(true);
		Start(engine.GetRenderer());
		return engine;
	}

	public static void Start(GLSurfaceView.Renderer renderer)
	{
		renderer.onSurfaceCreated(null, null);
		renderer.onSurfaceChanged(null, 1080, 1920);
	}

	/** One frame, ms later by the (Robolectric) clock; the main looper runs what was posted. */
	public static void Frame(GLSurfaceView.Renderer renderer, long ms)
	{
		ShadowLooper.idleMainLooper(ms, TimeUnit.MILLISECONDS);
		renderer.onDrawFrame(null);
	}

	/** Draws 16 ms frames until count more pictures were thrown (loads run on a real thread); returns the frames. */
	public static int DrawUntilThrown(SlideShowRenderer renderer, int count) throws InterruptedException
	{
		int frames = 0;
		for (Object newest = Newest(renderer); count > 0 && frames < 3000; frames++)
		{
			Thread.sleep(1);
			Frame(renderer, 16);
			if (Newest(renderer) != newest)
			{
				newest = Newest(renderer);
				count--;
			}
		}
		assertEquals("pictures still to throw", 0, count);
		return frames;
	}

	private static Object Newest(SlideShowRenderer renderer)
	{
		int size = renderer.m_PictureList.size();
		return size == 0 ? null : renderer.m_PictureList.get(size - 1);
	}
}
