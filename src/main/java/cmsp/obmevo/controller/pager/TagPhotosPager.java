/*
 * Pages over photos of type 2 stored in the database, using the tag-photo sort preferences. Count,
 * position and page queries all pass the same type arguments to photoDao. Each row is paired with
 * its current sort value in a ProjectSummary.
 */
package cmsp.obmevo.controller.pager;

import cmsp.obmevo.dao.Photo;
import cmsp.obmevo.project.AppSettings;
import cmsp.obmevo.project.ProjectSummary;
import cmsp.obmevo.project.SortPreferences;
import cmsp.sdk.exception.DatabaseException;

import java.util.ArrayList;
import java.util.List;

public class TagPhotosPager extends DatabasePager {
	
	public TagPhotosPager()  throws DatabaseException {
		super();
	}
	
	@Override
	public SortPreferences currentItem() {
		SortPreferences sort = AppSettings.getInstance().getTagPhotoSort();
		return sort;
	}

	@Override
	public int getPosition() {
		String lastTag = currentItem().getLastSelectedId();
		// Resolves the last selected id to its index under the current sort key, so the list can
		// reopen at that photo.
		int position = this.database.photoDao().getPhotoPosition(2, 
				super.getSortKey(), 
				lastTag,
				1
				);
		return position;
	}

	@Override
	public int getCount() {
		// Matches the type arguments used by loadItems, so the count covers the same rows that
		// paging returns.
		int photos = database.photoDao().countByType(2, 1);
		return photos;
	}

	@Override
	public List<ProjectSummary> loadItems(int from, int atMost) {
		// Reads at most atMost rows starting at from, ordered by the current sort column.
		List<Photo> dbPhotos = this.database.photoDao().getPhotos(2, 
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
