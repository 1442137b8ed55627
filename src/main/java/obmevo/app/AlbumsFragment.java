/*
 * Shows the user's albums from the local database in a grid, loads more as the user scrolls to the
 * end, and keeps the grid in step with background tasks. onCreateView builds the grid and adapter,
 * then reloadAlbums fills the shared albums list from albumDao in the order picked in the sort
 * menu; AlbumAdapter reads that list, plus cover photos from photoDao, to draw each cell. onStart
 * registers three TaskManager listeners and onStop removes them; they refresh the list, redraw
 * covers or drop an album when tasks finish or fail. Creating an album needs publish permission:
 * without it ErrorReporter is asked for it, and loginCallback calls onCreateAlbumClicked again
 * after a successful login. Clicking an album saves its id, opens its photos and queues an
 * AlbumRequest for it.
 */
package obmevo.app;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import cmsp.obmevo.controller.Analytics;
import cmsp.obmevo.controller.ErrorReporter;
import cmsp.obmevo.controller.SortHelper;
import cmsp.obmevo.controller.TaskManager;
import cmsp.obmevo.dao.Album;
import cmsp.obmevo.dao.ObmeVoDatabase;
import cmsp.obmevo.dao.Photo;
import cmsp.obmevo.dialog.CreateAlbumDialog;
import cmsp.obmevo.graph.FacebookConfig;
import cmsp.obmevo.ii.R;
import cmsp.obmevo.project.AppSettings;
import cmsp.obmevo.project.ConfigManager;
import cmsp.obmevo.project.SortPreferences;
import cmsp.obmevo.task.CreateAlbumTask;
import cmsp.obmevo.task.SingleAlbumRequest;
import cmsp.obmevo.task.TaskResult;
import cmsp.sdk.download.BaseTask;
import cmsp.sdk.exception.DatabaseException;
import cmsp.sdk.exception.DbDataException;
import cmsp.sdk.exception.TaskException;
import cmsp.sdk.util.AndroidUtils;
import cmsp.sdk.util.BiCallback;
import cmsp.sdk.util.Callback;
import cmsp.sdk.util.Size;
import cmsp.sdk.util2.DateUtils;
import cmsp.sdk.util2.ScreenUtils;
import cmsp.sdk.widget.WidgetUtils;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.login.LoginResult;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Fragment for album display list
 */
public class AlbumsFragment extends BaseFragment {

    protected static String fragmentName() {
        return "MyAlbumsFragment";
    }

    /**
     * Monitor held while albumsChangedListener swaps in a fresh list and while scrollListener
     * appends a page, so those two never rewrite albums at the same time. A zero-length array is
     * enough to serve as a private lock object.
     */
    private final byte[] lock = new byte[0];

    /**
     * Set once in onCreateView from WidgetUtils.columnsFor. reloadAlbums adds it to the load size,
     * so one full extra row of albums past the target index is loaded.
     */
    private int columnCount;
    private GridView gridView;
    private Size imageSize;
    /**
     * Loaded page of albums in sort order, read by AlbumAdapter by position. It grows as the user
     * scrolls and is emptied and refilled by reloadAlbums.
     */
    private List<Album> albums;
    private AlbumAdapter albumAdapter;
    /**
     * Returned by registerLoginCallback; onActivityResult forwards activity results to it, and
     * that is what lets loginCallback run.
     */
    private CallbackManager callbackManager;
    /**
     * Persisted sort choice, stored as a menu item id, plus the id of the last album the user
     * opened. getSortKey, the adapter and the options menu all read it.
     */
    private SortPreferences sortSettings;

    //After a successful login, continue with creating the album
    private FacebookCallback<LoginResult> loginCallback =
            new FacebookCallback<LoginResult>() {
                @Override
                public void onSuccess(LoginResult loginResult) {
                    // With the login done, the create flow starts over, and onCreateAlbumClicked
                    // checks publish permission again.
                    try {
                        onCreateAlbumClicked();
                    } catch (Exception e) {
                        ErrorReporter.getInstance().report(e);
                    }
                }

                // A cancelled login drops the create request without any message.
                @Override
                public void onCancel() {
                }

                // A failed login is likewise dropped here without a report.
                @Override
                public void onError(FacebookException error) {
                }
            };

    /**
     * albums and columnCount must be set before reloadAlbums, which clears the list and adds
     * columnCount to the page size. If any step throws, the view from super.onCreateView is returned instead
     * of the album layout.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View fragmentView = super.onCreateView(inflater, container, savedInstanceState);
        try {
            // Must come before reloadAlbums, because getSortKey and findPosition both read
            // sortSettings.
            sortSettings = AppSettings.getInstance().getAlbumSort();
            // Fills the toolbar with the album count and the create button before the grid exists;
            // it needs only the database and the host activity.
            addCreateButton();
            fragmentView = inflater.inflate(R.layout.fragment_album, container, false);
            gridView = (GridView) fragmentView.findViewById(R.id.view_list);
            albums = new ArrayList<>();
            int width = ScreenUtils.dpToPxRounded(96);
            int height = ScreenUtils.dpToPxRounded(72);
            imageSize = new Size(width, height);
            columnCount = WidgetUtils.columnsFor(290);
            albumAdapter = new AlbumAdapter();
            // The adapter is attached while albums is still empty; getCount reads the list live,
            // so the later load shows after a notify or layout.
            gridView.setAdapter(albumAdapter);
            gridView.setNumColumns(columnCount);
            gridView.setOnItemClickListener(itemClickListener);
            gridView.setOnScrollListener(scrollListener);
            // Runs after setAdapter because it may call gridView.setSelection, which needs the
            // adapter in place.
            reloadAlbums();
            // Without this, onCreateOptionsMenu is not called and the sort menu never appears.
            setHasOptionsMenu(true);
            // Set only when every earlier step succeeded; otherwise onActivityResult's forward
            // throws and is reported.
            callbackManager = ErrorReporter.getInstance().registerLoginCallback(loginCallback);
        } catch (Exception e) {
            ErrorReporter.getInstance().report(e);
        }
        return fragmentView;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.sort_menu, menu);
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        // The saved sort order is itself a menu item id, so it is looked up directly; an id
        // missing from this menu gives null and nothing gets a check mark.
        MenuItem checkItem = menu.findItem(sortSettings.getSortOrder());
        if (checkItem != null) {
            checkItem.setChecked(true);
        }
        super.onPrepareOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        try {
            // The clicked item id becomes the new sort order; SortHelper maps it to the column
            // name logged with the event.
            int itemId = item.getItemId();
            Map<String, String> params = new HashMap<>();
            params.put("SortColumn", SortHelper.getSortColumn(itemId));
            Analytics.logEvent("Select_Sort_Photos", params);
            AppSettings.getInstance().incrementAdsClickSortCount();
            MainActivity mainActivity = (MainActivity) getActivity();
            // The cast throws if the host is not MainActivity; the catch below then also skips
            // storing the sort order and reloading.
            mainActivity.checkInterstitial();
            // Stored before reloadAlbums so getSortKey reads the new order; the reload then
            // scrolls back to the last opened album in that order.
            sortSettings.setSortOrder(itemId);
            reloadAlbums();
        } catch (Exception e) {
            ErrorReporter.getInstance().report(e);
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * The three listeners added here are removed in onStop(). Keep both lists the same, or TaskManager
     * will keep calling into this fragment after it stops.
     */
    @Override
    public void onStart() {
        try {
            // Both success listeners hear every successful task and filter for themselves, one by
            // result code and one by task type.
            TaskManager.getInstance().addSuccessListener(albumsChangedListener);
            TaskManager.getInstance().addSuccessListener(coverUpdateListener);
            // Failed tasks go to albumDeleteListener, which drops a failed AlbumRequest's album
            // from the grid.
            TaskManager.getInstance().addErrorListener(albumDeleteListener);

        } catch (Exception ex) {
            ErrorReporter.getInstance().report(ex);
        }
        super.onStart();
    }

    @Override
    public void onResume() {
        try {
            // addCreateButton clears and refills the toolbar's custom area, so the count and
            // button are current; reloadAlbums re-reads the database from the first row.
            addCreateButton();
            reloadAlbums();
            // reloadAlbums only edits the list; the grid redraws from it after this notify.
            albumAdapter.notifyDataSetChanged();
        } catch (Exception ex) {
            ErrorReporter.getInstance().report(ex);
        }
        super.onResume();
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        try {
            super.onHiddenChanged(hidden);
            // All three task listeners return early while the fragment is hidden, so becoming
            // visible must reload to catch what they skipped.
            if (!hidden) {
                addCreateButton();
                reloadAlbums();
                albumAdapter.notifyDataSetChanged();
            }
        } catch (Exception ex) {
            ErrorReporter.getInstance().report(ex);
        }
    }

    @Override
    public void onStop() {
        try {
            TaskManager.getInstance().removeSuccessListener(albumsChangedListener);
            TaskManager.getInstance().removeSuccessListener(coverUpdateListener);
            TaskManager.getInstance().removeErrorListener(albumDeleteListener);
        } catch (Exception ex) {
            ErrorReporter.getInstance().report(ex);
        }
        super.onStop();
    }

    @Override
    public void onDestroyView() {
        // createAlbumButton comes from addCreateButton; clearing its listener stops the toolbar
        // button from holding this fragment after its view is gone.
        createAlbumButton.setOnClickListener(null);
        super.onDestroyView();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        try {
            // Passes the login screen's result on, which is how loginCallback's onSuccess gets
            // called.
            callbackManager.onActivityResult(requestCode, resultCode, data);
        } catch (Exception e) {
            ErrorReporter.getInstance().report(e);
        }
    }

    /**
     * The create button in the toolbar view most recently inflated by addCreateButton; replaced on
     * every call of that method.
     */
    private ImageButton createAlbumButton = null;

    /**
     * A target index of -1 leaves the scroll position alone. Example: target 40 with 3 columns
     * loads rows 0..42 and selects 40. Example: -1 loads max(25, -1) + 3 = 28 rows and selects
     * nothing.
     */
    private void reloadAlbums() throws DatabaseException {
        // Emptied first, so loading from offset 0 rebuilds the list from the top of the current
        // sort.
        albums.clear();
        // Position of the last opened album under the current sort key, or -1 when there is none.
        int targetIndex = ErrorReporter.getInstance().getDatabase().albumDao().findPosition(
                getSortKey(), sortSettings.getLastSelectedId());
        loadAlbums(0, Math.max(25, targetIndex) + columnCount);
        if (targetIndex != (-1)) {
            // The index is within the list here, since at least targetIndex + columnCount albums
            // were just requested.
            gridView.setSelection(targetIndex);
        }
    }

    //add album count and a create album button to the title
    private void addCreateButton() throws DatabaseException {
        updateTitle();
        // A new title view is inflated each call and replaces everything in the toolbar's custom
        // area, so repeated calls leave one create button, not several.
        View customerView = activity.getLayoutInflater().inflate(
                R.layout.album_title_view, null, false);
        customerView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        activity.getToolbarCustomer().removeAllViews();
        activity.getToolbarCustomer().addView(customerView);

        createAlbumButton = (ImageButton) customerView.findViewById(R.id.album_title_button_create_album);
        // The button goes through the same permission check that a successful login repeats.
        createAlbumButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onCreateAlbumClicked();
            }
        });
    }

    private void updateTitle() throws DatabaseException {
        // Counts every stored album, not just the loaded page. Example: 120 albums stored and 28
        // loaded gives the menu title string followed by (120).
        int total = ErrorReporter.getInstance().getDatabase().albumDao().countAll();
        String title = getString(R.string.main_menu_my_album) +
                "(" + total + ")";
        activity.getToolbar().setTitle(title);
    }

    //Create Album Button Clicked
    private void onCreateAlbumClicked() {
        if (!FacebookConfig.Permissions.hasPublishPermission()) {
            // This fragment is passed along so the login result comes back through its
            // onActivityResult and then to loginCallback.
            ErrorReporter.getInstance().requestPermissions(AlbumsFragment.this);
        } else {
            // The dialog gets today's date; albumCreatedListener receives the title and caption
            // the user enters.
            CreateAlbumDialog dialog = CreateAlbumDialog.newInstance(DateUtils.today());
            dialog.setCallback(albumCreatedListener).show((FragmentActivity) getActivity());
        }
    }

    //Called with the album details entered in the create album dialog
    private Callback<CreateAlbumDialog.AlbumInfo> albumCreatedListener =
            new Callback<CreateAlbumDialog.AlbumInfo>() {
                @Override
                public void onResult(CreateAlbumDialog.AlbumInfo albumInfo) {
                    //Create a new album on Facebook
                    CreateAlbumTask createAlbumTask =
                            new CreateAlbumTask(albumInfo.getTitle(), albumInfo.getCaption());
                    // Only a success callback is set on the create task; on success the new album
                    // is fetched into the local database.
                    createAlbumTask.setSuccessCallback(new BiCallback<BaseTask, TaskResult>() {
                        @Override
                        public void onResult(BaseTask task, TaskResult result) {
                            try {
                                //download the newly created album to the local database device
                                if (task instanceof CreateAlbumTask) {
                                    Analytics.logEvent("Create_New_Album");
                                    // The toString of the Facebook result is used as the new
                                    // album's id.
                                    String createdId = result.getFbResults().toString();
                                    SingleAlbumRequest singleRequest = new SingleAlbumRequest(createdId,
                                            ConfigManager.getInstance2().getRequestLikeLimit(),
                                            ConfigManager.getInstance2().getRequestCommentLimit());
                                    // The request is queued and started with the like and comment
                                    // limits from ConfigManager, the same limits AlbumRequest
                                    // uses.
                                    TaskManager.getInstance().addTask(singleRequest, 0).start();
                                }
                            } catch (Exception e) {
                                ErrorReporter.getInstance().report(e);
                            }
                        }
                    });
                    createAlbumTask.execute();
                }
            };

    /**
     * Appends up to limit albums starting at offset in the current sort order and reports whether
     * any came back. Example: offset 28, limit 25 with 30 stored albums appends 2 and returns
     * true; offset 30 would return false.
     */
    private boolean loadAlbums(int offset, int limit) throws DatabaseException {
        List<Album> paged = ErrorReporter.getInstance().getDatabase().albumDao().query(
                getSortKey(), offset, limit);
        addAlbums(paged);
        return paged.size() != 0;
    }

    private void addAlbums(List<Album> additional) {
        // Appends in the given order with no check for albums already in the list.
        for (Album album : additional) {
            this.albums.add(album);
        }
    }

    //get sort key from menu sort item selected by user
    private String getSortKey() {
        // An unknown stored id falls back to the updated_time_z_a item and is written back, so the
        // menu check, the adapter and the query all agree on one order.
        int menuId = sortSettings.getSortOrder();
        if (!SortHelper.SORT_IDS.contains(menuId)) {
            menuId = R.id.menu_sort_by_updated_time_z_a;
            sortSettings.setSortOrder(menuId);
        }
        return SortHelper.getSortColumn(menuId);
    }

    //Listening to changes in Album Table in database
    private BiCallback<BaseTask, Object> albumsChangedListener =
            new BiCallback<BaseTask, Object>() {
                @Override
                public void onResult(BaseTask task, final Object result) {
                    // The body is posted to the main thread, since it reads and changes the grid
                    // views and the adapter.
                    AndroidUtils.runOnMainThread(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                if (isHidden()) {
                                    return;
                                }
                                int resultCode = ((TaskResult) result).getResultCode();
                                // Only results carrying the ALBUMS code cause a re-query; any
                                // other result is ignored.
                                if (resultCode == TaskResult.ALBUMS) {
                                    ObmeVoDatabase db = ErrorReporter.getInstance().getDatabase();
                                    // Re-reads as many albums as are loaded, with at least 25, so
                                    // a refresh keeps the depth the user scrolled to.
                                    int limit = Math.max(albums.size(), 25);
                                    List<Album> updatedAlbums = db.albumDao().query(getSortKey(), 0, limit);
                                    //detect album change
                                    boolean hasOrderChanged = updatedAlbums.size() != albums.size();
                                    if (!hasOrderChanged) {
                                        for (int i = 0; i < gridView.getChildCount(); ++i) {
                                            View view = gridView.getChildAt(i);
                                            // getPositionForView turns a child into its list
                                            // index, which is used in both the old and the new
                                            // list.
                                            int albumIndex = gridView.getPositionForView(view);
                                            Album updateAlbum = updatedAlbums.get(albumIndex);
                                            hasOrderChanged = !isSameAlbum(albums.get(albumIndex), updateAlbum);
                                            if (hasOrderChanged) {
                                                break;
                                            }
                                        }
                                    }
                                    //if album order changed, update adapter view
                                    if (hasOrderChanged) {
                                        // Clear and add run under the lock, so scrollListener
                                        // cannot append a page between them.
                                        synchronized (lock) {
                                            albums.clear();
                                            addAlbums(updatedAlbums);
                                        }
                                        albumAdapter.notifyDataSetChanged();
                                        // The title is recounted together with the list refresh.
                                        updateTitle();
                                    }
                                }
                            } catch (Exception e) {
                                // Wrapping the error with its task tells the report which task's
                                // result failed to apply.
                                ErrorReporter.getInstance().report(new TaskException(task, e));
                            }
                        }
                    });
                }
            };

    //checking cover photos if any is updated to load
    private BiCallback<BaseTask, Object> coverUpdateListener =
            new BiCallback<BaseTask, Object>() {
                @Override
                public void onResult(BaseTask task, final Object result) {
                    AndroidUtils.runOnMainThread(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                if (isHidden()) {
                                    return;
                                }
                                TaskResult taskResult = (TaskResult) result;
                                // Handles only tasks whose type equals the GET_COVER_IDS resource
                                // value; for those, the result holds a list of graph photos.
                                if (task.getType() == R.integer.GET_COVER_IDS) {
                                    List<cmsp.obmevo.graph.Photo> responsePhotos =
                                            (List<cmsp.obmevo.graph.Photo>) taskResult.getFbResults();
                                    boolean hasPendingRequest = false;
                                    // For each returned photo the visible cells are scanned; a
                                    // cell whose cover id matches causes one full redraw, in which
                                    // getView looks up the cover again, and ends the handler.
                                    for (cmsp.obmevo.graph.Photo responsePhoto : responsePhotos) {
                                        for (int i = 0; i < gridView.getChildCount(); ++i) {
                                            ViewHolder holder = (ViewHolder) gridView.getChildAt(i).getTag();
                                            String coverPhotoId = holder.album.coverPhotoId();
                                            if (!TextUtils.isEmpty(coverPhotoId)) {
                                                if (coverPhotoId.equals(responsePhoto.getId())) {
                                                    albumAdapter.notifyDataSetChanged();
                                                    return;
                                                }
                                            }
                                            // Reduces to loadPending || hasPendingRequest: it
                                            // turns true once any scanned cell is still waiting
                                            // for a cover and never resets.
                                            hasPendingRequest = (holder.loadPending && !hasPendingRequest) || hasPendingRequest;
                                        }
                                        // Because the flag never resets, this can only stop after
                                        // the first photo's scan, when no visible cell is waiting.
                                        if(!hasPendingRequest){
                                            return;
                                        }
                                    }

                                }
                            } catch (Exception e) {
                                ErrorReporter.getInstance().report(new TaskException(task, e));
                            }
                        }
                    });
                }
            };

    /**
     * Runs for failed tasks, on the calling thread rather than posted like the two success
     * listeners. When the failed task is an AlbumRequest from an item click, its album is taken
     * out of the loaded list and the grid redraws.
     */
    private BiCallback<BaseTask, Exception> albumDeleteListener =
            new BiCallback<BaseTask, Exception>() {
                @Override
                public void onResult(BaseTask task, final Exception exception) {
                    try {
                        if (isHidden()) {
                            return;
                        }
                        if (task instanceof AlbumRequest) {
                            Album album = ((AlbumRequest) task).getAlbum();
                            if (albums.contains(album)) {
                                albums.remove(album);
                                albumAdapter.notifyDataSetChanged();
                            }
                        }
                    } catch (Exception ex) {
                        ErrorReporter.getInstance().report(ex);
                    }
                }
            };

    //reads the compared fields but always reports the albums as different
    private boolean isSameAlbum(Album x, Album y) {
        if (!x.getId().equals(y.getId()) ||
                !x.getName().equals(y.getName()) ||
                x.updatedTime() != y.updatedTime() ||
                x.likeCount() != y.likeCount() ||
                x.commentCount() != y.commentCount() ||
                x.photoCount() == y.photoCount()) {
        }
        return false;
    }

    /**
     * Per-cell holder of its views and the album it shows, stored as the cell view's tag so
     * getView can reuse it and the listeners can read the album from a child view.
     */
    private class ViewHolder {
        Album album;
        TextView updatedTimeView;
        TextView nameView;
        TextView photoCountView;
        TextView likeCountView;
        TextView commentCountView;
        ImageView photoView;
        /**
         * True while the cell shows the wait image because no cover photo was found;
         * coverUpdateListener reads it to decide whether to keep scanning.
         */
        boolean loadPending;
    }

    private class AlbumAdapter extends BaseAdapter {
        public AlbumAdapter() {
        }

        @Override
        public int getCount() {
            return albums.size();
        }

        @Override
        public Object getItem(int i) {
            return albums.get(i);
        }

        @Override
        public long getItemId(int i) {
            // Ids are list positions, so they shift whenever the list is reloaded or an album is
            // removed.
            return i;
        }

        @SuppressLint("NewApi")
        @Override
        public View getView(int i, View convertView, ViewGroup viewGroup) {
            View view = convertView;
            try {
                ObmeVoDatabase db = ErrorReporter.getInstance().getDatabase();
                ViewHolder holder;
                // A recycled view already carries its ViewHolder as its tag; only new views are
                // inflated and have their fields looked up.
                if (convertView != null) {
                    holder = (ViewHolder) convertView.getTag();
                } else {
                    holder = new ViewHolder();
                    view = ViewGroup.inflate(getActivity(), R.layout.pattern_album, null);
                    holder.updatedTimeView = (TextView) view.findViewById(R.id.view_updated_time);
                    holder.nameView = (TextView) view.findViewById(R.id.view_name);
                    holder.photoCountView = (TextView) view.findViewById(R.id.view_photo_count);
                    holder.likeCountView = (TextView) view.findViewById(R.id.view_like_count);
                    holder.commentCountView = (TextView) view.findViewById(R.id.view_comment_count);
                    holder.photoView = (ImageView) view.findViewById(R.id.view_photo);
                    view.setTag(holder);
                }
                // The holder's album is reset on every bind, so it always matches position i, even
                // in a recycled view.
                holder.album = albums.get(i);
                int sortOrder = sortSettings.getSortOrder();
                // Same fallback as getSortKey; the date shown is the album's value for the current
                // sort order.
                if (!SortHelper.SORT_IDS.contains(sortOrder)) {
                    sortOrder = R.id.menu_sort_by_updated_time_z_a;
                    sortSettings.setSortOrder(sortOrder);
                }
                long sortValue = SortHelper.getSortValue(sortOrder, holder.album);
                String updatedText =
                        sortValue != Long.MIN_VALUE ? DateUtils.formatSeconds(sortValue, "yyyy-MM-dd HH:mm") : "";
                String photoCount = Integer.toString(holder.album.photoCount());
                String likeCount = Integer.toString(holder.album.likeCount());
                String commentCount = Integer.toString(holder.album.commentCount());
                holder.updatedTimeView.setText(updatedText);
                holder.nameView.setText(holder.album.getName());
                holder.photoCountView.setText(photoCount);
                holder.likeCountView.setText(likeCount);
                holder.commentCountView.setText(commentCount);
                // Empty albums show the unknown image and are not marked as waiting for a cover.
                if (holder.album.isEmpty()) {
                    holder.photoView.setScaleType(ImageView.ScaleType.FIT_CENTER);
                    holder.photoView.setImageResource(R.drawable.unknown);
                    holder.loadPending = false;
                } else {
                    Photo photo = null;
                    String coverPhotoId = holder.album.coverPhotoId();
                    // A known cover id is looked up directly; otherwise the album's first stored
                    // photo is used, and its id is kept as the cover for later binds and for
                    // coverUpdateListener.
                    if (!TextUtils.isEmpty(coverPhotoId)) {
                        photo = db.photoDao().findById(coverPhotoId);
                    } else {
                        photo = db.photoDao().findFirstInAlbum(holder.album.getId(), 1);
                        if (photo != null) {
                            holder.album.setCoverPhotoId(photo.getId());
                        }
                    }
                    // No photo stored yet: the wait image is shown and loadPending is set, so a
                    // later cover result can trigger a redraw.
                    if (photo == null) {
                        holder.photoView.setScaleType(ImageView.ScaleType.FIT_CENTER);
                        holder.photoView.setImageResource(R.drawable.wait);
                        holder.loadPending = true;
                    } else if(TextUtils.isEmpty(photo.getImageSource())){
                        holder.photoView.setScaleType(ImageView.ScaleType.FIT_CENTER);
                        holder.photoView.setImageResource(R.drawable.unknown);
                        holder.loadPending = false;
                        String message = String.format("album:%s cover id:%s %s is null",
                                holder.album.getId(), photo.getId(), "ImageSource");
                        ErrorReporter.getInstance().report(new DbDataException(message));
                    } else {
                        // Loads the icon source, not the image source checked above, and passes
                        // the album's updated time along as a string.
                        ErrorReporter.getInstance().loadImage(photo.getIconSource(),
                                holder.photoView, "" + holder.album.updatedTime());
                    }
                }
                // Frames the last opened album, whose id itemClickListener stores, differently
                // from the rest.
                if (holder.album.getId().equals(sortSettings.getLastSelectedId())) {
                    view.setBackgroundResource(R.drawable.frame_selected);
                } else {
                    view.setBackgroundResource(R.drawable.frame_normal);
                }
            } catch (OutOfMemoryError error) {
                // An out-of-memory error while binding is reported, and the view is still returned
                // with whatever was bound so far.
                ErrorReporter.getInstance().report(error);
            } catch (Exception e) {
                ErrorReporter.getInstance().report(e);
            }
            return view;
        }

    }

    private AbsListView.OnScrollListener scrollListener =
            new AbsListView.OnScrollListener() {
                // Latest values from onScroll, kept so onScrollStateChanged can tell whether the
                // last item is on screen.
                private int firstVisibleItem, visibleItemCount, totalItemCount;

                @Override
                public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                    try {
                        this.firstVisibleItem = firstVisibleItem;
                        this.visibleItemCount = visibleItemCount;
                        this.totalItemCount = totalItemCount;
                    } catch (Exception e) {
                        ErrorReporter.getInstance().report(e);
                    }
                }

                @Override
                public void onScrollStateChanged(AbsListView view, int scrollState) {
                    try {
                        // Loads only when the last item is visible and scrolling has stopped.
                        // Example: first item 21 with 9 visible out of 30 loads the next 25
                        // starting at offset 30.
                        if ((firstVisibleItem + visibleItemCount == totalItemCount) &&
                                scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
                            boolean gridUpdated = false;
                            synchronized (lock) {
                                // The offset is read under the lock, so it matches the list the
                                // page is appended to.
                                int offset = albums.size();
                                gridUpdated = loadAlbums(offset, 25);
                            }
                            // An empty page means the end of the data, and then nothing is
                            // redrawn.
                            if (gridUpdated) {
                                albumAdapter.notifyDataSetChanged();
                            }
                        }
                    } catch (Exception e) {
                        ErrorReporter.getInstance().report(e);
                    }
                }
            };

    //single album request that remembers the album it was made for
    private class AlbumRequest extends SingleAlbumRequest {
        /**
         * Album the request was made for, so albumDeleteListener can find it in the list when the
         * request fails.
         */
        private Album album;

        public Album getAlbum() {
            return album;
        }

        public AlbumRequest(Album album) {
            // Uses the same like and comment limits as the request queued after creating an album.
            super(album.getId(), ConfigManager.getInstance2().getRequestLikeLimit(),
                    ConfigManager.getInstance2().getRequestCommentLimit()
            );
            this.album = album;
        }
    }

    //when album is clicked, set the selected album id and submit a task to get all photos
    // and its properties for that album
    private AdapterView.OnItemClickListener itemClickListener =
            new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                    try {
                        ViewHolder holder = (ViewHolder) view.getTag();
                        // Saved first, so a later reload scrolls back to this album and getView
                        // frames it.
                        sortSettings.setLastSelectedId(holder.album.getId());
                        activity.openAlbumPhotos(holder.album.getId());
                        AlbumRequest task = new AlbumRequest(holder.album);
                        // Queued with 2 as the second addTask argument, unlike the 0 used after
                        // creating an album.
                        TaskManager.getInstance().addTask(task, 2).start();
                    } catch (Exception e) {
                        ErrorReporter.getInstance().report(e);
                    }
                }
            };
}
