/*
 * Keeps an int preference and a slider, shown in the preference row, in step. The initial value
 * comes either from the default attribute or from the stored int. It is passed through
 * onProgressChanged like any slider move, so the field and the stored int are set together. Every
 * later change of the slider, by the user or by code, is stored at once.
 */
package com.brivavik.winterlandscape;

import android.content.Context;
import android.content.res.TypedArray;
import android.preference.Preference;
import android.util.AttributeSet;
import android.view.View;
import android.widget.SeekBar;

import com.brivavik.cartoonwinterlandscape.R;

/**
 * A preference with a slider from 0 to 100 that stores its value as an int.
 */
public class SliderPreference extends Preference implements SeekBar.OnSeekBarChangeListener
{
	/**
	 * The value the slider is set to when the row is bound. It is 0 until an initial value
	 * arrives.
	 */
	private int mValue;

	public SliderPreference(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		this.setWidgetLayoutResource(R.layout.slider);
	}

	@Override
	protected Object onGetDefaultValue(TypedArray a, int index)
	{
		// Reads the default attribute as an int, with 0 when the attribute has none.
		return a.getInt(index, 0);
	}

	@Override
	protected void onSetInitialValue(boolean restorePersistedValue, Object defaultValue)
	{
		// Going through onProgressChanged with no slider keeps and stores the initial value in one
		// step. When restoring, mValue, still 0 here, is the fallback if nothing is stored.
		this.onProgressChanged(null, restorePersistedValue ? this.getPersistedInt(this.mValue) : (Integer)defaultValue, false);
	}

	@Override
	protected void onBindView(View view)
	{
		super.onBindView(view);
		SeekBar slider = view.findViewById(R.id.slider);
		// The progress is set before the listener is attached, so this setProgress does not call
		// onProgressChanged.
		slider.setProgress(this.mValue);
		slider.setOnSeekBarChangeListener(this);
	}

	@Override
	public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser)
	{
		// fromUser is ignored, so a setProgress from code is stored just like a drag.
		this.mValue = progress;
		this.persistInt(progress);
	}

	@Override
	public void onStartTrackingTouch(SeekBar seekBar)
	{
	}

	@Override
	public void onStopTrackingTouch(SeekBar seekBar)
	{
	}
}
