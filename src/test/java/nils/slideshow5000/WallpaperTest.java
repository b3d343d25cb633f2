package nils.slideshow5000;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.WallpaperManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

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
		assertNull(renderer.m_PlayList);
	}

	@Test
	public void theMenuButtonOpensTheChooserOrSaysItIsMissing()
	{
		Slideshow5000Activity activity = Robolectric.buildActivity(Slideshow5000Activity.class).setup().get();
		activity.findViewById(R.id.liveWallpaperButton).performClick();
		assertEquals("Choose 'Slideshow5000' from the list to start the Live Wallpaper.", ShadowToast.getTextOfLatestToast());
		assertEquals(WallpaperManager.ACTION_LIVE_WALLPAPER_CHOOSER, shadowOf(activity).getNextStartedActivity().getAction());

		shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
		activity.findViewById(R.id.liveWallpaperButton).performClick();
		assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());
	}
}
