// Stand-in for HoloColorPicker's OpacityBar: the opacity bar, transparent at the
// left to opaque at the right.
package com.larswerkman.holocolorpicker;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;

public class OpacityBar extends ColorBar {
	public OpacityBar(Context context) {
		this(context, null);
	}

	public OpacityBar(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	float position() {
		return picker.alpha / 255f;
	}

	@Override
	void apply(float position) {
		picker.alpha = Math.round(position * 255);
	}

	@Override
	int colorAt(float position) {
		return Color.HSVToColor(Math.round(position * 255), picker.hsv);
	}
}
