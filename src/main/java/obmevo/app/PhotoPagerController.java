/*
 * Controls the full-screen photo pager over the activity's list of ProjectSummary photos. Each
 * page view is built by PhotoPagerAdapter, which first shows a preview downloaded through Glide,
 * or a placeholder drawable when the photo has no image URL. loadImage then replaces it with the
 * full image when the pager comes to rest on that page, and once, by itself, for the first page
 * seen. Listener setters return the controller, so calls can be chained; the activity's callbacks
 * are read when pager events arrive, so they may be set after construction. The activity also
 * supplies the banner, which is refreshed every fifth selected page.
 */
package obmevo.app;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import cmsp.arvixe.report.CrashReporter;
import cmsp.obmevo.controller.ErrorReporter;
import cmsp.obmevo.ii.R;
import cmsp.obmevo.project.AppSettings;
import cmsp.obmevo.project.ProjectSummary;
import cmsp.sdk.util.Action;
import cmsp.sdk.util.BiCallback;
import cmsp.sdk.util.Callback;
import cmsp.sdk.util.Function;
import cmsp.sdk.util.AndroidUtils;
import cmsp.sdk.util.Size;
import cmsp.sdk.widget.ImagePager;
import cmsp.sdk.widget.ZoomableImageView;

import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.target.Target;
import com.bumptech.glide.request.transition.Transition;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;

public class PhotoPagerController {
    private static final String TAG = PhotoPagerController.class.getSimpleName();
    private ViewPhotosActivity activity;
    private ImagePager pager;
    private PagerAdapter adapter;
    /**
     * True until the first page's full image has been requested from the preview callback; after
     * that, full images are requested only when the pager becomes idle.
     */
    private boolean firstLoad = true;
    private Action pageChangeListener;
    private Callback<ProjectSummary> photoLoadedListener;
    private Action singleTapListener;
    /**
     * Called with each newly selected position; a true result rebuilds all pages. Banner refreshes
     * also happen only while this filter is set.
     */
    private Function<Integer, Boolean> selectionFilter;

    public PhotoPagerController setSelectionFilter(Function<Integer, Boolean> selectionFilter) {
        this.selectionFilter = selectionFilter;
        return this;
    }

    public PhotoPagerController setSingleTapListener(Action singleTapListener) {
        this.singleTapListener = singleTapListener;
        return this;
    }

    /**
     * The page's data set is the ProjectSummary stored in instantiateItem, so this returns null
     * when there is no current page.
     */
    public ProjectSummary getCurrentPhoto() {
        return pager.getCurrentView() == null ? null : (ProjectSummary) pager.getCurrentView().getDataSet();
    }

    /**
     * Returns the downloaded full-size file, or null until loadImage succeeds for the current page
     * or after the page is destroyed; a current page is required, because without one getFile is
     * called on null.
     */
    public File getCurrentFile() {
        return ((PhotoPagerController.PhotoPageView) pager.getCurrentView()).getFile();
    }

    public PhotoPagerController setPageChangeListener(Action pageChangeListener) {
        this.pageChangeListener = pageChangeListener;
        return this;
    }

    public PhotoPagerController setPhotoLoadedListener(Callback<ProjectSummary> photoLoadedListener) {
        this.photoLoadedListener = photoLoadedListener;
        return this;
    }

    public PhotoPagerController(ViewPhotosActivity activity) {
        this.activity = activity;

        this.pager = (ImagePager) activity.findViewById(R.id.view_photo_pager);
        // Gap between neighbouring pages, passed to the pager as is.
        this.pager.setPageMargin(10);
        this.pager.setPageChangedHandler(new Callback<Integer>() {
            // The banner is refreshed on positions 0, 5, 10 and so on, and only when a selection
            // filter is set.
            final int interval = 5;

            public void onResult(Integer position) {
                try {
                    if (selectionFilter != null) {
                        boolean isSelected = selectionFilter.apply(position);
                        // Because getItemPosition returns POSITION_NONE, notifyDataSetChanged
                        // makes the pager destroy and rebuild every live page, so the whole view
                        // reflects the new selection state.
                        if (isSelected) adapter.notifyDataSetChanged();

                        if (position % interval == 0) {
                            activity.getBannerAds().refresh();
                        }
                    }
                } catch (Exception ex) {
                    ErrorReporter.getInstance().report(ex);
                }
            }
        });
        this.pager.setPageScrollStateChangedHandler(new BiCallback<ZoomableImageView, Integer>() {
            @Override
            public void onResult(final ZoomableImageView view, final Integer state) {
                try {
                    // The full-size image is requested only once swiping settles on a page, so
                    // quick flings through several photos do not fetch each full image.
                    if (state == ViewPager.SCROLL_STATE_IDLE) {
                        new Thread(new Runnable() {
                            public void run() {
                                loadImage((PhotoPageView) view);
                            }
                        }).run();

                        // The page change listener runs after loadImage has issued the full-image
                        // request for the page the pager settled on.
                        if (pageChangeListener != null) pageChangeListener.run();
                    }
                } catch (Exception ex) {
                    ErrorReporter.getInstance().report(ex);
                }
            }
        });
        this.pager.setSizeChangedHandler(new BiCallback<Size, Size>() {
            @Override
            public void onResult(Size newSize, Size oldSize) {

            }
        });
        this.pager.setLayoutChangedHandler(new Callback<Boolean>() {
            @Override
            public void onResult(Boolean changed) {
                try {
                    // When the pager's layout changes, the current image is fitted again to the
                    // new bounds.
                    if (changed) {
                        if (pager.getCurrentView() != null) pager.getCurrentView().zoomToFit();
                    }
                } catch (Exception ex) {
                    ErrorReporter.getInstance().report(ex);
                }
            }
        });
        this.pager.setSingleTapConfirmedHandler(new Action() {
            @Override
            public void run() {
                try {
                    if (singleTapListener != null) singleTapListener.run();
                } catch (Exception ex) {
                    ErrorReporter.getInstance().report(ex);
                }
            }
        });
        this.adapter = new PhotoPagerAdapter();
        this.pager.setAdapter(this.adapter);
    }

    public void hide() {
        pager.setVisibility(View.GONE);
    }

    /**
     * Rebuilds all pages before showing the pager, so the pages match the activity's current photo
     * list when it becomes visible at position.
     */
    public void show(int position) {
        adapter.notifyDataSetChanged();
        pager.setVisibility(View.VISIBLE);
        pager.setCurrentItem(position);
    }

    public void release() {
    }

    /**
     * Same as show without changing visibility, for when the pager is already on screen.
     */
    public void showPage(int position) {
        adapter.notifyDataSetChanged();
        pager.setCurrentItem(position);
    }

    public void rotate() {
        ZoomableImageView view = pager.getCurrentView();
        int angle = view.getImageAngle();
        // Steps the angle to the next multiple of 90 and wraps after 270: 0 becomes 90, 90 becomes
        // 180, 270 becomes 0, and an off-grid 135 becomes 180.
        angle = angle >= 90 * 3 ? 0 : (angle / 90 + 1) * 90;
        view.setImageAngle(angle);
        view.zoomToFit();
    }

    private class PhotoPagerAdapter extends PagerAdapter {

        @Override
        public int getCount() {
            // The page count is read live from the activity, so a change to its photo list shows
            // only after notifyDataSetChanged.
            return activity.getPhotos().size();
        }

        public boolean isViewFromObject(View view, Object object) {
            // Each page object is the page view itself, as instantiateItem returns it.
            return view == object;
        }

        public int getItemPosition(Object object) {
            // Reporting every page as gone forces a full rebuild on each notifyDataSetChanged, at
            // the cost of reloading each preview.
            return POSITION_NONE;
        }

        public Object instantiateItem(ViewGroup container, int position) {
            try {
                // The counter goes up on every page build, including rebuilds caused by
                // notifyDataSetChanged, not only when a user looks at a new photo.
                AppSettings.getInstance().incrementAdsViewPhotoCount();

                ProjectSummary summary = activity.getPhotos().get(position);

                final PhotoPageView pageView = new PhotoPageView(activity, container);
                // A photo with no image URL never hits the network; it shows the unknown
                // placeholder, and loadImage is not triggered for it from here.
                boolean isPhotoHide = summary.getDetails().getImageUrl() == null;
                if (isPhotoHide) {
                    Bitmap b = BitmapFactory.decodeResource(activity.getResources(), R.drawable.unknown);
                    pageView.setImageBitmap(b);
                    pageView.zoomToFit();
                    pageView.setImageAngle(0);
                } else {
                    // The preview URL is downloaded to a file by Glide and decoded into a bitmap
                    // when ready; until then the page has no image.
                    GlideHelper.getRequestManager(AndroidUtils.getAppContext()).asFile().load(summary.getDetails().getPreviewUrl()).into(new SimpleTarget<File>() {
                        @Override
                        public void onResourceReady(File resource, Transition<? super File> transition) {
                            try {
                                InputStream fs = new FileInputStream(resource);
                                Bitmap b = BitmapFactory.decodeStream(fs);
                                fs.close();
                                pageView.setImageBitmap(b);
                                pageView.zoomToFit();
                                pageView.setImageAngle(0);

                                // Only the page on screen loads its full image here, once. Other
                                // pages load it when the pager becomes idle on them.
                                if (firstLoad && pageView == pager.getCurrentView()) {
                                    new Thread(new Runnable() {
                                        public void run() {
                                            loadImage(pageView);
                                        }
                                    }).run();
                                    firstLoad = false;
                                }
                            } catch (OutOfMemoryError ex) {
                                ErrorReporter.getInstance().report(ex);
                            } catch (Exception ex) {
                                ErrorReporter.getInstance().report(ex);
                            }
                        }
                    });
                }
                // The position tag and data set are set right after the load request, before the
                // download completes; getCurrentPhoto and loadImage read the data set.
                pageView.setTag(Integer.valueOf(position));
                pageView.setDataSet(summary);

                ViewPager.LayoutParams params = new ViewPager.LayoutParams();
                params.width = ViewGroup.LayoutParams.MATCH_PARENT;
                params.height = ViewGroup.LayoutParams.MATCH_PARENT;
                params.gravity = Gravity.TOP | Gravity.LEFT;
                pageView.setLayoutParams(params);

                // The page is inserted at index 0 of the container rather than appended; the
                // ViewPager orders pages by position, not by child order.
                container.addView(pageView, 0);

                return pageView;
            } catch (OutOfMemoryError ex) {
                ErrorReporter.getInstance().report(ex);
                return null;
            } catch (Exception ex) {
                ErrorReporter.getInstance().report(ex);
                return null;
            }
        }

        public void destroyItem(ViewGroup container, int position, Object object) {
            try {
                PhotoPageView v = (PhotoPageView) object;
                // Clearing file makes getCurrentFile return null for a page that has left the
                // pager instead of its old download.
                v.file = null;
                container.removeView(v);
            } catch (OutOfMemoryError ex) {
                ErrorReporter.getInstance().report(ex);
            } catch (Exception ex) {
                ErrorReporter.getInstance().report(ex);
            }
        }
    }

    /**
     * Fetches the full-size image for a page that already has its data set; a page without one is
     * skipped. On failure the placeholder is shown centred and the error is reported with the
     * image URL attached.
     */
    private void loadImage(final PhotoPagerController.PhotoPageView view) {
        final ProjectSummary summary = (ProjectSummary) view.getDataSet();
        if (summary != null) {
            GlideHelper.getRequestManager(AndroidUtils.getAppContext()).asFile().load(summary.getDetails().getImageUrl()).listener(new RequestListener<File>() {
                @Override
                public boolean onLoadFailed(GlideException e, Object model, Target<File> target, boolean isFirstResource) {
                    Bitmap b = BitmapFactory.decodeResource(activity.getResources(), R.drawable.unknown);
                    view.setImageBitmap(b);
                    view.setScaleType(ImageView.ScaleType.FIT_CENTER);

                    String id = summary.getDetails().getImageUrl();
                    ErrorReporter.getInstance().report(e, CrashReporter.createExtraEntry(id));
                    // Returning false from either listener method leaves Glide's normal handling
                    // in place, so the target below still receives the file on success.
                    return false;
                }

                @Override
                public boolean onResourceReady(File resource, Object model, Target<File> target, DataSource dataSource, boolean isFirstResource) {
                    return false;
                }
            }).into(new SimpleTarget<File>() {
                @Override
                public void onResourceReady(File resource, Transition<? super File> transition) {
                    try {
                        // The file is stored before decoding, so getCurrentFile can return it even
                        // if decoding then fails.
                        view.file = resource;
                        InputStream fs = new FileInputStream(resource);
                        Bitmap b = BitmapFactory.decodeStream(fs);
                        fs.close();
                        view.setImageBitmap(b);
                        view.zoomToFit();
                        view.setImageAngle(0);

                        // The loaded listener is told only after the full image is set on the
                        // page, never for previews or placeholders.
                        if (photoLoadedListener != null) photoLoadedListener.onResult(summary);
                    } catch (OutOfMemoryError ex) {
                        ErrorReporter.getInstance().report(ex);
                    } catch (Exception ex) {
                        ErrorReporter.getInstance().report(ex);
                    }
                }
            });
        }
    }

    /**
     * A zoomable page that also holds the full-size file once loadImage has fetched it.
     */
    private class PhotoPageView extends ZoomableImageView {
        private File file = null;

        public PhotoPageView(Context context, ViewGroup container) {
            super(context, container);
        }

        public File getFile() {
            return file;
        }
    }
}
