/*
 * Stores the value as an int preference, shows it as the summary, and gives a seek bar in a dialog
 * to change it.
 */
package nils.com.slideshowtoolkit5000;

import android.content.Context;
import android.content.res.TypedArray;
import android.preference.DialogPreference;
import android.util.AttributeSet;
import android.view.View;
import android.widget.SeekBar;

/**
 * An integer preference from 0 to android:max, chosen with a seek bar and stored as an int.
 */
public class SeekBarPreference extends DialogPreference
{
	protected int m_Max;
	protected int m_Value;
	protected SeekBar m_SeekBar;

	public SeekBarPreference(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		// Reads android:max from the XML attributes and falls back to 100 when it is absent.
		m_Max = attrs.getAttributeIntValue("http://schemas.android.com/apk/res/android", "max", 100);
	}

	@Override
	protected View onCreateDialogView()
	{
		m_SeekBar = new SeekBar(getContext());
		m_SeekBar.setMax(m_Max);
		m_SeekBar.setProgress(m_Value);
		return m_SeekBar;
	}

	@Override
	protected void onDialogClosed(boolean positiveResult)
	{
		// A cancelled dialog leaves the stored value alone.
		if (positiveResult)
			SetValue(m_SeekBar.getProgress());
	}

	public void SetValue(int value)
	{
		// The change listener can veto: on false nothing is stored and the summary keeps the old
		// value.
		if (callChangeListener(value))
		{
			m_Value = value;
			persistInt(value);
			setSummary(String.valueOf(value));
		}
	}

	@Override
	protected Object onGetDefaultValue(TypedArray a, int index)
	{
		return a.getInt(index, 0);
	}

	@Override
	protected void onSetInitialValue(boolean restorePersistedValue, Object defaultValue)
	{
		// When restoring, the current m_Value is the fallback if nothing is persisted; otherwise
		// the value comes from onGetDefaultValue.
		m_Value = restorePersistedValue ? getPersistedInt(m_Value) : (Integer)defaultValue;
		setSummary(String.valueOf(m_Value));
	}
}
