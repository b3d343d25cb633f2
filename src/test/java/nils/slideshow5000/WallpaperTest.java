/*
 * Checks the live wallpaper. Host.StartWallpaper starts the engine as a picker would; it throws a
 * picture through its own renderer and drops the playlist on destroy. The menu's wallpaper button
 * opens the chooser with a hint toast, or shows a dialog when no chooser resolves. The GL view's
 * window-surface factory ends with null when creation keeps failing.
 */
package nils.slideshow5000;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.WallpaperManager;
import android.opengl.GLSurfaceView;

import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;

import javax.microedition.khronos.egl.EGLSurface;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import nils.livewallpaperbase.newer.GLWallpaperService;

@RunWith(RobolectricTestRunner.class)
public class WallpaperTest
{
	@Test
	public void theWallpaperEngineThrowsPicturesThroughItsOwnRenderer() throws Exception
	{
		Host.Picture("DCIM/Trip/a.png", 40, 30);
		GLWallpaperService.GLEngine engine = Host.StartWallpaper();
		SlideShowRenderer renderer = (SlideShowRenderer)engine.GetRenderer();
		Host.DrawUntilThrown(renderer, 1);
		engine.onDestroy();
		// After onDestroy the renderer holds no playlist.
		assertNull(renderer.m_PlayList);
	}

	@Test
	public void theMenuButtonOpensTheChooserOrSaysItIsMissing()
	{
		Slideshow5000Activity activity = Robolectric.buildActivity(Slideshow5000Activity.class).setup().get();
		activity.findViewById(R.id.liveWallpaperButton).performClick();
		// The hint toast is shown, and then the chooser intent is started.
		assertEquals("Choose 'Slideshow5000' from the list to start the Live Wallpaper.", ShadowToast.getTextOfLatestToast());
		assertEquals(WallpaperManager.ACTION_LIVE_WALLPAPER_CHOOSER, shadowOf(activity).getNextStartedActivity().getAction());

		// With no activity to resolve the chooser, the button shows a dialog instead.
		shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
		activity.findViewById(R.id.liveWallpaperButton).performClick();
		assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());
	}

	@Test
	public void aWindowSurfaceThatKeepsFailingEndsInNoSurface() throws Exception
	{
		// Both fields are read by reflection: the engine's view and that view's surface factory.
		GLSurfaceView view = ReflectionHelpers.getField(Host.StartWallpaper(), "m_View");
		GLSurfaceView.EGLWindowSurfaceFactory factory = ReflectionHelpers.getField(view, "mEGLWindowSurfaceFactory");
		// EGL10 can't load here: with none, each creation throws, as a destroyed window's does
		FutureTask<EGLSurface> create = new FutureTask<>(() -> factory.createWindowSurface(null, null, null, null));
		// Runs on its own thread so that a factory which keeps retrying cannot block the test; get
		// gives up after ten seconds.
		new Thread(create).start();
		// Null means the factory stopped trying and returned no surface.
		assertNull(create.get(10, TimeUnit.SECONDS));
	}
}
