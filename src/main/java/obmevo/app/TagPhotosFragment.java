/*
 * Supplies PhotoListFragment with a TagPhotosPager created in the constructor. It also supplies a
 * fixed label, a title that shows the pager's count, the launch of the tag-photo viewer, and a
 * path resolved for the literal "TagMe".
 */
package obmevo.app;

import cmsp.obmevo.controller.pager.DatabasePager;
import cmsp.obmevo.controller.pager.TagPhotosPager;
import cmsp.obmevo.ii.R;
import cmsp.sdk.exception.DatabaseException;
import cmsp.sdk.exception.UnknownException;
import cmsp.sdk.util2.DeviceInfo;

/**
 * Photo list backed by a TagPhotosPager. The title shows the pager's count.
 */
public class TagPhotosFragment extends PhotoListFragment {

    protected static String getFragmentName() {
        return "TagPhotosFragment";
    }

    //-----------------------------------------------------------------------------------------------------------------

    private TagPhotosPager dataSource;

    /**
     * A DatabaseException from the pager's constructor propagates, so no fragment instance is
     * created.
     */
    public TagPhotosFragment() throws DatabaseException {
        dataSource = new TagPhotosPager();
    }

    @Override
    public String getLabel() {
        return "TAG_ME_Photos";
    }

    @Override
    protected void updateTitle() {
        int photoCount = dataSource.getCount();

        // With 12 photos, the menu label is followed by "(12)".
        String title = getString(R.string.main_menu_tag_me_photo) + "(" + photoCount + ")";
        activity.getToolbar().setTitle(title);
    }

    @Override
    protected void onViewInitialized() {

    }

    @Override
    protected void openPhotoViewer() {
        ViewPhotosActivity.launchTagPhotos(this);
    }

    @Override
    protected String getUserId() throws UnknownException {
        // The fixed "TagMe" key is passed here in place of a real user id.
        return DeviceInfo.getPackageFilePath("TagMe");
    }

    @Override
    protected DatabasePager getDataSource() {
        return dataSource;
    }
}
