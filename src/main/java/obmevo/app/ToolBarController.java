/*
 * Drives the photo editor's toolbar: a back button, an overflow menu, and a row of filter
 * thumbnails, each drawn from the project's small image with one preset applied. Tapping a
 * thumbnail hides the toolbar, copies a state into a FormatEditor built on the shared drag layout,
 * and passes that state to selectListener. The editor's cancel and accept buttons dismiss it, show
 * the toolbar again and then notify the matching listener. activeEditor holds the one editor open
 * at a time, and handleBack closes either the toolbar or that editor. Listeners are set with
 * chained setters after construction, and clearListeners drops six of them.
 */
package obmevo.app;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.support.v7.view.ContextThemeWrapper;
import android.support.v7.widget.PopupMenu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.bumptech.glide.load.Transformation;

import cmsp.obmevo.controller.ErrorReporter;
import cmsp.obmevo.controller.filter.BlurFormat;
import cmsp.obmevo.controller.filter.BrightnessFormat;
import cmsp.obmevo.controller.filter.ContrastFormat;
import cmsp.obmevo.controller.filter.GrayscaleFormat;
import cmsp.obmevo.controller.filter.InvertFormat;
import cmsp.obmevo.controller.filter.KuwaharaFormat;
import cmsp.obmevo.controller.filter.PixelationFormat;
import cmsp.obmevo.controller.filter.SepiaFormat;
import cmsp.obmevo.controller.filter.SketchFormat;
import cmsp.obmevo.controller.filter.ToonFormat;
import cmsp.obmevo.ii.R;
import cmsp.obmevo.project.ProjectFolder;
import cmsp.sdk.util.Action;
import cmsp.sdk.util.Callback;
import cmsp.sdk.util2.ScreenUtils;
import cmsp.sdk.widget.PopupMenuHelper;
import cmsp.sdk.widget.ViewDragLayout;

import java.io.File;

public class ToolBarController {
    /**
     * Receives the copied state when a thumbnail is tapped, and then each state the editor reports
     * through its result listener.
     */
    protected Callback<FormatEditor.EditState> selectListener;
    /**
     * Receives the editor's state when the user taps accept.
     */
    protected Callback<FormatEditor.EditState> doneListener;
    /**
     * Non-null only from a thumbnail tap until cancel, accept or a back press. handleBack uses it
     * to tell whether an editor is showing.
     */
    private FormatEditor activeEditor;
    private LinearLayout root;
    private Action backListener;
    private Action layersListener;
    private Action shareListener;
    private Action aboutListener;

    /**
     * Runs when the editor is cancelled, either by its button or by back. clearListeners does not
     * reset it.
     */
    private Action editorCancelListener;

    public FormatEditor getActiveEditor() {
        return activeEditor;
    }

    public ToolBarController setSelectListener(Callback<FormatEditor.EditState> listener) {
        this.selectListener = listener;
        return this;
    }

    public ToolBarController setDoneListener(Callback<FormatEditor.EditState> listener) {
        this.doneListener = listener;
        return this;
    }

    public ToolBarController setEditorCancelListener(Action editorCancelListener) {
        this.editorCancelListener = editorCancelListener;
        return this;
    }

    public ToolBarController setBackListener(Action backListener) {
        this.backListener = backListener;
        return this;
    }

    public ToolBarController setLayersListener(Action layersListener) {
        this.layersListener = layersListener;
        return this;
    }

    public ToolBarController setShareListener(Action shareListener) {
        this.shareListener = shareListener;
        return this;
    }

    public ToolBarController setAboutListener(Action aboutListener) {
        this.aboutListener = aboutListener;
        return this;
    }

    public void showMenuButton() {
        menuButton.setVisibility(View.VISIBLE);
    }

    public void hideMenuButton() {
        menuButton.setVisibility(View.GONE);
    }

    /**
     * Receives one thumbnail view per preset, in the order loadPresets adds them.
     */
    private LinearLayout formatList;
    /**
     * Looked up through root's parent, so root must already sit inside a LinearLayout that
     * contains the format layout when the constructor runs. Every editor is built on this one
     * layout.
     */
    private ViewDragLayout dragLayout;
    private ProjectFolder storage;
    private ImageView menuButton;

    public ToolBarController(LinearLayout root, ProjectFolder storage) {
        this.root = root;
        this.formatList = (LinearLayout) root.findViewById(R.id.list_format);
        this.dragLayout = (ViewDragLayout) ((LinearLayout) root.getParent()).findViewById(R.id.format_layout);
        this.storage = storage;
        // Thumbnails are added later, from a posted runnable, not during construction.
        loadPresets();
        root.findViewById(R.id.back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // No null check: backListener has to be set before the back button can be tapped.
                backListener.run();
            }
        });
        menuButton = (ImageView) root.findViewById(R.id.menu_more);
        menuButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    // The theme wrapper gives the popup its style. Any failure while building or
                    // showing the menu is reported instead of thrown out of the click handler.
                    Context wrapper = new ContextThemeWrapper(ToolBarController.this.root.getContext(), R.style.EditPhotoPopupTheme);
                    PopupMenu popup = new PopupMenu(wrapper, v);
                    popup.getMenuInflater().inflate(R.menu.edit_photo_menu, popup.getMenu());
                    // Makes the menu items show their icons, which the popup menu does not do by
                    // default.
                    PopupMenuHelper.setForceShowIcon(popup, true);
                    popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                        @Override
                        public boolean onMenuItemClick(MenuItem item) {
                            try {
                                // Item ids not listed fall through without action. True is
                                // returned for every item, which marks the click as handled.
                                switch (item.getItemId()) {

                                    case R.id.edit_photo_layers:
                                        layersListener.run();
                                        break;

                                    case R.id.edit_photo_share:
                                        shareListener.run();
                                        break;
                                    case R.id.edit_photo_about:
                                        aboutListener.run();
                                        break;
                                }
                            } catch (Exception ex) {
                                ErrorReporter.getInstance().report(ex);
                            }
                            return true;

                        }
                    });
                    popup.show();
                }catch (Exception ex) {
                    ErrorReporter.getInstance().report(ex);
                }
            }
        });
    }

    public ToolBarController openView() {
        root.setVisibility(View.VISIBLE);
        return this;
    }

    public boolean isOpen() {
        // Open means visible. Both GONE, set by closeView, and INVISIBLE count as closed.
        return root.getVisibility() == LinearLayout.VISIBLE;
    }

    public void closeView() {
        root.setVisibility(View.GONE);
    }

    /**
     * An open toolbar takes priority, so back runs backListener. Otherwise an open editor is
     * cancelled and the toolbar is shown again; here editorCancelListener runs before dismissal,
     * whereas the cancel-button path runs it afterwards. Returns false when neither is showing,
     * leaving the back press to the caller.
     */
    public boolean handleBack() {
        if(this.isOpen()) {
            backListener.run();
            return true;
        } else if(activeEditor != null) {
            editorCancelListener.run();
            dismissActiveEditor();
            openView();
            return true;
        }
        return false;
    }

    /**
     * editorCancelListener is left in place, so an editor cancelled later still notifies its
     * owner.
     */
    public void clearListeners(){
        backListener = null;
        layersListener = null;
        shareListener = null;
        aboutListener = null;
        selectListener = null;
        doneListener = null;
    }

    private void loadPresets() {
        // the second spec, when given, is the one the editor opens with
        root.post(new Runnable() {
            @Override
            public void run() {
                // A single try block covers all ten presets, so one that throws stops every preset
                // after it from being added.
                try {
                    addPreset(new BlurFormat.BlurFormatSpec(5, 1), null);
                    addPreset(new BrightnessFormat.BrightnessFormatSpec(3), new BrightnessFormat.BrightnessFormatSpec(0));
                    addPreset(new GrayscaleFormat.GrayscaleFormatSpec(), null);
                    addPreset(new SketchFormat.SketchFormatSpec(), null);
                    // Example: the thumbnail is drawn with contrast 20, while the editor opens and
                    // first previews at 15.
                    addPreset(new ContrastFormat.ContrastFormatSpec(20), new ContrastFormat.ContrastFormatSpec(15));
                    addPreset(new SepiaFormat.SepiaFormatSpec(1), null);
                    addPreset(new PixelationFormat.PixelationFormatSpec(10), null);
                    addPreset(new ToonFormat.ToonFormatSpec(5, 10), new ToonFormat.ToonFormatSpec(2, 10));
                    addPreset(new InvertFormat.InvertFormatSpec(), null);
                    addPreset(new KuwaharaFormat.KuwaharaFormatSpec(2), new KuwaharaFormat.KuwaharaFormatSpec(2));
                }catch(Exception ex){
                    ErrorReporter.getInstance().report(ex);
                }
            }
        });

    }

    /**
     * Builds one square thumbnail and adds it to the row. A tap opens an editor on a copy of
     * override when it is given, and on a copy of preset otherwise.
     */
    private void addPreset(FormatEditor.EditState preset, final FormatEditor.EditState override) {
        // The thumbnail size is read from AppSettings.thumbSize and used both for the layout
        // params and for the Glide override below. That way the image is decoded at the size it is
        // shown.
        int size = cmsp.obmevo.project.AppSettings.thumbSize;
        int margin = ScreenUtils.getTwoDp();
        ImageView image = new ImageView(root.getContext());
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(size, size);
        if(ScreenUtils.getOrientation() == Configuration.ORIENTATION_PORTRAIT)
        {
            lp.topMargin = margin;
            lp.leftMargin = margin;
            lp.rightMargin = margin;
            lp.bottomMargin = margin;
        } else
        {
            lp.topMargin= margin;
            lp.leftMargin = margin;
            lp.rightMargin = margin;
            lp.bottomMargin = margin;
        }
        image.setPadding(0,0,0,0);
        image.setLayoutParams(lp);
        image.setScaleType(ImageView.ScaleType.CENTER_CROP);
        Transformation<Bitmap> transformation = preset.getPreview();
        // Loads the project's small image file and applies the preset's preview transformation.
        // Every thumbnail shows the same source picture, each with a different filter.
        GlideHelper.getRequestManager(root.getContext()).load(new File(storage.getSmallPath())).
                apply(PhotoRequestOptions.bitmapTransform(transformation)).override(size, size).into(image);
        image.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    // Hides the toolbar first so that only the editor panel is visible. The
                    // FormatEditor constructor makes the panel visible.
                    closeView();
                    // Each tap hands the editor its own copy of the preset or override, so editing
                    // it leaves accepted layers alone.
                    FormatEditor.EditState activeState = (override != null ? override : preset).copy();
                    activeEditor = FormatEditor.create(activeState, dragLayout, storage);
                    // On cancel the editor is reset and forgotten, the toolbar reopens, and only
                    // then is the owner notified.
                    activeEditor.setCancelListener(new Action() {
                        @Override
                        public void run() {
                            dismissActiveEditor();
                            openView();
                            editorCancelListener.run();
                        }
                    }).setAcceptListener(new Callback<FormatEditor.EditState>() {
                        @Override
                        public void onResult(FormatEditor.EditState result) {
                            dismissActiveEditor();
                            openView();
                            doneListener.onResult(result);
                        }
                    }).setResultListener(new Callback<FormatEditor.EditState>() {
                        @Override
                        public void onResult(FormatEditor.EditState result) {
                            selectListener.onResult(result);
                        }
                    });
                    // Reports the starting state right away, before any parameter has been changed
                    // in the editor.
                    selectListener.onResult(activeState);
                }catch (Exception ex) {
                    ErrorReporter.getInstance().report(ex);
                }
            }
        });

        formatList.addView(image);
    }

    /**
     * Expects an open editor. reset unhooks its listeners and hides the panel, and the null that
     * follows tells handleBack that no editor is showing.
     */
    private void dismissActiveEditor() {
        activeEditor.reset();
        activeEditor = null;
    }


}
