package nils.com.slideshowtoolkit5000;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;

import java.io.IOException;
import java.io.InputStream;

public class TextureLoader
{
	/**
	 * Decodes the picture at path (or, with path null, at uri through the ContentResolver), scaled
	 * down to fit maxWidth x maxHeight and the GPU's maximum texture size, in RGB_565 for 16-bit
	 * pictures, and to power-of-two sides when asked. Null when it can't be read.
	 */
	public static Bitmap LoadOpenGLReadyBitmap(String path, Uri uri, boolean b16Bits, Context context, int maxWidth,
			int maxHeight, int maxTextureSize, boolean bPowerOfTwo)
	{
		try
		{
			BitmapFactory.Options options = new BitmapFactory.Options();
			options.inJustDecodeBounds = true;
			Decode(path, uri, context, options);
			if (options.outWidth <= 0 || options.outHeight <= 0)
				return null;
			int maxW = Math.min(maxWidth, maxTextureSize);
			int maxH = Math.min(maxHeight, maxTextureSize);
			// Subsample while the picture is still at least twice as large as needed
			options.inSampleSize = 1;
			while (options.outWidth / options.inSampleSize >= 2 * maxW && options.outHeight / options.inSampleSize >= 2 * maxH)
				options.inSampleSize *= 2;
			options.inJustDecodeBounds = false;
			options.inPreferredConfig = b16Bits ? Bitmap.Config.RGB_565 : Bitmap.Config.ARGB_8888;
			Bitmap bitmap = Decode(path, uri, context, options);
			if (bitmap == null)
				return null;

			float scale = Math.min(1f, Math.min((float)maxW / bitmap.getWidth(), (float)maxH / bitmap.getHeight()));
			int width = Math.max(1, Math.round(bitmap.getWidth() * scale));
			int height = Math.max(1, Math.round(bitmap.getHeight() * scale));
			if (bPowerOfTwo)
			{
				width = Integer.highestOneBit(width);
				height = Integer.highestOneBit(height);
			}
			if (width == bitmap.getWidth() && height == bitmap.getHeight())
				return bitmap;
			Bitmap scaled = Bitmap.createScaledBitmap(bitmap, width, height, true);
			bitmap.recycle();
			return scaled;
		}
		catch (IOException | RuntimeException | OutOfMemoryError e)
		{
			return null;
		}
	}

	private static Bitmap Decode(String path, Uri uri, Context context, BitmapFactory.Options options) throws IOException
	{
		if (path != null)
			return BitmapFactory.decodeFile(path, options);
		try (InputStream stream = context.getContentResolver().openInputStream(uri))
		{
			return BitmapFactory.decodeStream(stream, null, options);
		}
	}
}
