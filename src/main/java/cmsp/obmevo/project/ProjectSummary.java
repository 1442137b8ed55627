package cmsp.obmevo.project;

import cmsp.obmevo.controller.ErrorReporter;
import cmsp.obmevo.dao.Album;
import cmsp.obmevo.dao.ObmeVoDatabase;
import cmsp.obmevo.dao.Photo;
import cmsp.sdk.database.DbTable;
import cmsp.sdk.exception.DatabaseException;

/**
 * Summary of a photo or album for a list. In Details, previewUrl holds the icon source and
 * imageUrl the image source.
 */
public class ProjectSummary extends ProjectBase
{
	protected Details details;
	private boolean flagged = false;
	
	public Details getDetails() { return details; }
	
	public ProjectSummary(Photo photo, long timestamp) {
		loadFromInfo(photo, timestamp);
	}
	
	public ProjectSummary(Album album, long timestamp) throws DatabaseException {
		loadFromRecord(album, timestamp);
	}
	
	public boolean isFlagged() {
		return flagged;
	}
	
	public void setFlagged(boolean flagged) {
		this.flagged = flagged;
	}
	
	public void loadFromInfo(Photo photo, long timestamp) {
		this.timestamp = timestamp;
		details = new Details(photo);
		details.likeCount = photo.likeCount();
		details.commentCount = photo.commentCount();
		details.previewUrl = photo.getIconSource();
		details.imageUrl = photo.getImageSource();
	}
	
	/**
	 * Uses the cover photo when its id is set and found. Otherwise it uses the result of
	 * findFirstInAlbum with argument 1. If neither gives a photo, previewUrl and imageUrl stay null.
	 */
	public void loadFromRecord(Album album, long timestamp) throws DatabaseException {
		this.timestamp = timestamp;
		ObmeVoDatabase db = ErrorReporter.getInstance().getDatabase();
		Photo coverPhoto = null;
		if (album.coverPhotoId() != null) {
			coverPhoto = db.photoDao().findById(album.coverPhotoId());
		}
		// fall back to a photo of the album when there is no cover photo
		if (coverPhoto == null) {
			coverPhoto = db.photoDao().findFirstInAlbum(album.getId(), 1);
		}
		details = new Details(album);
		details.likeCount = album.likeCount();
		details.commentCount = album.commentCount();
		if (coverPhoto != null) {
			details.previewUrl = coverPhoto.getIconSource();
			details.imageUrl = coverPhoto.getImageSource();
		}
	}
	
	/**
	 * Returns the key of the underlying record, not details.previewUrl.
	 */
	public String getId() {
		return details.record.getId();
	}
	
	public class Details
	{
		private DbTable record;
		public DbTable getRecord() { return this.record; }
		public boolean isAlbum() {
			// True only when the record table code equals exactly 2.
			return this.record.getTableCode() == 2; 
		}
		
		protected int likeCount;
		public int getLikeCount() { return likeCount; };
		
		protected int commentCount;
		public int getCommentCount() { return this.commentCount; }
		
		protected String imageUrl;
		public String getImageUrl() { return imageUrl; }
		
		protected String previewUrl;
		public String getPreviewUrl() { return this.previewUrl; }
		
		/**
		 * Details is an inner class, so it can only be created with an enclosing ProjectSummary.
		 */
		protected Details(DbTable record) {
			this.record = record;
		}
	}
}
