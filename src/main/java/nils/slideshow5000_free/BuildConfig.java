package nils.slideshow5000_free;

public final class BuildConfig {
	public final static boolean DEBUG = false;
}
