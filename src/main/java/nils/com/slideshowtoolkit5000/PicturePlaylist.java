package nils.com.slideshowtoolkit5000;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import nils.engine5000.Texture;

/**
 * The pictures of the chosen albums in the order they are shown. One picture at a time is decoded
 * by the preloader thread; its texture is made on the GL thread.
 */
public class PicturePlaylist
{
	// Shared by every playlist, so a refreshed one keeps them
	protected static int s_MaxPictureSize;
	protected static int s_MaxTextureSize;

	protected ArrayList<String> m_Files = new ArrayList<String>();
	protected int m_CurrentFileId = 0;
	protected boolean m_b16BitsPictures;
	protected boolean m_bPolaroids;

	protected ExecutorService m_Preloader;
	protected volatile boolean m_bImageLoaded = false;
	protected volatile Bitmap m_LoadedBitmap;

	public static PicturePlaylist CreateFromCategorisedPlayList(Context context, ArrayList<String> albums, boolean b16BitsPictures,
			boolean bShuffle, boolean bPolaroids, SlideShowBaseApplication application)
	{
		ArrayList<File> files = new ArrayList<File>();
		if (albums.isEmpty())
			SlideShowBaseApplication.FindFiles(Environment.getExternalStorageDirectory(), SlideShowBaseApplication.PICTURE_ENDINGS, true, files);
		for (String album : albums)
			SlideShowBaseApplication.FindFiles(new File(album), SlideShowBaseApplication.PICTURE_ENDINGS, false, files);

		PicturePlaylist playList = new PicturePlaylist();
		playList.m_b16BitsPictures = b16BitsPictures;
		playList.m_bPolaroids = bPolaroids;
		for (File file : files)
			playList.m_Files.add(file.getPath());
		if (bShuffle)
			Collections.shuffle(playList.m_Files);
		if (playList.m_Files.isEmpty())
			playList.m_Files.add("nopics");
		if (application.m_bIsFree)
		{
			playList.m_Files.add("buypro");
			playList.m_Files.add("visualisator");
		}
		return playList;
	}

	public void SetupScreenDependentProperties(int width, int height, int maxTextureSize)
	{
		s_MaxPictureSize = Math.max(width, height);
		s_MaxTextureSize = maxTextureSize;
	}

	public void StartPreloaderThread()
	{
		m_Preloader = Executors.newSingleThreadExecutor();
	}

	public void StopPreloaderThread()
	{
		m_Preloader.shutdownNow();
	}

	/**
	 * Starts decoding the next picture of the list and returns its name: the file path, or the
	 * name of a special slide.
	 */
	public String RequestBackgroundLoadNextImage(final Context context)
	{
		final String name = m_Files.get(m_CurrentFileId);
		m_CurrentFileId = (m_CurrentFileId + 1) % m_Files.size();
		m_bImageLoaded = false;
		m_Preloader.execute(() -> {
			m_LoadedBitmap = LoadBitmap(context, name);
			m_bImageLoaded = true;
		});
		return name;
	}

	protected Bitmap LoadBitmap(Context context, String name)
	{
		int resourceId = name.equals("nopics") ? R.raw.nopics : name.equals("buypro") ? R.raw.buypro
				: name.equals("visualisator") ? R.raw.visualisator : 0;
		if (resourceId != 0)
		{
			BitmapFactory.Options options = new BitmapFactory.Options();
			options.inScaled = false;
			return BitmapFactory.decodeResource(context.getResources(), resourceId, options);
		}
		Bitmap bitmap = TextureLoader.LoadOpenGLReadyBitmap(name, null, m_b16BitsPictures, context, s_MaxPictureSize,
				s_MaxPictureSize, s_MaxTextureSize, false);
		if (bitmap == null || !m_bPolaroids || bitmap.getWidth() == bitmap.getHeight())
			return bitmap;
		// A Polaroid shows a centred square of the picture
		int size = Math.min(bitmap.getWidth(), bitmap.getHeight());
		Bitmap square = Bitmap.createBitmap(bitmap, (bitmap.getWidth() - size) / 2, (bitmap.getHeight() - size) / 2, size, size);
		bitmap.recycle();
		return square;
	}

	public boolean isImageLoaded()
	{
		return m_bImageLoaded;
	}

	/**
	 * Makes the texture of the loaded picture; call on the GL thread. Null when the picture could
	 * not be read.
	 */
	public Texture GetNextLoadedImage()
	{
		Bitmap bitmap = m_LoadedBitmap;
		m_LoadedBitmap = null;
		m_bImageLoaded = false;
		if (bitmap == null)
			return null;
		Texture texture = new Texture();
		texture.Create(bitmap, true, false);
		bitmap.recycle();
		return texture;
	}

	public int getCurrentFileId()
	{
		return m_CurrentFileId;
	}

	public void setCurrentFileId(int fileId)
	{
		m_CurrentFileId = fileId % m_Files.size();
	}
}
