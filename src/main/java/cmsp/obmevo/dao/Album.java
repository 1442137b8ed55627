/*
 * Holds one Album table row and moves it between three forms: a database cursor, a graph album,
 * and ContentValues for insert or update. Rows read back from storage go through the cursor
 * constructor, while fresh graph data goes through the graph constructor, or through hasChanges
 * and then updateFrom to refresh a stored row. The write methods key every write on _Id through
 * the where clause and its single argument. Boolean flags are stored as integers and read back
 * with a nonzero test.
 */
package cmsp.obmevo.dao;

import android.content.ContentValues;
import android.database.Cursor;

import cmsp.sdk.database.DbRow;

/**
 * A row of the Album table, built from a cursor or a graph album. Its table code 2 must match the
 * ObmeVoDatabase switches.
 */
public class Album implements ItemStats, ItemDetails, ItemTimes, DbRow {

  private String id;
  private String name;
  private long createdTime;
  private long updatedTime;
  private String type;
  private int photoCount;
  private String coverPhotoId;
  private int likeCount;
  private int commentCount;
  private boolean likeIsFull;
  private boolean commentIsFull;
  private long commentTime;

  /**
   * Prefixes a column with the table name for use in joined queries; for example
   * albumQualifiedName("Name") returns "Album.Name".
   */
  public static String albumQualifiedName(String field) {
    return String.format("%s.%s", "Album", field);
  }

  @Override
  public String getId() {
    return id;
  }

  public void setId(String id) {
    this.id = id;
  }

  public String getName() {
    return name;
  }

  @Override
  public long createdTime() {
    return createdTime;
  }

  @Override
  public long updatedTime() {
    return updatedTime;
  }

  public int photoCount() {
    return photoCount;
  }

  public String coverPhotoId() {
    return coverPhotoId;
  }

  public void setCoverPhotoId(String coverPhotoId) {
    this.coverPhotoId = coverPhotoId;
  }

  @Override
  public int likeCount() {
    return likeCount;
  }

  @Override
  public int commentCount() {
    return commentCount;
  }

  @Override
  public void setCommentTime(long commentTime) {
    this.commentTime = commentTime;
  }

  @Override
  public long commentTime() {
    return commentTime;
  }

  /**
   * An album is empty only when it has no cover photo id and a photo count of zero, so an album
   * with a cover but zero photos is not empty.
   */
  public boolean isEmpty() {
    return coverPhotoId == null && photoCount == 0;
  }

  /**
   * Reads each column by name, so column order in the query does not matter, but the cursor must
   * already sit on a row and its result must include every column listed here.
   */
  public Album(Cursor cursor) {
    id = cursor.getString(cursor.getColumnIndex("_Id"));
    name = cursor.getString(cursor.getColumnIndex("Name"));
    createdTime = cursor.getLong(cursor.getColumnIndex("CreatedTime"));
    updatedTime = cursor.getLong(cursor.getColumnIndex("UpdatedTime"));
    type = cursor.getString(cursor.getColumnIndex("Type"));
    photoCount = cursor.getInt(cursor.getColumnIndex("PhotoCount"));
    coverPhotoId = cursor.getString(cursor.getColumnIndex("CoverPhotoId"));
    likeCount = cursor.getInt(cursor.getColumnIndex("LikeCount"));
    commentCount = cursor.getInt(cursor.getColumnIndex("CommentCount"));
    // Any nonzero stored integer reads as true.
    likeIsFull = cursor.getInt(cursor.getColumnIndex("LikeIsFull")) != 0;
    commentIsFull = cursor.getInt(cursor.getColumnIndex("CommentIsFull")) != 0;
    commentTime = cursor.getLong(cursor.getColumnIndex("CommentTime"));
  }

  /**
   * Copies every field from the graph album; the graph's count becomes photoCount.
   */
  protected Album(cmsp.obmevo.graph.Album graph) {
    id = graph.getId();
    name = graph.getName();
    createdTime = graph.getCreatedTime();
    updatedTime = graph.getUpdatedTime();
    type = graph.getType();
    photoCount = graph.getCount();
    coverPhotoId = graph.getCoverPhotoId();
    likeCount = graph.getLikeCount();
    commentCount = graph.getCommentCount();
    likeIsFull = graph.isLikeFull();
    commentIsFull = graph.isCommentFull();
    commentTime = graph.getCommentTime();
  }

  /**
   * Refreshes the stats first, then name, type, photo count and cover id; id and createdTime keep
   * the values already held.
   */
  public void updateFrom(cmsp.obmevo.graph.Album graph) {
    updateStats(graph);
    name = graph.getName();
    type = graph.getType();
    photoCount = graph.getCount();
    coverPhotoId = graph.getCoverPhotoId();
  }

  /**
   * Takes any graph entity, so only the fields such entities share are copied: updated time, like
   * and comment counts, both full flags and comment time.
   */
  public void updateStats(cmsp.obmevo.graph.GraphEntity graph) {
    updatedTime = graph.getUpdatedTime();
    likeCount = graph.getLikeCount();
    commentCount = graph.getCommentCount();
    likeIsFull = graph.isLikeFull();
    commentIsFull = graph.isCommentFull();
    commentTime = graph.getCommentTime();
  }

  @Override
  public String getTableName() {
    return "Album";
  }

  @Override
  public int getTableCode() {
    return 2;
  }

  @Override
  public ContentValues getInsertValues() {
    // Insert values are the update set plus _Id and CreatedTime, so an update never rewrites
    // those two columns.
    ContentValues values = getUpdateValues();
    values.put("_Id", id);
    values.put("CreatedTime", createdTime);
    return values;
  }

  @Override
  public ContentValues getUpdateValues() {
    ContentValues values = new ContentValues();
    values.put("Name", name);
    values.put("Type", type);
    values.put("UpdatedTime", updatedTime);
    values.put("CoverPhotoId", coverPhotoId);
    values.put("PhotoCount", photoCount);
    values.put("LikeCount", likeCount);
    values.put("CommentCount", commentCount);
    // ContentValues stores a boolean as integer 1 or 0, which the cursor constructor turns back
    // into a boolean with its nonzero test.
    values.put("LikeIsFull", likeIsFull);
    values.put("CommentIsFull", commentIsFull);
    values.put("CommentTime", commentTime);
    return values;
  }

  @Override
  public String getWhereClause() {
    return "_Id=?";
  }

  @Override
  public String[] getWhereArgs() {
    return new String[] { id };
  }

  /**
   * Reports whether the graph album differs from this row. A null name, type or cover id in the
   * graph counts as no change, while counts, flags and all three times must match exactly.
   * Example: every field equal except a graph like count of 5 against a stored 4 returns true;
   * every field equal and a graph name of null returns false.
   */
  public boolean hasChanges(cmsp.obmevo.graph.Album graph) {
    return (graph.getName() != null && !graph.getName().equals(name)) ||
        graph.getUpdatedTime() != updatedTime ||
        (graph.getType() != null && !graph.getType().equals(type)) ||
        graph.getCount() != photoCount ||
        (graph.getCoverPhotoId() != null &&
            (coverPhotoId == null || !graph.getCoverPhotoId().equals(coverPhotoId))) ||
        graph.getLikeCount() != likeCount ||
        graph.getCommentCount() != commentCount ||
        graph.isLikeFull() != likeIsFull ||
        graph.isCommentFull() != commentIsFull ||
        graph.getCommentTime() != commentTime ||
        graph.getCreatedTime() != createdTime;
  }

  /**
   * Compares only the fields that updateStats copies, plus createdTime, so it works on any graph
   * entity rather than a full graph album.
   */
  public boolean hasStatChanges(cmsp.obmevo.graph.GraphEntity graph) {
    return graph.getUpdatedTime() != updatedTime ||
        graph.getLikeCount() != likeCount ||
        graph.getCommentCount() != commentCount ||
        graph.isLikeFull() != likeIsFull ||
        graph.isCommentFull() != commentIsFull ||
        graph.getCommentTime() != commentTime ||
        graph.getCreatedTime() != createdTime;
  }

  @Override
  public String toString() {
    // Builds one name:value pair per line, with no newline after the last field.
    String str = "_Id:" + id + "\n";
    str += "Name:" + name + "\n";
    str += "CreatedTime:" + createdTime + "\n";
    str += "UpdatedTime:" + updatedTime + "\n";
    str += "Type:" + type + "\n";
    str += "PhotoCount:" + photoCount + "\n";
    str += "CoverPhotoId:" + coverPhotoId + "\n";
    str += "LikeCount:" + likeCount + "\n";
    str += "CommentCount:" + commentCount + "\n";
    str += "LikeIsFull:" + likeIsFull + "\n";
    str += "CommentIsFull:" + commentIsFull + "\n";
    str += "CommentTime:" + commentTime;
    return str;
  }

}
