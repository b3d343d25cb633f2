/*
 * Changes three settings through SettingsActivity and checks that the next thrown pictures follow
 * them. Main is paused and stopped while the settings are open, then restarted and resumed.
 * Host.Start then runs the renderer's surface callbacks again before any drawing.
 */
package nils.slideshow5000;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.preference.CheckBoxPreference;
import android.preference.ListPreference;

import javax.vecmath.Vector3f;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import nils.com.slideshowtoolkit5000.SeekBarPreference;

@RunWith(RobolectricTestRunner.class)
public class SettingsTest
{
	@Test
	public void theSettingsChangeTheNextPictures() throws Exception
	{
		Host.Picture("DCIM/Trip/a.png", 400, 300);
		Host.Prefs().putBoolean("shufflePref", false).commit();
		ActivityController<Slideshow5000Activity> main = Robolectric.buildActivity(Slideshow5000Activity.class).setup();
		SlideShowRenderer renderer = (SlideShowRenderer)main.get().GetRenderer();
		Host.Start(renderer);

		main.get().findViewById(R.id.settingsButton).performClick();
		// Main is paused and stopped, as it is while another activity covers it.
		main.pause().stop();
		SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class, shadowOf(main.get()).getNextStartedActivity()).setup().get();
		((CheckBoxPreference)settings.findPreference("polaroidPref")).setChecked(true);
		((ListPreference)settings.findPreference("pictureSizePref")).setValue("2");
		((SeekBarPreference)settings.findPreference("spwanIntervalPref")).SetValue(1);
		settings.finish();
		// Back in the slideshow the GL thread makes its surface anew
		main.restart().resume();
		Host.Start(renderer);

		Host.DrawUntilThrown(renderer, 1);
		Vector3f size = new Vector3f(), center = new Vector3f();
		// The size comes from the model-space box of the first sub-model of the first thrown
		// picture.
		renderer.m_PictureList.get(0).m_Model.GetModelListReference()[0].GetModelSpaceAABB(size, center);
		// A large Polaroid: 20 * 0.7 wide, 12.7 / 10.4 as deep
		assertEquals(14f, size.x, 0.01f);
		// That depth is 14 × 12.7 / 10.4, about 17.1.
		assertEquals(14f * 12.7f / 10.4f, size.z, 0.01f);
		int frames = Host.DrawUntilThrown(renderer, 1);
		// With a one-second interval, the next throw takes 63 to 124 frames of 16 ms, that is from
		// 1000 ms up to under 2000 ms.
		assertTrue(frames * 16 >= 1000 && frames * 16 < 2000);
	}
}
