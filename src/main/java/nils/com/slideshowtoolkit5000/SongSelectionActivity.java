/*
 * Reuses the album selection screen for songs. Each song file on the storage becomes its own row,
 * labelled by file name, and it asks for the audio permission instead. The choice is read from and
 * saved to the "songList" preference.
 */
package nils.com.slideshowtoolkit5000;

import android.Manifest;
import android.os.Environment;

import java.io.File;
import java.util.ArrayList;

/**
 * Lists the songs on the storage to check; OK keeps the checked ones for the slideshow's music.
 */
public class SongSelectionActivity extends AlbumSelectionActivity
{
	public static final String[] SONG_ENDINGS = { ".mp3", ".ogg", ".m4a", ".wav" };

	@Override
	protected void FindItems(ArrayList<String> paths, ArrayList<String> labels)
	{
		ArrayList<File> files = new ArrayList<File>();
		// Searches the whole storage; files come sorted by name within each folder.
		SlideShowBaseApplication.FindFiles(Environment.getExternalStorageDirectory(), SONG_ENDINGS, true, files);
		for (File file : files)
		{
			paths.add(file.getPath());
			labels.add(file.getName());
		}
	}

	@Override
	protected String GetPermission()
	{
		return Manifest.permission.READ_MEDIA_AUDIO;
	}

	@Override
	protected int GetEmptyMessage()
	{
		return R.string.no_songs;
	}

	@Override
	protected ArrayList<String> GetChosen()
	{
		// Read from the preferences on each fill, so the last saved choice is ticked.
		return SlideShowBaseApplication.LoadList(this, "songList");
	}

	@Override
	protected void SaveChosen(ArrayList<String> chosen)
	{
		SlideShowBaseApplication.SaveList(this, "songList", chosen);
	}
}
