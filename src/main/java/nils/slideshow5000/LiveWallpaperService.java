package nils.slideshow5000;

import nils.livewallpaperbase.newer.GLWallpaperService;

/**
 * The slideshow as a live wallpaper. Touches do not reach the renderer: it has no menu to toggle.
 */
public class LiveWallpaperService extends GLWallpaperService
{
	@Override
	public Engine onCreateEngine()
	{
		return new GLEngine(new SlideShowRenderer(this, null, this))
		{
			@Override
			public void onDestroy()
			{
				super.onDestroy();
				((SlideShowRenderer)GetRenderer()).CloseAllNonOpenglAssets();
			}
		};
	}
}
