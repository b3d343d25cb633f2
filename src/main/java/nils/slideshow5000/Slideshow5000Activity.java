package nils.slideshow5000;

import android.app.AlertDialog;
import android.app.WallpaperManager;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;
import android.view.View;
import android.widget.Toast;

import nils.com.slideshowtoolkit5000.AlbumSelectionActivity;
import nils.com.slideshowtoolkit5000.OpenGLView;
import nils.com.slideshowtoolkit5000.SlideshowBaseActivity;
import nils.com.slideshowtoolkit5000.SongSelectionActivity;

/**
 * Main menu activity. Each button handler is bound by name from the layout, so renaming a handler
 * breaks its button.
 */
public class Slideshow5000Activity extends SlideshowBaseActivity 
{		
    private static final String TAG = "Slideshow5000";
        
    static final String m_ActivityName = "Slideshow5000";

    /**
     * The request code comes back with the result, which lets the caller tell the settings result
     * apart.
     */
    protected void StartSettingsActivity(int requestCode)   {
    	Intent myIntent = new Intent(this, SettingsActivity.class);
		//this is an intent call that calls another intent and waits for its result.
		//the requestcode is just some magic number that is used to identify the caller that calls this.
    	startActivityForResult(myIntent, requestCode);
    }
    
    protected void StartAboutActivity(int requestCode)
    {
    	Intent myIntent = new Intent(this, AboutActivity.class);
		//this is an intent call that calls another intent and waits for its result.
		//the requestcode is just some magic number that is used to identify the caller that calls this.
    	startActivityForResult(myIntent, requestCode);
    }
        
    
    public String GetAppName()
    { return m_ActivityName; }
    
    
    
    
	protected OpenGLView CreateOpenGLView(Context context, SlideshowBaseActivity activity)
	{
    	return new SlideShowOpenGLView(context, activity);    	
	}
    
	
	
	
	//
	//Analytics
	//////////////////////////
	public static final String MY_AD_UNIT_ID = "ca-app-pub-0000000000000000/0000000000";	
	public static final String MY_ANALYTICS_ID = "UA-00000000-0";
	
	public String GetAnalyticsID()
	{
		return MY_ANALYTICS_ID;
	}
	//////////////////////////
	
	protected String GetGooglePlaySearchStringForProVersion()
	{
		return "market://search?q=pname:example.slideshow5000_pro";
	}
    
	
	
	
	//Button functions of menu
	////////////////
	//called by button of menu
	public void OnBuyProMenuButtonClicked(View view) 
	{
		BuyPro();
	}
	
    //called by button of menu
	public void OnSelectImagesMenuButtonClicked(View view)
	{
		//call the select picture activity
    	Intent myIntent = new Intent(this, AlbumSelectionActivity.class);
		//this is an intent call that calls another intent and waits for its result.
		//the requestcode is just some magic number that is used to identify the caller that calls this.
		startActivityForResult(myIntent, 1);
	}
    
	//called by button of menu
	public void OnSelectMusicClicked(View view)
	{
		//call the select music activity
    	Intent myIntent = new Intent(this, SongSelectionActivity.class);
		//this is an intent call that calls another intent and waits for its result.
		//the requestcode is just some magic number that is used to identify the caller that calls this.
		startActivityForResult(myIntent, 4);	
	}
    
    //Called by button of main menu
	public void OnSettingsMenuButtonClicked(View view)
    {		
		StartSettingsActivity(2);
    }
	
	//Called by button of main menu
	public void OnAboutMenuButtonClicked(View view)
    {
		StartAboutActivity(3);				
    }
    
    //Called by button of main menu
	public void OnLiveWallpaperMenuButtonClicked(View view)
	{    	
		// The toast is shown before the chooser is tried, so it also appears when the chooser is
		// missing.
		Toast toast = Toast.makeText(this,
				   "Choose '" + GetAppName() + "' from the list to start the Live Wallpaper.",
				   Toast.LENGTH_LONG);
		toast.show();

		try
		{
			Intent intent = new Intent();
			intent.setAction(WallpaperManager.ACTION_LIVE_WALLPAPER_CHOOSER);
			startActivity(intent);
		}
		catch(ActivityNotFoundException e)
		{
			Log.e(TAG, "Live wallpaper chooser not supported");			
			new AlertDialog.Builder(this)
					.setIcon(android.R.drawable.ic_dialog_alert)
					.setTitle(GetAppName() + "ERROR")
					.setMessage("Your device does not support live wallpaper picking!")
					.setPositiveButton("Close", null)
					.show();
		}
	}
		
	//Called by button of main menu
	public void OnWhatsNewMenuButtonClicked(View view)
	{
		ShowWhatsNewDialog();
	}
	
	
	
	////////////
	//MAIN MENU ITEMS
	public void onPhotoFlightSlideshowClicked(View view)
	{
		Intent marketLaunch = new Intent(Intent.ACTION_VIEW);		
		marketLaunch.setData(Uri.parse("market://search?q=pname:example.slideshow.photoflightslideshow_pro"));
		StartStoreActivity(marketLaunch);
	}	
	
	public void onDelphynClicked(View view)
	{
		Intent marketLaunch = new Intent(Intent.ACTION_VIEW);		
		marketLaunch.setData(Uri.parse("market://search?q=pname:example.games.delphyn"));
		StartStoreActivity(marketLaunch);
	}
	
	
	
	@Override
	protected String getAdUnitID()
	{
		return MY_AD_UNIT_ID;
	}
	////////////

}
