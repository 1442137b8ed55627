// Stand-in for HoloColorPicker's SVBar: the saturation/value bar, from white
// at the left through the full colour in the middle to black at the right.
package com.larswerkman.holocolorpicker;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;

public class SVBar extends ColorBar {
	public SVBar(Context context) {
		this(context, null);
	}

	public SVBar(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	float position() {
		return picker.hsv[2] < 1f ? 1f - picker.hsv[2] / 2 : picker.hsv[1] / 2;
	}

	@Override
	void apply(float position) {
		picker.hsv[1] = Math.min(1f, position * 2);
		picker.hsv[2] = Math.min(1f, 2 - position * 2);
	}

	@Override
	int colorAt(float position) {
		return Color.HSVToColor(hsv(Math.min(1f, position * 2), Math.min(1f, 2 - position * 2)));
	}
}
