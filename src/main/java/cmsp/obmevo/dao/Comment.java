/*
 * Holds one Comment row: a comment keyed by its own text id, with its creation time, author id and
 * the id of the object it belongs to. It is built either from a cursor or from a graph comment
 * together with the parent object's id.
 */
package cmsp.obmevo.dao;

import android.content.ContentValues;
import android.database.Cursor;

import cmsp.sdk.database.DbRow;

public class Comment implements DbRow {

  private String id;
  private long createdTime;
  private String fromUserId;
  private String objectId;

  /**
   * Run by ObmeVoDatabase right after it creates the Comment table, for lookups by time and by
   * author.
   */
  protected static final String[] indexSql = new String[] {
      "create index IX_Comment_CreatedTime on Comment ( CreatedTime )",
      "create index IX_Comment_FromUserId on Comment ( FromUserId )"
  };

  protected static String commentQualifiedName(String field) {
    return String.format("%s.%s", "Comment", field);
  }

  @Override
  public String getId() {
    return id;
  }

  public long getCreatedTime() {
    return createdTime;
  }

  public String getFromUserId() {
    return fromUserId;
  }

  public Comment(Cursor cursor) {
    id = cursor.getString(cursor.getColumnIndex("_Id"));
    createdTime = cursor.getLong(cursor.getColumnIndex("CreatedTime"));
    fromUserId = cursor.getString(cursor.getColumnIndex("FromUserId"));
    objectId = cursor.getString(cursor.getColumnIndex("ObjectId"));
  }

  /**
   * The graph comment supplies id, time and author; the parent object id comes from the caller.
   */
  protected Comment(cmsp.obmevo.graph.Comment graph, String objectId) {
    id = graph.getCommentId();
    createdTime = graph.getCreatedTime();
    fromUserId = graph.getFromId();
    this.objectId = objectId;
  }

  @Override
  public String getTableName() {
    return "Comment";
  }

  @Override
  public int getTableCode() {
    return 5;
  }

  @Override
  public ContentValues getInsertValues() {
    // Every column, _Id included, is written only here, on insert.
    ContentValues values = getUpdateValues();
    values.put("_Id", id);
    values.put("CreatedTime", createdTime);
    values.put("FromUserId", fromUserId);
    values.put("ObjectId", objectId);
    return values;
  }

  @Override
  public ContentValues getUpdateValues() {
    // Empty, so an update built from this row changes no columns.
    return new ContentValues();
  }

  @Override
  public String getWhereClause() {
    return "_Id=?";
  }

  @Override
  public String[] getWhereArgs() {
    return new String[] { id };
  }

}
