/*
 * Shows a panel of thumbnails, one for each stacked edit state, each drawn as the project's small
 * image with that state's preview applied. Tapping a thumbnail hides the panel and opens a
 * FormatEditor on copies of the whole stack. Each result the editor reports sends the copied list
 * to the apply listener. Accept writes the edited copy back into the tapped state, while cancel
 * leaves the original untouched; either one closes the editor and shows the panel again. The items
 * list and the stack_list views stay in the same order, and activeEditor is set only while an edit
 * is open.
 */
package obmevo.app;

import android.graphics.Bitmap;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.bumptech.glide.load.Transformation;

import cmsp.obmevo.controller.ErrorReporter;
import cmsp.obmevo.ii.R;
import cmsp.obmevo.project.ProjectFolder;
import cmsp.sdk.util.Action;
import cmsp.sdk.util.Callback;
import cmsp.sdk.util2.ScreenUtils;
import cmsp.sdk.widget.ThumbnailView;
import cmsp.sdk.widget.ViewDragLayout;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class FilterStackController {
    /**
     * Receives the copied stack, including the in-progress edit, each time the open editor reports
     * a result.
     */
    protected Callback<List<FormatEditor.EditState>> applyListener;
    protected Action changeListener;
    private final static String TAG = FilterStackController.class.getSimpleName();

    private LinearLayout panel;
    private List<FormatEditor.EditState> items = new ArrayList<>();
    private LinearLayout stackList;
    private Action addListener;
    private Action cancelListener;
    private Action closeListener;
    /**
     * Set only between a thumbnail tap and its cancel, accept or back press; the panel is hidden
     * for that whole time.
     */
    private FormatEditor activeEditor;

    public FormatEditor getActiveEditor() {
        return activeEditor;
    }

    private ViewDragLayout dragLayout;
    private ProjectFolder storage;


    public List<FormatEditor.EditState> getItems() {
        return items;
    }

    /**
     * The thumbnail is added to the view before the state is added to the list, and the add
     * listener runs last, when both already hold it.
     */
    public void addItem(FormatEditor.EditState state) {
        ThumbnailView thumbnail = createThumbnail(state);
        stackList.addView(thumbnail);
        items.add(state);
        if(addListener != null) addListener.run();
    }

    public FilterStackController setListListener(Callback<List<FormatEditor.EditState>> callback){
        this.applyListener = callback;
        return this;
    }

    public FilterStackController setChangeListener(Action action) {
        changeListener = action;
        return this;
    }

    public FilterStackController setAddListener(Action action){
        this.addListener = action;
        return this;
    }

    public FilterStackController setCancelListener(Action cancelListener) {
        this.cancelListener = cancelListener;
        return this;
    }

    public FilterStackController setCloseListener(Action closeListener) {
        this.closeListener = closeListener;
        return this;
    }

    public FilterStackController show() {
        panel.setVisibility(View.VISIBLE);
        return this;
    }

    public boolean isVisible() {
        return panel.getVisibility() == LinearLayout.VISIBLE;
    }

    public void hide() {
        panel.setVisibility(View.GONE);
    }

    /**
     * An open panel takes the back press first; otherwise an open editor is cancelled and the
     * panel comes back. Returns false when neither applies, so the caller handles the press
     * itself.
     */
    public boolean handleBack() {
        if(this.isVisible()) {
            closeListener.run();
            return true;
        } else if(activeEditor != null) {
            cancelListener.run();
            dismissActiveEditor();
            show();
            return true;
        }
        return false;
    }

    /**
     * The cancel listener is not cleared here.
     */
    public void clearListeners(){
        addListener = null;
        applyListener = null;
        changeListener = null;
        closeListener = null;
    }

    /**
     * The panel must contain stack_list and stack_close, and its parent must be a LinearLayout
     * containing format_layout, or the casts here fail.
     */
    public FilterStackController(LinearLayout panel, ProjectFolder storage) {
        this.panel = panel;
        stackList = (LinearLayout) panel.findViewById(R.id.stack_list);
        dragLayout = (ViewDragLayout) ((LinearLayout) panel.getParent()).findViewById(R.id.format_layout);
        ImageView close = (ImageView) panel.findViewById(R.id.stack_close);
        this.storage = storage;
        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                closeListener.run();
            }
        });
    }

    /**
     * Builds a 48 dp square thumbnail whose image Glide loads from the project's small file, with
     * the state's preview transformation applied, so each thumbnail shows its own edit.
     */
    private ThumbnailView createThumbnail(final FormatEditor.EditState state ) {
        final ThumbnailView thumbnail = new ThumbnailView(this.panel.getContext());
        ImageView image = thumbnail.getImageView();
        image.setScaleType(ImageView.ScaleType.CENTER_CROP);
        thumbnail.setLayoutParams(new LinearLayout.LayoutParams(ScreenUtils.getFortyEightDp(), ScreenUtils.getFortyEightDp()));
        Transformation<Bitmap> glideTransform = state.getPreview();

        GlideHelper.getRequestManager(panel.getContext()).load(new File(storage.getSmallPath())).
                apply(PhotoRequestOptions.bitmapTransform(glideTransform)).into(image);

        thumbnail.setRemoveListener(new Action() {
            @Override
            public void run() {
                // The state is removed from both the list and the view, so the two stay in the
                // same order.
                items.remove(state);
                stackList.removeView(thumbnail);
                addListener.run();

                // Removing the last thumbnail closes the panel.
                if(items.size() == 0) closeListener.run();
            }
        }).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    // edit a copy of the stack; the original item only changes on accept
                    List<FormatEditor.EditState> items = getItems();
                    final List<FormatEditor.EditState> copiedItems = new ArrayList<>();
                    FormatEditor.EditState activeState = null;
                    // The tapped state is matched by identity, not by equality. For a stack [A, B,
                    // C] with B tapped, this yields copies [A', B', C'] and activeState B'; if the
                    // tapped state is no longer in the list, activeState stays null.
                    for (FormatEditor.EditState item : items) {
                        FormatEditor.EditState copy = item.copy();
                        copiedItems.add(copy);
                        activeState = item == state ? copy : activeState;
                    }
                    hide();
                    // The editor works on the copy, so the original stack is unchanged until
                    // accept.
                    activeEditor = FormatEditor.create(activeState, dragLayout, storage);
                    activeEditor.setCancelListener(new Action() {
                        @Override
                        public void run() {
                            dismissActiveEditor();
                            show();
                            cancelListener.run();
                        }
                    }).setAcceptListener(new Callback<FormatEditor.EditState>() {
                        @Override
                        public void onResult(FormatEditor.EditState result) {
                            dismissActiveEditor();
                            show();
                            // The result is written into the existing state object, so the list
                            // and its thumbnail keep the same reference.
                            state.applyState(result);
                            changeListener.run();
                        }
                    }).setResultListener(new Callback<FormatEditor.EditState>(){
                        @Override
                        public void onResult(FormatEditor.EditState result) {
                            // The whole copied list goes out, with the edited copy at the tapped
                            // position, so a preview can show the edit in the context of the rest
                            // of the stack.
                            applyListener.onResult(copiedItems);
                        }
                    });
                }catch (Exception ex) {
                    ErrorReporter.getInstance().report(ex);
                }
            }
        });

        return thumbnail;
    }

    /**
     * Requires an open editor; resets it before dropping the reference.
     */
    private void dismissActiveEditor() {
        activeEditor.reset();
        activeEditor = null;
    }

}
