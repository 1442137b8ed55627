/*
 * Reads and writes the Comment table through the shared ObmeVoDatabase. save loads every comment
 * already stored for an album through querySortedPage, inserts only the ones whose id is not among
 * them, and returns a PendingChange for each insert. queryFriends ranks commenters by how many
 * distinct objects they commented on. The count methods each return one integer through queryInt.
 */
package cmsp.obmevo.dao;

import android.database.Cursor;

import cmsp.sdk.database.DbRow;
import cmsp.sdk.database.PendingChange;
import cmsp.sdk.database.PendingChange.ChangeAction;
import cmsp.sdk.database.SqlUtils;
import cmsp.sdk.exception.DatabaseException;

import java.util.ArrayList;
import java.util.List;

public class CommentDao {
	private ObmeVoDatabase database = null;
	
	protected CommentDao(ObmeVoDatabase fpd) {
		database = fpd;
	}

	public void removeByUser(String userId) {
		String sql;
		String[] params;
		
		sql = String.format("delete from %s where %s=?", 
				"Comment", "FromUserId");
		params = new String[] { userId };
		
		database.getDatabase().execSQL(sql, params);
	}
	
	/**
	 * Record the Comments in the provided list to the underlying database. Comments
	 * that are already in the database will be ignored. This is a synchronous operation,
	 * which means it will block the caller thread until the operation completes.
	 * @param gcomments Comments to synchronize
	 * @param albumId Id of the Album to which the Comments belong to
	 * @throws DatabaseException 
	 */
	public synchronized List<PendingChange> save(List<cmsp.obmevo.graph.Comment> gcomments, String albumId) throws DatabaseException {
		// save is synchronized, so concurrent calls on one instance run one at a time and each
		// keeps its read-then-insert sequence together.
		List<Comment> comments;
		List<PendingChange> changes = new ArrayList<PendingChange>();
		Comment comment;
		List<DbRow> records = new ArrayList<DbRow>(); 

		// SQLite treats a negative limit as no upper bound, so offset 0 with limit -1 loads every
		// comment of the album.
		comments = querySortedPage(albumId, null, 0, -1);
		if( comments != null ) {
			for( cmsp.obmevo.graph.Comment gcomment : gcomments  ) {
				// A result of -1 means no stored comment has this id, so only unseen comments are
				// queued.
				if( SqlUtils.indexOfKey(comments, gcomment.getCommentId()) == -1 ) {
					comment = new Comment(gcomment, albumId);
					records.add(comment);
					changes.add(new PendingChange(comment.getId(), ChangeAction.AddNew, comment));
				}
			}
			
			// Rows are inserted in one insertAll call after the loop. When nothing is new, the
			// database is not touched and an empty change list is returned.
			if( records.size() > 0 ) {
				database.insertAll(records);
			}
			
			return changes;
		}
		
		return null;
	}
	
	public List<Comment> querySortedPage(String albumId, String orderBy, int offset, int limit) {
		String sql;
		String[] selectionArgs = new String[] { albumId };
		Cursor cursor;
		List<Comment> comments = new ArrayList<Comment>();

		sql = String.format("select * from %s where %s=?", 
				"Comment", "ObjectId");
		
		if( orderBy != null ) {
			sql += " order by " + orderBy;
		}
		
		// SQLite reads "limit a,b" as offset a, then count b. For example, offset 20 with limit 10
		// returns the 21st to 30th rows.
		sql += " limit " + offset + "," + limit;
		cursor = database.getDatabase().rawQuery(sql, selectionArgs);
		if( cursor != null ) {
			while( cursor.moveToNext() ) {
				comments.add(new Comment(cursor));
			}
			
			cursor.close();
		}
		
		return comments;
	}

	public List<CountedToken> queryFriends(int offset, int limit) {
		String sql;
		List<CountedToken> commenters;
		Cursor cursor;
		
		// Because this is a left join, commenters with no User row get NULL Name and PictureUrl.
		// NULL<>'' is not true, so they are dropped. Only commenters whose user row has a
		// non-empty name or picture remain, ordered by how many different objects they commented
		// on.
		sql = "select %s,count(DISTINCT %s) from %s left join %s on %s=%s where %s<>'' or %s<>'' group by %s order by count(DISTINCT %s) desc";
		sql = String.format(sql, 
				"FromUserId", 
				"ObjectId", 
				"Comment",
				"User",
				Comment.commentQualifiedName("FromUserId"),
				UserRecord.qualifyColumn("_Id"),
				UserRecord.qualifyColumn("Name"),
				UserRecord.qualifyColumn("PictureUrl"),
				"FromUserId",
				"ObjectId");
		sql += " limit " + offset + "," + limit;
		
		commenters = new ArrayList<CountedToken>();
		cursor = database.getDatabase().rawQuery(sql, null);
		if( cursor != null ) {
			while( cursor.moveToNext() ) {
				// Column 0 is the commenter id and column 1 is the distinct object count.
				commenters.add(new CountedToken(cursor.getString(0), cursor.getInt(1)));
			}
			
			cursor.close();
		}
		
		return commenters;
	}
	
	public int countByObject(String objectId) {
		String sql;
		
		sql = "select COUNT(*) from %s where %s=?";
		sql = String.format(sql, "Comment", "ObjectId");
		
		return database.queryInt(sql, new String[] { objectId });
	}

	public int countAll() {
		return database.countRows("Comment");
	}
	
	public int countFriends() {
		// Unlike queryFriends, this counts every distinct commenter, whether or not a User row
		// exists.
		String sql = "select count(DISTINCT %s) from %s";
		sql = String.format(sql, "FromUserId", "Comment");
		return database.queryInt(sql, null);
	}
}
