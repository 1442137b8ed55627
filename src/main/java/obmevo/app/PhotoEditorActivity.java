/*
 * Runs a photo editor that loads the project's large photo, applies a stack of edit states as one
 * combined Glide transformation and shows the result in a PhotoView. The toolbar controller offers
 * new edit states and the filter stack controller holds the committed ones, and both share one
 * ProjectFolder. Listeners wired in onCreate send their events to the preview, to the filter-name
 * list saved in project metadata, and to switching which panel is open. On start, the saved names
 * are parsed back into states before the first preview. Back, the about action and share each
 * first render the full stack onto the large photo and save it to the project, and an empty stack
 * deletes the project folder instead.
 */
package obmevo.app;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.widget.LinearLayout;
import android.widget.Toast;

import obmevo.app.FormatEditor.EditState;
import cmsp.obmevo.controller.Analytics;
import cmsp.obmevo.controller.ErrorReporter;
import cmsp.obmevo.dialog.PhotoInfoDialog;
import cmsp.obmevo.ii.R;
import cmsp.obmevo.project.AppSettings;
import cmsp.obmevo.project.ConfigManager;
import cmsp.obmevo.project.ProjectFolder;
import cmsp.sdk.ads.BannerAd;
import cmsp.sdk.exception.UnknownException;
import cmsp.sdk.util.Action;
import cmsp.sdk.util.AndroidUtils;
import cmsp.sdk.util.Callback;
import cmsp.sdk.util2.IntentHelper;

import com.bumptech.glide.load.MultiTransformation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;
import com.github.chrisbanes.photoview.PhotoView;

import id.zelory.compressor.Compressor;

import jp.co.cyberagent.android.gpuimage.GPUImage;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class PhotoEditorActivity extends AppCompatActivity {
    private static final String TAG = PhotoEditorActivity.class.getSimpleName();

    private PhotoView photoView;

    /**
     * Only one of the two panels is open at a time: the layers listener shows the stack and closes
     * the toolbar, and the stack's close listener reverses this.
     */
    private ToolBarController toolBar;
    private FilterStackController filterStack;

    /**
     * Built from the path extra; it supplies the large source image, the JPEG path used for
     * sharing and the metadata that holds the filter names.
     */
    private ProjectFolder project;
    private BannerAd adsBanner;

    /**
     * The extra key must match the one onCreate reads to build the ProjectFolder.
     */
    protected static void start(Activity activity, String fullpath) {
        Intent intent = new Intent(activity, PhotoEditorActivity.class);
        intent.putExtra("Project_Fullpath", fullpath);
        activity.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Any setup failure is reported rather than rethrown, so the activity stays open with
        // whatever was set up before the failure.
        try {
            setContentView(R.layout.activity_photo_editor);

            String fullpath = getIntent().getStringExtra("Project_Fullpath");
            project = new ProjectFolder(fullpath);

            //Setup element reference
            photoView = findViewById(R.id.view_photo);

            LinearLayout toolBarLayout = findViewById(R.id.tool_bar);
            LinearLayout filterLayout = findViewById(R.id.stack_layout);

            toolBar = new ToolBarController(toolBarLayout, project);
            filterStack = new FilterStackController(filterLayout, project);

            // Order matters: the stack is filled from metadata before the menu button is toggled
            // by its size and before the first preview renders the whole stack.
            restoreFilters();
            refreshToolBar();
            applyFilters();

            //Listen to toolbar's events
            toolBar.setBackListener(new Action() {
                @Override
                public void run() {
                    try {
                        //Save changes and quit
                        saveImage(new Callback<Boolean>() {
                            @Override
                            public void onResult(Boolean succeed) {
                                if (succeed) {
                                    AndroidUtils.showToast(R.string.edit_image_save_to_edit_folder, Toast.LENGTH_SHORT);
                                }
                                finish();
                            }
                        });
                    } catch (Exception e) {
                        ErrorReporter.getInstance().report(e);
                    }
                }
            }).setAboutListener(new Action() {
                @Override
                public void run() {
                    try {
                        //Show photo information
                        saveImage(new Callback<Boolean>() {
                            @Override
                            public void onResult(Boolean succeed) {
                                PhotoInfoDialog.create(PhotoEditorActivity.this, project).show();
                            }
                        });
                    } catch (Exception e) {
                        ErrorReporter.getInstance().report(e);
                    }
                }
            }).setLayersListener(new Action() {
                @Override
                public void run() {
                    try {
                        filterStack.show();
                        toolBar.closeView();
                    } catch (Exception e) {
                        ErrorReporter.getInstance().report(e);
                    }
                }
            }).setShareListener(new Action() {
                @Override
                public void run() {
                    try {
                        // Shares only after saveImage reports back, as a file URI to the project's
                        // JPEG with no quote text.
                        saveImage(new Callback<Boolean>() {
                            @Override
                            public void onResult(Boolean succeed) {
                                //Share image
                                try {
                                    String title = getString(R.string.app_name);
                                    Uri uri = Uri.fromFile(new File(project.getJpgPath()));
                                    String quoteText = null;

                                    IntentHelper.shareImage(PhotoEditorActivity.this, title, uri, quoteText);
                                } catch (Exception e) {
                                    ErrorReporter.getInstance().report(e);
                                }
                            }
                        });
                    } catch (Exception e) {
                        ErrorReporter.getInstance().report(e);
                    }
                }
            }).setSelectListener(new Callback<EditState>() {
                @Override
                public void onResult(EditState item) {
                    try {
                        // Copies the stack so the candidate is previewed on top of the committed
                        // filters without being added; for example, stack [A, B] with C selected
                        // renders A, then B, then C.
                        List<EditState> listItem = new ArrayList<>(filterStack.getItems());
                        listItem.add(item);
                        MultiTransformation<Bitmap> transformation = createTransformation(listItem);
                        showPreview(transformation);
                    } catch (Exception e) {
                        ErrorReporter.getInstance().report(e);
                    }
                }
            }).setDoneListener(new Callback<EditState>() {
                @Override
                public void onResult(EditState item) {
                    try {
                        // Commits the candidate to the filter stack.
                        filterStack.addItem(item);
                    } catch (Exception e) {
                        ErrorReporter.getInstance().report(e);
                    }
                }
            }).setEditorCancelListener(new Action() {
                @Override
                public void run() {
                    try {
                        // Cancelling an edit re-renders from the committed stack alone, which
                        // drops any previewed candidate.
                        applyFilters();
                    } catch (Exception e) {
                        ErrorReporter.getInstance().report(e);
                    }
                }
            }).openView();

            //Listen to filterStack's events
            filterStack.setAddListener(new Action() {
                @Override
                public void run() {
                    try {
                        // After a stack change, the preview is re-rendered, the menu button
                        // follows the new size and the filter names are saved to metadata.
                        applyFilters();
                        refreshToolBar();
                        saveFilterList();
                    } catch (Exception e) {
                        ErrorReporter.getInstance().report(e);
                    }
                }
            }).setListListener(new Callback<List<EditState>>() {
                @Override
                public void onResult(List<EditState> items) {
                    try {
                        // Previews whatever list the stack supplies, without changing the
                        // committed items.
                        MultiTransformation<Bitmap> transformation = createTransformation(items);
                        showPreview(transformation);
                    } catch (Exception e) {
                        ErrorReporter.getInstance().report(e);
                    }
                }
            }).setChangeListener(new Action() {
                @Override
                public void run() {
                    try {
                        applyFilters();
                        refreshToolBar();
                        saveFilterList();
                    } catch (Exception e) {
                        ErrorReporter.getInstance().report(e);
                    }
                }
            }).setCloseListener(new Action() {
                @Override
                public void run() {
                    try {
                        filterStack.hide();
                        toolBar.openView();
                    } catch (Exception e) {
                        ErrorReporter.getInstance().report(e);
                    }
                }
            }).setCancelListener(new Action() {
                @Override
                public void run() {
                    try {
                        applyFilters();
                    } catch (Exception e) {
                        ErrorReporter.getInstance().report(e);
                    }
                }
            }).hide();

            //Request ads
            LinearLayout llAds = (LinearLayout) findViewById(R.id.ads_banner);
            // The banner uses the configured banner id, the profile's gender code and size type 1.
            adsBanner = new BannerAd(llAds, ConfigManager.getInstance2().getAdmobBannerId())
                    .setGender(AppSettings.getInstance().getProfile().getGenderCode())
                    .setAdSizeType(1)
            ;

        } catch (Exception e) {
            ErrorReporter.getInstance().report(e);
        }
    }

    @Override
    public void onBackPressed() {
        try {
            // Back is offered first to the filter stack, then to the toolbar; only when neither
            // handles it is the image saved and the activity finished.
            if (!filterStack.handleBack()) {
                if (!toolBar.handleBack()) {
                    saveImage(new Callback<Boolean>() {
                        @Override
                        public void onResult(Boolean succeed) {
                            if (succeed) {
                                AndroidUtils.showToast(R.string.edit_image_save_to_edit_folder, Toast.LENGTH_SHORT);
                            }
                            finish();
                        }
                    });
                }
            }
        } catch (Exception e) {
            ErrorReporter.getInstance().report(e);
        }
    }

    @Override
    protected void onResume() {
        try {
            // The banner is refreshed each time the screen returns to the foreground.
            adsBanner.refresh();
        } catch (Exception e) {
            ErrorReporter.getInstance().report(e);
        }

        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        try {
            // Listeners are cleared so the controllers stop calling back into this activity after
            // it is gone.
            toolBar.clearListeners();
            filterStack.clearListeners();
            adsBanner.destroy();
        } catch (Exception e) {
            ErrorReporter.getInstance().report(e);
        }
        super.onDestroy();
        appMain.getRefWatcher().watch(this);
    }

    //
    // ----------
    // Private methods
    // ----------
    //
    private void refreshToolBar() {
        // The toolbar's menu button stays hidden while the stack is empty.
        if (filterStack.getItems().size() == 0) {
            toolBar.hideMenuButton();
        } else {
            toolBar.showMenuButton();
        }
    }

    /**
     * Stores only each state's name, in stack order; restoreFilters turns these names back into
     * states through FormatEditor.parse on the next launch.
     */
    private void saveFilterList() throws UnknownException, IOException {
        List<String> names = new ArrayList<>();
        for (EditState item : filterStack.getItems()) {
            names.add(item.getName());
        }
        project.updatePhotoIds(names);
    }

    /**
     * Renders the committed stack onto the large photo asynchronously and reports true after the
     * result is stored. If the stack is empty, it deletes the project folder and reports false at
     * once.
     */
    private void saveImage(final Callback<Boolean> callback) {
        List<EditState> list = filterStack.getItems();
        MultiTransformation<Bitmap> transformation = createTransformation(list);
        if (transformation != null) {
            //LargePhoto
            GlideHelper.getRequestManager(this).asBitmap()
                    .load(new File(project.getLargePath()))
                    .apply(PhotoRequestOptions.bitmapTransform(transformation))
                    .into(new SimpleTarget<Bitmap>() {
                        @Override
                        public void onResourceReady(Bitmap resource, Transition<? super Bitmap> transition) {
                            try {
                                // The rendered bitmap is written to a fixed cache file, then
                                // compressed into a separate file that the project stores.
                                File edited = new File(getCacheDir(), "edited.jpg");
                                cmsp.sdk.util2.BitmapUtils.saveBitmap(resource, edited.getPath());
                                File file = new Compressor(PhotoEditorActivity.this).compressToFile(edited);
                                project.saveImage(file);
                                callback.onResult(true);
                            } catch (Exception e) {
                                ErrorReporter.getInstance().report(e);
                            }
                        }
                    });


            //Log filters
            Map<String, String> params = new HashMap<>();
            for (EditState state : list) {
                params.put("Filter_Type", state.getKey());
                Analytics.logEvent("Photo_Filter", params);
            }
        } else {
            //No more filter -> delete project folder
            project.delete();
            callback.onResult(false);
        }
    }

    private void applyFilters() {
        showPreview(createTransformation(filterStack.getItems()));
    }

    /**
     * Shows progress on whichever editor is active, the toolbar's first, then loads the large
     * photo with the transformation; a null transformation shows the photo unfiltered.
     */
    private void showPreview(MultiTransformation<Bitmap> transformation) {
        //Show progress
        if (toolBar.getActiveEditor() != null) {
            toolBar.getActiveEditor().showProgress();
        } else if (filterStack.getActiveEditor() != null) {
            filterStack.getActiveEditor().showProgress();
        }

        //Run Filters
        ImageRequestBuilder<Bitmap> builder = GlideHelper.getRequestManager(this)
                .asBitmap()
                .load(new File(project.getLargePath()));
        if (transformation != null) {
            builder = builder.apply(PhotoRequestOptions.bitmapTransform(transformation));
        }
        builder.into(new SimpleTarget<Bitmap>() {
            @Override
            public void onResourceReady(Bitmap resource, Transition<? super Bitmap> transition) {
                try {
                    photoView.setImageBitmap(resource);

                    // The active editor is checked again when the bitmap arrives, so progress is
                    // hidden on whichever editor is active at that moment.
                    if (toolBar.getActiveEditor() != null) {
                        toolBar.getActiveEditor().hideProgress();
                    } else if (filterStack.getActiveEditor() != null) {
                        filterStack.getActiveEditor().hideProgress();
                    }
                } catch (Exception e) {
                    ErrorReporter.getInstance().report(e);
                }
            }
        });

        // The banner is refreshed after a preview only when isAdVisible returns 0.
        if ((adsBanner != null) && (adsBanner.isAdVisible() == 0)) {
            adsBanner.refresh();
        }
    }

    /**
     * Names that FormatEditor.parse turns into null are skipped, so the stack keeps the remaining
     * saved names in their saved order.
     */
    private void restoreFilters() {
        for (String name : project.readMetadata().getPhotoIds()) {
            EditState item = FormatEditor.parse(name);
            if (item != null) {
                filterStack.addItem(item);
            }
        }
    }

    // Create filters stack
    private MultiTransformation<Bitmap> createTransformation(List<EditState> list) {
        new GPUImage(PhotoEditorActivity.this);
        // Null means no filters: showPreview then shows the raw photo and saveImage deletes the
        // project. Otherwise each state's preview transformation is chained in list order.
        MultiTransformation<Bitmap> transformation = null;

        if (list.size() != 0) {
            List filters = new ArrayList<>();
            for (EditState item : list) {
                filters.add(item.getPreview());
            }
            transformation = new MultiTransformation<Bitmap>(filters);
        }

        return transformation;
    }
}
