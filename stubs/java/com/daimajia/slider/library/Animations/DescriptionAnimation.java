// Stand-in for AndroidImageSlider's DescriptionAnimation (com.daimajia.slider.library.Animations),
// which moves a slide's description in on a page change. The app's slides have no description.
package com.daimajia.slider.library.Animations;

public class DescriptionAnimation {
}
