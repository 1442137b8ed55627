// Part of the colour picker stand-in (shrunk package com.b.a): the opacity bar, transparent at the
// left to opaque at the right.
package com.b.a;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;

public class b_2 extends ColorBar {
	public b_2(Context context) {
		this(context, null);
	}

	public b_2(Context context, AttributeSet attrs) {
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
