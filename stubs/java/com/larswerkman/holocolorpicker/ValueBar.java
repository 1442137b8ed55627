// Stand-in for HoloColorPicker's ValueBar: the value bar, black at the left to
// the full colour at the right.
package com.larswerkman.holocolorpicker;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;

public class ValueBar extends ColorBar {
	public ValueBar(Context context) {
		this(context, null);
	}

	public ValueBar(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	float position() {
		return picker.hsv[2];
	}

	@Override
	void apply(float position) {
		picker.hsv[2] = position;
	}

	@Override
	int colorAt(float position) {
		return Color.HSVToColor(hsv(picker.hsv[1], position));
	}
}
