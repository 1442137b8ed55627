/*
 * Merges a user's photos and albums into one list held in memory, sorted by the current sort
 * order. Subclasses supply the query type and the sort preferences. The constructor loads the
 * list, and loadItems reloads it whenever paging restarts at 0. getCount, getPosition and every
 * page are then served from that single list rather than by separate queries.
 */
package cmsp.obmevo.controller.pager;

import cmsp.obmevo.controller.SortHelper;
import cmsp.obmevo.dao.Album;
import cmsp.obmevo.dao.ItemDetails;
import cmsp.obmevo.dao.Photo;
import cmsp.obmevo.dao.UserRecord;
import cmsp.obmevo.project.ProjectSummary;
import cmsp.obmevo.project.SortPreferences;
import cmsp.sdk.exception.DatabaseException;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public abstract class SortedDatabasePager extends DatabasePager {
		
		private UserRecord source;
		
		private int photoCount;
		
		/**
		 * Holds photos and albums side by side. It is cleared and refilled on every reload, so
		 * earlier pages go stale after a reload.
		 */
		private List<ItemDetails> items = new ArrayList<ItemDetails>();
		
		protected abstract int getSortType();
		
		public SortedDatabasePager(String userId, int photoCount) throws DatabaseException {
			super();
			this.photoCount = photoCount;
			this.source = database.userDao().findById(userId);
			// Runs before the subclass constructor body, so the subclass's getSortType and
			// currentItem must not depend on the subclass's own fields.
			reload();
		}
		
		public UserRecord getUser() {
			return source;
		}

		@Override
		public int getPosition() {
			String position = currentItem().getLastSelectedId();
			// Returns -1 when the last selected id is not in the list, unlike FolderPager, which
			// falls back to 0.
			return indexOfKey(items, position);
		}

		public int getCount() {
			return items.size();
		}
		
		
		public List<ProjectSummary> loadItems(int from, int atMost) throws DatabaseException {
			// Paging from 0 refreshes the list, so a new scroll sees current data.
			if (from == 0) {
				reload();
			}
			
			List<ItemDetails> loaded;
			// Clamps the window end to the list size. With 25 items, from 20 and atMost 10, items
			// 20 to 24 are returned. A from greater than the size throws
			// IndexOutOfBoundsException.
			if (items.size() > from + atMost)
				loaded = items.subList(from, from + atMost);
			else
				loaded = items.subList(from, items.size());
			
			List<ProjectSummary> summaries = new ArrayList<ProjectSummary>();
			for (ItemDetails item : loaded) {
				ProjectSummary summary;
				// Albums and photos are wrapped separately, because ProjectSummary takes each type
				// in its own form.
				if (item instanceof Album) {
					Album albumItem = (Album) item;
					summary = new ProjectSummary(albumItem, super.getSortValue(albumItem));
				}
				else {
					Photo photoItem = (Photo) item;
					summary = new ProjectSummary(photoItem, super.getSortValue(photoItem));
				}
				summaries.add(summary);
			}
			return summaries;
		}
		
		private void reload() {
			items.clear();
			List<Album> albums = database.albumDao().getUserAlbums(source.getId(), 
						this.getSortType(), super.getSortKey(), 0, -1);
			List<Photo> photos = database.photoDao().getUserPhotos(this.source.getId(), 
					this.getSortType(), super.getSortKey(), 0, -1, 1);
			// Collections.sort is stable, so when a photo and an album compare equal, the photo
			// stays first.
			items.addAll(photos);
			items.addAll(albums);
			Collections.sort(items, new ItemComparator());
		}
		
		
		/**
		 * Reads the sort order once, when the comparator is created. That keeps one sort run
		 * consistent even if the preference changes partway through.
		 */
		private class ItemComparator implements Comparator {
			int sortKey;
			public ItemComparator() {
				SortPreferences state = currentItem();
				sortKey = state.getSortOrder();
			}
			@Override
			public int compare(Object lhsPre, Object rhsPre) {
				ItemDetails lhs = (ItemDetails) lhsPre;
				ItemDetails rhs = (ItemDetails) rhsPre;
				return compareItems(lhs, rhs);
			}
			public int compareItems(final ItemDetails lhs, final ItemDetails rhs) {
				return SortHelper.compareBySort(sortKey, lhs, rhs);
			}
		}
}
