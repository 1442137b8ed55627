/*
 * Holds one Task row: an offset, an edge limit and a task code, with a key the database assigns. A
 * new task is built from the three numbers and gets its id only when read back through the cursor
 * constructor. Once a task is stored, getUpdateValues changes none of its columns.
 */
package cmsp.obmevo.dao;

import android.content.ContentValues;
import android.database.Cursor;

import cmsp.sdk.database.DbRow;

public class Task implements DbRow {

  private String id;
  private int offset;
  private int edgeLimit;
  private int taskCode;

  @Override
  public String getId() {
    return id;
  }

  public int getOffset() {
    return offset;
  }

  public int getEdgeLimit() {
    return edgeLimit;
  }

  public int getTaskCode() {
    return taskCode;
  }

  protected Task(int offset, int edgeLimit, int taskCode) {
    this.offset = offset;
    this.edgeLimit = edgeLimit;
    this.taskCode = taskCode;
  }

  protected Task(Cursor cursor) {
    id = cursor.getString(cursor.getColumnIndex("_Id"));
    offset = cursor.getInt(cursor.getColumnIndex("Offset"));
    edgeLimit = cursor.getInt(cursor.getColumnIndex("EdgeLimit"));
    taskCode = cursor.getInt(cursor.getColumnIndex("TaskCode"));
  }

  @Override
  public String getTableName() {
    return "Task";
  }

  @Override
  public int getTableCode() {
    return 7;
  }

  @Override
  public ContentValues getInsertValues() {
    // The three numbers are written on insert only; _Id is left to the database.
    ContentValues values = getUpdateValues();
    values.put("Offset", offset);
    values.put("EdgeLimit", edgeLimit);
    values.put("TaskCode", taskCode);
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
