/*
 * Shows the photos of one album as a list built on PhotoListFragment, with a header for likes and
 * comments, a toolbar upload button and an upload pipeline. The album id comes from the fragment
 * arguments under "Album_Id", and onCreate turns it into an AlbumPager. That pager is the list's
 * data source, the source of the title and the source of the header counts. Picking goes through
 * pickPhotos, which may first ask for storage permission (request code 100) or publish permission,
 * and then launches a picker with request code 200; the two a(...) overrides take the results
 * back, and each chosen Uri becomes an UploadPhotoTask queued on PhotoDownloadManager. While the
 * fragment is started, photoEventListener hears finished uploads into this album, reloads the
 * whole list, and resends tags recorded for the source photo to the uploaded one.
 */
package obmevo.app;

import android.app.Activity;
import android.content.ClipData;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cmsp.obmevo.controller.Analytics;
import cmsp.obmevo.controller.PhotoDownloadManager;
import cmsp.obmevo.controller.ErrorReporter;
import cmsp.obmevo.controller.pager.AlbumPager;
import cmsp.obmevo.controller.pager.DatabasePager;
import cmsp.obmevo.graph.FacebookConfig;
import cmsp.obmevo.ii.R;
import cmsp.obmevo.project.AppSettings;
import cmsp.obmevo.project.ConfigManager;
import cmsp.obmevo.project.ProjectFolder;
import cmsp.obmevo.project.ProjectMeta;
import cmsp.obmevo.task.FetchPhotoTagsTask;
import cmsp.obmevo.task.FetchSinglePhotoTask;
import cmsp.obmevo.task.PhotoTagRequest;
import cmsp.obmevo.task.TaskResult;
import cmsp.obmevo.task.UploadPhotoTask;
import cmsp.sdk.download.BaseTask;
import cmsp.sdk.exception.TaskException;
import cmsp.sdk.exception.UnknownException;
import cmsp.sdk.forms.MessageDialogBuilder;
import cmsp.sdk.util.Action;
import cmsp.sdk.util.BiCallback;
import cmsp.sdk.util2.DeviceInfo;
import cmsp.sdk.util2.FileUtils;
import cmsp.sdk.util2.IntentHelper;
import cmsp.sdk.util2.StringUtils;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.login.LoginResult;

import java.io.File;
import java.util.List;

public class AlbumPhotosFragment extends PhotoListFragment {

    /**
     * Builds a tag per album, e.g. album "123" gives "AlbumPhotosFragment:123", so fragments for
     * different albums get different tags.
     */
    protected static String makeTag(String albumId) {
        return "AlbumPhotosFragment:" + albumId;
    }

    //region Variables
    private AlbumPager albumModel;
    /**
     * Read from the arguments in onCreate; photoEventListener compares each upload task's album id
     * with it to skip uploads into other albums.
     */
    private String albumId;
    /**
     * Stays null until onViewInitialized runs with an existing album, so getUploadButton can
     * return null.
     */
    private ImageButton uploadButton = null;
    /**
     * Set in onCreateView by registering loginCallback; the activity-result override hands every
     * result to it after its own handling.
     */
    private CallbackManager callbackManager;

    //endregion
    //region Create

    protected static AlbumPhotosFragment newInstance(String albumId) {
        // The id goes under the same "Album_Id" key that onCreate reads, and Android keeps
        // fragment arguments when it recreates the fragment.
        Bundle args = new Bundle();
        args.putString("Album_Id", albumId);

        AlbumPhotosFragment f = new AlbumPhotosFragment();
        f.setArguments(args);
        return f;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        try {
            // Arguments
            Bundle args = getArguments();
            albumId = args.getString("Album_Id");
            // A null from getAlbum() on this pager is how the rest of the class tells that the
            // album is missing; the header, title and upload button all branch on it.
            albumModel = new AlbumPager(albumId);

            // Debug
            AppSettings.getInstance().setDebugInfo(StringUtils.bundleToString(args));
        }
        catch(Exception ex) {
            ErrorReporter.getInstance().report(ex);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The view from the parent is cast to LinearLayout below, so the header can be inserted at
        // index 0, above the list.
        View v = super.onCreateView(inflater, container, savedInstanceState);
        try {
            // Title Bar
            LinearLayout header = (LinearLayout)getActivity().getLayoutInflater().
                    inflate(R.layout.title_view_album, null, false);
            TextView txtLikeCount = (TextView)header.findViewById(R.id.view_like_count);
            TextView txtCommentCount = (TextView)header.findViewById(R.id.view_comment_count);
            // With no album, the else branch shows a dialog whose button returns to the album list
            // and reports an UnknownException; the header is still added, but without counts or
            // listeners.
            if (albumModel.getAlbum() != null) {
                // Like Count
                txtLikeCount.setText("" + albumModel.getAlbum().likeCount());

                // Comment Count
                txtCommentCount.setText("" + albumModel.getAlbum().commentCount());

                // Open Facebook
                ImageView btnFacebook = (ImageView)header.findViewById(R.id.open_facebook);
                // Opens the album's page by its id; a failure is reported rather than thrown out
                // of the click handler.
                btnFacebook.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        try {
                            Analytics.trackEvent("Album_Photos", "View_Photo");
                            IntentHelper.openFacebookPage(
                                    getActivity(), albumModel.getAlbumId());
                        }
                        catch(Exception ex) {
                            ErrorReporter.getInstance().report(ex);
                        }
                    }
                });

                // Events
                txtLikeCount.setOnClickListener(likeClickListener);
                txtCommentCount.setOnClickListener(commentClickListener);
            }
            else {
                // Album Not Found
                String msg = getString(R.string.message_album_not_found);
                MessageDialogBuilder.create(getActivity()).setMessage(msg).setPositiveButton(new Action() {
                    @Override
                    public void run() {
                        try {
                            ((MainActivity) getActivity()).openAlbums();
                        }
                        catch(Exception ex) {
                            ErrorReporter.getInstance().report(ex);
                        }
                    }
                }).show();

                // The report carries the album id, e.g. "Album not found:123".
                Exception ex = new UnknownException("Album not found:" + albumModel.getAlbumId());
                ErrorReporter.getInstance().report(ex);
            }
            ((LinearLayout)v).addView(header, 0);

            // Facebook Login
            callbackManager = ErrorReporter.getInstance().registerLoginCallback(loginCallback);
        }
        catch(Exception ex) {
            ErrorReporter.getInstance().report(ex);
        }

        return v;
    }

    @Override
    public void onDestroyView() {
        // The upload button is only set up when the album exists
        if (uploadButton != null) {
            // The button belongs to the activity's toolbar and outlives this view, so its listener
            // would otherwise keep a reference to this fragment.
            uploadButton.setOnClickListener(null);
        }
        super.onDestroyView();
    }

    @Override
    protected String getUserId() throws UnknownException {
        // Returns DeviceInfo.getPackageFilePath for the album id, and passes any UnknownException
        // on to the caller.
        return DeviceInfo.getPackageFilePath(albumId);
    }

    //endregion

    //region Properties & Settings

    @Override
    protected DatabasePager getDataSource() {
        // Returning the same pager used for the header and title means that paging and the count
        // in updateTitle read one model.
        return albumModel;
    }

    public ImageButton getUploadButton() {
        // Null before onViewInitialized, and always null when the album was not found.
        return uploadButton;
    }

    @Override
    public String getLabel() {
        return "Album_Photos";
    }

    @Override
    protected void updateTitle() {
        // The title is the album name followed by the pager count, e.g. "Trip(12)"; with no album
        // the toolbar title is left as it was.
        if (albumModel.getAlbum() != null) {
            int count = albumModel.getCount();
            String title = albumModel.getAlbum().getName() + "(" + count + ")";
            // activity is the MainActivity cached by BaseFragment.onCreate.
            activity.getToolbar().setTitle(title);
        }
    }

    @Override
    protected void onViewInitialized() {
        if (albumModel.getAlbum() != null) {
            // The button lives in the activity's toolbar, not in this fragment's view. Its
            // listener is cleared again in onDestroyView().
            uploadButton = (ImageButton) activity.getToolbarCustomer().findViewById(R.id.photo_title_button_upload_photo);
            uploadButton.setVisibility(View.VISIBLE);
            uploadButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        // Failures in the permission and picker flow are reported, not thrown out
                        // of the click.
                        pickPhotos();
                    }
                    catch(Exception ex) {
                        ErrorReporter.getInstance().report(ex);
                    }
                }
            });
        }
    }

    @Override
    public void onStart() {
        try {
            // The listener is an inner class that holds this fragment. Each add here needs the
            // matching remove in onStop(), or PhotoDownloadManager keeps calling into this fragment.
            PhotoDownloadManager.getInstance().addSuccessListener(photoEventListener);
        }
        catch(Exception ex) {
            ErrorReporter.getInstance().report(ex);
        }
        super.onStart();
    }

    @Override
    public void onStop() {
        try {
            // Matches the add in onStart; uploads that finish while the fragment is stopped are
            // not seen, so they cause no reload.
            PhotoDownloadManager.getInstance().removeSuccessListener(photoEventListener);
        }
        catch(Exception ex) {
            ErrorReporter.getInstance().report(ex);
        }
        super.onStop();
    }

    /**
     * Handles activity results. A successful picker result (code 200) is turned into uploads, and
     * then every result, matched or not, goes to super.a and to callbackManager so the login flow
     * can also finish.
     */
    @Override
    public void a(int requestCode, int resultCode, Intent data) {
        try {
            // 200 is the request code used when the picker is launched in pickPhotos.
            if (requestCode == 200 && resultCode == Activity.RESULT_OK) {
                Analytics.logEvent("Upload_Photos");

                // Stays null when the result has neither a data Uri nor clip items, and then
                // nothing is uploaded.
                Uri[] photos = null;

                // Single image
                Uri selectedImageUri = data.getData();
                // A single pick arrives in getData(). A multi-selection arrives in ClipData with
                // getData() null, so the clip is read only in that case; e.g. three picked images
                // give a ClipData of 3 items and an array of length 3.
                if(selectedImageUri != null) {
                    photos = new Uri[]{ selectedImageUri };
                }
                // Multiple images (API 16 and up)
                else if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                    ClipData clipData = data.getClipData();
                    if(clipData != null) {
                        int c = clipData.getItemCount();
                        if(c > 0) {
                            photos = new Uri[c];
                            for(int i = 0; i < c; i++) {
                                photos[i] = clipData.getItemAt(i).getUri();
                            }
                        }
                    }
                }

                // Upload photos
                if(photos != null) {
                    for(Uri nativePhotoUri : photos) {
                        // Each Uri becomes its own task. A TaskException from one ends the loop in
                        // the catch below, so the later Uris in that batch are not queued.
                        uploadPhoto(nativePhotoUri);
                    }
                }
            }
            super.a(requestCode, resultCode, data);
            callbackManager.onActivityResult(requestCode, resultCode, data);
        }
        catch(Exception ex) {
            ErrorReporter.getInstance().report(ex);
        }
    }

    /**
     * When storage permission (request 100, asked for in pickPhotos) is granted, pickPhotos runs
     * again and continues to the next step; only the first grant result is checked.
     */
    @Override
    public void a(int requestCode, String[] permissions, int[] grantResults) {
        try {
            if(requestCode == 100) {
                if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    pickPhotos();
                }
            }
            super.a(requestCode, permissions, grantResults);
        }
        catch(Exception ex) {
            ErrorReporter.getInstance().report(ex);
        }
    }

    //endregion
    //region Actions

    private void pickPhotos() {
        // Three checks in order, and the first that fails stops this call: storage permission
        // (code 100, answered through the permission override), publish permission
        // (loginCallback.onSuccess also calls this method), and then the picker itself (code 200).
        if(!DeviceInfo.hasStoragePermission()) {
            DeviceInfo.requestStoragePermission(this, 100);
        }
        else {
            // FB Permission
            if (!FacebookConfig.Permissions.hasPublishPermission()) {
                ErrorReporter.getInstance().requestPermissions(this);
            }
            else {
                Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
                intent.setType("image/*");

                // Pick Multiple Images (Kitkat and up)
                if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                    // EXTRA_ALLOW_MULTIPLE lets the picker return several images in ClipData,
                    // which the result override reads; EXTRA_LOCAL_ONLY limits the picker to
                    // content on the device.
                    intent.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, true);
                }
                intent.putExtra(Intent.EXTRA_LOCAL_ONLY, true);
                startActivityForResult(Intent.createChooser(intent, null), 200);
            }
        }
    }

    private void uploadPhoto(Uri photoUri) throws TaskException {
        // The task carries this album's id, which photoEventListener later matches to pick out
        // this fragment's own uploads.
        UploadPhotoTask task = new UploadPhotoTask(albumModel.getAlbumId(), photoUri, "");
        PhotoDownloadManager.getInstance().addTask(task, 2).start();
    }

    /*
    * View Photos
    * */
    @Override
    protected void openPhotoViewer() {
        // Only the album id is passed, so the viewer opens the album's photos rather than a chosen
        // photo.
        ViewPhotosActivity.launchAlbumPhotos(this, albumModel.getAlbumId());
    }

    //endregion
    //region Events

    private FacebookCallback<LoginResult> loginCallback = new FacebookCallback<LoginResult>() {
        // A successful login calls pickPhotos again so the pick flow goes on; cancel and error do
        // nothing.
        @Override
        public void onSuccess(LoginResult loginResult) {
            try {
                pickPhotos();
            }
            catch(Exception ex) {
                ErrorReporter.getInstance().report(ex);
            }
        }

        @Override
        public void onCancel() {}

        @Override
        public void onError(FacebookException e) {}
    };

    /**
     * Called by PhotoDownloadManager for finished tasks while the fragment is between onStart and
     * onStop. An upload into this album starts two separate chains: a FetchSinglePhotoTask for the
     * new photo whose success reloads the list, and a tag copy when the source file lies in a
     * valid project folder that has a recorded photo id.
     */
    private BiCallback<BaseTask, Object> photoEventListener = new BiCallback<BaseTask, Object>() {
        @Override
        public void onResult(BaseTask taskObject, Object eventObject) {
            // Events from other task types, and uploads into other albums, are ignored.
            if(taskObject instanceof UploadPhotoTask && ((UploadPhotoTask)taskObject).getAlbumId().equals(albumId)) {
                try {
                    UploadPhotoTask task = (UploadPhotoTask)taskObject;
                    // The new photo id is the toString() of the upload's results; both chains
                    // below use it.
                    String photoId = ((TaskResult)eventObject).getFbResults().toString();

                    // Reload photo
                    new FetchSinglePhotoTask(photoId,
                            ConfigManager.getInstance2().getRequestLikeLimit(),
                            ConfigManager.getInstance2().getRequestCommentLimit()).
                            setSuccessCallback(new BiCallback<BaseTask, TaskResult>() {
                                @Override
                                public void onResult(BaseTask taskObject, TaskResult eventObject) {
                                    try {
                                        // Reload All
                                        getItems().clear();
                                        // The list is cleared and reloaded in full rather than
                                        // patched. The title is then refreshed so its count
                                        // matches, unless this screen is hidden.
                                        loadNextPage();
                                        if (!isHidden()) updateTitle();
                                    } catch (Exception ex) {
                                        ErrorReporter.getInstance().report(ex);
                                    }
                                }
                            }).execute();

                    // Update tags
                    File sourceFile = FileUtils.getFileFromUri(task.getPhotoUri());
                    // The tag step runs only when the picked Uri resolves to a file, its parent is
                    // a valid project folder, and that folder's metadata holds a photo id;
                    // otherwise no tags are fetched.
                    if (sourceFile != null) {
                        final ProjectFolder folder = new ProjectFolder(sourceFile.getParent());
                        if (folder.isValid()) {
                            ProjectMeta metadata = folder.readMetadata();
                            if (metadata.getFacebookPhotoId() != null) {
                                // Tags are fetched for the recorded photo id but sent for the new
                                // photoId, so the uploaded copy gets the tags of the photo it came
                                // from.
                                new FetchPhotoTagsTask(metadata.getFacebookPhotoId()).
                                        setSuccessCallback(new BiCallback<BaseTask, TaskResult>() {
                                            @Override
                                            public void onResult(BaseTask taskObject, TaskResult eventObject) {
                                                try {
                                                    // Get tags
                                                    List tags = (List)eventObject.getFbResults();

                                                    // Upload tags
                                                    if(tags.size() != 0) {
                                                        // An empty tag list sends no request; success needs
                                                        // no handling and errors are reported.
                                                        new PhotoTagRequest(photoId, tags).
                                                                setSuccessCallback(new BiCallback<BaseTask, TaskResult>() {
                                                                    @Override
                                                                    public void onResult(BaseTask taskObject, TaskResult eventObject) {
                                                                    }
                                                                }).setErrorCallback(new BiCallback<BaseTask, Exception>() {
                                                                    @Override
                                                                    public void onResult(BaseTask taskObject, Exception errorObject) {
                                                                        ErrorReporter.getInstance().report(errorObject);
                                                                    }
                                                                }).execute();
                                                    }

                                                }
                                                catch (Exception ex) {
                                                    ErrorReporter.getInstance().report(ex);
                                                }
                                            }
                                        }).setErrorCallback(new BiCallback<BaseTask, Exception>() {
                                    @Override
                                    public void onResult(BaseTask taskObject, Exception errorObject) {
                                        ErrorReporter.getInstance().report(errorObject);
                                    }
                                }).execute();
                            }
                        }
                    }
                }
                catch(Exception ex) {
                    ErrorReporter.getInstance().report(ex);
                }
            }
        }
    };

    // Album Actions
    private View.OnClickListener likeClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Both listeners pass an empty first argument and the album id, and are attached in
            // onCreateView only when the album exists.
            LikeUsersActivity.start(getActivity(),
                    "", albumModel.getAlbumId());
        }
    };

    private View.OnClickListener commentClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            CommentUsersActivity.start(getActivity(),
                    "", albumModel.getAlbumId());
        }
    };

    //endregion

}
