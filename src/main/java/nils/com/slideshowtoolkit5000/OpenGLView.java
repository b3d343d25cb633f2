/*
 * A GLSurfaceView that gets its renderer from the subclass's CreateRenderer. That call runs inside
 * this constructor, before the subclass's own field initializers and constructor body. The same
 * object draws the frames and receives the touches.
 */
package nils.com.slideshowtoolkit5000;

import android.content.Context;
import android.opengl.GLSurfaceView;

/**
 * A GLES 2 view whose renderer, also its touch listener, comes from CreateRenderer.
 */
public abstract class OpenGLView extends GLSurfaceView
{
	protected BaseRenderer m_Renderer;

	public OpenGLView(Context context, SlideshowBaseActivity activity)
	{
		super(context);
		// Must come before setRenderer, which starts the GL thread with that ES version.
		setEGLContextClientVersion(2);
		m_Renderer = CreateRenderer(context, activity);
		setRenderer(m_Renderer);
		setOnTouchListener(m_Renderer);
	}

	public abstract BaseRenderer CreateRenderer(Context context, SlideshowBaseActivity activity);

	public BaseRenderer GetRenderer()
	{
		return m_Renderer;
	}
}
