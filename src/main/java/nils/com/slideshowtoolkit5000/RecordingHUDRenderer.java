package nils.com.slideshowtoolkit5000;

import android.opengl.GLES20;

/**
 * Solid marks drawn with scissored clears: the free edition's watermark in the recorded frame,
 * and the blinking red dot on the screen while recording.
 */
public class RecordingHUDRenderer
{
	public void RenderWatermark(int renderWidth, int renderHeight)
	{
		int size = Math.max(renderWidth, renderHeight) / 10;
		FillRect(renderWidth - size - size / 4, size / 4, size, size / 2, 1f, 1f, 1f);
	}

	public void RenderRecordingHUD(double elapsedSeconds, double recordingTime, int realWidth, int realHeight,
			int renderWidth, int renderHeight)
	{
		// On for the first half of every second
		if (recordingTime % 1.0 < 0.5)
		{
			int size = Math.min(realWidth, realHeight) / 20;
			FillRect(realWidth - 2 * size, realHeight - 2 * size, size, size, 1f, 0f, 0f);
		}
	}

	private void FillRect(int x, int y, int width, int height, float red, float green, float blue)
	{
		GLES20.glEnable(GLES20.GL_SCISSOR_TEST);
		GLES20.glScissor(x, y, width, height);
		GLES20.glClearColor(red, green, blue, 1f);
		GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT);
		GLES20.glDisable(GLES20.GL_SCISSOR_TEST);
	}
}
