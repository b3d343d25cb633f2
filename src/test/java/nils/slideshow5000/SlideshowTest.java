/*
 * Checks the main activity's menu and the slideshow loop. The menu shows at start, and a tap on
 * the GL view toggles it. Pictures are thrown one per spawn interval and land on the table. An
 * unreadable file gives a toast unless ignoreLoadErrors is set. Camera angle and playlist position
 * survive a save and restore of instance state. Pictures and preferences are written before each
 * activity starts, so the playlist sees them.
 */
package nils.slideshow5000;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;

import java.io.File;
import java.nio.file.Files;

import javax.vecmath.Vector3f;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowBitmapFactory;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class SlideshowTest
{
	@Test
	public void startShowsTheMenuAndATapTogglesIt()
	{
		Slideshow5000Activity activity = Robolectric.buildActivity(Slideshow5000Activity.class).setup().get();
		int[] buttons = { R.id.buyProButton, R.id.selectImagesButton, R.id.selectMusicButton, R.id.settingsButton, R.id.recordButton,
				R.id.liveWallpaperButton, R.id.whatsNewButton, R.id.aboutButton, R.id.photoFlightButton, R.id.delphynButton };
		for (int button : buttons)
			assertTrue(activity.findViewById(button).isShown());
		activity.findViewById(R.id.settingsButton).performClick();
		assertEquals(SettingsActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());

		// The GL view is the container's first child.
		View glView = ((android.view.ViewGroup)activity.findViewById(R.id.glContainer)).getChildAt(0);
		// The first tap hides the menu and the second shows it again.
		glView.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 10, 0));
		assertFalse(activity.findViewById(R.id.menu).isShown());
		glView.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 10, 0));
		assertTrue(activity.findViewById(R.id.menu).isShown());
	}

	@Test
	public void aPictureIsThrownAfterTheSpawnIntervalAndLandsOnTheTable() throws Exception
	{
		Host.Picture("DCIM/Trip/a.png", 400, 300);
		Host.Picture("DCIM/Trip/b.png", 300, 400);
		// A two-second interval, with shuffle off, so a is thrown first and then b.
		Host.Prefs().putInt("spwanIntervalPref", 2).putBoolean("shufflePref", false).commit();
		SlideShowRenderer renderer = Host.Launch();
		Host.DrawUntilThrown(renderer, 1);
		assertTrue(renderer.m_CurrentShowingFile.endsWith("Trip/a.png"));
		int frames = Host.DrawUntilThrown(renderer, 1);
		assertTrue(renderer.m_CurrentShowingFile.endsWith("Trip/b.png"));
		// Two seconds at 16 ms per frame means at least 125 frames between throws.
		assertTrue(frames * 16 >= 2000);

		Vector3f position = new Vector3f();
		renderer.m_PictureList.get(0).m_Model.GetPosition(position);
		// By the second throw, the first picture has had two seconds to fall; a y between 0 and 1
		// counts as on the table.
		assertTrue("on the table: " + position, position.y > 0 && position.y < 1);
	}

	@Test
	public void anUnreadablePictureIsToastedUnlessLoadErrorsAreIgnored() throws Exception
	{
		// Listed before a.png, so the failure shows before the first picture is thrown
		File bad = new File(Host.Picture("DCIM/Trip/a.png", 4, 4).getParentFile(), "0bad.jpg");
		// The .jpg file holds plain text, which no decoder reads as a picture.
		Files.write(bad.toPath(), "no picture".getBytes());
		Host.Prefs().putBoolean("shufflePref", false).commit();
		// As a device's decoder: no picture from data that isn't one
		ShadowBitmapFactory.setAllowInvalidImageData(false);
		SlideShowRenderer renderer = Host.Launch();
		Host.DrawUntilThrown(renderer, 1);
		// The toast names the bad file by its full path.
		assertTrue(ShadowToast.showedToast("Unable to load image '" + bad.getPath() + "'"));

		ShadowToast.reset();
		Host.Prefs().putBoolean("ignoreLoadErrors", true).commit();
		// Running the surface callbacks again makes the renderer start over with the new
		// preference, and this time the bad file raises no toast.
		Host.Start(renderer);
		Host.DrawUntilThrown(renderer, 1);
		assertEquals(0, ShadowToast.shownToastCount());
	}

	@Test
	public void cameraAngleAndPlaylistPositionSurviveARotation() throws Exception
	{
		for (String name : new String[] { "a", "b", "c" })
			Host.Picture("DCIM/Trip/" + name + ".png", 40, 30);
		Host.Prefs().putBoolean("shufflePref", false).commit();
		ActivityController<Slideshow5000Activity> controller = Robolectric.buildActivity(Slideshow5000Activity.class).setup();
		SlideShowRenderer renderer = (SlideShowRenderer)controller.get().GetRenderer();
		Host.Start(renderer);
		Host.DrawUntilThrown(renderer, 1);
		Host.Frame(renderer, 16);
		// After one throw and one more frame, the playlist's current id is 2, which makes c the
		// next file requested after restoring.
		assertEquals(2, renderer.m_PlayList.getCurrentFileId());
		renderer.m_CameraAngle = 1.5f;
		Bundle state = new Bundle();
		// State is saved before the activity is destroyed, then handed to a fresh activity.
		controller.saveInstanceState(state).pause().stop().destroy();

		SlideShowRenderer restored = (SlideShowRenderer)Robolectric.buildActivity(Slideshow5000Activity.class).setup(state).get().GetRenderer();
		Host.Start(restored);
		Host.Frame(restored, 16);
		assertTrue(restored.m_LastRequestedFileToLoad.endsWith("Trip/c.png"));
		// The camera angle comes back within 0.01.
		assertEquals(1.5f, restored.m_CameraAngle, 0.01f);
	}
}
