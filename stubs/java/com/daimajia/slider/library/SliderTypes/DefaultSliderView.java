// Stand-in for AndroidImageSlider's DefaultSliderView (com.daimajia.slider.library.SliderTypes): a
// slide that is just its picture.
package com.daimajia.slider.library.SliderTypes;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;

public class DefaultSliderView extends BaseSliderView {
	private ImageView view;

	public DefaultSliderView(Context context) {
		super(context);
	}

	@Override
	public View getView() {
		if (view == null) {
			view = new ImageView(mContext);
		}
		bindImage(view);
		return view;
	}
}
