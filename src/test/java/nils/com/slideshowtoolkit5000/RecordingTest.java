/*
 * Drives the record button from start to finish. An AVC encoder is registered with Robolectric's
 * MediaCodec shadow and the app is launched through Host.Launch. One click starts recording and a
 * second click stops it. Because the click acts on the GL thread, the test polls the renderer's
 * flag, advances frames with Host.Frame, and then checks the recording time and the toast naming
 * the saved file.
 */
package nils.com.slideshowtoolkit5000;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.media.MediaFormat;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaCodec;
import org.robolectric.shadows.ShadowToast;

import nils.slideshow5000.Host;
import nils.slideshow5000.R;

@RunWith(RobolectricTestRunner.class)
public class RecordingTest
{
	@Test
	public void theRecordButtonRecordsTheFramesToAMovie() throws Exception
	{
		// The codec copies its input to its output unchanged, so encoding produces bytes without a
		// real encoder.
		ShadowMediaCodec.addEncoder(MediaFormat.MIMETYPE_VIDEO_AVC, new ShadowMediaCodec.CodecConfig(1024, 1024, (in, out) -> out.put(in)));
		BaseRenderer renderer = Host.Launch();
		SlideshowBaseActivity activity = renderer.m_MainActivity;
		activity.findViewById(R.id.recordButton).performClick();
		// The press runs on the GL thread
		for (int i = 0; i < 500 && !renderer.m_bRecordToMovie; i++)
			Thread.sleep(10);
		assertTrue(GameRecorder.getInstance().isRecording());
		for (int frame = 0; frame < 10; frame++)
			Host.Frame(renderer, 20);
		// Ten frames of 20 ms each add up to 0.2 seconds.
		assertEquals(0.2, renderer.m_RecordingTime, 0.001);

		activity.findViewById(R.id.recordButton).performClick();
		// The toast is posted to the main looper, so the loop idles it between waits of up to 500
		// × 10 ms.
		for (int i = 0; i < 500 && ShadowToast.shownToastCount() == 0; i++)
		{
			Thread.sleep(10);
			ShadowLooper.idleMainLooper();
		}
		assertFalse(GameRecorder.getInstance().isRecording());
		String toast = ShadowToast.getTextOfLatestToast();
		assertTrue(toast, toast.startsWith("Movie saved to ") && toast.endsWith(".mp4"));
		// The rest of the toast after its prefix is the movie's path, and that file must exist.
		assertTrue(new File(toast.substring("Movie saved to ".length())).exists());
	}
}
