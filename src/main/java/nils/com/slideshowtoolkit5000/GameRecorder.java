package nils.com.slideshowtoolkit5000;

import android.content.Context;
import android.media.MediaCodec;
import android.media.MediaCodecInfo;
import android.media.MediaFormat;
import android.media.MediaMuxer;
import android.opengl.EGL14;
import android.opengl.EGLConfig;
import android.opengl.EGLContext;
import android.opengl.EGLDisplay;
import android.opengl.EGLExt;
import android.opengl.EGLSurface;
import android.os.Environment;
import android.view.Surface;

import java.io.File;
import java.io.IOException;
import java.nio.ByteBuffer;

/**
 * Records the frames drawn into its EGL surface to an H.264 .mp4 in the app's movies folder. The
 * surface belongs to a context shared with the current one, so the renderer's textures and
 * shaders can be used while it is current.
 */
public class GameRecorder
{
	private static final int EGL_RECORDABLE_ANDROID = 0x3142;
	private static GameRecorder s_Instance;

	private MediaCodec m_Encoder;
	private MediaMuxer m_Muxer;
	private MediaCodec.BufferInfo m_BufferInfo = new MediaCodec.BufferInfo();
	// -1 until the muxer is started
	private int m_TrackIndex;
	private double m_Time;
	private File m_File;

	private EGLDisplay m_Display;
	private EGLContext m_Context;
	private EGLSurface m_Surface;

	public static synchronized GameRecorder getInstance()
	{
		if (s_Instance == null)
			s_Instance = new GameRecorder();
		return s_Instance;
	}

	public boolean isRecording()
	{
		return m_Encoder != null;
	}

	// Call on the GL thread, with the renderer's context current
	public void startRecording(Context context, int width, int height) throws IOException
	{
		// The encoder takes even sizes only
		MediaFormat format = MediaFormat.createVideoFormat(MediaFormat.MIMETYPE_VIDEO_AVC, width & ~1, height & ~1);
		format.setInteger(MediaFormat.KEY_COLOR_FORMAT, MediaCodecInfo.CodecCapabilities.COLOR_FormatSurface);
		format.setInteger(MediaFormat.KEY_BIT_RATE, 4000000);
		format.setInteger(MediaFormat.KEY_FRAME_RATE, 30);
		format.setInteger(MediaFormat.KEY_I_FRAME_INTERVAL, 1);
		MediaCodec encoder = MediaCodec.createEncoderByType(MediaFormat.MIMETYPE_VIDEO_AVC);
		encoder.configure(format, null, null, MediaCodec.CONFIGURE_FLAG_ENCODE);
		Surface inputSurface = encoder.createInputSurface();
		encoder.start();

		File folder = context.getExternalFilesDir(Environment.DIRECTORY_MOVIES);
		folder.mkdirs();
		m_File = new File(folder, "Slideshow_" + System.currentTimeMillis() + ".mp4");
		m_Muxer = new MediaMuxer(m_File.getPath(), MediaMuxer.OutputFormat.MUXER_OUTPUT_MPEG_4);
		m_TrackIndex = -1;
		m_Time = 0;

		m_Display = EGL14.eglGetCurrentDisplay();
		int[] configAttributes = { EGL14.EGL_RED_SIZE, 8, EGL14.EGL_GREEN_SIZE, 8, EGL14.EGL_BLUE_SIZE, 8,
				EGL14.EGL_RENDERABLE_TYPE, EGL14.EGL_OPENGL_ES2_BIT, EGL_RECORDABLE_ANDROID, 1, EGL14.EGL_NONE };
		EGLConfig[] configs = new EGLConfig[1];
		EGL14.eglChooseConfig(m_Display, configAttributes, 0, configs, 0, 1, new int[1], 0);
		m_Context = EGL14.eglCreateContext(m_Display, configs[0], EGL14.eglGetCurrentContext(),
				new int[] { EGL14.EGL_CONTEXT_CLIENT_VERSION, 2, EGL14.EGL_NONE }, 0);
		m_Surface = EGL14.eglCreateWindowSurface(m_Display, configs[0], inputSurface, new int[] { EGL14.EGL_NONE }, 0);
		m_Encoder = encoder;
	}

	public void makeCurrent()
	{
		EGL14.eglMakeCurrent(m_Display, m_Surface, m_Surface, m_Context);
	}

	// Hands the frame drawn since makeCurrent to the encoder, elapsedSeconds after the last one
	public void swapBuffers(double elapsedSeconds)
	{
		m_Time += elapsedSeconds;
		EGLExt.eglPresentationTimeANDROID(m_Display, m_Surface, (long)(m_Time * 1e9));
		EGL14.eglSwapBuffers(m_Display, m_Surface);
		DrainEncoder(false);
	}

	// Finishes the movie; returns its path
	public String stopRecording()
	{
		m_Encoder.signalEndOfInputStream();
		DrainEncoder(true);
		m_Encoder.stop();
		m_Encoder.release();
		m_Encoder = null;
		if (m_TrackIndex >= 0)
			m_Muxer.stop();
		m_Muxer.release();
		m_Muxer = null;
		EGL14.eglDestroySurface(m_Display, m_Surface);
		EGL14.eglDestroyContext(m_Display, m_Context);
		return m_File.getPath();
	}

	// Moves the encoded frames into the muxer; at the end of the stream, until the encoder says so
	private void DrainEncoder(boolean bEndOfStream)
	{
		int tries = 0;
		while (tries < 50)
		{
			int index = m_Encoder.dequeueOutputBuffer(m_BufferInfo, 10000);
			if (index == MediaCodec.INFO_TRY_AGAIN_LATER)
			{
				if (!bEndOfStream)
					return;
				tries++;
			}
			else if (index == MediaCodec.INFO_OUTPUT_FORMAT_CHANGED)
			{
				m_TrackIndex = m_Muxer.addTrack(m_Encoder.getOutputFormat());
				m_Muxer.start();
			}
			else if (index >= 0)
			{
				ByteBuffer data = m_Encoder.getOutputBuffer(index);
				if ((m_BufferInfo.flags & MediaCodec.BUFFER_FLAG_CODEC_CONFIG) == 0 && m_BufferInfo.size > 0 && m_TrackIndex >= 0)
					m_Muxer.writeSampleData(m_TrackIndex, data, m_BufferInfo);
				m_Encoder.releaseOutputBuffer(index, false);
				if ((m_BufferInfo.flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM) != 0)
					return;
			}
		}
	}
}
