/*
 * Robolectric tests of music playback in the main activity. Setup creates two empty song files,
 * registers each with the shadow media player as 1000 ms long, then drives the real selection
 * flow: it clicks the music button, starts the selection activity from the captured intent, checks
 * both entries, confirms and hands the OK result back. Each test then sets or leaves the sound
 * preference and cycles pause and resume.
 */
package nils.com.slideshowtoolkit5000;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.os.Environment;
import android.widget.ListView;

import java.io.File;
import java.util.concurrent.TimeUnit;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import nils.slideshow5000.Host;
import nils.slideshow5000.Slideshow5000Activity;

@RunWith(RobolectricTestRunner.class)
public class MusicTest
{
	ActivityController<Slideshow5000Activity> m_Controller;
	Slideshow5000Activity m_Main;
	String[] m_Songs = new String[2];

	@Before
	public void ChooseTwoSongs() throws Exception
	{
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_MEDIA_AUDIO);
		File music = new File(Environment.getExternalStorageDirectory(), "Music");
		music.mkdirs();
		for (int song = 0; song < 2; song++)
		{
			m_Songs[song] = new File(music, song == 0 ? "one.mp3" : "two.ogg").getPath();
			new File(m_Songs[song]).createNewFile();
			// MediaInfo(1000, 0) gives a 1000 ms duration and no preparation delay, so playback
			// can start at once and completes after one second.
			ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(m_Songs[song]), new ShadowMediaPlayer.MediaInfo(1000, 0));
		}
		m_Controller = Robolectric.buildActivity(Slideshow5000Activity.class).setup();
		m_Main = m_Controller.get();
		m_Main.findViewById(nils.slideshow5000.R.id.selectMusicButton).performClick();
		Intent intent = shadowOf(m_Main).getNextStartedActivity();
		SongSelectionActivity selection = Robolectric.buildActivity(SongSelectionActivity.class, intent).setup().get();
		ListView list = selection.findViewById(R.id.selectionList);
		assertEquals(2, list.getCount());
		list.setItemChecked(0, true);
		list.setItemChecked(1, true);
		selection.OnOkClicked(null);
		assertEquals(Activity.RESULT_OK, shadowOf(selection).getResultCode());
		// The main activity receives the result for the intent it started, as if returning from
		// the selection screen.
		shadowOf(m_Main).receiveResult(intent, Activity.RESULT_OK, null);
	}

	@Test
	public void withSoundOnTheSongsPlayOneAfterAnother()
	{
		Host.Prefs().putBoolean("soundPref", true).commit();
		// Pausing and resuming lets the activity act on the changed preference.
		m_Controller.pause().resume();
		assertTrue(m_Main.m_MediaPlayer.isPlaying());
		assertTrue(shadowOf(m_Main.m_MediaPlayer).getDataSource().equals(DataSource.toDataSource(m_Songs[0])));
		// 1100 ms passes the first song's 1000 ms end, so completion should have moved playback on
		// to the second file.
		ShadowLooper.idleMainLooper(1100, TimeUnit.MILLISECONDS);
		assertTrue(m_Main.m_MediaPlayer.isPlaying());
		assertTrue(shadowOf(m_Main.m_MediaPlayer).getDataSource().equals(DataSource.toDataSource(m_Songs[1])));
	}

	@Test
	public void withSoundOffNothingPlays()
	{
		m_Controller.pause().resume();
		// With the sound preference never set, resuming creates no media player at all.
		assertNull(m_Main.m_MediaPlayer);
	}
}
