/*
 * Runs the app or the wallpaper for a fixed wall-clock time and prints what happens instead of
 * asserting anything. Prepare copies the files from the directory named by the pictures property
 * into an album on emulated storage, and optionally sets the spawn interval. Run then draws 16 ms
 * frames. It logs each newly thrown picture, each thrown picture once it stops moving, and each
 * toast.
 */
package nils.slideshow5000;

import android.os.Environment;

import java.io.File;
import java.nio.file.Files;
import java.util.HashMap;

import javax.vecmath.Vector3f;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowBitmapFactory;
import org.robolectric.shadows.ShadowToast;

import nils.livewallpaperbase.newer.GLWallpaperService;

/**
 * Starts the app (or the wallpaper) under Robolectric: not a test, run by the README's commands.
 * -Dpictures=DIR, -Dseconds (20), -Dinterval (the spawn interval preference, seconds).
 */
@RunWith(RobolectricTestRunner.class)
public class RunSlideshow
{
	@Test
	public void app() throws Exception
	{
		Prepare();
		Run(Host.Launch());
	}

	@Test
	public void wallpaper() throws Exception
	{
		Prepare();
		GLWallpaperService.GLEngine engine = Host.StartWallpaper();
		Run((SlideShowRenderer)engine.GetRenderer());
		engine.onDestroy();
	}

	private void Prepare() throws Exception
	{
		ShadowBitmapFactory.setAllowInvalidImageData(false); // a device's decoder refuses data that is no picture
		File album = new File(Environment.getExternalStorageDirectory(), "Pictures/Album");
		album.mkdirs();
		// listFiles returns null when the path is not a readable directory, so the loop falls back
		// to an empty array. The default "." is the working directory.
		File[] pictures = new File(System.getProperty("pictures", ".")).listFiles();
		for (File picture : pictures == null ? new File[0] : pictures)
			if (picture.isFile())
				Files.copy(picture.toPath(), new File(album, picture.getName()).toPath());
		if (System.getProperty("interval") != null)
			Host.Prefs().putInt("spwanIntervalPref", Integer.parseInt(System.getProperty("interval"))).commit();
	}

	private void Run(SlideShowRenderer renderer) throws Exception
	{
		HashMap<PictureListEntry, Vector3f> lastPositions = new HashMap<PictureListEntry, Vector3f>();
		HashMap<PictureListEntry, String> moving = new HashMap<PictureListEntry, String>();
		PictureListEntry newest = null;
		int pictures = 0, toasts = 0;
		// The seconds property defaults to 20; multiplying by 1000 gives the end time in
		// milliseconds.
		long end = System.currentTimeMillis() + 1000 * Long.getLong("seconds", 20);
		while (System.currentTimeMillis() < end)
		{
			Thread.sleep(16);
			Host.Frame(renderer, 16);
			int count = renderer.m_PictureList.size();
			// A new last entry in the list means a picture was just thrown, and
			// m_CurrentShowingFile names it at that moment.
			if (count > 0 && renderer.m_PictureList.get(count - 1) != newest)
			{
				newest = renderer.m_PictureList.get(count - 1);
				moving.put(newest, new File(renderer.m_CurrentShowingFile).getName());
				System.out.println("thrown: " + moving.get(newest) + " (picture " + ++pictures + ")");
			}
			for (PictureListEntry entry : renderer.m_PictureList)
			{
				Vector3f position = new Vector3f();
				entry.m_Model.GetPosition(position);
				Vector3f last = lastPositions.put(entry, position);
				// A picture counts as at rest once its m_TimeShown exceeds 0.5 and it moved less
				// than 1e-4 since the last frame. Removing it from the moving map reports it only
				// once.
				if (last != null && entry.m_TimeShown > 0.5 && new Vector3f(position.x - last.x, position.y - last.y, position.z - last.z).length() < 1e-4 && moving.containsKey(entry))
					System.out.println(moving.remove(entry) + " came to rest at " + position + (position.y > 0 && position.y < 1 ? ", on the table" : ", off the table"));
			}
			// The counter catches up with the shadow's count, but only the latest text is
			// readable, so several toasts in one frame print the same text.
			for (; toasts < ShadowToast.shownToastCount(); toasts++)
				System.out.println("toast: " + ShadowToast.getTextOfLatestToast());
		}
		System.out.println(pictures + " pictures thrown");
	}
}
