package cmsp.obmevo.dao;

import android.database.Cursor;

import cmsp.obmevo.graph.GraphEntity;
import cmsp.sdk.database.DbRow;
import cmsp.sdk.database.PendingChange;
import cmsp.sdk.database.PendingChange.ChangeAction;
import cmsp.sdk.database.SqlUtils;
import cmsp.sdk.exception.DatabaseException;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class AlbumDao {
	
	private ObmeVoDatabase database = null;
	
	protected AlbumDao(ObmeVoDatabase fpd) {
		database = fpd;
	}
	
	/**
	 * Query the underlying database for an album by its id
	 * @param albumId Id of the album to look for
	 * @return The album entity with the given id if found; null if not
	 */
	public Album findById(String albumId) {
		// 2 is the album record type
		return (Album)database.findById(2, albumId);
	}

	/**
	 * Looks the album up first, so an unknown id is a no-op.
	 */
	public void remove(String id) {
		Album al = (Album)database.findById(2, id);
		if( al != null ) {
			database.delete(al);
		}
	}
	
	/**
	 * Record the albums from graph albums that aren't yet in the database, 
	 * and update the database for albums that have changed. This is a
	 * synchronous operation, which means it will block the caller thread
	 * until the operation completes.
	 * @param galbums Albums to synchronize
	 * 
	 * @return List of album changes
	 * @throws DatabaseException 
	 */
	public List<PendingChange> saveAll(List<cmsp.obmevo.graph.Album> galbums) throws DatabaseException {
		List<Album> albums;
		List<PendingChange> changes = new ArrayList<PendingChange>();
		List<DbRow> records = new ArrayList<DbRow>();
		List<DbRow> recordsUpd = new ArrayList<DbRow>();

		// Limit -1 means no upper bound in SQLite, so this loads every album.
		albums = query(null, 0, -1);
		if( albums != null ) {
			int index;
			Album album;
			
			// Albums are matched by id. A matched entry is removed from the list, which shrinks
			// later searches.
			for( cmsp.obmevo.graph.Album galbum : galbums ) {
				index = SqlUtils.indexOfKey(albums, galbum.getId());
				
				if( index == -1 ) {
					album = new Album(galbum);
					records.add(album);
					changes.add(new PendingChange(album.getId(), ChangeAction.AddNew, album));
					
				} else {
					album = albums.get(index);
					if( album.hasChanges(galbum) ) {
						album.updateFrom(galbum);
						recordsUpd.add(album);
						changes.add(new PendingChange(galbum.getId(), ChangeAction.Update, album));
					}
					albums.remove(index);
				}
			}
			
			// Updates are written before inserts. The returned changes keep the order of galbums.
			if( recordsUpd.size() > 0 ) {
				database.updateAll(recordsUpd);
			}

			if( records.size() > 0 ) {
				database.insertAll(records);
			}

			return changes;
		}

		return null;
	}
	
	/**
	 * Update the statistics of albums that are already in the database and
	 * have changed. Albums that aren't in the database are ignored. This is a
	 * synchronous operation, which means it will block the caller thread
	 * until the operation completes.
	 * @param galbums Albums to synchronize
	 * 
	 * @return List of album changes
	 * @throws DatabaseException 
	 */
	public List<PendingChange> updateAlbums(List<GraphEntity> galbums) throws DatabaseException {
		List<Album> albums;
		List<PendingChange> changes = new ArrayList<PendingChange>();
		List<DbRow> recordsUpd = new ArrayList<DbRow>();

		// Only albums already stored are touched. Ids not in the table are skipped, not inserted.
		albums = query(null, 0, -1);
		if( albums != null ) {
			int index;
			Album album;
			
			for( GraphEntity galbum : galbums ) {
				index = SqlUtils.indexOfKey(albums, galbum.getId());
				
				if( index != -1) {
					album = albums.get(index);
					if( album.hasStatChanges(galbum) ) {
						album.updateStats(galbum);
						recordsUpd.add(album);
						changes.add(new PendingChange(galbum.getId(), ChangeAction.Update, album));
					}
					albums.remove(index);
				}
			}
			
			if( recordsUpd.size() > 0 ) {
				database.updateAll(recordsUpd);
			}
			
			return changes;
		}
		return null;
		
	}

	public void markCommentsComplete(String albumId) {
		database.updateBoolean("Album", "_Id", albumId,
				"CommentIsFull", true);
	}
	
	public void markLikesComplete(String albumId) {
		database.updateBoolean("Album", "_Id", albumId,
				"LikeIsFull", true);
	}

	public List<Album> query(String orderBy, int offset, int limit) {
		String sql;

		// orderBy is appended verbatim, so it must be a valid SQL ordering expression. limit -1
		// returns all rows from offset.
		sql = "select * from %s";
		sql = String.format(sql, "Album");

		if( orderBy != null ) {
			sql += " order by " + orderBy;
		}
		
		sql += " limit " + offset + "," + limit;
		return queryAlbumsRaw(sql, null);
	}
	
	public List<Album> getUserAlbums(String userId, int objectType, String orderBy, int offset, int limit) {
		return queryAlbumsRaw(
				buildUserAlbumSql(objectType, orderBy, offset, limit), 
				new String[] { userId });
	}

	/**
	 * Selects albums joined to a user's comments (objectType 2) or likes (any other value). The
	 * single "?" is bound to the user id.
	 */
	private String buildUserAlbumSql(int objectType, String orderBy, int offset, int limit) {
		String table;
		String qualIdColumn;
		String qualUserColumn;
		String sql;
		
		// object type 2 joins the comments, any other type the likes
		table = objectType == 2? 
					"Comment" : "Like";
		qualIdColumn = objectType == 2?
							Comment.commentQualifiedName("ObjectId") :
							Like.likeQualifiedName("ObjectId");
		qualUserColumn = objectType == 2? 
						   	Comment.commentQualifiedName("FromUserId") :
						   	Like.likeQualifiedName("FromUserId");
		
		// DISTINCT collapses the duplicate album rows produced when the user has several comments
		// or likes on one album.
		sql = "select DISTINCT %s.* from %s left join %s on %s=%s where %s=?";
		sql = String.format(sql, "Album", "Album", table,
				Album.albumQualifiedName("_Id"), qualIdColumn, 
				qualUserColumn);

		if( orderBy != null ) {
			sql += " order by " + orderBy;
		}
		
		sql += " limit " + offset + "," + limit;
		
		return sql;
	}
	
	/**
	 * Returns the album's zero-based position in the given ordering, or -1 if not found. Every _Id
	 * is scanned, so cost grows with the table.
	 */
	public int findPosition(String orderBy, String albumId) {
		String sql;
		Cursor cursor;
		int index = -1;

		sql = "select %s from %s";
		sql = String.format(sql, "_Id", "Album");

		if( orderBy != null ) {
			sql += " order by " + orderBy;
		}
		
		cursor = database.getDatabase().rawQuery(sql, null);
		if( cursor != null ) {
			for( int i=0; i<cursor.getCount(); ++i ) {
				if( cursor.moveToPosition(i) ) {
					if( cursor.getString(0).equals(albumId)) {
						index = i;
						break;
					}
				}
			}
			
			cursor.close();
		}
		
		return index;
	}

	/**
	 * Query the database for the object(s) with the max Comment count, out of
	 * all objects that don't have full Comments yet
	 * @return The object(s) that need Comment synchronization the most
	 */
	public List<Album> listForComments(int count) {
		return queryOrderedAlbums(count, 
				"CommentIsFull", "CommentCount");
	}

	/**
	 * Query the database for the object(s) with the max Like count, out of
	 * all objects that don't have full Likes yet
	 * @return The object(s) that need Like synchronization the most
	 */
	public List<Album> listForLikes(int count) {
		return queryOrderedAlbums(count, 
				"LikeIsFull", "LikeCount");
	}

	private List<Album> queryOrderedAlbums(int count, String filterCol, String orderCol) {
		String sql;
		// "0" selects rows whose Full flag is false. These are the albums still needing Comment or
		// Like sync.
		String[] selectionArgs = new String[] { "0" };
		Cursor cursor;
		List<Album> albums;

		sql = "select * from %s where %s=? order by %s desc limit %d";
		// Locale.US keeps %d rendering the count as ASCII digits whatever the device locale.
		sql = String.format(Locale.US, sql, "Album", 
				filterCol, orderCol, count);

		cursor = database.getDatabase().rawQuery(sql, selectionArgs);
		albums = new ArrayList<Album>();
		if( cursor != null ) {
			while( cursor.moveToNext() ) {
				albums.add(new Album(cursor));
			}
			cursor.close();
		}
		return albums;
	}
	
	/**
	 * Find the album with the latest updated time.
	 * @return The album, or null if no album found
	 */
	public Album findFirst() {
		String sql;
		
		// "limit 0,1" keeps only the first row, the newest by UpdatedTime. The result is null when
		// the table is empty.
		sql = "select * from %s order by %s desc limit 0,1";
		sql = String.format(Locale.US, sql, "Album", 
				"UpdatedTime");

		return (Album)database.queryRecord(2, sql, null);
	}
	
	public int countAll() {
		return database.countRows("Album");
	}
	
	private List<Album> queryAlbumsRaw(String sql, String[] args) {
		Cursor cursor;
		List<Album> albums = new ArrayList<Album>();

		cursor = database.getDatabase().rawQuery(sql, args);
		if( cursor != null ) {
			while( cursor.moveToNext() ) {
				albums.add(new Album(cursor));
			}
			
			cursor.close();
		}
		
		return albums;
	}
}
