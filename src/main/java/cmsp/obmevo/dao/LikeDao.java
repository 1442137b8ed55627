package cmsp.obmevo.dao;

import android.database.Cursor;

import cmsp.obmevo.project.AppSettings;
import cmsp.sdk.database.DbRow;
import cmsp.sdk.database.PendingChange;
import cmsp.sdk.database.PendingChange.ChangeAction;
import cmsp.sdk.exception.DatabaseException;

import java.util.ArrayList;
import java.util.List;

public class LikeDao {

	private ObmeVoDatabase database = null;
	
	protected LikeDao(ObmeVoDatabase fpd) {
		database = fpd;
	}
	
	/**
	 * Query the underlying database for a Like that, together with object id and from user
	 * id, form a combined key that is unique in the Like table.
	 * @param objectId Object id
	 * @param fromUserId From user id
	 * @return The Like entity if matched; null if not
	 */
	public Like findLike(String objectId, String fromUserId) {
		String sql;
		String[] selectionArgs = new String[] { objectId, fromUserId };
		
		sql = String.format("select * from %s where %s=? and %s=?", 
							"Like",
							"ObjectId",
							"FromUserId");

		// 6 is the like record type
		return (Like)database.queryRecord(6, sql, selectionArgs);
	}
	
	/**
	 * Removes every Like from this user across all objects.
	 */
	public void removeByUser(String userId) {
		String sql;
		String[] params;
		
		sql = String.format("delete from %s where %s=?", "Like", "FromUserId");
		params = new String[] { userId };
		
		database.getDatabase().execSQL(sql, params);
	}
	
	/**
	 * Record the Likes in the provided list to the underlying database. Likes
	 * that are already in the database will be ignored. This is a synchronous operation,
	 * which means it will block the caller thread until the operation completes.
	 * @param glikes Likes to synchronize
	 * @param objectId Id of the Object to which the Likes belong to
	 * @throws DatabaseException 
	 */
	public synchronized List<PendingChange> save(List<cmsp.obmevo.graph.Like> glikes, String objectId) throws DatabaseException {
		Like like;
		List<PendingChange> changes = new ArrayList<PendingChange>();
		List<DbRow> records = new ArrayList<DbRow>(); 
		
		// Each incoming like costs one lookup query. Only the database is checked, not the records
		// queued in this call. Likes already stored for this object and user are skipped.
		for( cmsp.obmevo.graph.Like glike : glikes  ) {
			if( findLike(objectId, glike.getLikeId()) == null ) {
				like = new Like(glike, objectId);
				records.add(like);
				changes.add(new PendingChange(like.getId(), ChangeAction.AddNew, like));
			}
		}
		
		if( records.size() > 0 ) {
			database.insertAll(records);
		}
		
		return changes;
	}

	/**
	 * Query the database for Likers and LikeCount of all Likers sorted in descending 
	 * order by LikeCount
	 * @param offset Query offset
	 * @param limit Query limit
	 * @return List of Likers and their LikeCount
	 */
	public List<CountedToken> queryFriends(int offset, int limit) {
		String sql;
		List<CountedToken> likers;
		Cursor cursor;
		
		// Same shape as the commenter query. Likers without a User row, or with an empty name and
		// picture, are excluded by the where clause. The count is the number of distinct objects
		// liked, e.g. likes on albums A and B give 2.
		sql = "select %s,count(DISTINCT %s) from %s left join %s on %s=%s where %s<>'' or %s<>'' group by %s order by count(DISTINCT %s) desc";
		sql = String.format(sql, 
				"FromUserId", 
				"ObjectId", 
				"Like",
				"User",
				Like.likeQualifiedName("FromUserId"),
				UserRecord.qualifyColumn("_Id"),
				UserRecord.qualifyColumn("Name"),
				UserRecord.qualifyColumn("PictureUrl"),
				"FromUserId",
				"ObjectId");
		sql += " limit " + offset + "," + limit;
		
		likers = new ArrayList<CountedToken>();
		cursor = database.getDatabase().rawQuery(sql, null);
		if( cursor != null ) {
			while( cursor.moveToNext() ) {
				likers.add(new CountedToken(cursor.getString(0), cursor.getInt(1)));
			}
			
			cursor.close();
		}
		
		return likers;
	}
	
	/**
	 * Lists likers of one object, excluding the app's own user id from AppSettings. limit -1
	 * returns all rows.
	 */
	public List<Token> queryPage(String objectId, int offset, int limit) {
		String sql;
		String[] selectionArgs;
		Cursor cursor;
		List<Token> likers;
		
		sql = "select %s from %s where %s=? and %s<>?";
		sql = String.format(sql,
				"FromUserId",
				"Like",
				"ObjectId",
				"FromUserId");
		sql += " limit " + offset + "," + limit;
		
		selectionArgs = new String[] { objectId, AppSettings.getInstance().getFacebookId() };
		
		likers = new ArrayList<Token>();
		cursor = database.getDatabase().rawQuery(sql, selectionArgs);
		if( cursor != null ) {
			while( cursor.moveToNext() ) {
				likers.add(new Token(cursor.getString(0)));
			}
			
			cursor.close();
		}
		
		return likers;
	}
	
	/**
	 * Query the database to see if a particular object is liked by a particular user
	 * @param objectId Object id
	 * @param userId User id
	 * @return True if liked; False if not
	 */
	public boolean exists(String objectId, String userId) {
		String sql;
		String[] selectionArgs;
		
		sql = "select count(*) from %s where %s=? and %s=?";
		sql = String.format(sql, 
				"Like",
				"ObjectId",
				"FromUserId");
		selectionArgs = new String[] { objectId, userId };
		
		// Any matching row counts as liked. With the unique key, the count is 0 or 1.
		return database.queryInt(sql, selectionArgs) != 0;
	}

	public int countByObject(String objectId) {
		String sql;
		
		sql = "select COUNT(*) from %s where %s=?";
		sql = String.format(sql, "Like", "ObjectId");
		
		return database.queryInt(sql, new String[] { objectId });
	}
	
	/**
	 * Returns the number of distinct user ids that have liked anything.
	 */
	public int countFriends() {
		String sql = "select count(DISTINCT %s) from %s";
		sql = String.format(sql, "FromUserId", "Like");
		return database.queryInt(sql, null);
	}
	
	public int countAll() {
		return database.countRows("Like");
	}
}
