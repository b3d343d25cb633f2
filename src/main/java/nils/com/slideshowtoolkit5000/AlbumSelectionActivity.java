/*
 * Shows a checklist of the folders on external storage that directly hold pictures, each labelled
 * with its name and picture count, and saves the checked folder paths as the playlist when OK is
 * pressed. onCreate asks for the read permission and fills the list either at once or from
 * onRequestPermissionsResult once access is granted. FillList builds the rows through FindItems
 * and ticks those found in GetChosen. OnOkClicked passes the ticked rows to SaveChosen. Subclasses
 * can replace FindItems, GetPermission, GetEmptyMessage, GetChosen and SaveChosen to list other
 * files with the same screen.
 */
package nils.com.slideshowtoolkit5000;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Environment;
import android.util.SparseBooleanArray;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import java.io.File;
import java.util.ArrayList;
import java.util.Map;
import java.util.TreeMap;

/**
 * Lists the albums (the folders that directly hold pictures) to check; OK keeps the checked ones
 * as the slideshow's playlist.
 */
public class AlbumSelectionActivity extends Activity
{
	protected ListView m_List;
	/**
	 * Parallel to the adapter's labels: row i of the list stands for m_Paths.get(i), which
	 * FillList and OnOkClicked both rely on.
	 */
	protected ArrayList<String> m_Paths = new ArrayList<String>();

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.selection);
		m_List = (ListView)findViewById(R.id.selectionList);
		m_List.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
		TextView emptyText = (TextView)findViewById(R.id.emptyText);
		emptyText.setText(GetEmptyMessage());
		m_List.setEmptyView(emptyText);
		// True when access is already granted, so the list fills now; otherwise a request is made
		// and the list fills in onRequestPermissionsResult.
		if (SlideShowBaseApplication.AskReadPermission(this, GetPermission()))
			FillList();
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults)
	{
		// Only one permission is requested, so only the first result matters; on denial the list
		// stays empty and the empty view shows.
		if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED)
			FillList();
	}

	protected void FillList()
	{
		ArrayList<String> labels = new ArrayList<String>();
		// Cleared so that a second fill does not append after old paths and shift them out of step
		// with the new labels.
		m_Paths.clear();
		FindItems(m_Paths, labels);
		m_List.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_multiple_choice, labels));
		// Rows whose path is in the saved choice start ticked, e.g. saved {/a, /c} and found {/a,
		// /b} tick only /a; a saved path that is no longer found has no row, so pressing OK drops
		// it.
		ArrayList<String> chosen = GetChosen();
		for (int i = 0; i < m_Paths.size(); i++)
			m_List.setItemChecked(i, chosen.contains(m_Paths.get(i)));
	}

	// The folders on the storage that directly hold pictures, with their names and picture counts
	protected void FindItems(ArrayList<String> paths, ArrayList<String> labels)
	{
		ArrayList<File> files = new ArrayList<File>();
		SlideShowBaseApplication.FindFiles(Environment.getExternalStorageDirectory(), SlideShowBaseApplication.PICTURE_ENDINGS, true, files);
		// The TreeMap sorts the albums by folder path, and merge counts the pictures per parent
		// folder, e.g. /DCIM/x.jpg and /DCIM/y.png give "/DCIM" → 2, labelled "DCIM (2)".
		TreeMap<String, Integer> albums = new TreeMap<String, Integer>();
		for (File file : files)
			albums.merge(file.getParent(), 1, Integer::sum);
		for (Map.Entry<String, Integer> album : albums.entrySet())
		{
			paths.add(album.getKey());
			labels.add(new File(album.getKey()).getName() + " (" + album.getValue() + ")");
		}
	}

	protected String GetPermission()
	{
		return Manifest.permission.READ_MEDIA_IMAGES;
	}

	protected int GetEmptyMessage()
	{
		return R.string.no_albums;
	}

	protected ArrayList<String> GetChosen()
	{
		return ((SlideShowBaseApplication)getApplication()).m_PlayList;
	}

	protected void SaveChosen(ArrayList<String> chosen)
	{
		SlideShowBaseApplication application = (SlideShowBaseApplication)getApplication();
		// Replaces the list and writes it to the preferences, so a process started later reads the
		// same choice.
		application.m_PlayList = chosen;
		application.SavePlayList();
	}

	// Called by the OK button
	public void OnOkClicked(View view)
	{
		ArrayList<String> chosen = new ArrayList<String>();
		SparseBooleanArray checked = m_List.getCheckedItemPositions();
		for (int i = 0; i < m_Paths.size(); i++)
		{
			// getCheckedItemPositions returns false for rows that were never ticked, so only
			// ticked rows are kept, in list order.
			if (checked.get(i))
				chosen.add(m_Paths.get(i));
		}
		SaveChosen(chosen);
		// RESULT_OK is what makes the calling activity's onActivityResult act on the new choice.
		setResult(RESULT_OK);
		finish();
	}
}
