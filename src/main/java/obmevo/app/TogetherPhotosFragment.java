/*
 * Lists the photos shared with one user. newInstance packs the user id and photo count into the
 * fragment arguments, and onCreate reads them back to build a ListedDatabasePager. The title, the
 * photo viewer launch and the user path are all derived from that pager or the stored userId.
 */
package obmevo.app;

import android.os.Bundle;

import cmsp.obmevo.controller.ErrorReporter;
import cmsp.obmevo.controller.pager.DatabasePager;
import cmsp.obmevo.controller.pager.ListedDatabasePager;
import cmsp.obmevo.ii.R;
import cmsp.sdk.exception.UnknownException;
import cmsp.sdk.util2.DeviceInfo;

public class TogetherPhotosFragment extends PhotoListFragment {

    /**
     * The user id is included so that the fragments of different users get different tags.
     */
    protected static String getFragmentTag(String userId) {
        return "TogetherPhotosFragment:" + userId;
    }

    /**
     * The keys "USER_Id" and "PHOTO_COUNT" must match the reads in onCreate(). The count is handed to the
     * pager instead of being queried.
     */
    protected static TogetherPhotosFragment newInstance(String userId, int photoCount) {
        Bundle bundle = new Bundle();
        bundle.putString("USER_Id", userId);
        bundle.putInt("PHOTO_COUNT", photoCount);
        TogetherPhotosFragment fragment = new TogetherPhotosFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    //-----------------------------------------------------------------------------------------------------------------

    private ListedDatabasePager dataSource;

    private String userId;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // A failure here is reported, and dataSource is left unset.
        try {
            Bundle arguments = getArguments();
            // If arguments were never set, this throws; the catch reports it, and dataSource stays
            // null.
            userId = arguments.getString("USER_Id");
            int photoCount = arguments.getInt("PHOTO_COUNT");
            dataSource = new ListedDatabasePager(userId, photoCount);
        } catch (Exception ex) {
            ErrorReporter.getInstance().report(ex);
        }
    }

    @Override
    public String getLabel() {
        return "Friend_Together_Photos";
    }

    @Override
    protected void updateTitle() {
        String title = getString(R.string.title_friend_together);
        // The pager source's name fills the format pattern, then the count is appended, for
        // example "(5)" for five photos. String.format here uses the default locale.
        title = String.format(title, dataSource.getSource().getName()) + "(" + dataSource.getCount() + ")";
        activity.getToolbar().setTitle(title);
    }

    @Override
    protected void onViewInitialized() {

    }

    @Override
    protected void openPhotoViewer() {
        // Passes the pager's own source id and count, not the stored userId.
        ViewPhotosActivity.launchFriendTogetherPhotos(this, dataSource.getSource().getId(), dataSource.getCount());
    }

    @Override
    protected String getUserId() throws UnknownException {
        // The user id stored in onCreate is used as the key for the package file path.
        return DeviceInfo.getPackageFilePath(userId);
    }

    @Override
    protected DatabasePager getDataSource() {
        return dataSource;
    }
}
