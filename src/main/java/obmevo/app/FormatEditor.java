/*
 * Shows a panel where the user tunes one image filter's settings, and reports the outcome through
 * listener callbacks. The static create method picks the subclass that matches a given state. The
 * constructor then fills the shared panel: it sets the title from getNameResId, wires the cancel
 * and accept buttons, empties the parameter container and asks populateParams to add rows, such as
 * those built by createSeekRow. Listeners are attached after construction with chained setters,
 * and reset clears them and hides the panel. EditState is the value a filter edits, and parse
 * rebuilds one from its stored key.
 */
package obmevo.app;

import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.bumptech.glide.load.Transformation;
import com.warkiz.widget.IndicatorSeekBar;

import cmsp.obmevo.controller.ErrorReporter;
import cmsp.obmevo.controller.filter.BlurFormat;
import cmsp.obmevo.controller.filter.BrightnessFormat;
import cmsp.obmevo.controller.filter.ColorFormat;
import cmsp.obmevo.controller.filter.ContrastFormat;
import cmsp.obmevo.controller.filter.GrayscaleFormat;
import cmsp.obmevo.controller.filter.InvertFormat;
import cmsp.obmevo.controller.filter.KuwaharaFormat;
import cmsp.obmevo.controller.filter.MaskFormat;
import cmsp.obmevo.controller.filter.PixelationFormat;
import cmsp.obmevo.controller.filter.RoundedCornersFormat;
import cmsp.obmevo.controller.filter.SepiaFormat;
import cmsp.obmevo.controller.filter.SketchFormat;
import cmsp.obmevo.controller.filter.ToonFormat;
import cmsp.obmevo.ii.R;
import cmsp.obmevo.project.ProjectFolder;
import cmsp.sdk.util.Action;
import cmsp.sdk.util.Callback;
import cmsp.sdk.util2.IntentHelper;
import cmsp.sdk.util2.ScreenUtils;
import cmsp.sdk.widget.ViewDragLayout;

import java.security.InvalidParameterException;

/**
 * Subclasses supply only the title resource and the parameter rows. The base class owns the panel
 * views, the edited state and the three listeners.
 */
public abstract class FormatEditor {
    private final static String TAG = FormatEditor.class.getSimpleName();

    /**
     * Holds the parameter rows, and also supplies the Context used to build each new row and seek
     * bar.
     */
    private LinearLayout paramsList;
    private ViewDragLayout root;
    private ProgressBar progressBar;
    /**
     * The same object is handed to the accept listener when accept is tapped, so it must carry
     * whatever the rows changed.
     */
    private EditState format = null;
    private ProjectFolder store;
    /**
     * May be null. Both button handlers check for null before calling, so a tap with no listener
     * set does nothing.
     */
    private Action cancelListener;

    private Callback<EditState> acceptListener;

    public EditState getFormat() {
        return format;
    }

    protected ProjectFolder getStore() {
        return store;
    }

    /**
     * The base class never calls this listener itself. The field is protected so that subclasses
     * can report states while the user is still editing.
     */
    public FormatEditor setResultListener(Callback<EditState> callback) {
        resultListener = callback;
        return this;
    }

    public FormatEditor setAcceptListener(Callback<EditState> callback) {
        acceptListener = callback;
        return this;
    }

    public FormatEditor setCancelListener(Action cancelListener) {
        this.cancelListener = cancelListener;
        return this;
    }

    public void showProgress() {
        progressBar.setVisibility(View.VISIBLE);
    }

    public void hideProgress() {
        progressBar.setVisibility(View.INVISIBLE);
    }

    /**
     * Unhooks all three listeners, so taps on the panel's buttons are ignored until a new editor
     * installs its own click handlers. It then hides the panel.
     */
    public void reset() {
        cancelListener = null;
        acceptListener = null;
        resultListener = null;
        root.setVisibility(View.GONE);
    }

    protected Callback<EditState> resultListener;

    /**
     * One root panel can be shared by several editors. That is why the title, the button handlers
     * and the parameter rows are all set again here rather than kept from an earlier editor.
     */
    protected FormatEditor(final EditState state, final ViewDragLayout root, ProjectFolder store) {
        this.store = store;
        this.format = state;
        this.root = root;
        this.paramsList = (LinearLayout) root.findViewById(R.id.params_list);
        this.progressBar = (ProgressBar) root.findViewById(R.id.progress_bar);
        ((TextView) root.findViewById(R.id.format_name)).setText(getNameResId());
        root.findViewById(R.id.image_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (cancelListener != null) cancelListener.run();
            }
        });

        root.findViewById(R.id.image_accept).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (acceptListener != null) acceptListener.onResult(getFormat());
            }
        });
        // Rows from an earlier editor on the same panel would otherwise stay above the new ones.
        paramsList.removeAllViews();
        populateParams(paramsList);

        // The first child is the panel that gets positioned; its width and height are only valid
        // after layout.
        final View child = root.getChildAt(0);
        this.root.setVisibility(View.VISIBLE);
        // center the panel once it has been measured
        child.post(new Runnable() {
            @Override
            public void run() {
                LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) child.getLayoutParams();
                int orientation = ScreenUtils.getOrientation();
                // Example: in portrait, with a root width of 1080 and a panel width of 600,
                // leftMargin is (1080 - 600) / 2 = 240 and topMargin is 0. In landscape the panel
                // is centred vertically instead, with the same formula applied to heights.
                if (orientation == Configuration.ORIENTATION_PORTRAIT) {
                    layoutParams.leftMargin = (FormatEditor.this.root.getWidth() - child.getWidth()) / 2;
                    layoutParams.topMargin = 0;
                } else {
                    layoutParams.leftMargin = 0;
                    layoutParams.topMargin = (FormatEditor.this.root.getHeight() - child.getHeight()) / 2;
                }
                child.setLayoutParams(layoutParams);
            }
        });
    }

    /**
     * Each isXSpec test is tried in the order written, and the first match picks the subclass.
     * ColorFormat is tried last, and a state that no test accepts yields null. This order differs
     * from the order used in parse.
     */
    public static FormatEditor create(EditState state, ViewDragLayout root, ProjectFolder store) {
        return BlurFormat.isBlurSpec(state)? new BlurFormat(state, root, store) :
               BrightnessFormat.isBrightnessSpec(state)? new BrightnessFormat(state, root, store) :
               ContrastFormat.isContrastSpec(state)? new ContrastFormat(state, root, store) :
               SepiaFormat.isSepiaSpec(state)? new SepiaFormat(state, root, store) :
               MaskFormat.isMaskSpec(state)? new MaskFormat(state, root, store) :
               GrayscaleFormat.isGrayscaleSpec(state)? new GrayscaleFormat(state, root, store) :
               SketchFormat.isSketchSpec(state)? new SketchFormat(state, root, store) :
               KuwaharaFormat.isKuwaharaSpec(state)? new KuwaharaFormat(state, root, store) :
               InvertFormat.isInvertSpec(state)? new InvertFormat(state, root, store) :
               RoundedCornersFormat.isRoundedCornersSpec(state)? new RoundedCornersFormat(state, root, store) :
               PixelationFormat.isPixelationSpec(state)? new PixelationFormat(state, root, store) :
               ToonFormat.isToonSpec(state)? new ToonFormat(state, root, store) :
              ColorFormat.isColorSpec(state) ? new ColorFormat(state, root, store) : null;
    }

    /**
     * Turns a stored key back into a state. Tests run in this order and the first match wins, so a
     * key that several formats accept goes to the earliest. Grayscale, Invert and Sketch are built
     * without reading the key. An unknown key is reported and gives null.
     */
    public static EditState parse(String key) {
        if(BlurFormat.isBlurFormat(key)) return BlurFormat.parse(key);
        if(GrayscaleFormat.isGrayscaleFormat(key)) return GrayscaleFormat.createSpec();
        if(InvertFormat.isInvertFormat(key)) return InvertFormat.createSpec();
        if(SketchFormat.isSketchFormat(key)) return SketchFormat.createSpec();
        if(BrightnessFormat.isBrightnessFormat(key)) return BrightnessFormat.parseSpec(key);
        if(ContrastFormat.isContrastFormat(key)) return ContrastFormat.parseSpec(key);
        if(KuwaharaFormat.isKuwaharaFormat(key)) return KuwaharaFormat.parseSpec(key);
        if(RoundedCornersFormat.isRoundedCornersFormat(key)) return RoundedCornersFormat.parseSpec(key);
        if(MaskFormat.isMaskFormat(key)) return MaskFormat.parseSpec(key);
        if(SepiaFormat.isSepiaFormat(key)) return SepiaFormat.parseSpec(key);
        if(PixelationFormat.isPixelationFormat(key)) return PixelationFormat.parseSpec(key);
        if(ToonFormat.isToonFormat(key)) return ToonFormat.parseSpec(key);
        if(ColorFormat.isColorFormat(key)) return ColorFormat.parseSpec(key);
        // The unmatched key is put into the reported exception's message before null is returned.
        ErrorReporter.getInstance().report(new InvalidParameterException("Line:" + key));

        return null;
    }

    protected abstract int getNameResId();

    /**
     * Called once, from the base constructor, with the already emptied container. Subclasses add
     * their rows to it.
     */
    protected abstract void populateParams(LinearLayout root);

    /**
     * A filter's settings. The toolbar calls copy so that each editing session has its own
     * instance, and getPreview supplies the Glide transformation used to draw thumbnails.
     */
    public interface EditState {
       EditState copy();
       String getKey();
        void applyState(EditState copy);
        String getName();
        Transformation<Bitmap> getPreview();
    }

    /**
     * Only the end of a drag is reported: onSlide receives the bar's progress from
     * onStopTrackingTouch, and the other three callbacks ignore changes. Moving the thumb
     * therefore fires nothing until release. The returned row has no parent yet, so the caller
     * adds it.
     */
    protected LinearLayout createSeekRow(int min, int max, int current, final Callback<Integer> onSlide) {
        final LinearLayout rowLayout = createRowLayout();
        IndicatorSeekBar seekBar = createSeekBar(min, max, current);

        seekBar.setOnSeekChangeListener(new IndicatorSeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(IndicatorSeekBar seekBar, int progress, float progressFloat, boolean fromUser) {
            }

            @Override
            public void onSectionChanged(IndicatorSeekBar seekBar, int progress, String tickText, boolean fromUser) {
            }

            @Override
            public void onStartTrackingTouch(IndicatorSeekBar seekBar, int progress) {

            }

            @Override
            public void onStopTrackingTouch(IndicatorSeekBar seekBar) {
                onSlide.onResult(seekBar.getProgress());
            }
        });

        rowLayout.addView(seekBar);

        return rowLayout;
    }

    private LinearLayout createRowLayout() {
        LinearLayout container = new LinearLayout(paramsList.getContext());
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // Ten dp under each row keeps stacked rows apart.
        layoutParams.bottomMargin = ScreenUtils.getTenDp();
        container.setLayoutParams(layoutParams);
        container.setOrientation(LinearLayout.VERTICAL);
        return container;
    }

    /**
     * The builder also prints min and max as end labels; for example, min 0 and max 25 show "0"
     * and "25" at the ends of the track. All colours come from app resources through IntentHelper.
     */
    private IndicatorSeekBar createSeekBar(int min, int max, int current) {
        IndicatorSeekBar seekBar = new IndicatorSeekBar.Builder(paramsList.getContext())
                .setMin((float) min).setMax((float) max).setProgress((float) current).setSeekBarType(1).setTickType(2).setThumbColor(IntentHelper.getColorCompat(R.color.material_blue800))
                .setTextColor(IntentHelper.getColorCompat(R.color.material_yellow300))
                .setLeftEndText(min + "").setRightEndText(max + "").setTickNum(8).setBackgroundTrackSize(2).setBackgroundTrackColor(IntentHelper.getColorCompat(R.color.material_grey700))
                .setProgressTrackSize(3).setProgressTrackColor(IntentHelper.getColorCompat(R.color.material_blue700)).showIndicator(true).setIndicatorType(1)
                .setIndicatorTextColor(IntentHelper.getColorCompat(R.color.material_grey900))
                .setIndicatorColor(IntentHelper.getColorCompat(R.color.material_yellow200)).build();
        // Full-width layout params make the bar fill the vertical row it is placed in.
        seekBar.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        return seekBar;

    }
}
