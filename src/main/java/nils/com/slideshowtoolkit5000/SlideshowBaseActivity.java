/*
 * Hosts the slideshow's GL view with the menu over it and sends the activity lifecycle on to the
 * view and its renderer. It shows an ad banner in the free edition and plays the saved song list
 * while in the foreground. Results from album selection (request 1) and song selection (request 4)
 * refresh the playlist or restart the music. Methods that may be called from the GL thread, such
 * as ToggleMenu and RequestToast, post their work to the UI thread.
 */
package nils.com.slideshowtoolkit5000;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.google.android.gms.ads.AdView;

import java.io.IOException;
import java.util.ArrayList;

/**
 * Shows the slideshow's GL view with the menu over it, hands the lifecycle on to the view and its
 * renderer, and plays the chosen songs while it is in the foreground.
 */
public abstract class SlideshowBaseActivity extends Activity
{
	protected OpenGLView m_GLView;
	protected View m_Menu;
	protected MediaPlayer m_MediaPlayer;
	protected ArrayList<String> m_Songs;

	protected abstract OpenGLView CreateOpenGLView(Context context, SlideshowBaseActivity activity);

	protected abstract String GetGooglePlaySearchStringForProVersion();

	protected abstract String getAdUnitID();

	public abstract String GetAppName();

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main);
		m_GLView = CreateOpenGLView(this, this);
		((ViewGroup)findViewById(R.id.glContainer)).addView(m_GLView, 0);
		m_Menu = findViewById(R.id.menu);
		if (((SlideShowBaseApplication)getApplication()).m_bIsFree)
		{
			AdView banner = new AdView(this);
			banner.setAdUnitId(getAdUnitID());
			((ViewGroup)findViewById(R.id.menuButtons)).addView(banner, 0);
		}
		// The result is not needed here: on a grant, onRequestPermissionsResult refreshes the
		// renderer's playlist.
		SlideShowBaseApplication.AskReadPermission(this, Manifest.permission.READ_MEDIA_IMAGES);
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults)
	{
		if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED)
			GetRenderer().RefreshPlayList();
	}

	public BaseRenderer GetRenderer()
	{
		return m_GLView.GetRenderer();
	}

	@Override
	protected void onPause()
	{
		super.onPause();
		// A GLSurfaceView has to be paused and resumed along with its activity.
		m_GLView.onPause();
		if (m_MediaPlayer != null)
			m_MediaPlayer.pause();
	}

	@Override
	protected void onResume()
	{
		super.onResume();
		m_GLView.onResume();
		// A paused player is resumed only when sound is still on. Otherwise StartMusic rebuilds
		// from the song list, e.g. with sound switched off while paused, it releases the player
		// and plays nothing.
		if (m_MediaPlayer != null && IsSoundOn())
			m_MediaPlayer.start();
		else
			StartMusic();
	}

	@Override
	protected void onSaveInstanceState(Bundle outState)
	{
		super.onSaveInstanceState(outState);
		GetRenderer().onSaveInstanceState(outState);
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState)
	{
		super.onRestoreInstanceState(savedInstanceState);
		GetRenderer().onRestoreInstanceState(savedInstanceState);
	}

	@Override
	protected void onDestroy()
	{
		// Releases the player before the renderer closes its assets.
		StopMusic();
		GetRenderer().CloseAllNonOpenglAssets();
		super.onDestroy();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);
		// A cancelled selection changes nothing.
		if (resultCode != RESULT_OK)
			return;
		// 1: album selection, 4: song selection
		if (requestCode == 1)
			GetRenderer().RefreshPlayList();
		if (requestCode == 4)
			StartMusic();
	}

	public void ToggleMenu()
	{
		// Posted to the UI thread because callers may be on the GL thread.
		runOnUiThread(() -> m_Menu.setVisibility(m_Menu.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE));
	}

	public void RequestToast(final String text)
	{
		runOnUiThread(() -> Toast.makeText(this, text, Toast.LENGTH_SHORT).show());
	}

	public void RequestToastLong(final String text)
	{
		runOnUiThread(() -> Toast.makeText(this, text, Toast.LENGTH_LONG).show());
	}

	public void BuyPro()
	{
		StartStoreActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(GetGooglePlaySearchStringForProVersion())));
	}

	public void BuyVisualisator5000()
	{
		StartStoreActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://search?q=pname:example.visualisator5000")));
	}

	// Opens a market: link, or says so when the device has no app for it
	protected void StartStoreActivity(Intent marketLaunch)
	{
		try
		{
			// startActivity throws ActivityNotFoundException when no installed app handles the
			// link.
			startActivity(marketLaunch);
		}
		catch (ActivityNotFoundException e)
		{
			Log.e("SlideshowBaseActivity", "No app for " + marketLaunch.getDataString());
			RequestToast("Your device has no app store to open this link.");
		}
	}

	public void ShowWhatsNewDialog()
	{
		new AlertDialog.Builder(this).setTitle(GetAppName()).setMessage(R.string.whats_new).setPositiveButton("Close", null).show();
	}

	// Called by the record button of the menu: starts recording, or stops it, on the GL thread
	public void OnRecordButtonClicked(View view)
	{
		final BaseRenderer renderer = GetRenderer();
		// Both the check and the call run on the GL thread, which the recorder needs because it
		// must start with the renderer's context current.
		m_GLView.queueEvent(() -> {
			if (renderer.m_bRecordToMovie)
				renderer.StopRecording();
			else
				renderer.StartRecording();
		});
	}

	protected boolean IsSoundOn()
	{
		// Off unless the preference has been set.
		return PreferenceManager.getDefaultSharedPreferences(this).getBoolean("soundPref", false);
	}

	// Plays the chosen songs from the first, when sound is on
	protected void StartMusic()
	{
		StopMusic();
		// Reloaded on each start, so changes saved by the song selection screen take effect.
		m_Songs = SlideShowBaseApplication.LoadList(this, "songList");
		if (IsSoundOn() && !m_Songs.isEmpty())
			PlaySong(0);
	}

	protected void PlaySong(final int index)
	{
		// Also releases the player that just finished when called from the completion listener.
		StopMusic();
		m_MediaPlayer = new MediaPlayer();
		try
		{
			m_MediaPlayer.setDataSource(m_Songs.get(index));
			// Prepares synchronously on the calling thread; an unreadable file ends the music
			// rather than skipping to the next song.
			m_MediaPlayer.prepare();
		}
		catch (IOException e)
		{
			Log.e("SlideshowBaseActivity", "Unable to play " + m_Songs.get(index), e);
			StopMusic();
			return;
		}
		// The next song when this one is over, from the first again after the last
		m_MediaPlayer.setOnCompletionListener(player -> PlaySong((index + 1) % m_Songs.size()));
		m_MediaPlayer.start();
	}

	protected void StopMusic()
	{
		if (m_MediaPlayer != null)
		{
			// Setting it to null marks that there is no player, so onPause and onResume skip it.
			m_MediaPlayer.release();
			m_MediaPlayer = null;
		}
	}
}
