/*
 * Supplies the user's own photos to the shared PhotoListFragment behaviour. The base class gets a
 * MyPhotosPager as its data source, a toolbar title built from that pager's count, a photo viewer
 * opened in my-photos mode, and a user id taken from a device package file path.
 */
package obmevo.app;

import cmsp.obmevo.controller.pager.DatabasePager;
import cmsp.obmevo.controller.pager.MyPhotosPager;
import cmsp.obmevo.ii.R;
import cmsp.sdk.exception.DatabaseException;
import cmsp.sdk.exception.UnknownException;
import cmsp.sdk.util2.DeviceInfo;

/**
 * Lists the user's own photos. The title count and getDataSource() both read the same MyPhotosPager
 * instance.
 */
public class MyPhotosFragment extends PhotoListFragment {

    protected static String getFragmentName() { return "MyPhotosFragment"; }

    ////////////////////////////////////////////////////////////////////////////////
    // Initialization

    private MyPhotosPager photoRepository = new MyPhotosPager();

    public MyPhotosFragment() throws DatabaseException {}

    ////////////////////////////////////////////////////////////////////////////////

    @Override
    public String getLabel() { return "MY_Photos"; }

    @Override
    protected void onViewInitialized() {
    }

    @Override
    protected void updateTitle() {
        // A count of 12 gives the menu string followed by "(12)", with no space before the
        // parenthesis.
        int count = photoRepository.getCount();
        String title = getString(R.string.main_menu_my_photo) + "(" + count + ")";
        activity.getToolbar().setTitle(title);
    }

    @Override
    protected void openPhotoViewer() {
        ViewPhotosActivity.launchMyPhotos(this);
    }

    @Override
    protected String getUserId() throws UnknownException {
        // The value returned as the user id is a package file path keyed by "MyPhoto", not an
        // account identifier.
        return DeviceInfo.getPackageFilePath("MyPhoto");
    }

    ////////////////////////////////////////////////////////////////////////////////////////////////////////

    @Override
    protected DatabasePager getDataSource() { return photoRepository; }

}
