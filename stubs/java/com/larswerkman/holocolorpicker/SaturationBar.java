// Stand-in for HoloColorPicker's SaturationBar: the saturation bar, grey at the left
// to the full colour at the right.
package com.larswerkman.holocolorpicker;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;

public class SaturationBar extends ColorBar {
	public SaturationBar(Context context) {
		this(context, null);
	}

	public SaturationBar(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	float position() {
		return picker.hsv[1];
	}

	@Override
	void apply(float position) {
		picker.hsv[1] = position;
	}

	@Override
	int colorAt(float position) {
		return Color.HSVToColor(hsv(position, picker.hsv[2]));
	}
}
