/*
 * Checks how picture files become GPU-ready bitmaps and textures under Robolectric. Host.Picture
 * first writes a picture to emulated external storage. The first test decodes it directly with
 * TextureLoader.LoadOpenGLReadyBitmap. The second queues it through a PicturePlaylist, whose
 * preloader thread decodes it in the background. That thread must be started before any load is
 * requested and stopped at the end, and the test polls isImageLoaded because the decode runs on a
 * real thread.
 */
package nils.com.slideshowtoolkit5000;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.net.Uri;

import java.io.File;
import java.util.ArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBitmapFactory;

import nils.engine5000.Texture;
import nils.slideshow5000.Host;

@RunWith(RobolectricTestRunner.class)
public class PictureLoadingTest
{
	/**
	 * Used both as the context and as the trailing argument of the loader and playlist calls.
	 */
	SlideShowBaseApplication m_Application = (SlideShowBaseApplication)RuntimeEnvironment.getApplication();

	@Test
	public void picturesAreScaledToFitTheScreenAndTheGpu() throws Exception
	{
		File file = Host.Picture("DCIM/Wide/w.png", 1000, 500);
		// With 200 as the limit, the 1000×500 picture comes back as 200×100, keeping its 2:1
		// ratio, in the 16-bit RGB_565 format.
		Bitmap bitmap = TextureLoader.LoadOpenGLReadyBitmap(file.getPath(), null, true, m_Application, 300, 300, 200, false);
		assertEquals(200, bitmap.getWidth());
		assertEquals(100, bitmap.getHeight());
		assertEquals(Bitmap.Config.RGB_565, bitmap.getConfig());
		// A custom background: through the ContentResolver, power-of-two sides
		bitmap = TextureLoader.LoadOpenGLReadyBitmap(null, Uri.fromFile(file), false, m_Application, 300, 300, 4096, true);
		// Through the URI path with the power-of-two flag set, the sides become powers of two
		// (256×128, still 2:1) and the format has alpha.
		assertEquals(256, bitmap.getWidth());
		assertEquals(128, bitmap.getHeight());
		assertEquals(Bitmap.Config.ARGB_8888, bitmap.getConfig());
		// With invalid data refused, the shadow decoder yields nothing for an unreadable URI, so
		// the loader returns null instead of a blank bitmap.
		ShadowBitmapFactory.setAllowInvalidImageData(false);
		assertNull(TextureLoader.LoadOpenGLReadyBitmap(null, Uri.parse("none"), false, m_Application, 300, 300, 4096, true));
	}

	@Test
	public void aPolaroidPlaylistGivesCentredSquaresThenTheSpecialSlides() throws Exception
	{
		File file = Host.Picture("DCIM/Wide/w.png", 1000, 500);
		PicturePlaylist playList = PicturePlaylist.CreateFromCategorisedPlayList(m_Application, new ArrayList<String>(), false, true, true, m_Application);
		playList.SetupScreenDependentProperties(1080, 1920, 4096);
		playList.StartPreloaderThread();
		assertEquals(file.getPath(), playList.RequestBackgroundLoadNextImage(m_Application));
		// Waits at most 1000 × 5 ms, about five seconds.
		for (int i = 0; i < 1000 && !playList.isImageLoaded(); i++)
			Thread.sleep(5);
		Texture texture = playList.GetNextLoadedImage();
		// The 1000×500 picture is cut to a 500×500 square, the size of its shorter side.
		assertEquals(500, texture.m_Width);
		assertEquals(500, texture.m_Height);
		// After the picture, the special slides come by name, and then the list wraps back to the
		// picture.
		assertEquals("buypro", playList.RequestBackgroundLoadNextImage(m_Application));
		assertEquals("visualisator", playList.RequestBackgroundLoadNextImage(m_Application));
		assertTrue(playList.RequestBackgroundLoadNextImage(m_Application).endsWith("w.png"));
		playList.StopPreloaderThread();
	}
}
