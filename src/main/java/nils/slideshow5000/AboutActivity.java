/*
 * Shows the app name, the installed version name and a support line in one padded TextView built
 * in code, with no layout resource.
 */
package nils.slideshow5000;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.text.util.Linkify;
import android.widget.TextView;

public class AboutActivity extends Activity
{
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		String version;
		try
		{
			version = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
		}
		catch (PackageManager.NameNotFoundException e)
		{
			// Falls back to "?" when the package manager cannot find this package.
			version = "?";
		}
		TextView text = new TextView(this);
		text.setPadding(32, 32, 32, 32);
		// The support address becomes a link that opens mail
		text.setAutoLinkMask(Linkify.EMAIL_ADDRESSES);
		text.setText(getString(R.string.app_name) + "\nVersion " + version + "\n\nSupport: support@mail.example");
		setContentView(text);
	}
}
