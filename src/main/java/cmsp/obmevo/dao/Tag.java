/*
 * Holds one Tag row linking a tagged user id to an object id. The database assigns the key on
 * insert, so only a row read back through the cursor constructor carries an id for the where
 * clause.
 */
package cmsp.obmevo.dao;

import android.content.ContentValues;
import android.database.Cursor;

import cmsp.sdk.database.DbRow;

public class Tag implements DbRow {

  private String id;
  private String tagUserId;
  private String objectId;

  /**
   * A single composite index on ObjectId then TagUserId, which serves lookups by object alone or
   * by object and user together.
   */
  protected static final String[] indexSql = new String[] {
      "create index IX_Tag_TagUserId on Tag ( ObjectId,TagUserId )"
  };

  protected static String tagQualifiedName(String field) {
    return String.format("%s.%s", "Tag", field);
  }

  @Override
  public String getId() {
    return id;
  }

  public Tag(Cursor cursor) {
    id = cursor.getString(cursor.getColumnIndex("_Id"));
    tagUserId = cursor.getString(cursor.getColumnIndex("TagUserId"));
    objectId = cursor.getString(cursor.getColumnIndex("ObjectId"));
  }

  /**
   * The first argument is stored as the tagged user id; the row's own id stays null until it is
   * read back.
   */
  protected Tag(String fromUserId, String objectId) {
    this.tagUserId = fromUserId;
    this.objectId = objectId;
  }

  @Override
  public String getTableName() {
    return "Tag";
  }

  @Override
  public int getTableCode() {
    return 4;
  }

  @Override
  public ContentValues getInsertValues() {
    ContentValues values = getUpdateValues();
    values.put("TagUserId", tagUserId);
    values.put("ObjectId", objectId);
    return values;
  }

  @Override
  public ContentValues getUpdateValues() {
    // Empty, so an update changes no columns and both ids are written only on insert.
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
