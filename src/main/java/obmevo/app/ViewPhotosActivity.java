/*
 * Full-screen viewer that pages through a list of photos or albums drawn from one of six database
 * sources, picked by the "Type" extra. The static launchers build the intent. onCreate picks a
 * DatabasePager, wires the toolbar and the two display controllers (a manual pager and a
 * slideshow), then loads the first batch. Both controllers read the shared photos list, and when
 * either reaches its last loaded item, the next 25 items are appended under a lock. Each photo
 * shown starts a background detail request. The success listener, registered only between onStart
 * and onStop, applies a result only when the task id matches the current photo, then refreshes its
 * like and comment counts.
 */
package obmevo.app;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cmsp.obmevo.controller.ErrorReporter;
import cmsp.obmevo.controller.Analytics;
import cmsp.obmevo.controller.TaskManager;
import cmsp.obmevo.controller.pager.AlbumPager;
import cmsp.obmevo.controller.pager.DatabasePager;
import cmsp.obmevo.controller.pager.ListedDatabasePager;
import cmsp.obmevo.controller.pager.FriendLikePhotosPager;
import cmsp.obmevo.controller.pager.FriendCommentPhotosPager;
import cmsp.obmevo.controller.pager.MyPhotosPager;
import cmsp.obmevo.controller.pager.TagPhotosPager;
import cmsp.obmevo.dao.Album;
import cmsp.obmevo.dao.Photo;
import cmsp.obmevo.dialog.SliderSettingsDialog;
import cmsp.obmevo.ii.R;
import cmsp.obmevo.model.WebUrls;
import cmsp.obmevo.project.AppSettings;
import cmsp.obmevo.project.ConfigManager;
import cmsp.obmevo.project.ProjectStore;
import cmsp.obmevo.project.ProjectSummary;
import cmsp.obmevo.task.FetchSinglePhotoTask;
import cmsp.obmevo.task.LikeCommentLimitTask;
import cmsp.obmevo.task.SingleAlbumRequest;
import cmsp.obmevo.task.TaskResult;
import cmsp.sdk.ads.BannerAd;
import cmsp.sdk.database.PendingChange;
import cmsp.sdk.download.BaseTask;
import cmsp.sdk.exception.DatabaseException;
import cmsp.sdk.exception.TaskException;
import cmsp.sdk.exception.UnknownException;
import cmsp.sdk.util.Action;
import cmsp.sdk.util.AndroidUtils;
import cmsp.sdk.util.BiCallback;
import cmsp.sdk.util.Callback;
import cmsp.sdk.util.Function;
import cmsp.sdk.util2.DeviceInfo;
import cmsp.sdk.util2.IntentHelper;

import java.io.IOException;
import java.security.InvalidParameterException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Needs a "Type" extra matching one of the branches in createDataSource, and a logged-in user;
 * without a user it opens the login screen and finishes before any view or field is set up.
 */
public class ViewPhotosActivity extends AppCompatActivity {
  private static final String TAG = ViewPhotosActivity.class.getSimpleName();
  /**
   * Zero-length array used only as a monitor, so the pager and slideshow paths each read
   * photos.size() as the offset and append the next page under the same lock.
   */
  private final byte[] lock = new byte[0];
  /**
   * Loaded items in display order, so a list index equals a pager position. It is cleared in
   * loadInitialPhotos and otherwise only grows, by appending in loadPhotos.
   */
  private List<ProjectSummary> photos;
  /**
   * Supplies the total count, the starting position, pages of items and the sort value for
   * refreshed rows.
   */
  private DatabasePager dataSource;
  /**
   * The raw "Type" extra; it also labels the slideshow and edit analytics events.
   */
  private String type;
  private TextView positionView;
  private TextView totalView;
  private LinearLayout toolBar;
  private PhotoPagerController photoPager;
  private SliderController slideshow;
  private BannerAd bannerAds;
  private TextView likeCountView;
  private TextView commentCountView;

  /**
   * Returns the live field itself, so callers see pages appended later.
   */
  public List<ProjectSummary> getPhotos() {
    return photos;
  }

  public BannerAd getBannerAds() {
    return bannerAds;
  }

  /**
   * Each launcher logs an event with the fragment's label, stores the extras' string form as debug
   * info, and starts this activity for a result with request code 100. Here the album id is added,
   * which createDataSource reads back.
   */
  protected static void launchAlbumPhotos(PhotoListFragment screenContext, String id) {
    Analytics.trackEvent("View_Single_Photos", screenContext.getLabel());

    Intent intent = new Intent(screenContext.getActivity(), ViewPhotosActivity.class);
    intent.putExtra("Type", "Album_Photo");
    intent.putExtra("Album_Id", id);
    // getExtras() is non-null here because putExtra has already added at least one entry.
    AppSettings.getInstance().setDebugInfo(intent.getExtras().toString());
    screenContext.getActivity().startActivityForResult(intent, 100);
  }

  protected static void launchMyPhotos(PhotoListFragment screenContext) {
    Analytics.trackEvent("View_Single_Photos", screenContext.getLabel());

    Intent intent = new Intent(screenContext.getActivity(), ViewPhotosActivity.class);
    intent.putExtra("Type", "My_Photo");
    AppSettings.getInstance().setDebugInfo(intent.getExtras().toString());
    screenContext.getActivity().startActivityForResult(intent, 100);
  }

  protected static void launchTagPhotos(PhotoListFragment screenContext) {
    Analytics.trackEvent("View_Single_Photos", screenContext.getLabel());

    Intent intent = new Intent(screenContext.getActivity(), ViewPhotosActivity.class);
    intent.putExtra("Type", "Tag_Photo");
    AppSettings.getInstance().setDebugInfo(intent.getExtras().toString());
    screenContext.getActivity().startActivityForResult(intent, 100);
  }

  /**
   * The friend launchers pass a user id and a count; createDataSource reads the count back with a
   * default of 0.
   */
  protected static void launchFriendLikePhotos(PhotoListFragment screenContext, String userId,
      int count) {
    Analytics.trackEvent("View_Single_Photos", screenContext.getLabel());

    Intent intent = new Intent(screenContext.getActivity(), ViewPhotosActivity.class);
    intent.putExtra("Type", "Friend_Like_Photo");
    intent.putExtra("User_Id", userId);
    intent.putExtra("Photo_count", count);
    AppSettings.getInstance().setDebugInfo(intent.getExtras().toString());
    screenContext.getActivity().startActivityForResult(intent, 100);
  }

  protected static void launchFriendCommentPhotos(PhotoListFragment screenContext, String userId,
      int count) {
    Analytics.trackEvent("View_Single_Photos", screenContext.getLabel());

    Intent intent = new Intent(screenContext.getActivity(), ViewPhotosActivity.class);
    intent.putExtra("Type", "Friend_Comment_Photo");
    intent.putExtra("User_Id", userId);
    intent.putExtra("Photo_count", count);
    AppSettings.getInstance().setDebugInfo(intent.getExtras().toString());
    screenContext.getActivity().startActivityForResult(intent, 100);
  }

  protected static void launchFriendTogetherPhotos(PhotoListFragment screenContext, String userId,
      int count) {
    Analytics.trackEvent("View_Single_Photos", screenContext.getLabel());

    Intent intent = new Intent(screenContext.getActivity(), ViewPhotosActivity.class);
    intent.putExtra("Type", "Friend_Together_Photo");
    intent.putExtra("User_Id", userId);
    intent.putExtra("Photo_count", count);
    AppSettings.getInstance().setDebugInfo(intent.getExtras().toString());
    screenContext.getActivity().startActivityForResult(intent, 100);
  }

  /**
   * Maps the type string to a pager through an equals chain. A null type throws
   * NullPointerException at the first equals, and an unmatched one throws
   * InvalidParameterException; onCreate's catch reports either.
   */
  private DatabasePager createDataSource() throws DatabaseException {
    if (this.type.equals("Album_Photo")) {
      String albumId = getIntent().getStringExtra("Album_Id");
      return new AlbumPager(albumId);
    } else if (this.type.equals("My_Photo")) {
      return new MyPhotosPager();
    } else if (this.type.equals("Tag_Photo")) {
      return new TagPhotosPager();
    } else if (this.type.equals("Friend_Like_Photo")) {
      String userId = getIntent().getStringExtra("User_Id");
      int count = getIntent().getIntExtra("Photo_count", 0);
      return new FriendLikePhotosPager(userId, count);
    } else if (this.type.equals("Friend_Comment_Photo")) {
      String userId = getIntent().getStringExtra("User_Id");
      int count = getIntent().getIntExtra("Photo_count", 0);
      return new FriendCommentPhotosPager(userId, count);
    } else if (this.type.equals("Friend_Together_Photo")) {
      String userId = getIntent().getStringExtra("User_Id");
      int count = getIntent().getIntExtra("Photo_count", 0);
      // The "together" type reuses ListedDatabasePager with the same user id and count arguments
      // as the other friend types.
      return new ListedDatabasePager(userId, count);
    } else {
      throw new InvalidParameterException("type=" + type);
    }
  }

  @Override
  protected void onCreate(Bundle state) {
    super.onCreate(state);

    try {
      if (WebUrls.getUser() == null) {
        startActivity(new Intent(this, LoginActivity.class));
        finish();
      } else {
        setContentView(R.layout.activity_photo_viewer);

        this.type = getIntent().getStringExtra("Type");
        this.dataSource = createDataSource();
        // Must run before anything calls showPhotoAt or updateCounts, since both write to the
        // views it binds.
        bindCountViews();
        this.toolBar = (LinearLayout) findViewById(R.id.tool_bar);
        this.totalView = (TextView) findViewById(R.id.view_total);
        ImageView playView = (ImageView) findViewById(R.id.image_play);
        ImageView pauseView = (ImageView) findViewById(R.id.image_pause);
        ImageView editView = (ImageView) findViewById(R.id.image_edit);
        ImageView rotateView = (ImageView) findViewById(R.id.image_roate);
        ImageView openFacebookView = (ImageView) findViewById(R.id.open_facebook);
        // Edit stays hidden until the photo-loaded listener confirms that the current non-album
        // photo has finished loading.
        editView.setVisibility(View.GONE);

        // A single item leaves nothing to play, so both slideshow buttons are hidden; otherwise
        // only play shows at first.
        if (this.dataSource.getCount() == 1) {
          playView.setVisibility(View.GONE);
          pauseView.setVisibility(View.GONE);
        } else {
          pauseView.setVisibility(View.GONE);
        }

        findViewById(R.id.back).setOnClickListener(new OnClickListener() {
          @Override
          public void onClick(View v) {
            finish();
          }
        });

        rotateView.setOnClickListener(new OnClickListener() {
          @Override
          public void onClick(View v) {
            try {
              photoPager.rotate();
            } catch (Exception ex) {
              ErrorReporter.getInstance().report(ex);
            }
          }
        });

        openFacebookView.setOnClickListener(new OnClickListener() {
          @Override
          public void onClick(View v) {
            try {
              Analytics.logEvent("View_Photos", "View_Photo");
              ProjectSummary photo = photoPager.getCurrentPhoto();
              String id = photo.getId();
              IntentHelper.openFacebookPage(ViewPhotosActivity.this, id);
            } catch (Exception ex) {
              ErrorReporter.getInstance().report(ex);
            }
          }
        });

        // Play first opens the slider settings dialog. Only on confirm does it hide the other
        // controls, read the current index, hide the pager and start the slideshow at that index.
        playView.setOnClickListener(new View.OnClickListener() {
          @Override
          public void onClick(View v) {
            SliderSettingsDialog
                .create(ViewPhotosActivity.this).setOnConfirm(new Action() {
              @Override
              public void run() {
                try {
                  playView.setVisibility(View.GONE);
                  pauseView.setVisibility(View.VISIBLE);
                  editView.setVisibility(View.GONE);
                  rotateView.setVisibility(View.GONE);
                  openFacebookView.setVisibility(View.GONE);
                  // The index comes from the displayed 1-based position text, e.g. "7" gives 6.
                  int position = currentPosition();

                  photoPager.hide();
                  slideshow.start(position);

                  Analytics.trackEvent("Slider_Photos", type);
                } catch (Exception ex) {
                  ErrorReporter.getInstance().report(ex);
                }
              }
            }).show();
          }
        });


        // Pause reverses play: it restores the controls, stops the slideshow and shows the pager
        // at the slideshow's last index, which showPhotoAt kept in the position text.
        pauseView.setOnClickListener(new OnClickListener() {
          @Override
          public void onClick(View v) {
            try {
              pauseView.setVisibility(View.GONE);
              playView.setVisibility(View.VISIBLE);
              editView.setVisibility(View.VISIBLE);
              rotateView.setVisibility(View.VISIBLE);
              openFacebookView.setVisibility(View.VISIBLE);
              int position = currentPosition();

              slideshow.stop();
              photoPager.show(position);
            } catch (Exception ex) {
              ErrorReporter.getInstance().report(ex);
            }
          }
        });

        editView.setOnClickListener(new OnClickListener() {
          @Override
          public void onClick(View v) {
            try {
              editPhoto();
            } catch (Exception ex) {
              ErrorReporter.getInstance().report(ex);
            }
          }
        });

        // Created after the listeners but before loadInitialPhotos, which fills it; the callbacks
        // read it only when they fire.
        this.photos = new ArrayList<>();

        final LinearLayout adView = (LinearLayout) findViewById(R.id.ads_banner);
        this.bannerAds = new BannerAd(adView, ConfigManager.getInstance2().getAdmobBannerId())
            .setGender(AppSettings.getInstance().getProfile().getGenderCode())
            .setAdSizeType(1);

        // The selection filter runs for each newly selected position. It hides edit, updates the
        // counters, requests details and, at the last loaded index, appends the next page. For
        // example, with 25 loaded, selecting position 24 loads offset 25, limit 25. It returns
        // true only if that append brought items back; every other path, exceptions included,
        // returns false.
        this.photoPager = new PhotoPagerController(this).setSelectionFilter(
            new Function<Integer, Boolean>() {
              @Override
              public Boolean apply(Integer position) {
                try {
                  editView.setVisibility(View.GONE);
                  showPhotoAt(position);
                  requestPhotoDetail(photos.get(position));

                  // Reaching the last loaded photo pulls in the next page
                  if (position == photos.size() - 1) {
                    synchronized (lock) {
                      int offset = photos.size();

                      return loadPhotos(offset, 25);
                    }
                  }
                } catch (Exception ex) {
                  ErrorReporter.getInstance().report(ex);
                }

                return false;
              }
            }).setPageChangeListener(new Action() {
          @Override
          public void run() {
            try {
              // The banner is refreshed on a page change only when isAdVisible() reports 0.
              if (bannerAds != null) {
                if (bannerAds.isAdVisible() == 0) {
                  bannerAds.refresh();
                }
              }
            } catch (Exception ex) {
              ErrorReporter.getInstance().report(ex);
            }
          }
        }).setPhotoLoadedListener(new Callback<ProjectSummary>() {
          @Override
          public void onResult(ProjectSummary photo) {
            try {
              // Edit is enabled only when the loaded photo is the very object currently shown and
              // that item is not an album, so a late load for a photo already left behind does not
              // enable it.
              ProjectSummary currentPhoto = photoPager.getCurrentPhoto();

              if (currentPhoto.getDetails().isAlbum() == false) {
                if (photo == currentPhoto) {
                  editView.setVisibility(View.VISIBLE);
                }
              }
            } catch (Exception ex) {
              ErrorReporter.getInstance().report(ex);
            }
          }
        }).setSingleTapListener(new Action() {
          @Override
          public void run() {
            // A single tap toggles the toolbar between visible and gone.
            if (toolBar.getVisibility() == View.VISIBLE) {
              toolBar.setVisibility(View.GONE);
            } else {
              toolBar.setVisibility(View.VISIBLE);
            }
          }
        });

        // The slideshow page listener repeats the pager filter's steps but discards loadPhotos'
        // result.
        this.slideshow = new SliderController(this)
            .setPageListener(new Callback<Integer>() {
              @Override
              public void onResult(Integer position) {
                try {
                  showPhotoAt(position);
                  requestPhotoDetail(photos.get(position));

                  if (position == photos.size() - 1) {
                    synchronized (lock) {
                      int offset = photos.size();

                      loadPhotos(offset, 25);
                    }
                  }
                } catch (Exception ex) {
                  ErrorReporter.getInstance().report(ex);
                }
              }
            });

        // Fills the list and jumps to the start position. The OK result with an empty intent is
        // set only if onCreate gets this far without throwing.
        loadInitialPhotos();
        setResult(Activity.RESULT_OK, new Intent());
      }
    } catch (Exception ex) {
      ErrorReporter.getInstance().report(ex);
    }
  }

  /**
   * Registered here and removed in onStop, so task results that arrive while the activity is
   * stopped are not applied to its views.
   */
  @Override
  public void onStart() {
    try {
      TaskManager.getInstance().addSuccessListener(eventListener);
    } catch (Exception ex) {
      ErrorReporter.getInstance().report(ex);
    }

    super.onStart();
  }

  @Override
  protected void onResume() {
    try {
      this.bannerAds.refresh();
    } catch (Exception ex) {
      ErrorReporter.getInstance().report(ex);
    }
    super.onResume();
  }

  @Override
  protected void onStop() {
    try {
      TaskManager.getInstance().removeSuccessListener(eventListener);
    } catch (Exception ex) {
      ErrorReporter.getInstance().report(ex);
    }
    super.onStop();
  }

  @Override
  protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    try {
      // On return from requests 201 or 202, the current photo's details are fetched again so the
      // shown counts catch up.
      if (requestCode == 202 || requestCode == 201) {
        ProjectSummary photo = this.photoPager.getCurrentPhoto();
        requestPhotoDetail(photo);
      }

      super.onActivityResult(requestCode, resultCode, data);
    } catch (Exception ex) {
      ErrorReporter.getInstance().report(ex);
    }
  }

  @Override
  public void onRequestPermissionsResult(int requestCode,
      String[] permissions,
      int[] grantResults) {
    try {
      // 102 is the storage permission request made by editPhoto()
      if (requestCode == 102) {
        // An empty grantResults, as when the request is interrupted, counts as denied.
        boolean permitted = grantResults.length > 0
            && grantResults[0] == PackageManager.PERMISSION_GRANTED;

        if (permitted) {
          editPhoto();
        }
      }
      super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    } catch (Exception ex) {
      ErrorReporter.getInstance().report(ex);
    }
  }

  @Override
  protected void onDestroy() {
    try {
      // Listeners are cleared first so no page callback can start a load or a detail request
      // during teardown; then the slideshow pauses, the pager is released and the banner
      // destroyed.
      this.photoPager.setSelectionFilter(null);
      this.slideshow.setPageListener(null);
      this.slideshow.pause();
      this.photoPager.release();
      this.bannerAds.destroy();
    } catch (Exception ex) {
      ErrorReporter.getInstance().report(ex);
    }

    super.onDestroy();
    appMain.getRefWatcher().watch(this);

  }

  /**
   * The limit covers the start item plus one more, with a floor of 25 plus one. Start 40 loads 42
   * items (0–41), start 3 loads 26, and start -1 loads 26 with no jump.
   */
  private void loadInitialPhotos() throws DatabaseException, TaskException {
    this.photos.clear();

    int startIndex = dataSource.getPosition();
    loadPhotos(0, Math.max(25, startIndex + 1) + 1);

    // -1 from getPosition means no jump. A start beyond what loaded is clamped to the last item,
    // e.g. 10 loaded with start 15 gives index 9.
    if (startIndex != -1) {
      if (startIndex >= photos.size()) {
        startIndex = photos.size() - 1;
      }

      this.photoPager.showPage(startIndex);
      showPhotoAt(startIndex);
      requestPhotoDetail(photos.get(startIndex));
    }
  }

  /**
   * Task callbacks are posted to the main thread before touching views. A result applies only when
   * its task kind matches the current item's album flag, its id equals the current item's id, and
   * it holds exactly one database row. Results for items the user has moved away from are dropped,
   * because only the current item is compared.
   */
  private BiCallback<BaseTask, Object> eventListener = new BiCallback<BaseTask, Object>() {
    @Override
    public void onResult(final BaseTask task, final Object data) {
      AndroidUtils.runOnMainThread(new Runnable() {
        @Override
        public void run() {
          try {
            TaskResult dataObject = (TaskResult) data;

            if (task.getType() == R.integer.GET_SINGLE_PHOTO
                || task.getType() == R.integer.GET_SINGLE_ALBUM) {
              ProjectSummary photo = photoPager.getCurrentPhoto();

              if (photo != null) {
                if (task.getType() == R.integer.GET_SINGLE_PHOTO &&
                    photo.getDetails().isAlbum() == false) {
                  if (((FetchSinglePhotoTask) task).getId().equals(photo.getId())) {
                    List<PendingChange> results = dataObject.getDbResults();

                    if (results.size() == 1) {
                      Photo photoRow = (Photo) results.get(0).getValue();

                      // Updates the shown item in place, taking the sort value from the active
                      // data source so it stays consistent with how that source orders rows.
                      photo.loadFromInfo(photoRow, dataSource.getSortValue(photoRow));
                      updateCounts(photo);
                    }
                  }
                } else if (task.getType() == R.integer.GET_SINGLE_ALBUM
                    && photo.getDetails().isAlbum() == true) {
                  if (((SingleAlbumRequest) task).getId().equals(photo.getId())) {
                    List<PendingChange> results = dataObject.getDbResults();

                    if (results.size() == 1) {
                      Album albumRow = (Album) results.get(0).getValue();
                      photo.loadFromRecord(albumRow, dataSource.getSortValue(albumRow));
                      updateCounts(photo);
                    }
                  }
                }
              }
            }
          } catch (Exception ex) {
            // Any failure is wrapped with the task that produced it before being reported.
            ErrorReporter.getInstance().report(new TaskException(task, ex));
          }
        }
      });
    }
  };

  private void bindCountViews() {
    this.positionView = (TextView) findViewById(R.id.view_position);
    this.likeCountView = (TextView) findViewById(R.id.view_like_count);
    this.commentCountView = (TextView) findViewById(R.id.view_comment_count);

    likeCountView.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        try {
          ProjectSummary photo = photoPager.getCurrentPhoto();

          // Opens the like list for the current item's id; the first argument is passed as an
          // empty string.
          LikeUsersActivity.start(ViewPhotosActivity.this, "", photo.getId());
        } catch (Exception ex) {
          ErrorReporter.getInstance().report(ex);
        }
      }
    });

    commentCountView.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        try {
          ProjectSummary photo = photoPager.getCurrentPhoto();

          // Same as the like list, but opens the commenters for the current item.
          CommentUsersActivity.start(ViewPhotosActivity.this, "", photo.getId());
        } catch (Exception ex) {
          ErrorReporter.getInstance().report(ex);
        }
      }
    });
  }

  /**
   * Sets the total count and the 1-based position. currentPosition parses this text back, so it
   * must stay a bare integer; Locale.US keeps the digits ASCII for Integer.parseInt. Albums get a
   * photo icon beside the total.
   */
  private void showPhotoAt(int position) {
    totalView.setText(String
        .format(Locale.US, "%d", this.dataSource.getCount()));
    ProjectSummary photo = this.photos.get(position);
    this.positionView.setText(String.format(Locale.US, "%d", position + 1));

    if (photo.getDetails().isAlbum()) {
      totalView.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.icon_photo, 0);
    } else {
      totalView.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
    }

    updateCounts(photo);
  }

  /**
   * Without storage permission, it requests it with code 102 and returns;
   * onRequestPermissionsResult calls back here if access is granted. With permission, it gets or
   * creates a project from the database row for the current id and the pager's current file, then
   * opens the editor on that project's folder.
   */
  private void editPhoto() throws DatabaseException, UnknownException, IOException {
    if (DeviceInfo.hasStoragePermission() == false) {
      DeviceInfo.requestStoragePermission(this, 102);
    } else {
      String id = photoPager.getCurrentPhoto().getId();
      PhotoEditorActivity.start(this, ProjectStore.getOrCreate(
          ErrorReporter.getInstance().getDatabase().photoDao().findById(id),
          photoPager.getCurrentFile()).getFolderPath());
      Analytics.trackEvent("Edit_Photo", type);
    }
  }

  /**
   * Both counts are turned into text by string concatenation before being set.
   */
  private void updateCounts(ProjectSummary photo) {
    String likeCount = "" + photo.getDetails().getLikeCount();
    likeCountView.setText(likeCount);

    String commentCount = "" + photo.getDetails().getCommentCount();
    commentCountView.setText(commentCount);
  }

  /**
   * Reads the index back from the position text that showPhotoAt writes, minus one.
   */
  private int currentPosition() {
    return Integer.parseInt(this.positionView.getText().toString()) - 1;
  }

  /**
   * Appends whatever the source returns for the range and returns true only when at least one item
   * came back, so false marks the end of the source.
   */
  private boolean loadPhotos(int offset, int limit) throws DatabaseException {
    List<ProjectSummary> list = this.dataSource.loadItems(offset, limit);

    this.photos.addAll(list);
    return list.size() == 0 ? false : true;
  }

  /**
   * Picks an album or a photo request, both carrying the configured like and comment limits. The
   * task is queued with 0 and started, and its result comes back through eventListener, which
   * applies it only if the item is still current.
   */
  private void requestPhotoDetail(ProjectSummary photo) throws TaskException {
    LikeCommentLimitTask task;

    if (photo.getDetails().isAlbum()) {
      task = new SingleAlbumRequest(photo.getId(),
          ConfigManager.getInstance2().getRequestLikeLimit(),
          ConfigManager.getInstance2().getRequestCommentLimit());
    } else {
      task = new FetchSinglePhotoTask(photo.getId(),
          ConfigManager.getInstance2().getRequestLikeLimit(),
          ConfigManager.getInstance2().getRequestCommentLimit());
    }

    TaskManager.getInstance().addTask(task, 0).start();
  }
}
