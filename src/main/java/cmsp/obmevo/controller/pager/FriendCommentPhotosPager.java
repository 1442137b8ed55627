/*
 * Pages over a friend's photos and albums with sort type 2, using the friend-comment sort
 * preferences stored per user id.
 */
package cmsp.obmevo.controller.pager;

import cmsp.obmevo.dao.UserRecord;
import cmsp.obmevo.project.AppSettings;
import cmsp.obmevo.project.SortPreferences;
import cmsp.sdk.exception.DatabaseException;

public class FriendCommentPhotosPager extends SortedDatabasePager {
	
	@Override
	protected int getSortType() {
		// SortedDatabasePager passes this to both DAO queries in reload.
		return 2;
	}
	
	public FriendCommentPhotosPager(String userId, int photoCount)
			throws DatabaseException {
		super(userId, photoCount);
	}

	@Override
		public SortPreferences currentItem() {
			// This method runs from inside the SortedDatabasePager constructor, so it may only use
			// state that the base class set up first, such as the user.
			UserRecord source = getUser();
			SortPreferences sort = AppSettings.getInstance().getFriendCommentSort(source.getId());
			return sort;
		}
}
