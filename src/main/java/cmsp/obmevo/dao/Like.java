/*
 * Holds one Like row linking a user id to a liked object id. The _Id column is an autoincrement
 * key, so insert values leave it out and the database assigns it; only a row read back through the
 * cursor constructor carries an id for the where clause.
 */
package cmsp.obmevo.dao;

import android.content.ContentValues;
import android.database.Cursor;

import cmsp.sdk.database.DbRow;

public class Like implements DbRow {

  private String id;
  private String fromUserId;
  private String objectId;

  /**
   * Run by ObmeVoDatabase right after the Like table is created, for lookups by user.
   */
  protected static final String[] indexSql = new String[] {
      "create index IX_Like_FromUserId on Like ( FromUserId )"
  };

  protected static String likeQualifiedName(String field) {
    return String.format("%s.%s", "Like", field);
  }

  @Override
  public String getId() {
    return id;
  }

  public Like(Cursor cursor) {
    id = cursor.getString(cursor.getColumnIndex("_Id"));
    fromUserId = cursor.getString(cursor.getColumnIndex("FromUserId"));
    objectId = cursor.getString(cursor.getColumnIndex("ObjectId"));
  }

  /**
   * Stores the graph like's id as the user id; the row's own id stays null until it is read back
   * from the database.
   */
  public Like(cmsp.obmevo.graph.Like graph, String objectId) {
    fromUserId = graph.getLikeId();
    this.objectId = objectId;
  }

  @Override
  public String getTableName() {
    return "Like";
  }

  @Override
  public int getTableCode() {
    return 6;
  }

  @Override
  public ContentValues getInsertValues() {
    ContentValues values = getUpdateValues();
    values.put("FromUserId", fromUserId);
    values.put("ObjectId", objectId);
    return values;
  }

  @Override
  public ContentValues getUpdateValues() {
    // Empty, so an update built from this row changes no columns and both fields are written only
    // on insert.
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
