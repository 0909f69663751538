/*
 * Binds one stored int preference to a SeekBar row. onSetInitialValue loads or seeds the value,
 * onBindView copies it onto the bar and the label, and onProgressChanged writes each move straight
 * to SharedPreferences and refreshes the label, so the stored int and the shown number stay equal.
 */
package com.zalvovio.japansakuralivewallpaper;

import android.content.Context;
import android.content.res.TypedArray;
import android.preference.Preference;
import android.util.AttributeSet;
import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;

/**
 * Preference that stores an int from 0 to android:max, set with a SeekBar. The engine reads it
 * with getInt, which a String-valued preference would break.
 */
public class SeekBarPreference extends Preference implements SeekBar.OnSeekBarChangeListener {
	private int maxValue;
	private int currentValue;
	private TextView valueView;

	public SeekBarPreference(Context context, AttributeSet attrs) {
		super(context, attrs);
		// android:max is read as a plain int attribute, and it is 100 when the XML leaves it out.
		maxValue = attrs.getAttributeIntValue("http://schemas.android.com/apk/res/android", "max", 100);
		setLayoutResource(R.layout.seek_bar_preference);
	}

	@Override
	protected Object onGetDefaultValue(TypedArray a, int index) {
		// The XML default is read as an int, so onSetInitialValue can cast it to Integer.
		return a.getInt(index, 0);
	}

	@Override
	protected void onSetInitialValue(boolean restorePersistedValue, Object defaultValue) {
		// When restoring, currentValue is still 0, so a key that was never stored reads as 0.
		// Otherwise the default is written at once, so getInt finds an int from the start.
		currentValue = restorePersistedValue ? getPersistedInt(currentValue) : (Integer) defaultValue;
		persistInt(currentValue);
	}

	@Override
	protected void onBindView(View view) {
		super.onBindView(view);
		valueView = (TextView) view.findViewById(R.id.seekBarPrefValue);
		valueView.setText(String.valueOf(currentValue));
		SeekBar seekBar = (SeekBar) view.findViewById(R.id.seekBarPrefSeekBar);
		// The listener is detached first, so setMax and setProgress (which may clamp the value) do
		// not fire onProgressChanged while the row is being bound.
		seekBar.setOnSeekBarChangeListener(null);
		seekBar.setMax(maxValue);
		seekBar.setProgress(currentValue);
		seekBar.setOnSeekBarChangeListener(this);
	}

	@Override
	public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
		// Changes made by code are persisted as well as the user's, because fromUser is not
		// checked.
		currentValue = progress;
		persistInt(progress);
		valueView.setText(String.valueOf(progress));
	}

	@Override
	public void onStartTrackingTouch(SeekBar seekBar) {
	}

	@Override
	public void onStopTrackingTouch(SeekBar seekBar) {
	}
}
