/*
 * Pages over the user's own photos. Every count, position and page query passes photo type 1 to
 * photoDao, along with the current sort column. Each loaded Photo becomes a ProjectSummary holding
 * its current sort value.
 */
package cmsp.obmevo.controller.pager;

import cmsp.obmevo.dao.Photo;
import cmsp.obmevo.project.AppSettings;
import cmsp.obmevo.project.ProjectSummary;
import cmsp.obmevo.project.SortPreferences;
import cmsp.sdk.exception.DatabaseException;

import java.util.ArrayList;
import java.util.List;

public class MyPhotosPager extends DatabasePager {
		
		public MyPhotosPager()  throws DatabaseException {
			super();
		}
		
		@Override
		public SortPreferences currentItem() {
			SortPreferences sort = AppSettings.getInstance().getMyPhotoSort();
			return sort;
		}

		@Override
		public int getPosition() {
			String lastTag = currentItem().getLastSelectedId();
			// Resolves the last selected id to an index under the current sort order, so the list
			// reopens at that item.
			int position = this.database.photoDao().getPhotoPosition(1, 
						super.getSortKey(), 
						lastTag, 
						1
						);
			return position;
		}

		@Override
		public int getCount() {
			// The count uses the same type arguments as loadItems, so paging stops where the data
			// ends.
			int photos = database.photoDao().countByType(1, 1);
			return photos;
		}

		@Override
		public List<ProjectSummary> loadItems(int from, int atMost) {
			// Reads one page of rows starting at from, with at most atMost rows.
			List<Photo> dbPhotos = database.photoDao().getPhotos(1, 
						super.getSortKey(), 
						from, 
						atMost,
						1
						);
			List<ProjectSummary> loaded = new ArrayList<ProjectSummary>();
			for (Photo photo : dbPhotos) {
				ProjectSummary summary = new ProjectSummary(photo, super.getSortValue(photo));
				loaded.add(summary);
			}
			return loaded;
		}
}
