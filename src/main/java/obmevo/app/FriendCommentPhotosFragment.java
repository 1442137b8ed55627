/*
 * Shows the photos that a FriendCommentPhotosPager returns for one user, and titles the toolbar
 * with that user's name and the row count. newInstance stores the id and a count in the fragment
 * arguments. onCreate reads them back to build the pager, and getDataSource hands that pager to
 * PhotoListFragment, which does the loading, selection and download work. The fragment must
 * therefore be created through newInstance, because onCreate expects those arguments.
 */
package obmevo.app;

import android.os.Bundle;

import cmsp.obmevo.controller.ErrorReporter;
import cmsp.obmevo.controller.pager.DatabasePager;
import cmsp.obmevo.controller.pager.FriendCommentPhotosPager;
import cmsp.obmevo.ii.R;
import cmsp.sdk.exception.UnknownException;
import cmsp.sdk.util2.DeviceInfo;

/**
 * Photos of one user, served by a FriendCommentPhotosPager built from the arguments of newInstance.
 */
public class FriendCommentPhotosFragment extends PhotoListFragment {
	private String userId;
	private FriendCommentPhotosPager dataSource;
	
	protected static String makeTag(String id) {
		// The id is part of the tag, so each user gets a fragment under its own tag.
		return "FriendCommentPhotosFragment:" + id;
	}
	
	protected static FriendCommentPhotosFragment newInstance(String id, int dbCount) {
		Bundle bundle = new Bundle();
		bundle.putString("USER_Id", id);
		bundle.putInt("PHOTO_COUNT", dbCount);
		FriendCommentPhotosFragment fragment = new FriendCommentPhotosFragment();
		fragment.setArguments(bundle);
		return fragment;
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
		try {
			Bundle bundle = this.getArguments();
			userId = bundle.getString("USER_Id");
			int dbCount = bundle.getInt("PHOTO_COUNT");
			// If reading the arguments or building the pager throws, the error is reported and
			// dataSource stays null.
			dataSource = new FriendCommentPhotosPager(userId, dbCount);
		}
		catch (Exception e) {
			ErrorReporter.getInstance().report(e);
		}
	}
	
	@Override
	public String getLabel() {
		return "Friend_Comment_Photos";
	}
	
	@Override
	protected void updateTitle() {
		// The user's name fills the format string and the count is added in parentheses, so 12
		// rows end the title with "(12)".
		String title = String.format(this.getString(R.string.title_friend_comment), dataSource.getUser().getName());
		title += "(" + this.dataSource.getCount() + ")";
		activity.getToolbar().setTitle(title);
	}
	
	@Override
	protected void onViewInitialized() {
	}
	
	@Override
	protected void openPhotoViewer() {
		// The viewer gets the pager's own user id and count, not the argument fields.
		ViewPhotosActivity.launchFriendCommentPhotos(this, dataSource.getUser().getId(), dataSource.getCount());
	}
	
	@Override
	protected String getUserId() throws UnknownException {
		// PhotoListFragment uses this path as the starting folder of the download picker.
		return DeviceInfo.getPackageFilePath(userId);
	}
	
	@Override
	protected DatabasePager getDataSource() {
		return dataSource;
	}
}
