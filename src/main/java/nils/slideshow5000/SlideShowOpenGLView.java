/*
 * An OpenGLView whose renderer factory builds a SlideShowRenderer from the same context and
 * activity.
 */
package nils.slideshow5000;

import android.content.Context;

import nils.com.slideshowtoolkit5000.BaseRenderer;
import nils.com.slideshowtoolkit5000.OpenGLView;
import nils.com.slideshowtoolkit5000.SlideshowBaseActivity;

class SlideShowOpenGLView extends OpenGLView 
{
    public SlideShowOpenGLView(Context context, SlideshowBaseActivity activity) 
    {
    	super(context, activity); 
    }    
    
    @Override
    public BaseRenderer CreateRenderer(Context context, SlideshowBaseActivity activity)
    {
    	return new SlideShowRenderer(context, activity, null);
    }
}
