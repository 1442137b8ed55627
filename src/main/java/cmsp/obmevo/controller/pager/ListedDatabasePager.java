/*
 * Pages over the photos a user appears in together with others, fetched from photoDao with the
 * current sort column. The total count is not queried: it is whatever the caller passed in, so
 * getCount and the rows actually returned can differ. Sort preferences are stored per user id
 * under the friend-together setting.
 */
package cmsp.obmevo.controller.pager;

import cmsp.obmevo.dao.Photo;
import cmsp.obmevo.dao.UserRecord;
import cmsp.obmevo.project.AppSettings;
import cmsp.obmevo.project.ProjectSummary;
import cmsp.obmevo.project.SortPreferences;
import cmsp.sdk.exception.DatabaseException;

import java.util.ArrayList;
import java.util.List;

public class ListedDatabasePager extends DatabasePager{
		
		private UserRecord source;
		
		private int itemCount;
		
		public UserRecord getSource() {
			return source;
		}
		
		public ListedDatabasePager(String userId, int count) throws DatabaseException {
			super();
			// The count is fixed at construction and never updated from the database.
			this.itemCount = count;
			this.source = database.userDao().findById(userId);
		}
		
		@Override
		public SortPreferences currentItem() {
			// The local variable hides the field, but both refer to the same record.
			UserRecord source = getSource();
			SortPreferences sort = AppSettings.getInstance().getFriendTogetherSort(source.getId());
			return sort;
		}

		@Override
		public int getPosition() {
			// Returns the index of the last selected photo under the current sort key, so the view
			// can restore its place.
			int groupPhotoPosition = this.database.photoDao().getTogetherPhotoPosition(
						this.source.getId(), 
						super.getSortKey(), 
						currentItem().getLastSelectedId()
						, 1);
			return groupPhotoPosition;
		}

		@Override
		public int getCount() {
			return itemCount;
		}

		@Override
		public List<ProjectSummary> loadItems(int from, int atMost) {
			// Reads a window of from to from + atMost rows, then pairs each row with its sort
			// value.
			List<Photo> groupPhotos = this.database.photoDao().getTogetherPhotos(this.source.getId(), 
					super.getSortKey(), 
					from, 
					atMost,
					1
					);
			List<ProjectSummary> loaded = new ArrayList<ProjectSummary>();
			for (Photo photo : groupPhotos) {
				ProjectSummary summary = new ProjectSummary(photo, super.getSortValue(photo));
				loaded.add(summary);
			}
			return loaded;
		}
}
