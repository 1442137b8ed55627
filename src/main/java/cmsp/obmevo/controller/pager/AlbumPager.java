/*
 * Pages through the photos of one album, loaded by id when the pager is constructed. Each query
 * method has two paths. When the album is null, it returns a fixed fallback: zero, an empty list,
 * or the sort stored under a fixed key. Otherwise it queries photoDao using the album's id and the
 * sort column from getSortKey. loadItems wraps each Photo in a ProjectSummary together with its
 * current sort value.
 */
package cmsp.obmevo.controller.pager;

import cmsp.obmevo.dao.Album;
import cmsp.obmevo.dao.Photo;
import cmsp.obmevo.project.AppSettings;
import cmsp.obmevo.project.ProjectSummary;
import cmsp.obmevo.project.SortPreferences;
import cmsp.sdk.exception.DatabaseException;

import java.util.ArrayList;
import java.util.List;

public class AlbumPager extends DatabasePager {
		
		private String albumId;
		
		private Album album;

		public String getAlbumId() {
			return albumId;
		}

		public Album getAlbum() {
			return album;
		}

		public AlbumPager(String albumId) throws DatabaseException {
			super();
			this.albumId = albumId;
			// The lookup runs once, so photos added to the album later are still seen, but album
			// metadata is not refreshed.
			this.album = database.albumDao().findById(albumId);
		}
		
		@Override
		public SortPreferences currentItem() {
			SortPreferences sort;
			if (album != null) {
				AppSettings settings = AppSettings.getInstance();
				sort = settings.getAlbumSortFor(album.getId());
			}
			else {
				// With no album, sort settings are read and written under one fixed key shared by
				// every such pager.
				sort = AppSettings.getInstance().getAlbumSortFor("xyz");
			}
			return sort;
		}

		@Override
		public int getCount() {
			int count;
			if (album != null) {
				count = database.photoDao().countAlbumPhotos(album.getId(), 1);
			}
			else {
				count = 0;
			}
			return count;
		}

		@Override
		public int getPosition() {
			int position;
			if (album != null) {
				// Finds the index of the last selected photo under the current sort order. That
				// index lets the view scroll back to it.
				position = database.photoDao().getAlbumPhotoPosition(album.getId(), super.getSortKey(), 
							currentItem().getLastSelectedId(), 
							1);
			}
			else {
				position = 0;
			}
			return position;
		}

		@Override
		public List<ProjectSummary> loadItems(int from, int atMost) {
			List<ProjectSummary> loaded;
			if (album != null) {
				// from and atMost select a window of the album's photos under the current sort
				// key.
				List<Photo> dbItems = database.photoDao().getAlbumPhotos(album.getId(), super.getSortKey(), 
							from, atMost, 1);
				loaded = new ArrayList<ProjectSummary>();
				for (Photo item : dbItems) {
					ProjectSummary summary = new ProjectSummary(item, super.getSortValue(item));
					loaded.add(summary);
				}
			}
			else {
				loaded = new ArrayList<ProjectSummary>();
			}
			return loaded;
		}
}
