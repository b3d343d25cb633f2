package nils.com.slideshowtoolkit5000;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.preference.PreferenceManager;
import android.text.TextUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Locale;

public class SlideShowBaseApplication extends Application
{
	public static final String[] PICTURE_ENDINGS = { ".jpg", ".jpeg", ".png" };

	/**
	 * The chosen albums as folder paths; empty means every album. Kept in the default
	 * SharedPreferences, so a new process (the wallpaper) has it too.
	 */
	public ArrayList<String> m_PlayList = new ArrayList<String>();

	// This build is the free edition.
	public boolean m_bIsFree = true;

	@Override
	public void onCreate()
	{
		super.onCreate();
		m_PlayList = LoadList(this, "playList");
	}

	public void SavePlayList()
	{
		SaveList(this, "playList", m_PlayList);
	}

	public static ArrayList<String> LoadList(Context context, String key)
	{
		ArrayList<String> list = new ArrayList<String>();
		for (String item : PreferenceManager.getDefaultSharedPreferences(context).getString(key, "").split("\n"))
		{
			if (!item.isEmpty())
				list.add(item);
		}
		return list;
	}

	public static void SaveList(Context context, String key, ArrayList<String> list)
	{
		PreferenceManager.getDefaultSharedPreferences(context).edit().putString(key, TextUtils.join("\n", list)).apply();
	}

	/**
	 * Adds the files in dir whose names end with one of the endings, sorted by name, and those of
	 * its subfolders when bRecursive is set.
	 */
	public static void FindFiles(File dir, String[] endings, boolean bRecursive, ArrayList<File> out)
	{
		File[] files = dir.listFiles();
		if (files == null)
			return;
		Arrays.sort(files);
		for (File file : files)
		{
			if (file.isDirectory())
			{
				if (bRecursive)
					FindFiles(file, endings, true, out);
				continue;
			}
			for (String ending : endings)
			{
				if (file.getName().toLowerCase(Locale.ROOT).endsWith(ending))
				{
					out.add(file);
					break;
				}
			}
		}
	}

	/**
	 * Asks for the permission to read media (mediaPermission from Android 13, external storage
	 * before) where the platform needs it; true when it is granted already.
	 */
	public static boolean AskReadPermission(Activity activity, String mediaPermission)
	{
		String permission = Build.VERSION.SDK_INT >= 33 ? mediaPermission : Manifest.permission.READ_EXTERNAL_STORAGE;
		if (Build.VERSION.SDK_INT < 23 || activity.checkSelfPermission(permission) == PackageManager.PERMISSION_GRANTED)
			return true;
		activity.requestPermissions(new String[] { permission }, 0);
		return false;
	}
}
