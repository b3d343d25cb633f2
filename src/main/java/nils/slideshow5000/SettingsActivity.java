package nils.slideshow5000;

import android.content.Intent;
import android.os.Bundle;
import android.preference.PreferenceActivity;
import android.preference.PreferenceManager;

/**
 * Every preference that SlideShowRenderer.LoadPreferences reads. Choosing the user's own picture
 * as the table background ("19") asks for that picture.
 */
public class SettingsActivity extends PreferenceActivity
{
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		addPreferencesFromResource(R.xml.preferences);
		// Returning true stores "19" at once, while the picture is chosen afterwards in the picker
		// started with request code 1.
		findPreference("backgroundImage").setOnPreferenceChangeListener((preference, value) -> {
			if ("19".equals(value))
				startActivityForResult(new Intent(Intent.ACTION_GET_CONTENT).setType("image/*"), 1);
			return true;
		});
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);
		// Only a successful pick that carries a URI saves customBackgroundUri; a cancelled pick
		// keeps the previous value.
		if (resultCode == RESULT_OK && data != null && data.getData() != null)
			PreferenceManager.getDefaultSharedPreferences(this).edit().putString("customBackgroundUri", data.getData().toString()).apply();
	}
}
