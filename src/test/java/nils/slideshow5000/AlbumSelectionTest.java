/*
 * Checks that albums on storage are listed for selection and that picking one redirects the
 * running slideshow. Pictures are written to DCIM and Pictures folders, and shuffle is turned off
 * so the order is fixed. The main activity's renderer is started and drawn until a picture is
 * thrown. The selection activity is then built from the intent that main started, and its result
 * is handed back to main.
 */
package nils.slideshow5000;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import java.util.Arrays;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import nils.com.slideshowtoolkit5000.AlbumSelectionActivity;

@RunWith(RobolectricTestRunner.class)
public class AlbumSelectionTest
{
	@Before
	public void SetUp()
	{
		// Granted in the shadow application before each test.
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_MEDIA_IMAGES);
	}

	@Test
	public void theChosenAlbumIsWhatTheSlideshowShowsNext() throws Exception
	{
		Host.Picture("DCIM/Holiday/h.png", 40, 30);
		Host.Picture("Pictures/Party/p1.png", 40, 30);
		Host.Picture("Pictures/Party/p2.jpg", 40, 30);
		Host.Prefs().putBoolean("shufflePref", false).commit();
		Slideshow5000Activity main = Robolectric.buildActivity(Slideshow5000Activity.class).setup().get();
		SlideShowRenderer renderer = (SlideShowRenderer)main.GetRenderer();
		Host.Start(renderer);
		// With shuffle off, the Holiday album's single picture is thrown first.
		Host.DrawUntilThrown(renderer, 1);
		assertTrue(renderer.m_CurrentShowingFile.endsWith("Holiday/h.png"));
		// The next picture is being loaded while the albums are chosen
		Host.Frame(renderer, 16);

		main.findViewById(R.id.selectImagesButton).performClick();
		Intent intent = shadowOf(main).getNextStartedActivity();
		AlbumSelectionActivity selection = Robolectric.buildActivity(AlbumSelectionActivity.class, intent).setup().get();
		ListView list = selection.findViewById(R.id.selectionList);
		// Each row shows the folder name and its picture count: one for Holiday, two for Party.
		assertEquals(Arrays.asList("Holiday (1)", "Party (2)"), Arrays.asList(list.getItemAtPosition(0), list.getItemAtPosition(1)));
		// Only the Party row, at index 1, is checked.
		list.setItemChecked(1, true);
		selection.OnOkClicked(null);
		assertEquals(Activity.RESULT_OK, shadowOf(selection).getResultCode());

		// Hands the result back to main as the system would, so the playlist switches to Party.
		shadowOf(main).receiveResult(intent, Activity.RESULT_OK, null);
		Host.DrawUntilThrown(renderer, 1);
		// Both Party pictures follow in name order, p1 and then p2.
		assertTrue(renderer.m_CurrentShowingFile.endsWith("Party/p1.png"));
		Host.DrawUntilThrown(renderer, 1);
		assertTrue(renderer.m_CurrentShowingFile.endsWith("Party/p2.jpg"));
	}

	@Test
	public void withNoAlbumsItSaysSo()
	{
		// No pictures are written in this test, so there are no albums to list.
		AlbumSelectionActivity selection = Robolectric.buildActivity(AlbumSelectionActivity.class).setup().get();
		TextView empty = selection.findViewById(R.id.emptyText);
		assertEquals(View.VISIBLE, empty.getVisibility());
		assertEquals(selection.getString(R.string.no_albums), empty.getText().toString());
	}
}
