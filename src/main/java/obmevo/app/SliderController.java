/*
 * Runs an auto-cycling slideshow of the activity's photos in a SliderLayout, using a fixed ring of
 * at most five slides. start builds the ring, binds consecutive photos to it, wrapping past the
 * end of the list, and starts cycling at the delays stored in AppSettings. Each time a slide is
 * selected, the listener rebinds the slide just left to a later photo, so the ring moves through
 * the whole list. The listener also changes the transition effect, refreshes the banner every
 * tenth photo and reports the photo index. stop and pause clear the slides; start must run again
 * before slides are used.
 */
package obmevo.app;

import android.content.Context;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;

import cmsp.obmevo.controller.ErrorReporter;
import cmsp.obmevo.ii.R;
import cmsp.obmevo.project.AppSettings;
import cmsp.obmevo.project.ProjectSummary;
import cmsp.sdk.util.Callback;

import com.daimajia.slider.library.Animations.DescriptionAnimation;
import com.daimajia.slider.library.SliderLayout;
import com.daimajia.slider.library.SliderTypes.BaseSliderView;
import com.daimajia.slider.library.SliderTypes.DefaultSliderView;
import com.daimajia.slider.library.Tricks.ViewPagerEx;

import java.util.Locale;

public class SliderController {
    private static final String TAG = SliderController.class.getSimpleName();
    private ViewPhotosActivity activity;
    private SliderLayout slider;
    /**
     * The ring of slides built by createSlides; onPageSelected indexes it, so it must exist before
     * any page change arrives.
     */
    private SliderSlide[] slides;
    private Callback<Integer> pageListener;

    public SliderController setPageListener(Callback<Integer> pageListener) {
        this.pageListener = pageListener;
        return this;
    }

    public SliderController(ViewPhotosActivity activity) {
        this.activity = activity;
        this.slider = (SliderLayout) activity.findViewById(R.id.view_photo_slider);
        // The slider starts hidden and not cycling; nothing shows until start.
        this.slider.stopAutoCycle();
        this.slider.setVisibility(View.GONE);
        this.slider.setPresetTransformer(SliderLayout.Transformer.Accordion);
        this.slider.setPresetIndicator(SliderLayout.PresetIndicators.Center_Bottom);
        this.slider.setCustomAnimation(new DescriptionAnimation());
    }

    public void stop() {
        slider.removeOnPageChangeListener(sliderListener);
        slider.removeAllSliders();
        slider.setVisibility(View.GONE);
        slider.stopAutoCycle();
    }

    /**
     * Binds the slides to consecutive photos starting at position and wrapping: with 8 photos and
     * position 6 the five slides show photos 6, 7, 0, 1, 2.
     */
    public void start(int position) {
        createSlides();

        for (int i = 0; i < slides.length; i++) {
            SliderSlide slide = slides[i];

            bindSlide(position, slide);
            position = nextIndex(position);

            slider.addSlider(slide);
        }
        slider.addOnPageChangeListener(sliderListener);
        slider.setOnGenericMotionListener(new View.OnGenericMotionListener() {
            @Override
            public boolean onGenericMotion(View v, MotionEvent event) {
                // Logs the generic motion action only; returning false leaves the event
                // unconsumed.
                Log.d(TAG, String.format(Locale.US, "onGenericMotion:%d", event.getAction()));
                return false;
            }
        });

        slider.setVisibility(View.VISIBLE);
        // The stored values are seconds, so a delay setting of 3 becomes 3000 ms.
        long sliderDelay = AppSettings.getInstance().getSliderDelaySecond() * 1000;
        long sliderTransitionsTime = AppSettings.getInstance().getSliderTransitionsSecond() * 1000;
        slider.startAutoCycle(sliderDelay, sliderTransitionsTime, true);
    }

    private ViewPagerEx.OnPageChangeListener sliderListener = new ViewPagerEx.OnPageChangeListener() {
        // The banner is refreshed on photo indexes 0, 10, 20 and so on.
        final int interval = 10;
        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

        }

        @Override
        public void onPageSelected(int position) {
            try {
                // Nothing happens here, not even rebinding, when no page listener is set, so
                // without one the ring keeps repeating its first photos.
                if (pageListener != null) {
                    int displayPosition = slides[position].getPosition();

                    // Rebind the previous slide to the photo that follows the last bound one
                    SliderSlide currentSlide;
                    if (position == 0) {
                        currentSlide = slides[slides.length - 1];
                    } else {
                        currentSlide = slides[position - 1];
                    }
                    // With 8 photos and slides bound to 6, 7, 0, 1, 2, selecting slide 1 (photo 7)
                    // rebinds slide 0 to (5 + 7 - 1) % 8 = 3, the photo after 2. With fewer than
                    // five photos the ring size equals the photo count, so the previous slide
                    // keeps its own photo.
                    int photoPosition = (slides.length + displayPosition - 1) % activity.getPhotos().size();
                    int nextPhotoPosition = photoPosition > activity.getPhotos().size() - 1 ? 0 : photoPosition;
                    bindSlide(nextPhotoPosition, currentSlide);

                    // The effect depends on the photo index, cycling through the transformers in
                    // array order.
                    int transformerIndex = displayPosition % transformers.length;
                    slider.setPresetTransformer(transformers[transformerIndex]);

                    if (displayPosition % interval == 0) {
                        activity.getBannerAds().refresh();
                    }
                    pageListener.onResult(displayPosition);
                }
            } catch (Exception ex) {
                ErrorReporter.getInstance().report(ex);
            }
        }

        @Override
        public void onPageScrollStateChanged(int state) {

        }
    };

    /**
     * Advances one photo and wraps to 0 after the last photo.
     */
    private int nextIndex(int index) {
        if (index + 1 < activity.getPhotos().size()) return index + 1;
        return 0;
    }

    private SliderLayout.Transformer[] transformers = new SliderLayout.Transformer[] {
            SliderLayout.Transformer.Accordion, SliderLayout.Transformer.Background2Foreground,
            SliderLayout.Transformer.CubeIn, SliderLayout.Transformer.Default, SliderLayout.Transformer.DepthPage,
            SliderLayout.Transformer.Fade, SliderLayout.Transformer.FlipHorizontal, SliderLayout.Transformer.FlipPage,
            SliderLayout.Transformer.Foreground2Background, SliderLayout.Transformer.RotateDown,
            SliderLayout.Transformer.RotateUp, SliderLayout.Transformer.Stack, SliderLayout.Transformer.Tablet,
            SliderLayout.Transformer.ZoomIn, SliderLayout.Transformer.ZoomOut, SliderLayout.Transformer.ZoomOutSlide
    };

    /**
     * Shows the photo's full image URL on the slide and stores its index there, so onPageSelected
     * can read which photo is displayed.
     */
    private void bindSlide(int position, SliderSlide slide) {
        ProjectSummary summary = activity.getPhotos().get(position);
        slide.image(summary.getDetails().getImageUrl());
        slide.setPosition(position);
    }

    private void createSlides() {
        // The ring holds five slides, or fewer when there are fewer photos; createSlides replaces
        // any earlier ring.
        int total = 5;
        if (activity.getPhotos().size() < total) total = activity.getPhotos().size();
        slides = new SliderSlide[total];

        for (int i = 0; i < total; i++) {
            SliderSlide slide = new SliderSlide(activity);
            slide.setScaleType(BaseSliderView.ScaleType.FitCenterCrop);
            slides[i] = slide;
        }
    }

    private class SliderSlide extends DefaultSliderView {
        private int position;

        public int getPosition() {
            return position;
        }

        public void setPosition(int position) {
            this.position = position;
        }

        public SliderSlide(Context context) {
            super(context);
        }
    }

    /**
     * Unlike stop, this leaves the page listener attached and the slider visible; it only stops
     * cycling and removes the slides.
     */
    public void pause() {
        slider.stopAutoCycle();
        slider.removeAllSliders();
    }
}
